/*
 * Multi-transport server for in-process services that skips the registry connection. It uses the
 * registry client given at construction as its session, creates no connector, and releases
 * nothing, because it does not own that client.
 */
package app.platform.core;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import rpc.server.MultiTransportServer;

import org.apache.thrift.TException;

/**
 * Server that always uses the given registry client instead of opening a registry connection.
 */
public class LocalServiceHost extends MultiTransportServer {

    private RegistryClient config;

    public LocalServiceHost(ServerArgs args, RegistryClient registerClient) {
        super(args);
        this.config = registerClient;
    }

    @Override
    protected RegistryClient openSession(com.amazon.whisperlink.util.ServiceClientConnector<RegistryClient, RegistrarClient> connector) {
        // Every session is the same client passed in at construction, whatever connector is given.
        return config;
    }

    @Override
    protected com.amazon.whisperlink.util.ServiceClientConnector<RegistryClient, RegistrarClient> createRegistryMap() throws TException {
        // No connector is built; openSession does not use one.
        return null;
    }

    @Override
    protected void releaseSession(com.amazon.whisperlink.util.ServiceClientConnector<RegistryClient, RegistrarClient> connector)
    {

    }

    /**
     * Marks this server as serving only inside the local process.
     */
    protected boolean isLocalOnly() {
        return true;
    }
}
