package com.studio.main.connectsdk.service.capability;

import com.studio.main.connectsdk.service.capability.listeners.ResponseListener;

/**
 * Implemented only by services whose devices have a volume; FireTVService does not.
 */
public interface VolumeControl {
    /**
     * volume runs from 0.0 to 1.0; listener may be null.
     */
    void setVolume(float volume, ResponseListener<Object> listener);
}
