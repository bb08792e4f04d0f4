package com.amazon.whisperlink.platform;

/**
 * Storage of the data that authenticates known devices.
 */
public interface AuthDataStorage {
    boolean isStarted();

    void start();

    void stop();
}
