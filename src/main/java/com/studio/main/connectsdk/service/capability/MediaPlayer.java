package com.studio.main.connectsdk.service.capability;

import com.studio.main.connectsdk.core.MediaInfo;
import com.studio.main.connectsdk.service.capability.listeners.ResponseListener;
import com.studio.main.connectsdk.service.sessions.LaunchSession;

/**
 * Shows a picture or plays a media URL on the device.
 */
public interface MediaPlayer {

    /**
     * On success it receives the MediaLaunchObject used to control what was started.
     */
    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    /**
     * What a successful launch hands back: the session and the controls of the launched media.
     */
    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;
        /**
         * This is null when the back-end offers no playlist control, as with FireTVService.
         */
        public PlaylistControl playlistControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl, PlaylistControl playlistControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
            this.playlistControl = playlistControl;
        }
    }

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    /**
     * shouldLoop is a request only; a back-end without looping ignores it.
     */
    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);
}
