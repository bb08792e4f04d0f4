package com.studio.main.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.service.capability.MediaPlayer;
import com.studio.main.connectsdk.service.capability.VolumeControl;

/**
 * A fragment that casts to the connected device. The host passes the device in with setDevice;
 * the capabilities are read from it on each call, so they follow the current device.
 */
public class BaseCastFragment extends Fragment {

    private ConnectableDevice device;

    public BaseCastFragment() {
    }

    public BaseCastFragment(Context context) {
        this();
    }

    /**
     * Only stores the device. No listener is added and no connection is made here.
     */
    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    /**
     * Null when no device is set or the device cannot play media.
     */
    public MediaPlayer getMediaPlayer() {
        if (device == null) {
            return null;
        }
        // With several services, the first one implementing MediaPlayer in the device's order
        // wins.
        return device.getCapability(MediaPlayer.class);
    }

    /**
     * Null when no device is set or the device has no volume control.
     */
    public VolumeControl getVolumeControl() {
        if (device == null) {
            return null;
        }
        return device.getCapability(VolumeControl.class);
    }
}
