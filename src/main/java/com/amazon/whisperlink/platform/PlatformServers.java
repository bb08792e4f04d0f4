package com.amazon.whisperlink.platform;

/**
 * Servers that run on the platform.
 */
public class PlatformServers {
    /** A server the platform stops when it stops. */
    public interface Server {
        void stop();
    }
}
