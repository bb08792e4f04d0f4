package com.amazon.whisperlink.transport;

/**
 * A plug-in group of transports.
 */
public interface TransportGroup {
    TransportSpec[] getTransports();
}
