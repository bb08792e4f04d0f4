/*
 * Looks up and merges discovery Device records. updateDevice copies changed top-level fields from
 * a newer Device onto an older one, then descends through updateExtendedInfo and
 * updateCapabilities; updateRoute and updateRouteFields do the same for one route type. Each
 * update method changes the old object in place and returns whether anything changed, so callers
 * can react only to real changes. setExtendedInfo writes or removes one capability entry and
 * builds the nested containers when it writes.
 */
package com.amazon.whisperlink.util;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.Dictionary;
import app.discovery.rpc.ExtendedInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {
    /**
     * Matches case-insensitively, e.g. "ABC" finds a device whose CdsId is "abc". Returns the
     * first match, or null when the id is empty, the list is empty or nothing matches.
     */
    public static Device findDeviceByCdsId(List<Device> list, String cdsUuid) {
        if (!StringUtil.isEmpty(cdsUuid) && list.size() != 0) {
            for (Device device : list) {
                String id = device.getCdsId();
                if (!StringUtil.isEmpty(id) && cdsUuid.equalsIgnoreCase(id)) {
                    DeviceLog.debug("WPDeviceUtil", "Found CdsId in list:" + WhisperLinkUtil.describeDeviceCompat(device));
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * A null value removes the key. Either way the previous value for the key is returned, or null
     * if there was none. Removing never creates containers, so it returns null as soon as any
     * level is missing.
     */
    public static String setExtendedInfo(Device device, String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        } else if (value == null) {
            ExtendedInfo extInfo = device.getExInfo();
            if (extInfo == null) {
                return null;
            }
            Dictionary exInfoCaps = extInfo.getCapabilities();
            if (exInfoCaps == null) {
                return null;
            }
            Map<String, String> map = exInfoCaps.getEntries();
            if (map == null) {
                return null;
            }
            return map.remove(key);
        } else {
            ExtendedInfo extInfo;
            Dictionary exInfoCaps;
            Map<String, String> exInfoMap;
            // Storing creates any missing ExtendedInfo, Dictionary or entries map on the device
            // before writing.
            extInfo = device.getExInfo();
            if (extInfo == null) {
                extInfo = new ExtendedInfo();
                device.setExInfo(extInfo);
            }
            exInfoCaps = extInfo.getCapabilities();
            if (exInfoCaps == null) {
                exInfoCaps = new Dictionary();
                extInfo.setCapabilities(exInfoCaps);
            }
            exInfoMap = exInfoCaps.getEntries();
            if (exInfoMap == null) {
                exInfoMap = new HashMap<>();
                exInfoCaps.setEntries(exInfoMap);
            }
            return exInfoMap.put(key, value);
        }
    }

    /**
     * Merges capability entries: keys only in the old map stay, and keys whose new value differs
     * overwrite the old value. An empty or missing new map leaves the old one untouched, while an
     * empty or missing old map is swapped for the new Dictionary.
     */
    private static boolean updateCapabilities(ExtendedInfo oldExInfo, ExtendedInfo newExInfo) {
        boolean changed = false;
        Dictionary newExInfoCaps = newExInfo.getCapabilities();
        Map<String, String> newExInfoMap = newExInfoCaps != null ? newExInfoCaps.getEntries() : null;
        if (newExInfoMap == null || newExInfoMap.isEmpty()) {
            DeviceLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.");
        } else {
            Dictionary oldExInfoCaps = oldExInfo.getCapabilities();
            Map<String, String> oldExInfoMap = oldExInfoCaps != null ? oldExInfoCaps.getEntries() : null;
            if (oldExInfoMap == null || oldExInfoMap.isEmpty()) {
                DeviceLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.");
                // The old device takes the new Dictionary object itself rather than a copy.
                oldExInfo.setCapabilities(newExInfoCaps);
                changed = true;
            } else {
                // Example: old {a=1, b=2} and new {b=3, c=4} give {a=1, b=3, c=4} and return true.
                for (String key : newExInfoMap.keySet()) {
                    String newValue = newExInfoMap.get(key);
                    String oldValue = oldExInfoMap.get(key);
                    if (!StringUtil.isEqual(oldValue, newValue)) {
                        oldExInfoCaps.putEntry(key, newValue);
                        DeviceLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: updating value for key=" + key + " from=" + oldValue + " to=" + newValue);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * A null new ExtendedInfo never clears the old one, and a null old one is replaced by the new
     * object itself, which newDevice then shares. Otherwise six string fields are compared and
     * copied one by one.
     */
    private static boolean updateExtendedInfo(Device oldDevice, Device newDevice) {
        boolean changed = false;
        ExtendedInfo newExInfo = newDevice.getExInfo();
        if (newExInfo == null) {
            DeviceLog.debug("WPDeviceUtil", "updateDeviceExtendedInfo: new ExInfo is null, keeping old.");
        } else {
            ExtendedInfo oldExInfo = oldDevice.getExInfo();
            if (oldExInfo == null) {
                DeviceLog.debug("WPDeviceUtil", "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.");
                oldDevice.setExInfo(newDevice.getExInfo());
                changed = true;
            } else {
                oldExInfo = oldDevice.getExInfo();
                newExInfo = newDevice.getExInfo();
                if (!StringUtil.isEqual(oldExInfo.getManufacturer(), newExInfo.getManufacturer())) {
                    oldExInfo.setManufacturer(newExInfo.getManufacturer());
                    changed = true;
                }
                if (!StringUtil.isEqual(oldExInfo.getModel(), newExInfo.getModel())) {
                    oldExInfo.setModel(newExInfo.getModel());
                    changed = true;
                }
                if (!StringUtil.isEqual(oldExInfo.getOsMajorVersion(), newExInfo.getOsMajorVersion())) {
                    oldExInfo.setOsMajorVersion(newExInfo.getOsMajorVersion());
                    changed = true;
                }
                if (!StringUtil.isEqual(oldExInfo.getOsMinorVersion(), newExInfo.getOsMinorVersion())) {
                    oldExInfo.setOsMinorVersion(newExInfo.getOsMinorVersion());
                    changed = true;
                }
                if (!StringUtil.isEqual(oldExInfo.getDeviceClass(), newExInfo.getDeviceClass())) {
                    oldExInfo.setDeviceClass(newExInfo.getDeviceClass());
                    changed = true;
                }
                if (!StringUtil.isEqual(oldExInfo.getDeviceSubclass(), newExInfo.getDeviceSubclass())) {
                    oldExInfo.setDeviceSubclass(newExInfo.getDeviceSubclass());
                    changed = true;
                }
                // The non-short-circuit | makes the capabilities merge even when a field above has
                // already changed.
                return changed | updateCapabilities(oldExInfo, newExInfo);
            }
        }
        return changed;
    }

    /**
     * Returns false without touching anything if either device is null. Friendly name, owner hint,
     * group hint and category are copied only when they differ.
     */
    public static boolean updateDevice(Device oldDevice, Device newDevice) {
        boolean changed = false;
        if (oldDevice == null || newDevice == null) {
            return false;
        }
        if (!StringUtil.isEqual(oldDevice.getFriendlyName(), newDevice.getFriendlyName())) {
            oldDevice.setFriendlyName(newDevice.getFriendlyName());
            changed = true;
        }
        if (!StringUtil.isEqual(oldDevice.getOwnerHint(), newDevice.getOwnerHint())) {
            oldDevice.setOwnerHint(newDevice.getOwnerHint());
            changed = true;
        }
        if (!StringUtil.isEqual(oldDevice.getGroupHint(), newDevice.getGroupHint())) {
            oldDevice.setGroupHint(newDevice.getGroupHint());
            changed = true;
        }
        if (oldDevice.getDeviceCategory() != newDevice.getDeviceCategory()) {
            oldDevice.setDeviceCategory(newDevice.getDeviceCategory());
            changed = true;
        }
        // Using | rather than || runs updateExtendedInfo every time; with || a changed name would
        // skip merging the extended info.
        return changed | updateExtendedInfo(oldDevice, newDevice);
    }

    /**
     * Four cases, chosen by whether the old device has the route and by addOrUpdate: missing and
     * add copies the new route; present and add merges fields; present and remove deletes it;
     * missing and remove changes nothing and returns false.
     */
    public static boolean updateRoute(Device oldDevice, Device newDevice, String type, boolean addOrUpdate) {
        boolean changed = false;
        // A null routes map counts as lacking the route.
        if (oldDevice.getRoutes() == null || !oldDevice.getRoutes().containsKey(type)) {
            if (addOrUpdate) {
                ConnectionInfo newRoute = newDevice.routes.get(type);
                if (newRoute == null) {
                    return false;
                }
                // deepCopy keeps the old device from sharing the ConnectionInfo with newDevice, so
                // later edits to one don't show in the other.
                oldDevice.putToRoutes(type, newRoute.deepCopy());
                changed = true;
            }
        } else if (addOrUpdate) {
            Map<String, ConnectionInfo> oldRoutes = oldDevice.routes;
            changed = updateRouteFields(oldRoutes.get(type), newDevice.routes.get(type));
        } else {
            oldDevice.routes.remove(type);
            changed = true;
        }
        return changed;
    }

    /**
     * Returns false when either route is null. Null ipv6, uri or ipv4 and an empty hardware
     * address in the new route never erase old values, whereas ports are copied whenever they
     * differ.
     */
    public static boolean updateRouteFields(ConnectionInfo oldRoute, ConnectionInfo newRoute) {
        boolean changed = false;
        if (newRoute == null || oldRoute == null) {
            DeviceLog.debug("WPDeviceUtil", "Routes are not complete.");
            return false;
        }
        if (!(newRoute.ipv6 == null || newRoute.ipv6.equals(oldRoute.ipv6))) {
            oldRoute.ipv6 = newRoute.ipv6;
            changed = true;
        }
        if (!(newRoute.uri == null || newRoute.uri.equals(oldRoute.uri))) {
            oldRoute.uri = newRoute.uri;
            changed = true;
        }
        if (!(newRoute.ipv4 == null || newRoute.ipv4.equals(oldRoute.ipv4))) {
            oldRoute.ipv4 = newRoute.ipv4;
            changed = true;
        }
        if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
            oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
            changed = true;
        }
        if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
            oldRoute.setSecurePort(newRoute.getSecurePort());
            changed = true;
        }
        // Example: a new address of "" keeps the old one and returns whatever changed above; a
        // different non-empty address is copied and forces true.
        if (StringUtil.isEmpty(newRoute.getHardwareAddress()) || newRoute.getHardwareAddress().equals(oldRoute.getHardwareAddress())) {
            return changed;
        }
        oldRoute.setHardwareAddress(newRoute.getHardwareAddress());
        return true;
    }
}
