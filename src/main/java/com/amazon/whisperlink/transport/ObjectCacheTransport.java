package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Stands for a connection to a service in the object cache: the client is the cached object,
 * found by key, and no bytes are sent.
 */
public class ObjectCacheTransport extends TTransport {
    private final String key;
    /**
     * Only a flag: opening or closing touches no resource and never fails.
     */
    private boolean open;

    public ObjectCacheTransport(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null when no object is cached under key, for example after ObjectCache.remove.
     */
    public static Object lookup(String key) {
        return ObjectCache.get(key);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Reads and writes always throw; callers must use the cached object from lookup rather
        // than a protocol on this transport.
        throw new TTransportException(TTransportException.NOT_OPEN, "No bytes are read from the object cache");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "No bytes are written to the object cache");
    }
}
