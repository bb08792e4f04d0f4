/*
 * Builds the client and server halves of the in-memory "cache" transport around one static
 * registry, so a server opened through any factory instance is reachable by clients from any
 * other. A timeout of zero or less becomes 10800000 ms before it reaches a transport.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.transport.TransportConfig;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.transport.TransportSpec;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * A TransportFactory for the memory transport: the platform's internal "cache" channel.
 */
public class MemoryTransportFactory implements TransportFactory {
    /**
     * Static, so every factory instance shares one table of listening servers.
     */
    private static final MemoryServerRegistry registry = new MemoryServerRegistry();

    public MemoryTransportFactory() {}

    @Override
    public TransportConfig getConfig() {
        TransportConfig config = new TransportConfig();
        // compareTo orders factories by these configs, which for this factory carry priority 1.
        config.setPriority(1);
        return config;
    }

    @Override
    public int compareTo(TransportSpec o) {
        return this.getConfig().compareTo(o.getConfig());
    }

    @Override
    public boolean isConnectionOriented() {
        return true;
    }

    /**
     * The server transport is listening when it is returned, so clients can connect as soon as
     * its service is registered.
     */
    @Override
    public TServerTransport openServerTransport(String serviceId, int timeout) {
        MemoryServerTransport serverTransport = (MemoryServerTransport) this.createServerTransport(serviceId, timeout);
        serverTransport.listen();
        return serverTransport;
    }

    @Override
    public TTransport createClientTransport(String serviceId, int timeout) {
        // Default timeout of three hours
        if (timeout <= 0) {
            // Example: a timeout of 0 or -5 becomes 10800000 ms, which is 3 × 60 × 60 × 1000.
            timeout = 10800000;
        }

        // The client connects to the server registered for serviceId only when open is called, not
        // here.
        return new MemoryTransport(registry, serviceId, timeout, true);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getScheme() {
        return "cache";
    }

    @Override
    public TServerTransport createServerTransport(String serviceId, int timeout) {
        // Default timeout of three hours
        if (timeout <= 0) {
            timeout = 10800000;
        }

        // The server is not yet registered; openServerTransport is the method that also starts
        // listening.
        return new MemoryServerTransport(registry, serviceId, timeout);
    }

    @Override
    public TTransport createTransport(String serviceId, int timeout) {
        // Plain transports from this factory are client transports.
        return this.createClientTransport(serviceId, timeout);
    }
}
