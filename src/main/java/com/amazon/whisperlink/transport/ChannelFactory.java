package com.amazon.whisperlink.transport;

import app.discovery.rpc.ConnectionInfo;

import com.amazon.whisperlink.util.DeviceContext;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * An external channel between devices: a server transport other devices connect to, and client
 * transports to the route a device announces.
 */
public interface ChannelFactory extends TransportSpec {
    void setDevice(DeviceContext device);

    TServerTransport openServerTransport() throws TTransportException;

    TServerTransport createServerTransport() throws TTransportException;

    String getConnectionString(ConnectionInfo address);

    String getLocalAddress(TServerTransport transport, boolean useAllInterfaces) throws TTransportException;

    ConnectionInfo createAddress(String locationPreference, TTransport transport);

    TTransport createTransport(TransportParams params) throws TTransportException;

    TTransport createClientTransport(TransportParams params) throws TTransportException;

    boolean isReliable();

    String getConnectionInfo(TTransport transport) throws TTransportException;

    ConnectionInfo parseAddress(String connectionString) throws TTransportException;

    /** The route of this device on the channel, or null while no server transport is open. */
    ConnectionInfo getServerAddress() throws TTransportException;
}
