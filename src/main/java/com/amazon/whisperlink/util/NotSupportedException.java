package com.amazon.whisperlink.util;

/**
 * Thrown by an explorer that cannot run on this device.
 */
public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
