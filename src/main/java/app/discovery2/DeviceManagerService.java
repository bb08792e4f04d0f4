/*
 * Serves the device-manager RPC interface for the local device. It answers queries with the local
 * device and the services the platform registrar reports, and it passes remote discovery results
 * on to DiscoveryManager2. Found and lost reports name an explorer by id; DiscoveryManager2
 * resolves the id, and each service is passed on together with its device. exchangeDeviceServices
 * handles the remote side's services on a new thread and returns the local side's at once, so the
 * caller does not wait for that processing. The user-listener methods, clear and reset do nothing,
 * and getCurrentUserInfo returns null.
 */
package app.discovery2;

import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.DeviceServiceProcessor;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;
import app.discovery.rpc.UserInfo;

import app.platform.core.AbstractCacheService;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class DeviceManagerService extends AbstractCacheService implements DeviceService {
    /**
     * Resolves explorer ids and receives the device and service found and lost events.
     */
    private final DiscoveryManager2 explorers;

    public DeviceManagerService(DiscoveryManager2 explorers) {
        DeviceLog.info("DeviceManagerService", "DeviceManagerService instantiating");
        this.explorers = explorers;
    }

    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public DeviceServices getDeviceServices() throws TException {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    /**
     * Null arguments fail with a TException. An empty list is only logged, and the device is still
     * reported as found. An unknown explorer id is logged and dropped without an exception, so the
     * caller cannot tell it from success. The device is reported before any of its services.
     */
    @Override
    public void remoteServicesFound(Device remoteDevice, List<Service> remoteServices, String exId) throws TException {
        if (remoteServices == null || exId == null || remoteDevice == null) {
            throw new TException("None of the arguments can be null");
        }
        if (remoteServices.isEmpty()) {
            DeviceLog.debug("DeviceManagerService", "Number of services advertised device :" + WhisperLinkUtil.describeDeviceWithRoutes(remoteDevice) + " is empty");
        }
        Explorer explorer = this.explorers.getExplorer(exId);
        if (explorer == null) {
            DeviceLog.error("DeviceManagerService", "Explorer with Id :" + exId + ", could not be found");
            return;
        }
        this.explorers.onDeviceFound(explorer, remoteDevice);
        for (Service svc : remoteServices) {
            this.explorers.onServiceFound(explorer, svc, remoteDevice);
        }
    }

    /**
     * Works like remoteServicesFound, except that only the services are reported lost; the device
     * itself is never passed on, even when the list is empty.
     */
    @Override
    public void remoteServicesLost(Device remoteDevice, List<Service> remoteServices, String exId) throws TException {
        if (remoteServices == null || exId == null || remoteDevice == null) {
            throw new TException("None of the arguments can be null");
        }
        if (remoteServices.isEmpty()) {
            DeviceLog.debug("DeviceManagerService", "Number of services advertised device :" + WhisperLinkUtil.describeDeviceWithRoutes(remoteDevice) + " is 0");
        }
        Explorer explorer = this.explorers.getExplorer(exId);
        if (explorer == null) {
            DeviceLog.error("DeviceManagerService", "Explorer with Id :" + exId + ", could not be found");
            return;
        }
        for (Service svc : remoteServices) {
            this.explorers.onServiceLost(explorer, svc, remoteDevice);
        }
    }

    @Override
    public Service getLocalService(String sid) throws TException {
        // Returns null for an id where StringUtil.isEmpty is true, or for one that no local service matches.
        if (StringUtil.isEmpty(sid)) {
            return null;
        }
        for (Service svc : getLocalServices()) {
            if (sid.equals(svc.getSid())) {
                return svc;
            }
        }
        return null;
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) throws TException {
        List<Service> services = new ArrayList();
        Service svc = getLocalService(sid);
        if (svc != null) {
            services.add(svc);
        }
        // Unlike getDeviceServices, this sends the local device with its extended info. An unknown sid
        // yields an empty service list.
        return new DeviceServices(getFullDeviceInfo(), services);
    }

    /**
     * Asks the current PlatformCoreManager's registrar on every call, so each answer reflects
     * registrations at the time of the call.
     */
    private List<Service> getLocalServices() throws TException {
        return PlatformCoreManager.getCurrentInstance().getRegistrar().getLocalRegisteredServices();
    }

    @Override
    public Service createConfig() {
        return WhisperLinkUtil.createDeviceManagerDescriptor();
    }

    /**
     * The arguments are checked before the thread starts, so bad input fails synchronously. Errors
     * on the thread are only logged. The reply uses getLocalDevice(false), the same form as
     * getDeviceServices.
     */
    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices remoteDs, final String exId) throws TException {
        if (remoteDs == null || remoteDs.getDevice() == null || remoteDs.getServices() == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null :" + remoteDs);
        }
        ThreadPools.runOnNewThread("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManagerService.this.remoteServicesFound(remoteDs.getDevice(), remoteDs.getServices(), exId);
                } catch (TException e) {
                    DeviceLog.error("DeviceManagerService", "Exception when adding services from device :" + WhisperLinkUtil.describeDeviceWithRoutes(remoteDs.getDevice()), e);
                }
            }
        });
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    @Override
    public Device getFullDeviceInfo() throws TException {
        return WhisperLinkUtil.getLocalDevice(true);
    }

    /**
     * Builds a new processor bound to this instance on every call.
     */
    @Override
    public TProcessor getProcessor() {
        return new DeviceServiceProcessor<>(this);
    }

    @Override
    public void deregisterUserListener(RegistrarListener listener) throws TException {
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean refreshContent) throws TException {
        return null;
    }

    /**
     * Pairs the local device with whatever RegistrarStore returns for the sid; nothing checks that
     * the sid is known.
     */
    @Override
    public RegistrarListener getDataExporterFor(String sid) {
        return new RegistrarListener(WhisperLinkUtil.getLocalDevice(false), RegistrarStore.getInstance().getExporterFor(sid));
    }

    @Override
    public void registerUserListener(RegistrarListener callback, boolean isSilent) throws TException {
    }

    @Override
    public void clear() {
    }

    @Override
    public void reset() {
    }
}
