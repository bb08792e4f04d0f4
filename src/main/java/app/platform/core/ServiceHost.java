/*
 * Holds a map of services keyed by descriptor name, together with one local-only server that runs
 * them all. The constructor builds the server at once from the map's values, with the given thread
 * count and registry client; start and stop only forward to that server. Lookups read the map
 * given at construction, while the server keeps its own list copied from the values.
 */
package app.platform.core;

import app.discovery.rpc.RegistryClient;
import rpc.server.MultiTransportServer;

import java.util.ArrayList;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Class that hosts services.
 */
public class ServiceHost {

    private Map<String, AbstractCacheService> services;
    private MultiTransportServer server;

    public ServiceHost(Map<String, AbstractCacheService> services, int threads, RegistryClient registry) {
        this.services = services;
        // Runs after the map is stored, since createServer reads services.values().
        createServer(threads, registry);
    }

    public boolean hasService(String descriptorName) {
        return services.containsKey(descriptorName);
    }

    public AbstractCacheService getService(String descriptorName) {
        return services.get(descriptorName);
    }

    protected void createServer(int threads, RegistryClient registry) {
        // The server gets a snapshot of the services present now; entries put into the map later
        // are reported by hasService but not served.
        ArrayList serviceList = new ArrayList<>(services.values());
        MultiTransportServer.ServerArgs args = new MultiTransportServer.ServerArgs(serviceList);
        args.setThreadCount(threads);
        args.setName("SystemServices");
        // The server is named "SystemServices" and uses the given registry client directly rather
        // than connecting to a registry.
        this.server = new LocalServiceHost(args, registry);
    }

    public void start() throws TException {
        // Starting goes through the server's start2 method.
        server.start2();
    }

    public void stop()  {
        server.stop();
    }
}
