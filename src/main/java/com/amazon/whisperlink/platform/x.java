package com.amazon.whisperlink.platform;

/**
 * Servers that run on the platform.
 */
public class x {
    /** A server the platform stops when it stops. */
    public interface a {
        void stop();
    }
}
