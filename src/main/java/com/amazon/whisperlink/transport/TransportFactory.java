package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * An inbound (in-process) channel: services listen on it by service id, and clients connect to a
 * service id.
 */
public interface TransportFactory extends TransportSpec {
    TServerTransport openServerTransport(String serviceId, int timeout) throws TTransportException;

    TServerTransport createServerTransport(String serviceId, int timeout) throws TTransportException;

    TTransport createClientTransport(String serviceId, int timeout) throws TTransportException;

    TTransport createTransport(String serviceId, int timeout) throws TTransportException;
}
