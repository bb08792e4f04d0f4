/*
 * Socket handling shared by the UDP client and server transports. open creates a DatagramSocket
 * bound to any free local port, only if none is set. close closes and drops the socket, so a later
 * open makes a new one.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.DeviceLog;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * UDP transport implementation.
 */
public abstract class UdpBaseTransport extends TTransport {

    /**
     * Volatile because the server's receive thread reads it while close may clear it.
     */
    protected volatile DatagramSocket socket = null;

    @Override
    public void close() {
        if (this.socket != null) {
            socket.close();
            socket = null;
            DeviceLog.debug("TUdpBase", "Closing the Datagram socket");
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void open() throws TTransportException {
        // A socket already set, for example one passed to a subclass constructor, is kept.
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                // The traffic class is only a hint to the network stack, which may ignore it.
                socket.setTrafficClass(0x10);
            } catch (SocketException e) {
                throw new TTransportException("Could not open a datagram socket");
            }
        }
    }
}
