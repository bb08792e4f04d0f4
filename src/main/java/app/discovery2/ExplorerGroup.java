package app.discovery2;

import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.NetworkState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the explorers found, as the endpoint discovery service sees it: the devices offering a
 * service, and the updates of a device's services, which it passes on to the service filters.
 */
public class ExplorerGroup {
    private static final String TAG = "ExplorerGroup";

    private final EndpointDiscoveryService endpointDiscovery;
    private final Object lock = new Object();

    /**
     * The services of one device that were added, updated or removed, with the explorers that
     * reported them.
     */
    public static class DeviceUpdate {
        private final DeviceServices deviceService;
        private final Map<String, Service> addedServices;
        private final Map<String, Service> updatedServices;
        private final Map<String, Service> removedServices;
        private final boolean forced;
        private final List<String> explorerIds;

        public DeviceUpdate(DeviceServices deviceService, Map<String, Service> addedServices,
                Map<String, Service> updatedServices, Map<String, Service> removedServices, boolean forced,
                List<String> explorerIds) {
            this.deviceService = deviceService;
            this.addedServices = addedServices;
            this.updatedServices = updatedServices;
            this.removedServices = removedServices;
            this.forced = forced;
            this.explorerIds = explorerIds;
        }

        public DeviceServices getDeviceService() {
            return deviceService;
        }

        public Map<String, Service> getAddedServices() {
            return addedServices;
        }

        public Map<String, Service> getUpdatedServices() {
            return updatedServices;
        }

        public Map<String, Service> getRemovedServices() {
            return removedServices;
        }

        public boolean isForced() {
            return forced;
        }

        public List<String> getExplorerIds() {
            return explorerIds;
        }
    }

    public ExplorerGroup(EndpointDiscoveryService endpointDiscovery) {
        this.endpointDiscovery = endpointDiscovery;
    }

    /** Held while the filters are matched against the devices found. */
    public Object getLock() {
        return lock;
    }

    public void start() {
        // Starting only sets the local device, so filters match against it from the first update.
        refresh();
    }

    public void stop() {
        DeviceLog.debug(TAG, "stopped");
    }

    /** The filters match against the local device as it is now. */
    public void refresh() {
        endpointDiscovery.setLocalDevice(WhisperLinkUtil.getLocalDevice(true));
    }

    public void onNetworkEvent(NetworkState networkEvent) {
        if (networkEvent.d()) {
            refresh();
        }
    }

    /**
     * The services of a device became known through an exchange; the filters see them as added.
     */
    public void onServicesExchanged(LocalExplorer explorer, DeviceServices deviceServices) {
        // Updates with no device or no service list are dropped without reaching the filters.
        if (deviceServices == null || deviceServices.getDevice() == null || deviceServices.getServices() == null) {
            return;
        }
        // Keyed by sid, so if two services share a sid, the later one replaces the earlier.
        Map<String, Service> added = new HashMap<String, Service>();
        for (Service service : deviceServices.getServices()) {
            added.put(service.getSid(), service);
        }
        List<String> explorerIds = new ArrayList<String>();
        // With no explorer, the update carries an empty explorer list, not null.
        if (explorer != null) {
            explorerIds.add(explorer.getId());
        }
        // Updated and removed are immutable empty maps and the update is not forced; consumers
        // must not write to them.
        DeviceUpdate update = new DeviceUpdate(deviceServices, added, Collections.<String, Service>emptyMap(),
                Collections.<String, Service>emptyMap(), false, explorerIds);
        // Same lock that getLock hands out, so this reconcile never interleaves with filter
        // matching done under it.
        synchronized (lock) {
            endpointDiscovery.reconcileEndpoints(Collections.singletonList(update));
        }
    }

    /**
     * The online devices offering the service, each with that service only.
     */
    public List<DeviceServices> getDeviceServices(String sid) {
        // Empty when no device offers the sid; never null.
        List<DeviceServices> result = new ArrayList<DeviceServices>();
        DiscoveryStore store = PlatformCoreManager.getInstance().getRegistrar().getDirectory();
        for (Device device : store.getDevicesWithService(sid, true)) {
            Service service = store.getService(device.getUuid(), sid);
            // A device can be listed for the sid yet have no stored service under it; such devices
            // are left out.
            if (service != null) {
                result.add(new DeviceServices(device, Collections.singletonList(service)));
            }
        }
        return result;
    }
}
