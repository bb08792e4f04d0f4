package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.l_2;

/**
 * Platform feature keeping the authentication tokens of connections to other devices.
 */
public interface ConnectionCache extends l_2 {
    void clearTokens(String deviceId);
}
