/*
 * Hears DiscoveryManager's list changes: onDeviceAdded for a new IP address, onDeviceUpdated when
 * a device replaces one at a known address, and onDeviceRemoved only for a device that was listed.
 */
package com.studio.main.connectsdk.discovery;

import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

/**
 * Changes to DiscoveryManager's device list; called on the main thread.
 */
public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
