/*
 * Pairs a player state with a playback error, both fixed at construction. Duration and position
 * stay at -1 until their setters are called, and toString joins all four for logging.
 */
package com.amazon.whisperplay.fling.media.playback;

/**
 * A player's state and how well it plays, with the duration and position (ms) when the player
 * reported them (-1 otherwise).
 */
public class PlaybackStatus {
    public enum PlaybackState {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error
    }

    public enum PlaybackError {
        Good,
        WarningBandwidth,
        WarningContent,
        ErrorContent,
        ErrorChannel,
        ErrorUnknown
    }

    private final PlaybackState state;
    private final PlaybackError error;
    /**
     * -1 means not reported, so check for it before doing arithmetic with position or duration.
     */
    private long duration = -1;
    private long position = -1;

    public PlaybackStatus(PlaybackState state, PlaybackError error) {
        this.state = state;
        this.error = error;
    }

    public PlaybackState getState() {
        return state;
    }

    public PlaybackError getError() {
        return error;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // For example, it gives "Playing/Good position=1500 duration=-1" when only the position
        // was set.
        return state + "/" + error + " position=" + position + " duration=" + duration;
    }
}
