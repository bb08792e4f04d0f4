/*
 * Send-only UDP transport. write appends bytes to a 65536-byte buffer, and flush sends everything
 * buffered as one datagram to the remote address, so each flush is one message. Both methods hold
 * the same lock, so a flush never sends half of a concurrent write. Read is not supported.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

/**
 * UDP client transport implementation.
 */
public class UdpClientTransport extends UdpBaseTransport{

    protected InetSocketAddress remoteAddress;
    private ByteBuffer buffer;
    private final Object lock = new Object();

    /**
     * The socket stays null until open is called.
     */
    public UdpClientTransport(String remoteHost, int remotePort) {
        this(remoteHost, remotePort, null);
    }

    /**
     * Can take an existing socket, which open then keeps.
     */
    UdpClientTransport(String remoteHost, int remotePort, DatagramSocket socket) {
        if (StringUtil.isEmpty(remoteHost)) {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
        // InetSocketAddress tries to resolve the host name here, in the constructor.
        this.remoteAddress = new InetSocketAddress(remoteHost, remotePort);
        this.socket = socket;
        synchronized (lock) {
            buffer = ByteBuffer.wrap(new byte[65536]);
        }
    }

    @Override
    public void flush() throws org.apache.thrift.transport.TTransportException {
        synchronized(lock) {
            try {
                ((Buffer) buffer).flip();
                // Example: after 300 bytes are written, flip sets position 0 and limit 300, so a
                // 300-byte datagram is built.
                int len = buffer.limit();
                byte[] buf = new byte[len];
                buffer.get(buf, 0, buffer.limit());
                DatagramPacket packet = new DatagramPacket(buf, 0, len, remoteAddress);
                // Cleared before the send, so a failed send drops this datagram and later writes
                // start a new one.
                ((Buffer) buffer).clear();
                // Needs an open socket. A flush with nothing written sends an empty datagram.
                socket.send(packet);
            } catch (IOException e) {
                throw new org.apache.thrift.transport.TTransportException("Exception when writing data from UDP Socket", e);
            }
        }
    }

    @Override
    public int read(byte[] bytes, int i, int i2) throws org.apache.thrift.transport.TTransportException {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws org.apache.thrift.transport.TTransportException {
        synchronized (lock) {
            try {
                // A put that does not fit throws without copying anything, so the buffer keeps
                // what was already written.
                buffer.put(buf, off, len);
            } catch (BufferOverflowException e) {
                throw new org.apache.thrift.transport.TTransportException("Messages more than 65536 are not supported. Failed message size :" + len);
            }
        }
    }
}
