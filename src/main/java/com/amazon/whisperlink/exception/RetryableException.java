package com.amazon.whisperlink.exception;

/**
 * A connection failure after which the same connection may be tried again.
 */
public class RetryableException extends Exception {
    private final Exception exception;

    public RetryableException(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
