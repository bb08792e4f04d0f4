/*
 * Static helpers shared by the discovery code. They create Thrift protocols by short name,
 * classify service ids as callback, device-manager or remote targets, test flag words through
 * BitFlags, rank services and devices by priority, and build strings for logs. Registrar and
 * device-manager access goes through ServiceClientConnector. Each registrar lookup opens its own
 * connection, makes one call and closes the connection in a finally block, so calls share no
 * connection state. Local identity comes from the PlatformManager singleton.
 */
package com.amazon.whisperlink.util;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceFlag;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.Dictionary;
import app.discovery.rpc.ExtendedInfo;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.RouteFlag;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceFlag;
import rpc.server.MultiTransportServer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.DataProviderFeature;
import com.amazon.whisperlink.transport.ConnectionHeaderProtocol;
import com.amazon.whisperlink.transport.LayeredTransport;
import com.amazon.whisperlink.transport.ResponseHeaderProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

public class WhisperLinkUtil {
    /**
     * Header protocols must sit directly on the base transport, so any LayeredTransport is refused
     * with a TException instead of getting a protocol.
     */
    public static TProtocol createConnectionHeaderProtocol(TTransport tTransport) throws TException {
        if (!(tTransport instanceof LayeredTransport)) {
            return new ConnectionHeaderProtocol(tTransport);
        }
        throw new TException("Must use base layer transport for reading and writing connection headers");
    }

    public static TProtocol createResponseHeaderProtocol(TTransport tTransport) throws TException {
        if (!(tTransport instanceof LayeredTransport)) {
            return new ResponseHeaderProtocol(tTransport);
        }
        throw new TException("Must use base layer transport for reading and writing response headers");
    }

    public static boolean isCallbackTarget(Service service) {
        return service != null ? isCallbackId(service.getSid()) : false;
    }

    /**
     * True only for a non-empty id starting with "wlink_cb_" or "cb_"; null and empty ids give
     * false.
     */
    public static boolean isCallbackId(String serialId) {
        return (StringUtil.isEmpty(serialId) || !(serialId.startsWith("wlink_cb_") || serialId.startsWith("cb_"))) ? false : true;
    }

    public static boolean isDeviceManagerTarget(Service service) {
        return service != null ? isDeviceManagerId(service.sid) : false;
    }

    public static boolean isDeviceManagerId(String serialId) {
        // Builds a fresh descriptor on each call and compares sids; a null id yields false because
        // equals is called on the descriptor's sid.
        return createDeviceManagerDescriptor().getSid().equals(serialId);
    }

    public static boolean isLocalDevice(Device device) {
        // Uses peekInstance, so when no PlatformManager instance is available this reports false.
        PlatformManager cam = PlatformManager.peekInstance();
        return cam != null ? cam.isLocalDevice(device) : false;
    }

    public static boolean isLocalId(String uuid) {
        if (StringUtil.isEmpty(uuid)) {
            return false;
        }
        // Compares with the local id from PlatformManager; if that id is null the result is false.
        return uuid.equals(getLocalId());
    }

