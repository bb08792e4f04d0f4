package com.studio.main.connectsdk.service.capability;

import com.studio.main.connectsdk.service.capability.listeners.ResponseListener;

/**
 * Control of the media a MediaPlayer launched. Times are in milliseconds; listeners may be null.
 */
public interface MediaControl {

    /**
     * Unknown covers states a back-end cannot map, as FireTVService does for unlisted states.
     */
    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    /**
     * position is an absolute time in milliseconds from the start of the media.
     */
    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    /**
     * The listener is called on every change of the play state until the media is closed.
     */
    void subscribePlayState(PlayStateListener listener);
}
