/*
 * Server side of the in-memory transport: peers of connecting clients queue here and are handed
 * out by accept. listen marks the server open and registers it. enqueueConnection, reached through
 * the registry, adds a peer. acceptImpl takes a peer and opens it with the server's timeout. close
 * unregisters the server and queues a sentinel so that a blocked accept wakes. The listening flag
 * is volatile because accept, enqueue and close run on different threads.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.DeviceLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Memory server transport class.
 */
public class MemoryServerTransport extends TServerTransport {
    /**
     * Sentinel queued by close to wake a thread blocked in take(). It is compared by identity and
     * is never opened.
     */
    private static final MemoryTransport poisonPill = new MemoryTransport(null, "poison", 0, false);

    private final String serviceId;
    /**
     * Holds at most 200 pending peers. Any further connection waits up to one second in
     * enqueueConnection and then fails.
     */
    private BlockingQueue<MemoryTransport> pendingConnections = new LinkedBlockingQueue(200);
    private volatile boolean listening = false;
    private final MemoryServerRegistry registry;
    private int timeout;

    MemoryServerTransport(MemoryServerRegistry registry, String service, int connectionTimeout) {
        this.registry = registry;
        this.serviceId = service;
        this.timeout = connectionTimeout;
    }

    public void enqueueConnection(MemoryTransport client) throws TTransportException {
        if (!this.listening) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Server socket is not running");
        } else {
            try {
                // The timed offer throws NullPointerException for a null client, which the handler
                // below turns into a transport exception.
                boolean enqueued = this.pendingConnections.offer(client, 1000L, TimeUnit.MILLISECONDS);
                if (!enqueued) {
                    throw new TTransportException("Connection failed. Server transport is busy.");
                }
            } catch (InterruptedException interrupted) {
                throw new TTransportException("Interrupted when making connection");
            } catch (NullPointerException nullClient) {
                throw new TTransportException("Transport is null");
            }
        }
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        if (!this.listening) {
            throw new TTransportException(6, "Can't accept while TWpMemoryServerTransport closed! ");
        } else {
            try {
                // Blocks until a peer or the sentinel arrives. On the sentinel, or if close ran in
                // the meantime, the queue is cleared and null is returned instead of a transport.
                MemoryTransport t = (MemoryTransport) this.pendingConnections.take();
                if (this.listening && t != poisonPill) {
                    // The peer was built with connectOnOpen false, so opening it only marks it
                    // open and does not call the registry again.
                    t.setTimeout(this.timeout);
                    t.open();
                    return t;
                }

                this.pendingConnections.clear();
            } catch (InterruptedException interrupted) {
                DeviceLog.info("TWpMemoryServerTransport", "Server socket interrupted");
            }

            return null;
        }
    }

    public String getServiceId() {
        return this.serviceId;
    }

    @Override
    public void close() {
        if (this.listening) {
            DeviceLog.debug("TWpMemoryServerTransport", "Closing server transport " + this.serviceId);
            // The server is unregistered before listening is cleared, so no new peers are routed
            // here. The plain offer never blocks close.
            this.registry.unregisterServer(this);
            this.listening = false;
            this.pendingConnections.offer(poisonPill);
        }
    }

    @Override
    public void interrupt() {
        this.close();
    }

    /**
     * Start listening for connection.
     */
    @Override
    public void listen() {
        // The flag is set before registering, so an enqueue that arrives right after registration
        // is accepted.
        this.listening = true;
        this.registry.registerServer(this);
    }

}
