package app.discovery2;

import app.discovery.rpc.Device;

import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service filter of the endpoint discovery service, parsed from its map. Keys:
 * serviceId (the service looked for), explorers (comma list of explorer ids to report, in order of
 * preference), transports (comma list of channels to search on), timed (search for a limited
 * time), passive (no search of its own), sameAccount (only devices of the same account), deviceType
 * (only devices of that type). Two filters are equal when their maps are.
 */
public class DiscoveryFilter {
    public static final String SERVICE_ID = "serviceId";
    public static final String EXPLORERS = "explorers";
    public static final String TRANSPORTS = "transports";
    public static final String TIMED = "timed";
    public static final String PASSIVE = "passive";
    public static final String SAME_ACCOUNT = "sameAccount";
    public static final String DEVICE_TYPE = "deviceType";

    private final Map<String, String> filter;
    private final List<String> explorers;
    private final List<String> transports;

    /**
     * The map is copied, so later changes by the caller cannot alter equals or hashCode. A null
     * map throws. explorers and transports are parsed only once, here.
     */
    public DiscoveryFilter(Map<String, String> filter) {
        this.filter = new HashMap<String, String>(filter);
        this.explorers = split(filter.get(EXPLORERS));
        this.transports = split(filter.get(TRANSPORTS));
    }

    /**
     * Splits on commas, drops blank items and trims the rest, so "a, b" gives [a, b]. Blank input
     * gives an empty list.
     */
    private static List<String> split(String list) {
        if (StringUtil.isBlank(list)) {
            return new ArrayList<String>();
        }
        List<String> items = new ArrayList<String>();
        for (String item : Arrays.asList(list.split(","))) {
            if (!StringUtil.isBlank(item)) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** The channels to search on. */
    public List<String> getTransports() {
        return Collections.unmodifiableList(transports);
    }

    /** The explorer ids to report, in order of preference; callers may reorder it. */
    public List<String> getExplorers() {
        // Returns the stored list itself, not a copy. Reorders persist across calls but leave the
        // map untouched, so equals and hashCode do not change.
        return explorers;
    }

    /** The filter as the subscriber gave it. */
    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(filter);
    }

    /** The service looked for. */
    public String getServiceId() {
        return filter.get(SERVICE_ID);
    }

    /** The filter makes no search of its own. */
    public boolean isPassive() {
        // Only "true", in any case, counts. A missing key or any other text gives false.
        return Boolean.parseBoolean(filter.get(PASSIVE));
    }

    /** The filter asks for a search of limited time. */
    public boolean isTimed() {
        return Boolean.parseBoolean(filter.get(TIMED));
    }

    /** A device other than the local one. */
    public boolean isRemote(Device device, Device localDevice) {
        // A device with no uuid is never remote. While no local device is known, every device with
        // a uuid is remote.
        return device != null && device.getUuid() != null
                && (localDevice == null || !device.getUuid().equals(localDevice.getUuid()));
    }

    /** A device other than the local one, of the filter's device type. */
    public boolean isRemoteOfType(Device device, Device localDevice) {
        // The type is compared as text, so the filter value must equal String.valueOf of the
        // device type exactly.
        return isRemote(device, localDevice) && String.valueOf(device.getDeviceType()).equals(filter.get(DEVICE_TYPE));
    }

    /** Only devices of the same account. */
    public boolean isSameAccountOnly() {
        return Boolean.parseBoolean(filter.get(SAME_ACCOUNT));
    }

    /** The filter names a device type. */
    public boolean hasDeviceType() {
        // The key alone counts, even with an empty value. applyFilter then requires a device type
        // match.
        return filter.containsKey(DEVICE_TYPE);
    }

    @Override
    public boolean equals(Object o) {
        // Only the maps are compared. Reorders of the explorers list do not affect equality.
        return o instanceof DiscoveryFilter && filter.equals(((DiscoveryFilter) o).filter);
    }

    @Override
    public int hashCode() {
        return filter.hashCode();
    }

    @Override
    public String toString() {
        return "DiscoveryFilter" + filter;
    }
}
