// Stand-in TV (not part of the app, see StandInTv): an explorer that makes this device known
// without mDNS, by reporting its services to the device manager of one named device (its router
// address) under an explorer id that device knows each time the platform announces, and
// withdrawing them when they go or the platform stops.
package standin.tv;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryRecord;
import app.discovery2.ExplorerAdapter;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.NetworkState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

public class ReportingExplorer extends ExplorerAdapter {
    private static final String TAG = "ReportingExplorer";
    private static final String CHANNEL = "inet";

    private final String id;
    private final Device target = new Device();
    /** The services reported, by sid; changed on the reporting thread only. */
    private final Map<String, Service> reported = new LinkedHashMap<String, Service>();
    private final ExecutorService reports = Executors.newSingleThreadExecutor();
    private RegistryClient registry;
    private Device device;

    /**
     * Reports to the device whose router listens on host:port, as the explorer id.
     */
    public ReportingExplorer(String id, String host, int port) {
        this.id = id;
        ConnectionInfo route = new ConnectionInfo();
        route.setIpv4(host);
        route.setUnsecurePort(port);
        target.putToRoutes(CHANNEL, route);
    }

    public String getId() {
        return id;
    }

    public String getChannel() {
        return CHANNEL;
    }

    public void start(DiscoveryCallback callback, RegistryClient state, DiscoveryRecord record) {
        this.registry = state;
        addDiscoveryRecord(record, false);
    }

    public void onNetworkEvent(NetworkState networkEvent) {
    }

    public void publish(boolean passiveOnly) {
    }

    /**
     * Each announcement reports the device with all its local services, and withdraws those
     * reported before that it no longer has.
     */
    @Override
    public void addDiscoveryRecord(DiscoveryRecord record, boolean pull) {
        reports.execute(new Runnable() {
            @Override
            public void run() {
                List<Service> current;
                try {
                    current = registry.getLocalRegisteredServices();
                } catch (TException e) {
                    DeviceLog.warning(TAG, "Cannot list the local services", e);
                    return;
                }
                Map<String, Service> lost = new LinkedHashMap<String, Service>(reported);
                reported.clear();
                for (Service service : current) {
                    lost.remove(service.getSid());
                    reported.put(service.getSid(), service);
                }
                report(new ArrayList<Service>(lost.values()), false);
                report(current, true);
            }
        });
    }

    /**
     * Withdraws everything reported, and waits (up to 10 s) until that is sent.
     */
    @Override
    public void stop(boolean completely) {
        Future<?> withdrawn = reports.submit(new Runnable() {
            @Override
            public void run() {
                List<Service> lost = new ArrayList<Service>(reported.values());
                reported.clear();
                report(lost, false);
            }
        });
        try {
            withdrawn.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            DeviceLog.warning(TAG, "Withdrawing the services did not finish", e);
        }
        reports.shutdown();
    }

    /**
     * The device is sent as it was when its services were found, since its routes are gone once
     * the platform stops.
     */
    private void report(List<Service> services, boolean found) {
        if (services.isEmpty()) {
            return;
        }
        if (found) {
            device = WhisperLinkUtil.getLocalDevice(false);
        }
        ServiceClientConnector<DeviceService, DeviceManagerClient> connection = new ServiceClientConnector<DeviceService, DeviceManagerClient>(
                target, WhisperLinkUtil.createDeviceManagerDescriptor(), new DeviceManagerClient.Factory());
        try {
            if (found) {
                connection.connect().remoteServicesFound(device, services, id);
            } else {
                connection.connect().remoteServicesLost(device, services, id);
            }
            DeviceLog.info(TAG, (found ? "Reported " : "Withdrew ") + services.size() + " service(s) as " + id);
        } catch (TException e) {
            DeviceLog.warning(TAG, "Cannot report to " + WhisperLinkUtil.describeDeviceWithRoutes(target), e);
        } finally {
            connection.close();
        }
    }
}
