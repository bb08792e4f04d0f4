/*
 * Callbacks a ConnectableDevice makes as its connection changes: ready, disconnected, asking for
 * pairing, capabilities changed, or failed to connect.
 */
package com.studio.main.connectsdk.device;

import com.studio.main.connectsdk.service.DeviceService;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.List;

/**
 * Connection events of a ConnectableDevice; every method is called on the main thread.
 */
public interface ConnectableDeviceListener {
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);

    /**
     * Both lists hold capability names such as "MediaControl.Seek", the same names hasCapability
     * checks.
     */
    void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}
