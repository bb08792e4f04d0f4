/*
 * Maps service IDs to listening in-memory server transports, so a client can hand its peer
 * transport to the right server. Servers add themselves on listen and remove themselves on close.
 * addIncomingConnection looks up the server and enqueues the peer. All three methods synchronize
 * on the registry, so lookups and changes never interleave.
 */
package com.amazon.whisperlink.transport.memory;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * Memory server registry.
 */
public class MemoryServerRegistry {

    private final Map<String, MemoryServerTransport> servers = new HashMap();

    MemoryServerRegistry() {
    }

    /**
     * Null input and a peer whose service ID differs from the requested one both throw UNKNOWN. No
     * registered server for the ID throws NOT_OPEN.
     */
    public synchronized void addIncomingConnection(String serviceId, MemoryTransport clientTransport) throws TTransportException {
        if (serviceId != null && clientTransport != null) {
            if (!serviceId.equals(clientTransport.getServiceId())) {
                throw new TTransportException(TTransportException.UNKNOWN, "Service ID's don't match when adding incoming connection");
            } else if (!this.servers.containsKey(serviceId)) {
                throw new TTransportException(TTransportException.NOT_OPEN, "Server socket is not running");
            } else {
                ((MemoryServerTransport) this.servers.get(serviceId)).enqueueConnection(clientTransport);
            }

        } else {
            throw new TTransportException(TTransportException.UNKNOWN, "Invalid input when adding incoming connection");
        }
    }

    /**
     * A second server with the same ID replaces the first. A null server or null ID is ignored.
     */
    public synchronized void registerServer(MemoryServerTransport server) {
        if (server != null && server.getServiceId() != null) {
            this.servers.put(server.getServiceId(), server);
        }

    }

    public synchronized void unregisterServer(MemoryServerTransport server) {
        if (server != null && server.getServiceId() != null) {
            this.servers.remove(server.getServiceId());
        }

    }
}
