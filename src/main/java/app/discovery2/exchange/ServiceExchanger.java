package app.discovery2.exchange;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryManager2;
import app.discovery2.DiscoveryStore;
import app.discovery2.Explorer;
import app.discovery2.LocalExplorer;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.DeviceNotifier;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.Map;

import org.apache.thrift.TException;

/**
 * Exchanges service lists with the device manager of another device, and reports the services it
 * learns to the discovery manager under the explorer that found the device.
 */
public class ServiceExchanger {
    private static final String TAG = "ServiceExchanger";

    /**
     * Sends the local services, in the background, to every known device with a route on the
     * explorer's channel.
     */
    public static void publish(final LocalExplorer explorer, final DiscoveryCallback callback, RegistryClient registry) {
        if (callback == null) {
            DeviceLog.debug(TAG, "Explorer " + explorer.getId() + " not started, nothing to publish");
            return;
        }
        final String channel = explorer.getChannel();
        for (final Device device : callback.getDiscoveryStore().getDevices(true)) {
            if (WhisperLinkUtil.isLocalDevice(device) || device.getRoutes() == null || !device.getRoutes().containsKey(channel)) {
                continue;
            }
            ThreadPools.execute("ServiceExchanger_publish", new Runnable() {
                @Override
                public void run() {
                    boolean sent = DeviceNotifier.sendToDevice(device, channel);
                    DeviceLog.debug(TAG, "Published to " + WhisperLinkUtil.describeDevice(device) + ": " + sent);
                }
            });
        }
    }

    /**
     * Sends the local services to the device and takes its services in return. Unless silent,
     * the device and its services are reported as found. Returns null when the exchange fails.
     */
    public static DeviceServices exchangeServices(Device device, String connectionId, DiscoveryStore store,
            DiscoveryManager2 manager, Explorer explorer, boolean silent) {
        ServiceClientConnector<DeviceService, DeviceManagerClient> conn = new ServiceClientConnector<DeviceService, DeviceManagerClient>(
                device, WhisperLinkUtil.createDeviceManagerDescriptor(), new DeviceManagerClient.Factory());
        try {
            DeviceService client = conn.connect();
            DeviceServices local = new DeviceServices(WhisperLinkUtil.getLocalDevice(true), store.getLocalServices());
            DeviceServices remote = client.exchangeDeviceServices(local, explorer.getId());
            DeviceLog.debug(TAG, "Exchanged services with " + WhisperLinkUtil.describeDevice(device) + " on connection " + connectionId);
            if (!silent) {
                report(remote, device, manager, explorer);
            }
            return remote;
        } catch (TException e) {
            DeviceLog.warning(TAG, "Service exchange failed with " + WhisperLinkUtil.describeDevice(device), e);
            return null;
        } finally {
            conn.close();
        }
    }

    /**
     * Asks the device for its services over the channel, without sending the local ones, and
     * reports them. Returns null when the request fails.
     */
    public static DeviceServices requestServices(Device device, DiscoveryManager2 manager, String channel,
            Explorer explorer, DiscoveryStore store) {
        ServiceClientConnector<DeviceService, DeviceManagerClient> conn = new ServiceClientConnector<DeviceService, DeviceManagerClient>(
                device, WhisperLinkUtil.createDeviceManagerDescriptor(), new DeviceManagerClient.Factory());
        try {
            DeviceService client = conn.connectToChannel(channel, null, 0);
            DeviceServices remote = client.getDeviceServices();
            report(remote, device, manager, explorer);
            return remote;
        } catch (TException e) {
            DeviceLog.warning(TAG, "Service request failed with " + WhisperLinkUtil.describeDevice(device), e);
            return null;
        } finally {
            conn.close();
        }
    }

    /**
     * The device as it describes itself keeps the routes the connection used when it names none
     * of its own.
     */
    private static void report(DeviceServices remote, Device connected, DiscoveryManager2 manager, Explorer explorer) {
        if (remote == null || remote.getDevice() == null) {
            return;
        }
        Device device = remote.getDevice();
        if (device.getRoutesSize() == 0 && connected.getRoutes() != null) {
            for (Map.Entry<String, ConnectionInfo> route : connected.getRoutes().entrySet()) {
                device.putToRoutes(route.getKey(), route.getValue());
            }
        }
        manager.onDeviceFound(explorer, device);
        if (remote.getServices() != null) {
            for (Service service : remote.getServices()) {
                manager.onServiceFound(explorer, service, device);
            }
        }
    }
}
