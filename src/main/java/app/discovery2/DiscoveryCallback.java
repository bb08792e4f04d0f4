/*
 * Declares the events a discovery component receives from explorers (devices and services found or
 * lost, explorers added or stopped) plus access to the explorer group and the discovery store.
 */
package app.discovery2;

import app.discovery.rpc.Device;
import app.discovery.rpc.Service;

public interface DiscoveryCallback {
    ExplorerGroup getExplorerGroup();

    DiscoveryStore getDiscoveryStore();

    boolean onDeviceFound(Explorer explorer, Device device);

    void onDeviceLost(Explorer explorer, Device device);

    void onExplorerAdded(Explorer explorer);

    void onExplorerStopped(Explorer explorer);

    void onServiceFound(Explorer explorer, Service service, Device device);

    void onServiceLost(Explorer explorer, Service service, Device device);
}
