package com.amazon.whisperplay.discovery.impl;

import com.amazon.whisperlink.service.fling.media.d0;
import com.amazon.whisperlink.service.fling.media.e0;
import com.amazon.whisperlink.service.fling.media.f0;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Receives status pushes and hands them to FlingDiscovery. That class delivers them only to
 * players present in devicesById.
 */
public class PlayerStatusHandler extends f.a.a.h.b implements e0 {

    @Override
    public Object D() {
        return this;
    }

    @Override
    public void P(String deviceUid, d0 status, long timestamp) throws TException {
        FlingDiscovery.onStatusChange(deviceUid, status, timestamp);
    }

    @Override
    public TProcessor u() {
        return new f0<>(this);
    }
}
