package com.amazon.whisperlink.transport;

/**
 * A plug-in group of transports.
 */
public interface b {
    TransportSpec[] a();
}
