package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.transport.memory.MemoryTransportFactory;
import com.amazon.whisperlink.transport.tcp.TcpTransportFactory;
import com.amazon.whisperlink.transport.udp.UdpTransportFactory;

/**
 * The transports every platform has: the in-process "cache" channel, the TCP "inet" channel and
 * the UDP channel.
 */
public class CoreTransports implements TransportGroup {
    /**
     * Built once per instance; clone() below keeps callers from replacing entries in this shared
     * array. The order is memory, TCP, UDP.
     */
    private final TransportSpec[] transports = new TransportSpec[] {
            new MemoryTransportFactory(), new TcpTransportFactory(), new UdpTransportFactory() };

    @Override
    public TransportSpec[] getTransports() {
        return transports.clone();
    }
}
