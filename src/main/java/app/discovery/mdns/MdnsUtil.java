/*
 * Converts between WhisperLink device and service records and the key/value TXT records of an mDNS
 * advertisement. On the sending side, buildTxtRecordWithVersion flattens a Device and its Service
 * into short keys. On the receiving side, an instance wraps a resolved jmDNS ServiceInfo and
 * copies its TXT properties once in the constructor; discoverDevice and getDescription then pass
 * them through createDevice/buildDevice and parseDescription/buildDescription. Both receive paths
 * first require a parseable "dpv" key, and they take ids from the AvahiServiceName when the
 * records lack them. Static helpers also hand out random ids and wrapping sequence numbers below
 * 1000000.
 */
package app.discovery.mdns;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceType;
import app.discovery.rpc.Service;
import app.discovery.rpc.Security;
import app.discovery.rpc.ServiceFlag;
import javax.jmdns.ServiceInfo;
import app.net.util.ConnectionInfoFactory;
import app.platform.core.DeviceIdentityHandle;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Util class for mDNS operations
 */
public class MdnsUtil {
    /**
     * One generator is shared by every caller; nextRandomId is synchronized so concurrent callers
     * take turns drawing from it.
     */
    private static final Random RANDOM = new Random();

    /**
     * TXT properties copied from serviceInfo at construction; later changes to the ServiceInfo are
     * not seen by discoverDevice or getDescription.
     */
    private Map<String, String> txtRecords;
    private ServiceInfo serviceInfo;
    private AvahiServiceName serviceName;

    /**
     * Constructor for MdnsUtil which converts properties inside the device to Map<String, String>
     */
    public MdnsUtil(ServiceInfo serviceInfo, AvahiServiceName serviceName) {
        this.serviceInfo = serviceInfo;
        this.serviceName = serviceName;
        // Runs last, after serviceInfo is stored, so the copy comes from the same record that
        // discoverDevice later reads addresses from.
        this.txtRecords = copyProperties(serviceInfo);
    }

    /**
     * Writes "ad" only when the device yields a type string, so a record may lack the key;
     * buildDevice reads "ad" back into the device's extended info.
     */
    private static void putAdvertisement(Device device, Map<String, String> txtRecords) {
        String advertisement = WhisperLinkUtil.getDeviceType(device);
        if (null == advertisement) {
            return;
        }
        txtRecords.put("ad",
                advertisement);
    }

    /**
     * Builds the advertised service instance name by passing all four parts to
     * AvahiServiceName.compile.
     */
    public static String createService(final String sId, final String friendlyName,
            final String provider, final int sequence) {
        return AvahiServiceName.compile(sId, friendlyName, provider, sequence);
    }

    /**
     * Always advertises discovery protocol version 1, so the record carries "dpv"="1" and passes
     * the getDiscoveryVersion check on the receiving side.
     */
    public static Map<String, String> buildTxtRecord(String friendlyName, String sId, Device device, Service description) {
        return buildTxtRecordWithVersion(friendlyName,
                1, device, description);
    }

