package com.amazon.whisperlink.util;

import app.discovery.rpc.Device;

/**
 * Gives a channel factory the device it runs on.
 */
public interface DeviceContext {
    Device getLocalDevice(boolean includeExtInfo);
}
