package app.discovery.mdns;

import app.discovery.rpc.Device;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryManager2;
import app.discovery2.Explorer;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;

/**
 * The device managers announced by other devices, one record per device (sid and uuid) under
 * its latest name. A resolved record becomes a device with an "inet" route, which the discovery
 * manager asks for its services; a withdrawn record is a device lost.
 */
public class ServiceRegistry {
    private static final String TAG = "ServiceRegistry";

    private final Explorer explorer;
    private final DiscoveryCallback callback;
    private final AvahiRecordStore records = new AvahiRecordStore();

    public ServiceRegistry(Explorer explorer, JmdnsManager manager, DiscoveryCallback callback) {
        this.explorer = explorer;
        this.callback = callback;
    }

    /** A name announced: keeps its record and asks for it to be resolved. */
    public void addService(String type, String name, JmDNS dns) {
        if (addRecord(name)) {
            // Only names that parse as device names are resolved.
            dns.requestServiceInfo(type, name);
        }
    }

    /**
     * Keeps the record of the name, in place of an older name of the same device; false when the
     * name is not a sid:uuid:hash:sequence name.
     */
    public boolean addRecord(String name) {
        AvahiServiceName record = AvahiServiceName.parse(name);
        if (record == null) {
            DeviceLog.debug(TAG, "Not a device name: " + name);
            return false;
        }
        // Every announcement, even of a name already kept, starts unresolved again.
        record.setState(AvahiServiceName.ResolveState.NEED_RESOLVE);
        AvahiServiceName older = records.findMatch(record);
        if (older != null) {
            // Replacing the older name drops it from the store, so its later withdrawal finds
            // nothing and the device is not lost.
            records.replace(older, record);
        } else {
            records.add(record);
        }
        return true;
    }

    public boolean hasService(String name) {
        return records.get(name) != null;
    }

    public boolean isResolved(String name) {
        AvahiServiceName record = records.get(name);
        return record != null && record.isCompleted();
    }

    /**
     * A name withdrawn. Unless a newer name of the device replaced it, the device is lost.
     */
    public void removeService(String name) {
        AvahiServiceName record = records.get(name);
        if (record == null) {
            return;
        }
        // The record stays in the store but unresolved, so isResolved is false until the name
        // resolves again.
        record.setCompleted(false);
        record.setState(AvahiServiceName.ResolveState.NEED_RESOLVE);
        // The device is looked up in the discovery store by the uuid taken from the record.
        Device device = callback.getDiscoveryStore().getDeviceInfo(record.getUuid());
        if (device != null) {
            callback.onDeviceLost(explorer, device);
        }
    }

    /**
     * Turns the resolved name into a device and hands it to the discovery manager, which
     * exchanges services with its device manager.
     */
    public void resolve(ServiceEvent event) {
        AvahiServiceName record = records.get(event.getName());
        // JmDNS reports a name resolved as each of its records arrives, so the event may still
        // lack the TXT records; the info is read again once JmDNS has all of them.
        MdnsUtil util = new MdnsUtil(event.getDNS().getServiceInfo(event.getType(), event.getName()), record);
        Device device = util.discoverDevice();
        // Both a device and an acceptable device-manager description are needed; otherwise the
        // record stays unresolved.
        if (device == null || util.getDescription() == null) {
            DeviceLog.debug(TAG, "No device manager to connect to in " + event.getName());
            return;
        }
        record.setCompleted(true);
        record.setState(AvahiServiceName.ResolveState.NEED_CONNECT);
        ((DiscoveryManager2) callback).processConnectedDevice(device, record.getFullName());
    }

    public void start() {
        records.clear();
    }

    /** Discovery stopped (the network is down or the platform stops): the devices found are lost. */
    public void stop() {
        records.clear();
        // Every device in the store except the local one is reported lost, not only those found
        // through mDNS.
        for (Device device : callback.getDiscoveryStore().getDevices(true)) {
            if (!WhisperLinkUtil.isLocalDevice(device)) {
                callback.onDeviceLost(explorer, device);
            }
        }
    }
}
