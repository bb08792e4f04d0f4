package com.amazon.whisperlink.transport;

import app.discovery.rpc.ConnectionInfo;

/**
 * Where a client transport connects to.
 */
public class TransportParams {
    private final ConnectionInfo connectionInfo;

    public TransportParams(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}
