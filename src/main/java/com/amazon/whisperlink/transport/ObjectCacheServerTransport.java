package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport of a service served through the object cache: clients get the service object
 * itself, so no connection is ever accepted.
 */
public class ObjectCacheServerTransport extends TServerTransport {
    private final String serviceId;

    public ObjectCacheServerTransport(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Nothing to bind; clients reach the service through ObjectCache instead of a listening
     * endpoint.
     */
    @Override
    public void listen() {
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        // Always throws, so a server loop running on this transport stops at its first accept.
        throw new TTransportException(TTransportException.NOT_OPEN, "Cached service " + serviceId + " accepts no connections");
    }

    @Override
    public void close() {
    }
}