    /**
     * A version of -1 returns null instead of a map. Each key written here is one that buildDevice
     * or buildDescription reads back; numbers are stored as decimal strings, and a null getter
     * result is stored as a null value, which HashMap accepts.
     */
    public static Map<String, String> buildTxtRecordWithVersion(final String friendlyName, final int discoveryProtocolVersion, final Device device, final Service description) {
        if (discoveryProtocolVersion == -1) {
            return null;
        }
        // Only the "inet" route supplies the secure port, so without it the "sp" key is left out
        // and buildDevice on the other side adds no secure port.
        final ConnectionInfo connectionInfo = (ConnectionInfo) device.getRoutes().get("inet");
        Map<String, String> txtRecords = new HashMap();
        txtRecords.put("tr", friendlyName);
        txtRecords.put("dpv", String.valueOf(discoveryProtocolVersion));
        txtRecords.put("n", device.getFriendlyName());
        txtRecords.put("u", device.getUuid());
        txtRecords.put("t", String.valueOf(device.getDeviceType()));
        txtRecords.put("at", device.getAppType());
        txtRecords.put("c", device.getDeviceCategory());
        txtRecords.put("fy", device.getFamily());
        txtRecords.put("pv", Integer.toString(device.getProtocolVersion()));
        putAdvertisement(device, txtRecords);
        txtRecords.put("mv", String.valueOf(description.getMinSupportedVersion()));
        txtRecords.put("a", String.valueOf(description.getAccessLevel()));
        txtRecords.put("v", String.valueOf(description.getVersion()));
        txtRecords.put("s", String.valueOf(description.getSecurity()));
        txtRecords.put("f", String.valueOf(description.getFlags()));
        txtRecords.put("sn", description.getFriendlyName());
        if (connectionInfo != null) {
            txtRecords.put("sp", String.valueOf(connectionInfo.getSecurePort()));
            DeviceLog.info("AndroidMdnsUtil", "Secure port compiled from device :" + connectionInfo.getSecurePort());
        }
        return txtRecords;
    }

    /**
     * nextInt(999999) returns 0 to 999998 inclusive, which lies inside the range isValidSequence
     * accepts.
     */
    public static synchronized int nextRandomId() {
        return RANDOM.nextInt(999999);
    }

    public static String getServiceId() {
        final PlatformManager platform = PlatformManager.getInstance();
        if (platform.hasFeature(DeviceIdentityHandle.class)) {
            return platform.getFeature(DeviceIdentityHandle.class).getIdentity().getDeviceId();
        }
        return null;
    }

    /**
     * Returns -1 for a null or empty map, a missing "dpv" key, or text that does not parse, so
     * callers treat any of these as "no discovery version".
     */
    public static int getDiscoveryVersion(final Map<String, String> txtRecords) {
        if (txtRecords == null || txtRecords.isEmpty()) {
            return -1;
        }
        return parseIntOrDefault(txtRecords.get("dpv"), -1);
    }

    /**
     * Wraps at the upper bound: nextSequence(5) returns 6, while nextSequence(999999) computes
     * 1000000, which is not below the limit, so it returns 0.
     */
    public static synchronized int nextSequence(int current) {
        if (current + 1 >= 1000000) {
            return 0;
        }
        return current + 1;
    }

    /**
     * Iterates over every property name and stores its string value under the same key; a name
     * seen twice keeps the value from its last put.
     */
    private Map<String, String> copyProperties(ServiceInfo serviceRecord) {
        Map<String, String> properties = new HashMap<String, String>();
        Enumeration<String> enumeration = serviceRecord.getPropertyNames();
        while (enumeration.hasMoreElements()) {
            String key = enumeration.nextElement();
            String value = serviceRecord.getPropertyString(key);
            properties.put(key, value);
        }
        return properties;
    }

    /**
     * Accepts 0 through 999999, the same range nextSequence cycles through.
     */
    public static boolean isValidSequence(int sequence) {
        return (sequence < 1000000 && sequence >= 0);
    }

    /**
     * The default is returned for empty text and for text that fails to parse, which is also
     * logged: ("12", 0) gives 12, while ("abc", -1) logs an error and gives -1.
     */
    static int parseIntOrDefault(String text, int defaultValue) {
        if (!StringUtil.isEmpty(text)) {
            try {
                defaultValue = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                DeviceLog.error("AndroidMdnsUtil", "Can't parse int from txt=" + text);
            }
        }
        return defaultValue;
    }

