/*
 * Receive-only UDP transport. open creates the socket and submits ReceiveLoop to a TaskThread; the
 * loop copies each datagram into a shared 65536-byte buffer. read hands those bytes out as one
 * continuous stream, with no datagram boundaries. Bytes between readOffset and the buffer's
 * position are unread: the loop appends at the position and read advances readOffset. Both sides
 * use one lock, and the loop notifies waiting readers when data arrives and when it stops.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.TaskThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

/**
 * UDP server transport implementation.
 */
public class UdpServerTransport extends UdpBaseTransport{

    /**
     * The written region is [0, position) and the unread part is [readOffset, position).
     */
    private ByteBuffer buffer;
    private int readOffset;
    private final Object lock = new Object();
    private TaskThread receiver = new TaskThread("TUdpReader");

    public UdpServerTransport() {
        synchronized (lock) {
            buffer = ByteBuffer.wrap(new byte[65536]);
            readOffset = buffer.position();
        }
    }

    private class ReceiveLoop extends TaskThread.Task {
        private volatile boolean stopped = false;
        public ReceiveLoop() {
            super("TUdpReader-Receive");
        }

        @Override
        protected void execute() {
            // One receive array is reused for every packet; its bytes are copied into buffer
            // before the next receive.
            byte[] buf = new byte[65536];
            while (!this.stopped) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                    // Empty datagrams are skipped.
                    if (packet.getLength() > 0) {
                        synchronized (lock) {
                            int oldPos = buffer.position();
                            // Example: position 65000, readOffset 64000 and a 1000-byte packet
                            // leave 536 bytes remaining. The 1000 unread bytes move to the front,
                            // so position and readOffset become 1000 and 0, and 64536 bytes are
                            // free.
                            if (packet.getLength() > buffer.remaining()) {
                                // Drop the already read bytes to make room for the packet
                                ((Buffer) buffer).limit(buffer.position());
                                ((Buffer) buffer).position(readOffset);
                                buffer.compact();
                                readOffset = 0;
                            }
                            // Even after compaction, the unread bytes plus the packet may not fit.
                            // The put below then throws and the packet is dropped.
                            if (packet.getLength() > buffer.remaining()) {
                                DeviceLog.warning("TUdpReader", "Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + packet.getLength());
                            }
                            try {
                                buffer.put(packet.getData(), 0, packet.getLength());
                            } catch (BufferOverflowException e) {
                                DeviceLog.warning("TUdpReader", "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + packet.getLength());
                            }
                            int newPos = buffer.position();
                            // Readers are woken only when bytes were actually added.
                            if (oldPos != newPos) {
                                lock.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A receive failure after close ends the loop. While the socket is open,
                    // failures are logged and receiving continues.
                    if (!UdpServerTransport.this.isOpen()) {
                        this.stopped = true;
                        DeviceLog.debug("TUdpReader", "Socket closed already. Stopping continuous receive thread");
                    } else {
                        DeviceLog.error("TUdpReader", "Exception when reading data from UDP Socket", e);
                    }
                }
            }
            // This last notify wakes any reader blocked in read, which then returns 0.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void cancel() {
            this.stopped = true;
            // Closing the socket unblocks receive() so the loop can see the stop flag. close()
            // may have closed and dropped it already.
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }
    }

    @Override
    public void close() {
        super.close();
        // The socket is closed first, so the receive thread leaves socket.receive before the
        // TaskThread is stopped.
        receiver.stop(2000, 5000);
    }

    int getAvailableBytes() {
        synchronized (lock) {
            // Example: position 1200 and readOffset 1000 give 200 unread bytes.
            return buffer.position() - readOffset;
        }
    }

    int getLocalPort() {
        // Needs an open socket.
        return socket.getLocalPort();
    }

    @Override
    public void flush() throws org.apache.thrift.transport.TTransportException {
    }

    @Override
    public void open() throws org.apache.thrift.transport.TTransportException {
        super.open();
        receiver.start(1);
        // The loop is submitted after super.open, because it uses socket directly.
        receiver.submit(new ReceiveLoop());
    }

    @Override
    public int read(byte[] buf, int off, int len) throws org.apache.thrift.transport.TTransportException {
        synchronized (lock) {
            // Waits once, with no timeout. If no data is there after a spurious wakeup, an
            // interrupt or the loop's final notify, the method returns 0.
            if (getAvailableBytes() <= 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    DeviceLog.debug("TUdpReader", "Exception when waiting for the data to become available");
                }
                if (getAvailableBytes() <= 0) {
                    return 0;
                }
            }
            int available = getAvailableBytes();
            int pos = buffer.position();
            ((Buffer) buffer).position(readOffset);
            // Example: with 200 unread bytes and len 512, 200 bytes are copied and 200 is
            // returned.
            len = len > available ? available : len;
            buffer.get(buf, off, len);
            readOffset = buffer.position();
            ((Buffer) buffer).position(pos);
            return len;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws org.apache.thrift.transport.TTransportException {
        throw new UnsupportedOperationException("Write operation is not supported on an " +
                "UDP Server Socket");
    }
}
