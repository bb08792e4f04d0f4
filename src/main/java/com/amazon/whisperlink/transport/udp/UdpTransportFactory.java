/*
 * ChannelFactory for the connectionless, unreliable, non-secure "udp" scheme. Given connection
 * info it builds a send-only UdpClientTransport; without it, a receive-only UdpServerTransport.
 * getConnectionInfo turns the receiver's port into a udp URI that names the local device.
 * parseAddress turns such a URI back into connection info by looking up the device and taking its
 * inet route with the URI's port. The server-transport and address methods return null or are
 * unsupported.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.transport.ChannelFactory;
import com.amazon.whisperlink.transport.TransportConfig;
import com.amazon.whisperlink.transport.TransportParams;
import com.amazon.whisperlink.transport.TransportSpec;
import com.amazon.whisperlink.util.DeviceContext;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Implementation of a ChannelFactory based on UDP transport.
 */
public class UdpTransportFactory implements ChannelFactory{

    @Override
    public void setDevice(DeviceContext device) {
    }

    @Override
    public TransportConfig getConfig() {
        TransportConfig config = new TransportConfig();
        // compareTo orders factories by these configs.
        config.setConnectionless(true);
        config.setSecure(false);
        return config;
    }

    @Override
    public int compareTo(TransportSpec o) {
        return this.getConfig().compareTo(o.getConfig());
    }

    /**
     * A UDP server socket is not yet implemented.
     */
    @Override
    public org.apache.thrift.transport.TServerTransport openServerTransport() throws TTransportException {
        return null;
    }

    @Override
    public TServerTransport createServerTransport() throws TTransportException {
        // Returns null, as openServerTransport does.
        return null;
    }

    @Override
    public String getConnectionString(ConnectionInfo address) {
        return null;
    }

    @Override
    public String getLocalAddress(TServerTransport transport, boolean useAllInterfaces) throws TTransportException {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public ConnectionInfo createAddress(String locationPreference, TTransport transport) {
        return null;
    }

    @Override
    public org.apache.thrift.transport.TTransport createTransport(TransportParams params) throws TTransportException {
        return createClientTransport(params);
    }

    @Override
    public org.apache.thrift.transport.TTransport createClientTransport(TransportParams params) throws TTransportException {
        // With no params or no connection info, the caller gets a receiver, not a sender.
        ConnectionInfo rc = params == null ? null : params.getConnectionInfo();
        if (rc == null) {
            return new UdpServerTransport();
        }
        // The ipv4 field is tried first and ipv6 is the fallback; both use the unsecure port.
        // Example: an empty ipv4 with ipv6 set gives a client for the ipv6 host.
        String localHost = rc.ipv4;
        String remoteHost =rc.ipv6;

        if (StringUtil.isEmpty(localHost) && StringUtil.isEmpty(remoteHost)) {
            // Both addresses empty gives null rather than a transport.
            return null;
        } else if (!StringUtil.isEmpty(localHost)) {
            return new UdpClientTransport(localHost, rc.getUnsecurePort());
        } else if (!StringUtil.isEmpty(remoteHost)) {
            return new UdpClientTransport(remoteHost, rc.getUnsecurePort());
        } else {
            return null;
        }
    }

    @Override
    public boolean isReliable() {
        return false;
    }

    @Override
    public boolean isConnectionOriented() {
        return false;
    }

    @Override
    public void start() {
        DeviceLog.debug("TUDPTransportFactory", "UDP Transport factory started");
    }

    @Override
    public void stop() {
        DeviceLog.debug("TUDPTransportFactory", "UDP Transport factory stopped");
    }

    @Override
    public String getScheme() {
        return "udp";
    }

    @Override
    public String getConnectionInfo(org.apache.thrift.transport.TTransport transport) throws TTransportException {
        // Only a UdpServerTransport has a local port to describe; null or any other transport
        // throws.
        if (transport == null || !(transport instanceof UdpServerTransport)) {
            throw new TTransportException("Unsupported class as param");
        }
        UdpServerTransport t = (UdpServerTransport) transport;
        try {
            // DatagramSocket.getLocalPort returns -1 once the socket is closed.
            int port = t.getLocalPort();
            if (port != -1) {
                // Example: port 4000 yields a URI with scheme udp, the local id as host and port
                // 4000.
                return new URI(this.getScheme(), null, WhisperLinkUtil.getLocalId(), port,
                        null, null, null).toString();
            } else {
                throw new TTransportException("Transport doesn't contain a valid port");
            }
        } catch (URISyntaxException e) {
            throw new TTransportException("Could not create a String connection info", e);
        }
    }

    @Override
    public ConnectionInfo parseAddress(String connectionString) throws TTransportException {
        // Null or empty input yields null, not an exception.
        if (StringUtil.isEmpty(connectionString)) {
            return null;
        }

        // URI.create throws IllegalArgumentException, not TTransportException, for a malformed
        // string.
        URI uri = URI.create(connectionString);
        if (!getScheme().equals(uri.getScheme())) {
            throw new TTransportException("Communication channel id :" +
                    uri.getScheme() + " is not supported by " + this);
        }
        // The URI's host is used as the device name for the lookup.
        String name = uri.getHost();
        Device remoteDevice = WhisperLinkUtil.lookupDevice(name);
        if (remoteDevice == null || remoteDevice.getRoutes() == null ||
                !remoteDevice.getRoutes().containsKey("inet")) {
            throw new TTransportException("Device :" + name + " is not reacheable");
        }
        ConnectionInfo tmpAddress = (ConnectionInfo) remoteDevice.getRoutes().get("inet");
        // The inet route supplies the host addresses and its ports are replaced. A URI without a
        // port gives -1 as the unsecure port, as URI.getPort does.
        ConnectionInfo rc = new ConnectionInfo(tmpAddress);
        rc.setUnsecurePort(uri.getPort());
        rc.setSecurePort(-1);
        return rc;
    }

    @Override
    public ConnectionInfo getServerAddress() throws TTransportException {
        return null;
    }
}
