package com.amazon.whisperlink.platform;

/**
 * Storage of the data that authenticates known devices.
 */
public interface d_2 {
    boolean isStarted();

    void start();

    void stop();
}
