package app.discovery2;

import app.discovery.rpc.Device;
import app.discovery.rpc.Service;

/**
 * Receives device, service and explorer lifecycle events, and each event names the explorer that
 * produced it.
 */
public interface DiscoveryCallback {
    ExplorerGroup getDeviceSource();

    DiscoveryStore getServiceSource();

    boolean onDeviceAdded(Explorer explorer, Device device);

    void onDeviceRemoved(Explorer explorer, Device device);

    void onExplorerStarted(Explorer explorer);

    void onExplorerStopped(Explorer explorer);

    void onServiceAdded(Explorer explorer, Service service, Device device);

    void onServiceRemoved(Explorer explorer, Service service, Device device);
}
