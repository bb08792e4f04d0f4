package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/**
 * Transport failure carrying a WhisperLink error code (1 no route, 2 unreachable, 1001 pool full,
 * 1006 callback gone, ...); -1 is an unknown error.
 */
public class WPTException extends TTransportException {
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    public WPTException(int type, Throwable cause) {
        super(type, cause);
    }
}
