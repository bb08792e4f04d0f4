package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Platform feature keeping the authentication tokens of connections to other devices.
 */
public interface ConnectionCache extends PlatformFeature {
    void clearTokens(String deviceId);
}