    /**
     * Given a Map of TXTRecords and an AvahiServiceName, create a Description if possible.
     */
    private static Service buildDescription(Map<String, String> txtRecords, AvahiServiceName serviceName) {
        Service descr = new Service();
        // The "i" key takes precedence; the service name's sid is used only when the record has no
        // sid.
        String sid = txtRecords.get("i");
        if (StringUtil.isEmpty(sid)) {
            if (serviceName == null) {
                DeviceLog.error("AndroidMdnsUtil", "Unable to get sid for Description.");
                return null;
            }
            sid = serviceName.getSid();

            if (StringUtil.isEmpty(sid)) {
                DeviceLog.error("AndroidMdnsUtil", "Unable to get sid for Description");
                return null;
            }
            descr.setSid(sid);
        } else {
            descr.setSid(sid);
        }

        // Only the Device Manager service is accepted
        if (!"amzn.dmgr".equals(descr.getSid())) {
            DeviceLog.info("AndroidMdnsUtil", "Rejecting Description, expected only DeviceManager service");
            return null;
        }

        // A missing or unparseable "a" falls back to the default access level, which passes the
        // check below unless it equals LOCAL or HIDDEN.
        descr.setAccessLevel(parseIntOrDefault(txtRecords.get("a"), AccessLevel.DEFAULT.getValue()));

        // The DeviceManagerService has to be publicly accessible
        if (descr.accessLevel == AccessLevel.LOCAL.getValue() || descr.accessLevel == AccessLevel.HIDDEN.getValue()) {
            DeviceLog.error("AndroidMdnsUtil", "Rejecting DeviceManager description, needs to be publicly accessible.");
            return null;
        }

        // A missing "v" parses to 0 and is rejected by the version check, so remote records must
        // state a version of at least 2.
        descr.setVersion((short) parseIntOrDefault(txtRecords.get("v"), 0));
        // Only communicate with DeviceManager if the other side is using a version of DeviceManager we support
        if (descr.version < 2) {
            DeviceLog.error("AndroidMdnsUtil", "Other DeviceManager version is too low to use this version of DeviceManager");
            return null;
        }

        descr.setSecurity(parseIntOrDefault(txtRecords.get("s"), Security.NONE.getValue()));
        descr.setFlags(parseIntOrDefault(txtRecords.get("f"), ServiceFlag.DEFAULT.getValue()));
        // Accepts "mv" up to 2: a record with v=3 and mv=2 is kept, while mv=3 means the peer
        // needs a newer version and the record is dropped.
        descr.setMinSupportedVersion((short) parseIntOrDefault(txtRecords.get("mv"), 0));
        if (descr.minSupportedVersion > 2) {
            DeviceLog.error("AndroidMdnsUtil", "Other DeviceManager requires higher version, ignoring service");
            return null;
        }
        descr.setFriendlyName(txtRecords.get("sn"));
        return descr;
    }

    /**
     * @return null if corresponding discovery version is not found
     */
    public static Device createDevice(final Map<String, String> txtRecords, final String iface, final ConnectionInfo conInfo, final AvahiServiceName serviceName) {
        // Only the presence of a parseable version matters here; its value is not passed on to
        // buildDevice.
        int discoveryVersion = getDiscoveryVersion(txtRecords);
        if (discoveryVersion == -1) {
            DeviceLog.error("AndroidMdnsUtil", "no discovery version found, return");
            return null;
        }

        return buildDevice(txtRecords, iface, conInfo, serviceName);
    }

