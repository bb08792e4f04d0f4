/*
 * Base for a transport stacked on another one: each I/O method passes its arguments to delegate
 * and returns its result unchanged. A subclass overrides only the steps it adds, as
 * HeaderedTransport does with open.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport on top of another one; reads, writes and closing go to the transport below.
 */
public abstract class LayeredTransport extends TTransport {
    /**
     * Set once in the constructor; subclasses read and write through it directly.
     */
    protected final TTransport delegate;

    protected LayeredTransport(TTransport delegate) {
        this.delegate = delegate;
    }

    public TTransport getDelegate() {
        return delegate;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        delegate.open();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return delegate.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        delegate.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        delegate.flush();
    }
}
