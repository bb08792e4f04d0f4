/*
 * Gives service processors a fixed description and a per-instance DeviceCallbackRegistry. The
 * constructor stores the description and then builds the registry from getSupportedClasses(). By
 * default, notifyServices registers this description with a registry client.
 */
package rpc.server;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;

import java.util.List;

import org.apache.thrift.TException;

public abstract class BaseServiceProcessor extends BaseService implements ServiceProcessor {
    protected Service description;
    protected DeviceCallbackRegistry deviceCallbackRegistry;

    protected BaseServiceProcessor(Service description) {
        this.description = description;
        initRegistry();
    }

    private void initRegistry() {
        Class[] supportedClasses = getSupportedClasses();
        deviceCallbackRegistry = new DeviceCallbackRegistry(supportedClasses);
    }

    /**
     * This runs from the base constructor, before any subclass field initializers. Returning null
     * builds a registry with no supported types, so every addCallback on it is rejected.
     */
    protected Class[] getSupportedClasses() {
        return null;
    }

    public Service getDescription() {
        return this.description;
    }

    /**
     * Registers the description with the registry for the given channels.
     */
    public void notifyServices(RegistryClient registryClient, List<String> serviceList) throws TException {
        registryClient.registerService(getDescription(), serviceList);
    }

    /**
     * 0: calls have no time limit of their own.
     */
    public int getTimeoutMillis() {
        return 0;
    }

    public void clear() {
    }

    public void reset() {
    }
}
