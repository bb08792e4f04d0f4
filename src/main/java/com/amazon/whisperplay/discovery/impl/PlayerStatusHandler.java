/*
 * Receives player status pushes on the callback server and hands them to FlingDiscovery, which
 * routes them by device uid. Its registrar listener is the one players register with their
 * devices.
 */
package com.amazon.whisperplay.discovery.impl;

import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import rpc.server.BaseCallbackService;

public class PlayerStatusHandler extends BaseCallbackService implements SimplePlayerStatusCallback.Iface {

    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public void onStatusChanged(String deviceUid, SimplePlayerStatus status, long timestamp) throws TException {
        FlingDiscovery.onStatusChange(deviceUid, status, timestamp);
    }

    @Override
    public TProcessor getProcessor() {
        // Wraps this handler in the generated Thrift processor so that incoming status calls
        // dispatch to onStatusChanged.
        return new SimplePlayerStatusCallback.Processor<>(this);
    }
}
