package com.amazon.whisperplay.fling.media.playback;

/**
 * Hears the status changes a player pushes.
 */
public interface StatusListener {
    /**
     * @param status the player's new status
     * @param timestamp when the player changed (ms since the epoch, the player's clock)
     */
    void onStatusChange(PlaybackStatus status, long timestamp);
}
