package com.amazon.whisperlink.platform.feature;

import app.discovery.rpc.Service;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Adds a data provider service next to the services of a server.
 */
public interface DataProviderFeature extends PlatformFeature {
    rpc.server.Service createDataProvider(rpc.server.Service[] services, Service description);
}
