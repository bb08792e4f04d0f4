package com.amazon.whisperlink.platform.feature;

import app.discovery.rpc.Service;

import com.amazon.whisperlink.platform.l_2;

/**
 * Adds a data provider service next to the services of a server.
 */
public interface DataProviderFeature extends l_2 {
    rpc.server.Service createDataProvider(rpc.server.Service[] services, Service description);
}