    /**
     * Returns null unless a uuid can be found and a route can be attached, so callers get either a
     * routed device or nothing.
     */
    private static Device buildDevice(final Map<String, String> txtRecords, final String iface, final ConnectionInfo conInfo, final AvahiServiceName serviceName) {
        Device device = new Device();

        String deviceId = txtRecords.get("u");

        if (StringUtil.isEmpty(deviceId)) {
            // TXT records did not include a device ID, so we must take the ID from the Avahi service name.
            if (serviceName == null) {
                DeviceLog.error("AndroidMdnsUtil", "Unable to create UUID for Device from TXT record.");
                return null;
            }
            String symbolicId = serviceName.getUuid();
            if (StringUtil.isEmpty(symbolicId)) {
                DeviceLog.error("AndroidMdnsUtil", "Unable to create UUID for Device from Avahi service name.");
                return null;
            } else {
                device.setUuid(symbolicId);
            }
        } else {
            device.setUuid(deviceId);
        }

        // A record that carries this device's own uuid is dropped so the local device never
        // appears among the discovered peers.
        if (WhisperLinkUtil.isLocalId(device.getUuid())) {
            DeviceLog.error("AndroidMdnsUtil", "Unable to populate device with the same UUID as local device");
            return null;
        }

        // Get Device friendly name
        String deviceName = txtRecords.get("n");
        if (StringUtil.isEmpty(deviceName)) {
            // Without an "n" key, the uuid also serves as the friendly name.
            deviceName = device.getUuid();
        }
        device.setFriendlyName(deviceName);

        // Get device type if available
        device.setDeviceType(parseIntOrDefault(txtRecords.get("t"), DeviceType.DEFAULT.getValue()));
        device.setAppType(txtRecords.get("at"));
        device.setDeviceCategory(txtRecords.get("c"));
        device.setFamily(txtRecords.get("fy"));

        // Get protocol version
        if (txtRecords.containsKey("pv")) {
            device.setProtocolVersion(parseIntOrDefault(txtRecords.get("pv"), 0));
        }

        // A device is returned only with a route, so both the connection info and an interface
        // name are required.
        if (null != conInfo && !StringUtil.isEmpty(iface)) {
            // A secure port is taken when it is positive and differs from the plain port; a device
            // without one (no secure channel) keeps its plain route.
            int overridePort = parseIntOrDefault(txtRecords.get("sp"), -1);
            // Example: "sp"=4443 with a plain port of 4000 sets the secure port to 4443; "sp"=4000
            // or a missing key (parsed as -1) leaves conInfo unchanged.
            if (overridePort > 0 && overridePort != conInfo.getUnsecurePort()) {
                conInfo.setSecurePort(overridePort);
            }
            device.putToRoutes(iface, conInfo);
            // Copies the advertised "ad" value, written by putAdvertisement on the sending side,
            // into the device's extended info.
            com.amazon.whisperlink.util.DeviceUtil.setExtendedInfo(device, "dev.amazon.device.type", txtRecords
                    .get("ad"));
            return device;
        } else {
            DeviceLog.error("AndroidMdnsUtil", "Unable to create route for Device: " + device.getUuid());
            return null;
        }
    }

    /**
     * Given a Map of TXTRecords and an AvahiServiceName, create a Description if possible.
     */
    public static Service parseDescription(Map<String, String> txtRecords, AvahiServiceName serviceName) {
        // Applies the same "dpv" gate as createDevice before any description fields are parsed.
        int discoveryVersion = getDiscoveryVersion(txtRecords);
        if (discoveryVersion == -1) {
            DeviceLog.error("AndroidMdnsUtil", "no discovery version found, return");
            return null;
        }

        return buildDescription(txtRecords, serviceName);
    }

    /**
     * Discover device using information from an mDNS service.
     */
    public Device discoverDevice() {
        // Only IPv4 is used; the route is built from the first IPv4 address and the service's port
        // and is stored under the "inet" interface name.
        if (serviceInfo.getInet4Addresses() == null || serviceInfo.getInet4Addresses().length == 0) {
            DeviceLog.debug("AndroidMdnsUtil", "No ipv4 address");
            return null;
        } else {
            final ConnectionInfo connectionInfo = ConnectionInfoFactory.create(serviceInfo.getInet4Addresses()[0].getHostAddress(), serviceInfo.getPort());
            return createDevice(txtRecords, "inet", connectionInfo, serviceName);
        }
    }

    /**
     * Discover device description using information from an mDNS service.
     */
    public Service getDescription() {
        // Uses the TXT properties copied in the constructor and the service name given to it.
        return parseDescription(txtRecords, serviceName);
    }
}