    public static boolean isSupportedProtocol(String prot) {
        // Accepts "bp", "cp" and "jp"; "sjp" is logged as an error and, like any other name,
        // rejected.
        if ("bp".equals(prot)) {
            return true;
        }
        if ("cp".equals(prot)) {
            return true;
        }
        if ("jp".equals(prot)) {
            return true;
        }
        if ("sjp".equals(prot)) {
            DeviceLog.error("WhisperLinkUtil", "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
        }
        return false;
    }

    public static boolean isRemoteTarget(Service service) {
        if (service == null) {
            return false;
        }
        String id = service.getSid();
        // A service is remote when it has a non-empty sid that is not a callback id.
        if (!StringUtil.isEmpty(id) && !isCallbackId(id)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalAllowed(int scope) {
        // False when either the HIDDEN or the LOCAL_ONLY bit is set.
        return !BitFlags.hasAnyFlag(scope, new ServiceFlag[]{ServiceFlag.HIDDEN, ServiceFlag.LOCAL_ONLY});
    }

    public static boolean hasPriorityAtMost(Service service, int priority) {
        // getPriority maps flags to 0, 100, 1000 or 1337. A limit of 0 also accepts 100, so with
        // priority 0 a PRIORITY_LOW service passes even though 100 > 0. Otherwise prio <= priority
        // decides, e.g. 1000 passes a limit of 1000 but not a limit of 100.
        int prio = getPriority(service).intValue();
        if (priority == 0 && (prio == 0 || prio == 100)) {
            return true;
        }
        return prio <= priority;
    }

    @Deprecated
    public static String describeDeviceCompat(Device device) {
        return describeDevice(device);
    }

    @Deprecated
    public static String describeDeviceWithRoutesCompat(Device device) {
        return describeDeviceWithRoutes(device);
    }

    /**
     * Throws when no device is set. Returns the single matching service; zero matches, several
     * matches or a failed registrar call all give null, and only the failure is logged.
     */
    public static Service lookupDescription(DescriptionQuery filter) {
        if (filter.getDevice() == null) {
            throw new IllegalArgumentException("Filter must specify device for description lookup");
        }
        List<Service> svcs = null;
        ServiceClientConnector<RegistryClient, RegistrarClient> conn = null;
        try {
            conn = openRegistrarConnection();
            svcs = conn.getClient().getFilteredServices(filter);
        } catch (TException e) {
            DeviceLog.error("WhisperLinkUtil", "Failed to get Registrar Connection in description lookup", e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        if (svcs == null || svcs.size() != 1) {
            return null;
        }
        return svcs.get(0);
    }

    public static void refreshDevice(RegistrarListener cb) {
        // Looks the callback's device up in the registrar by uuid and replaces it with the stored
        // copy; if the device is not found, the callback keeps its current device.
        Device existingDevice = lookupDevice(cb.device.getUuid());
        if (existingDevice == null) {
            DeviceLog.debug("WhisperLinkUtil", "Cannot refresh device " + describeDevice(cb.device) + " as it is not present in Registrar.");
        } else {
            cb.setDevice(existingDevice);
        }
    }

    /**
     * Any security level other than NONE asks for a secure transport.
     */
    public static boolean isSecureLevel(int security) {
        return security != Security.NONE.getValue();
    }

    /**
     * Hidden services are left out of the lists of a device's services.
     */
    public static boolean isVisibleAccessLevel(int accessLevel) {
        return accessLevel != AccessLevel.HIDDEN.getValue();
    }

    public static boolean isSpecialFlagSet(int scope) {
        return BitFlags.hasFlag(scope, DeviceFlag.SPECIAL);
    }

    public static boolean hasTransportFlags(int scope) {
        return BitFlags.hasAnyFlag(scope, new ServiceFlag[]{ServiceFlag.PRIORITY_MEDIUM, ServiceFlag.PRIORITY_HIGH, ServiceFlag.PRIORITY_LOW});
    }

    public static boolean hasSecondaryFlag(int scope) {
        return BitFlags.hasFlag(scope, RouteFlag.SECONDARY);
    }

    public static String truncateAppData(String serviceAppData, String tag) {
        // Example: a 1500-char string is cut to its first 1024 chars and a warning is logged;
        // null, empty or shorter strings come back unchanged.
        if (!StringUtil.isEmpty(serviceAppData) && serviceAppData.length() > 1024) {
            DeviceLog.warning(tag, String.format("AppData too long, truncating to supported length %d", Integer.valueOf(1024)));
            serviceAppData = serviceAppData.substring(0, 1024);
        }
        return serviceAppData;
    }

    /**
     * Null entries in services are skipped. When the platform has a DataProviderFeature, its
     * provider for these services and this descriptor is appended after them. discoveryVersion
     * becomes the server's thread count and discoveryName its name.
     */
    public static MultiTransportServer.ServerArgs createServerProcessor(String discoveryName, rpc.server.Service[] services, int discoveryVersion, Service descriptor) {
        List<rpc.server.Service> serviceProcessors = new ArrayList<>();
        for (rpc.server.Service processor : services) {
            if (processor != null) {
                serviceProcessors.add(processor);
                DeviceLog.info("WhisperLinkUtil", "Adding processor to WPServer :" + processor + ": is service :" + (processor instanceof rpc.server.ServiceProcessor));
            }
        }
        if (PlatformManager.getInstance().hasFeature(DataProviderFeature.class)) {
            rpc.server.Service dpServed = PlatformManager.getInstance().getFeature(DataProviderFeature.class).createDataProvider(services, descriptor);
            if (dpServed != null) {
                serviceProcessors.add(dpServed);
            }
        }
        MultiTransportServer.ServerArgs options = new MultiTransportServer.ServerArgs((List) serviceProcessors);
        options.setThreadCount(discoveryVersion);
        options.setName(discoveryName);
        return options;
    }

    public static boolean isDeviceManagerReachable(Device target, String connProt, int timeoutMillis) {
        Service dm = createDeviceManagerDescriptor();
        ServiceClientConnector<DeviceService, DeviceManagerClient> conn = new ServiceClientConnector(target, dm, new DeviceManagerClient.Factory(), false);
        try {
            // Reachable only when the connector returns a client for connProt within
            // timeoutMillis. A TException is logged and reported as false, and the finally closes
            // the connector in every outcome.
            if (((DeviceService) conn.connectToChannel(connProt, null, timeoutMillis)) == null) {
                return false;
            }
            return true;
        } catch (TException e) {
            DeviceLog.warning("WhisperLinkUtil", "cannot connect to DeviceManager of device: " + describeDevice(target));
            return false;
        } finally {
            conn.close();
        }
    }

    public static boolean hasEndpointFlag(int scope) {
        return BitFlags.hasFlag(scope, RouteFlag.ENDPOINT);
    }

    public static TProtocol createProtocol(String protocolName, TTransport trans) {
        // Empty or unsupported names give null, and "sjp" is among them.
        if (StringUtil.isEmpty(protocolName) || !isSupportedProtocol(protocolName)) {
            return null;
        }
        if ("bp".equals(protocolName)) {
            return new TBinaryProtocol(trans);
        }
        if ("cp".equals(protocolName)) {
            return new TCompactProtocol(trans);
        }
        if ("jp".equals(protocolName)) {
            return new TJSONProtocol(trans);
        }
        return null;
    }

    public static MultiTransportServer createServer(String discoveryName, rpc.server.Service[] services, int processors, Service descriptor) {
        return new MultiTransportServer(createServerProcessor(discoveryName, services, processors, descriptor));
    }

    public static MultiTransportServer createDefaultServer(rpc.server.Service[] services, int discoveryVersion) {
        // The default server has no name and no descriptor, so any data provider is created with a
        // null descriptor.
        return createServer(null, services, discoveryVersion, null);
    }

    /**
     * Non-callback ids, null included, are returned unchanged, and "cb_" ids have no suffix and
     * give null. For "wlink_cb_" ids the text after the last underscore is returned, e.g.
     * "wlink_cb_x_42" gives "42".
     */
    public static String extractCallbackSuffix(String callbackId) {
        if (!isCallbackId(callbackId)) {
            return callbackId;
        }
        if (!StringUtil.isEmpty(callbackId) && callbackId.startsWith("cb_")) {
            return null;
        }
        int i = callbackId.lastIndexOf("_");
        if (i > 0) {
            return callbackId.substring(i + 1);
        }
        return null;
    }

    /**
     * Reads the device-type capability entry; the result is null when the ExtendedInfo,
     * capabilities, entries map or value is missing, or when the value is empty.
     */
    public static String getDeviceType(Device device) {
        ExtendedInfo ext = device.getExInfo();
        if (ext == null) {
            return null;
        }
        Dictionary data = ext.getCapabilities();
        if (data == null) {
            return null;
        }
        Map<String, String> map = data.getEntries();
        if (map == null) {
            return null;
        }
        String result = map.get("dev.amazon.device.type");
        return StringUtil.isEmpty(result) ? null : result;
    }

    public static TProtocol createBinaryProtocol(TTransport transport) {
        return new TBinaryProtocol(transport);
    }

    /**
     * An empty id returns null without connecting. A TException from opening the connection or
     * from the call is logged and yields null, and the connection is closed only if
     * openRegistrarConnection returned it.
     */
    public static Device lookupDevice(String cdsId) {
        Device result = null;
        if (StringUtil.isEmpty(cdsId)) {
            return null;
        }
        ServiceClientConnector<RegistryClient, RegistrarClient> conn = null;
        try {
            conn = openRegistrarConnection();
            result = fetchDevice(cdsId, conn.getClient());
            return result;
        } catch (TException e) {
            DeviceLog.warning("WhisperLinkUtil", "Cannot obtain device object from Registrar, uuid=" + cdsId);
            return result;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    static Device fetchDevice(String cdsId, RegistryClient client) throws TException {
        return client.getDevice(cdsId);
    }

    public static ServiceClientConnector<DeviceService, DeviceManagerClient> openDeviceConnection(Device dev) {
        // Device connections try only the "inet" protocol.
        List<String> connProtos = new ArrayList<>();
        connProtos.add("inet");
        return new ServiceClientConnector(dev, createDeviceManagerDescriptor(), new DeviceManagerClient.Factory(), connProtos);
    }

    /**
     * Returns a new descriptor on each call, so callers may modify it; version and minimum
     * supported version are both 2.
     */
    public static Service createDeviceManagerDescriptor() {
        Service dm = new Service();
        dm.sid = "amzn.dmgr";
        dm.flags = ServiceFlag.DEFAULT.getValue();
        dm.setVersion((short) 2);
        dm.setMinSupportedVersion((short) 2);
        return dm;
    }

    /**
     * A null callback gives a fixed placeholder; otherwise the device, callback service and
     * channel id are listed.
     */
    public static String describeDeviceCallback(RegistrarListener cb) {
        if (cb == null) {
            return "[devicecb=null]";
        }
        return new StringBuffer("[devicecb: device=").append(describeDevice(cb.getDevice())).append(", cb=").append(cb.getCallbackService()).append(", channel=").append(cb.getChannelId()).append("]").toString();
    }

    public static String describeDevice(Device device) {
        if (device == null) {
            return "[device=null]";
        }
        return "[device: local=" + isLocalDevice(device) + ", uuid=" + device.getUuid() + "]";
    }

    public static String describeDeviceWithRoutes(Device device) {
        if (device == null) {
            return "[device=null]";
        }
        // Drop the closing bracket of the plain description so the routes can be appended.
        StringBuffer buffer = new StringBuffer(describeDevice(device));
        buffer.deleteCharAt(buffer.length() - 1);
        // The deepCopy matters because describeRoutes redacts the inet route in place, and the
        // copy keeps that from altering the device's stored route.
        return buffer.append(", routes=").append(describeRoutes(device.deepCopy().getRoutes())).append("]").toString();
    }

    public static int getDevicePriority(Device remoteDevice) {
        return computeDevicePriority(remoteDevice, getLocalDevice(true));
    }

    /**
     * Returns 1337 for the local device or for a matching non-null owner hint, 1000 when the group
     * hints match with a non-null local hint, and 0 otherwise. Example: owner hints "a" and "b"
     * with both group hints "g" give 1000.
     */
    public static int computeDevicePriority(Device remoteDevice, Device localDevice) {
        if (isLocalDevice(remoteDevice)) {
            return 1337;
        }
        String localType = localDevice.getOwnerHint();
        String localId = localDevice.getGroupHint();
        String remoteType = remoteDevice.getOwnerHint();
        String remoteId = remoteDevice.getGroupHint();
        if (localType != null && localType.equals(remoteType)) {
            return 1337;
        }
        if (localId == null || !localId.equals(remoteId)) {
            return 0;
        }
        return 1000;
    }

    public static Device getLocalDevice(boolean includeExtInfo) {
        PlatformManager cam = PlatformManager.getInstance();
        return cam != null ? cam.getLocalDevice(includeExtInfo) : null;
    }

    public static String getLocalId() {
        PlatformManager cam = PlatformManager.getInstance();
        return cam != null ? cam.getLocalId() : null;
    }

    /**
     * A null map gives an empty string. The inet ConnectionInfo is redacted inside the map passed
     * in, which is why describeDeviceWithRoutes passes a copy.
     */
    private static String describeRoutes(Map<String, ConnectionInfo> conn) {
        if (conn == null) {
            return "";
        }
        if (!conn.containsKey("inet")) {
            return conn.toString();
        }
        // The inet route is altered before the routes are printed.
        ConnectionInfo inetProto = conn.get("inet");
        inetProto.redact();
        return conn.toString();
    }

    public static Integer getPriority(Service service) {
        // Checked from low to high, so a word with both the PRIORITY_LOW and PRIORITY_HIGH bits
        // reports 100; no priority bit gives 0.
        int scope = service.getFlags();
        if (BitFlags.hasFlag(scope, ServiceFlag.PRIORITY_LOW)) {
            return 100;
        }
        if (BitFlags.hasFlag(scope, ServiceFlag.PRIORITY_MEDIUM)) {
            return 1000;
        }
        if (BitFlags.hasFlag(scope, ServiceFlag.PRIORITY_HIGH)) {
            return 1337;
        }
        return 0;
    }

    public static ServiceClientConnector<RegistryClient, RegistrarClient> openRegistrarConnection() throws TException {
        return openRegistrar(true);
    }

    /**
     * With doConnect false the connector comes back unconnected and the caller must connect it
     * before use; openRegistrarConnection always passes true.
     */
    public static ServiceClientConnector<RegistryClient, RegistrarClient> openRegistrar(boolean doConnect) throws TException {
        ServiceClientConnector<RegistryClient, RegistrarClient> conn = new ServiceClientConnector(createRegistrarDescriptor(), new RegistrarClient.Factory());
        if (doConnect) {
            conn.connect();
        }
        return conn;
    }

    public static Service createRegistrarDescriptor() {
        // Returns a new descriptor on each call; flags and security are set as raw ints rather
        // than through the enum types.
        Service r = new Service();
        r.sid = "amzn.reg";
        r.flags = 3;
        r.security = 1;
        return r;
    }
}
