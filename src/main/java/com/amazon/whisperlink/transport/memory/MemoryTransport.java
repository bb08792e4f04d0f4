/*
 * Thrift transport whose bytes flow through a pair of Java pipes to a peer transport in the same
 * process. A client opened with connectOnOpen creates a peer, cross-connects the two sides' pipes
 * and hands the peer to the registry. A server transport later accepts and opens that peer. Reads
 * and writes run on a two-thread executor, so each can be bounded by the timeout in milliseconds.
 * close flushes, closes the streams and shuts the executor down.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.DeviceLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Implementation of the memory transport class which simulates a real transport
 * using piped streams.
 *
 */
public class MemoryTransport extends TIOStreamTransport {
    private final String serviceId;
    private final MemoryServerRegistry registry;
    private int timeout;
    private final ExecutorService executor;
    /**
     * True for client transports made by the factory. Peers are built with false so that opening
     * them does not connect again.
     */
    private boolean connectOnOpen = true;
    private volatile boolean opened = false;

    /**
     * The output pipe exists from construction. The input pipe is set only when this transport is
     * paired in createPeerTransport.
     */
    MemoryTransport(MemoryServerRegistry registry, String serverId, int timeout, boolean connectOnRead) {
        this.registry = registry;
        this.outputStream_ = new PipedOutputStream();
        this.timeout = timeout;
        this.serviceId = serverId;
        this.connectOnOpen = connectOnRead;
        // Two threads, so a read and a write can be pending at the same time.
        this.executor = Executors.newFixedThreadPool(2);
    }

    private void connectToServer() throws TTransportException {
        // The peer is created and its streams paired before the registry sees it, so the server
        // accepts a transport that is ready for I/O.
        this.registry.addIncomingConnection(this.serviceId, this.createPeerTransport());
    }

    private MemoryTransport createPeerTransport() throws TTransportException {
        // Same registry, service ID and timeout, but connectOnOpen is false.
        MemoryTransport peer = new MemoryTransport(this.registry, this.serviceId, this.timeout, false);

        try {
            // The peer reads what this side writes, and this side reads what the peer writes. A
            // PipedInputStream constructor throws IOException if its pipe is already connected.
            peer.connectStreams(this.outputStream_);
            this.connectStreams(peer.outputStream_);
            return peer;
        } catch (IOException ioException) {
            throw new TTransportException(TTransportException.UNKNOWN, "Error paring transport streams", ioException);
        }
    }

    private void connectStreams(OutputStream streamToConnect) throws IOException {
        // The cast relies on every output stream being the PipedOutputStream set in the
        // constructor.
        PipedOutputStream pipe = (PipedOutputStream) streamToConnect;
        this.inputStream_ = new PipedInputStream(pipe);
    }

    @Override
    public void close() {
        // Closing an unopened transport does nothing, so close can be called more than once.
        if (!this.opened) {
            return;
        }

        try {
            // Buffered bytes are flushed before the streams close. A flush failure is only logged
            // and close continues.
            super.flush();
        } catch (TTransportException flushException) {
            DeviceLog.debug("TWpMemoryTransport", "Error when flushing");
        }

        super.close();
        this.opened = false;
        // shutdown accepts no new tasks, so later reads and writes are rejected inside the
        // executor.
        this.executor.shutdown();
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean isOpen() {
        return this.opened;
    }

    @Override
    public void open() throws TTransportException {
        if (!this.opened) {
            super.open();
            this.opened = true;
            if (this.connectOnOpen) {
                this.connectToServer();
            }
        }

    }

    @Override
    public int read(final byte[] buff, final int start, final int len) throws TTransportException {
        if (!this.opened) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        } else {
            try {
                // The pipe read blocks until data arrives, the stream ends or the pipe breaks.
                // Running it on the executor lets the caller give up after the timeout.
                Callable task = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return inputStream_.read(buff, start, len);
                    }
                };
                Future<Integer> result = this.executor.submit(task);
                // The timeout is in milliseconds; on timeout the read task is cancelled, so it
                // cannot take bytes that arrive later.
                try {
                    return (Integer) result.get((long) this.timeout, TimeUnit.MILLISECONDS);
                } finally {
                    result.cancel(true);
                }
            } catch (InterruptedException interrupted) {
                throw new TTransportException(TTransportException.UNKNOWN, "Interrupted when reading", interrupted);
            } catch (ExecutionException executionException) {
                // Exceptions thrown by the pipe read itself, such as one from a closed pipe,
                // arrive wrapped here.
                throw new TTransportException(TTransportException.UNKNOWN, "Execution exception when reading", executionException);
            } catch (TimeoutException timeoutException) {
                throw new TTransportException(TTransportException.TIMED_OUT, "Timed out when reading", timeoutException);
            } catch (Exception exception) {
                // Any other exception, such as a rejected submit after close shut the executor
                // down, is reported as END_OF_FILE.
                throw new TTransportException(TTransportException.END_OF_FILE, "Exception when reading", exception);
            }
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws TTransportException {
        if (!this.opened) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        } else {
            try {
                Callable task = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        outputStream_.write(buffer, offset, length);
                        // The returned value is unused; it exists only to make the task a
                        // Callable.
                        return 0;
                    }
                };
                Future<Integer> result = this.executor.submit(task);
                // A pipe write blocks while the reader's pipe buffer is full. Unlike read, a
                // timed-out write task is not cancelled here.
                result.get((long) this.timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interrupted) {
                throw new TTransportException(TTransportException.UNKNOWN, "Interrupted when writing", interrupted);
            } catch (ExecutionException executionException) {
                throw new TTransportException(TTransportException.UNKNOWN, "Execution exception when writing", executionException);
            } catch (TimeoutException timeoutException) {
                throw new TTransportException(TTransportException.TIMED_OUT, "Timed out when writing", timeoutException);
            } catch (Exception exception) {
                throw new TTransportException(TTransportException.END_OF_FILE, "Exception when writing", exception);
            }
        }
    }
}
