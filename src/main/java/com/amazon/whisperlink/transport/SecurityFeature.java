package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Platform feature for secure channels. Without it the platform runs plain channels only. The
 * parameters are those its callers pass.
 */
public interface SecurityFeature extends PlatformFeature {
    /** Wraps a server transport of the channel into a secure one. */
    HeaderedServerTransport r(TServerTransport transport, Object options, String channel, boolean a, boolean b) throws TTransportException;

    /** Wraps an internal client transport into a secure WhisperLink connection. */
    TTransport f(TTransport transport, Object a, Object b, Object c, Object d, Object e, Object f, Object g,
            int h, Object i, Object j, Object k) throws TTransportException;
}
