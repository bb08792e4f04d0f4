/*
 * Wraps another server transport so that each accepted connection comes back as a
 * HeaderedTransport on this channel, with its connection header already read. Listening, closing
 * and interrupting pass straight to the transport below; only accepting adds work. A connection
 * whose header cannot be read is closed and reported as a TTransportException, not returned.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport of a WhisperLink channel: every accepted connection is a HeaderedTransport
 * whose connection header has been read.
 */
public class HeaderedServerTransport extends TServerTransport {
    private final TServerTransport serverTransport;
    private final String channel;

    public HeaderedServerTransport(TServerTransport serverTransport, String channel) {
        this.serverTransport = serverTransport;
        this.channel = channel;
    }

    /** The server transport below. */
    public TServerTransport getServerTransport() {
        return serverTransport;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void listen() throws TTransportException {
        serverTransport.listen();
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        TTransport accepted = serverTransport.accept();
        // A null from the transport below is passed on as null, and no header is read.
        if (accepted == null) {
            return null;
        }
        HeaderedTransport transport = new HeaderedTransport(accepted, channel);
        try {
            transport.readRequest();
        } catch (TException e) {
            // The accepted connection is closed here because the caller never receives it; any
            // other TException is wrapped with itself as the cause.
            accepted.close();
            if (e instanceof TTransportException) {
                throw (TTransportException) e;
            }
            throw new TTransportException(TTransportException.UNKNOWN, "Bad connection header", e);
        }
        return transport;
    }

    @Override
    public void close() {
        serverTransport.close();
    }

    @Override
    public void interrupt() {
        serverTransport.interrupt();
    }

    @Override
    public String toString() {
        return "HeaderedServerTransport[" + channel + ": " + serverTransport + "]";
    }
}
