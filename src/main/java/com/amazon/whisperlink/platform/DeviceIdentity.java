package com.amazon.whisperlink.platform;

/**
 * Supplies the identity of the local device.
 */
public interface DeviceIdentity {
    String getDeviceId();
}
