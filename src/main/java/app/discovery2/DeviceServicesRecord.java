package app.discovery2;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.DeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tracks one device as seen through several explorers: a base record without routes, one route
 * record per explorer channel, each channel's enabled flag, and a priority list that decides whose
 * inet route a snapshot carries.
 */
public class DeviceServicesRecord {

    /**
     * Result of merging routes: whether anything changed, and whether the inet route went into the
     * per-explorer record rather than the base record.
     */
    private static class RouteChange {

        public RouteChange(boolean changed, boolean notified) {
            this.changed = changed;
            this.notified = notified;
        }

        boolean notified;
        boolean changed;
    }

    private Device baseRecord;

    private final Map<String, Service> services;
    private final Map<String, Boolean> enabled;
    private Map<String, Device> explorerRecords;
    private LinkedList<String> priorityOrder;

    public DeviceServicesRecord(Device record) {
        this(record, null);
    }

    public DeviceServicesRecord(Device record, Service service) {
        if (record != null) {
            // The base record is copied and stripped of routes; routes live only in the
            // per-explorer records, so buildSnapshot can choose one of them.
            baseRecord = new Device(record);
            baseRecord.routes = null;
        }
        services = new HashMap<>();
        if (service != null) {
            services.put(service.getSid(), service);
        }
        enabled = new HashMap<>();
        explorerRecords = new HashMap<>();
        priorityOrder = new LinkedList<>();
        // Priority starts as mdns, then tclocal, since each addFirst pushes ahead of the previous
        // entry.
        initPriorities();
    }

    /**
     * Sets that an explorer is enabled (if it exists).
     *
     * @param channel The explorer channel.
     * @param enable  Whether to enable/disable the explorer.
     * @return Whether the enable value changed
     */
    private synchronized boolean updateEnabled(String channel, Boolean enable) {
        // The Boolean is compared by reference against an unboxed boolean, so both sides are
        // unboxed and compared by value; a null enable would throw here.
        if (isEnabled(channel) != enable) {
            // The inet-capable enabled set is taken before the put so the metric below fires only
            // when its size changes.
            SortedSet<String> currentInetEnabled = getEnabledWithCapability("inet");
            enabled.put(channel, enable);
            try {
                if (enable && getTypes(channel).contains("inet")) {
                    recordEnabledMetric(channel);
                }
                SortedSet<String> newInetEnabled = getEnabledWithCapability("inet");
                if (currentInetEnabled.size() != newInetEnabled.size()) {
                    recordExplorersMetric(newInetEnabled);
                }
            } catch (Exception ex) {
                DeviceLog.debug(DeviceServicesRecord.class.getSimpleName(), "Caught error when " +
                        "generating ", ex);
            }
            return true;
        }
        return false;
    }

    private void recordEnabledMetric(String channel) {
        DeviceLog.recordMetric(null, inetDiscoveryKey(channel), DeviceLog.Metrics.Type.COUNTER, 1.0);
    }

    private void recordExplorersMetric(SortedSet<String> explorersWithRoute) {
        DeviceLog.recordMetric(null, inetExplorersKey(explorersWithRoute), DeviceLog.Metrics.Type
                .COUNTER, 1.0);
    }

    private static boolean routesMatch(ConnectionInfo c1, ConnectionInfo c2) {
        // A null route is treated the same as an empty ConnectionInfo, so a null and an empty
        // route compare as a match. Routes match when merging c2 into c1 changes nothing.
        return (c1 == null)
                ? (c2 == null || !DeviceUtil.updateRouteFields(new ConnectionInfo(), c2))
                : !DeviceUtil.updateRouteFields(c1.deepCopy(), c2);
    }

    private synchronized void moveToFront(String channel) {
        // Only channels already in the priority list are moved; unknown channels are not added.
        if (priorityOrder.remove(channel)) {
            priorityOrder.addFirst(channel);
        }
    }

    // builds a record which is a copy of the baseRecord, and contains the best route
    // found so far. This route is selected using the priority list maintained in this class.
    private synchronized Device buildSnapshot() {
        Device localRecord = baseRecord.deepCopy();

        // pick the best record for the inet capability, based on the priority order, and the
        // enabled status.

        String bestChannel = pickFirstPriority(getEnabledNames());
        // When no channel is enabled, the best-priority channel that has ever been seen is used,
        // so the snapshot can still carry a route.
        if (bestChannel == null) {
            bestChannel = pickFirstPriority(enabled.keySet());
        }

        // With no known channel in the priority list, the snapshot has no inet route.
        if (bestChannel != null) {
            Device deviceRecord = getOrCreateRecord(bestChannel);
            localRecord.putToRoutes("inet", getRouteFor(deviceRecord,
                    "inet"));
        }
        return localRecord;
    }

    private ConnectionInfo getRouteFor(Device explorerDevice, String key) {
        if (explorerDevice == null) {
            return null;
        }
        if (explorerDevice.routes == null || explorerDevice.routes.size() == 0) {
            return null;
        }
        return explorerDevice.routes.get(key);
    }

    // remove routes from record corresponding to the enabled explorers
    private Device removeEnabledRoutes(Device record) {
        for (String capability : getEnabledTypes()) {
            // Assumes getRoutes() is non-null; a snapshot with no chosen channel may have no
            // routes map.
            record.getRoutes().remove(capability);
        }
        return record;
    }

    // keeps only the routes whose type belongs to an enabled explorer
    private Device filterRoutes(Device record) {
        // An empty route map is returned as is, after logging, rather than filtered.
        if (record.getRoutesSize() == 0) {
            DeviceLog.debug(DeviceServicesRecord.class.getSimpleName(), WhisperLinkUtil
                    .describeDevice(baseRecord) + " is enabled but it does not have any routes.");
            return record;
        }

        Map<String, ConnectionInfo> routes = record.getRoutes();
        Set<String> enabledRoutes = getEnabledTypes();
        Iterator<Map.Entry<String, ConnectionInfo>> itt = routes.entrySet().iterator();
        while (itt.hasNext()) {
            Map.Entry<String, ConnectionInfo> entry = itt.next();
            if (!enabledRoutes.contains(entry.getKey())) {
                itt.remove();
            }
        }

        return record;
    }

    private Set<String> getEnabledNames() {
        Set<String> result = new HashSet<>(enabled.keySet().size());
        for (String channel : enabled.keySet()) {
            // Unboxes the stored Boolean; the map only ever receives non-null values from this
            // class.
            if (enabled.get(channel)) {
                result.add(channel);
            }
        }
        return result;
    }

    private SortedSet<String> getEnabledWithCapability(String capability) {
        Set<String> enabledNames = getEnabledNames();
        SortedSet<String> result = new TreeSet<>();
        for (String netType : enabledNames) {
            if (getTypes(netType).contains(capability)) {
                result.add(netType);
            }
        }
        return result;
    }

    private Set<String> getEnabledTypes() {
        Set<String> types = new HashSet<>();
        for (String channel : enabled.keySet()) {
            if (enabled.get(channel)) {
                types.addAll(getTypes(channel));
            }
        }
        return types;
    }

    private synchronized String pickFirstPriority(Set<String> candidates) {
        for (String channel : priorityOrder) {
            if (candidates.contains(channel)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Lazily creates an empty record so callers always get a per-channel record to merge into or
     * read from.
     */
    private synchronized Device getOrCreateRecord(String exploreChannel) {
        Device deviceRecord = explorerRecords.get(exploreChannel);
        if (deviceRecord == null) {
            deviceRecord = new Device();
            explorerRecords.put(exploreChannel, deviceRecord);
        }
        return deviceRecord;
    }

    /**
     * An explorer unknown to the registry has no types, so it never counts toward any capability.
     */
    private List<String> getTypes(String channelName) {
        Explorer explorer = getRegistry().getExternalService(channelName);
        if (explorer == null) {
            return Collections.emptyList();
        } else {
            List<String> types = new ArrayList<String>();
            types.add(explorer.getChannel());
            return types;
        }
    }

    private static RouteChange computeChange(Explorer explorer, Device record, Device routes,
                                             DeviceServicesRecord explorerRecord) {
        // A missing base record or incoming record means nothing is merged and nothing is reported
        // as changed.
        if (routes == null || record == null) {
            return new RouteChange(false, false);
        }
        boolean changed = DeviceUtil.updateDevice(record, routes);
        String type = explorer.getChannel();
        boolean routeChanged = false;
        boolean notified = false;
        // Inet routes are kept per explorer so each channel's route can be compared; other route
        // types are merged straight into the base record.
        if (explorerRecord != null && "inet".equals(type)) {
            Device record2 = explorerRecord.getOrCreateRecord(explorer.getId());
            routeChanged |= DeviceUtil.updateRoute(record2, routes, type, true);
            notified = true;
        } else {
            routeChanged |= DeviceUtil.updateRoute(record, routes, type, true);
        }
        changed |= routeChanged;
        return new RouteChange(changed, notified);
    }

    private synchronized void initPriorities() {
        priorityOrder.clear();
        priorityOrder.addFirst("tclocal");
        priorityOrder.addFirst("mdns");
    }

    /**
     * True only for the tclocal explorer with the inet type; enable uses this to keep tclocal from
     * being promoted in priority.
     */
    private static boolean isLocalInet(Explorer explorer, String type) {
        return "tclocal".equals(explorer.getId())
                && "inet".equals(type);
    }

    /**
     * @param channel an explorer channel
     * @return true if explorer is enabled
     */
    public synchronized boolean isEnabled(String channel) {
        // Channels never seen count as disabled.
        Boolean enable = false;
        if (enabled.containsKey(channel)) {
            enable = enabled.get(channel);
        }
        return enable;
    }

    /**
     * Disables the explorer,
     *
     * @param explorer The explorer to disable.
     * @return Whether or not the enabled value changed.
     */
    public synchronized boolean disable(Explorer explorer) {
        String channel = explorer.getId();
        // Only a currently enabled channel is disabled; a repeat call returns false.
        if (enabled.containsKey(channel) && enabled.get(channel)) {
            enabled.put(channel, false);
            if (explorerRecords.containsKey(channel)) {
                Device record = explorerRecords.get(channel);
                pruneDisabled(record);
            }
            return true;
        }
        return false;
    }

    public synchronized void pruneDisabled(Device disabledRecord) {
        if (baseRecord == null) {
            return;
        }

        ConnectionInfo disabledRoutes = getRouteFor(disabledRecord, "inet");
        // Every channel whose inet route matches the disabled channel's route, or that has none,
        // is also marked disabled; channels that reach the device by another route stay enabled.
        for (Map.Entry<String, Device> entry : explorerRecords.entrySet()) {
            Device record = entry.getValue();
            ConnectionInfo routes = getRouteFor(record, "inet");
            if (routesMatch(disabledRoutes, routes)) {
                enabled.put(entry.getKey(), false);
            }
        }
    }

    /**
     * Removes the service if it exists
     *
     * @param id The service id
     * @return Whether a service was removed
     */
    public synchronized boolean removeService(String id) {
        if (services.containsKey(id)) {
            services.remove(id);
            return true;
        }
        return false;
    }

    /**
     * Enables an explorer and merges the routes of the given record.
     *
     * @param explorer the explorer representing the network type.
     * @param record   the corresponding device record.
     * @return Whether the enabled state or the routes changed.
     */
    public synchronized boolean enable(Explorer explorer, Device record) {
        boolean updatedEnabled = updateEnabled(explorer.getId(), true);
        RouteChange change = computeChange(explorer, baseRecord, record, this);
        // A channel is moved to the front only when it was newly enabled and its inet route was
        // stored per explorer, and tclocal is never moved.
        if (updatedEnabled && change.notified && !isLocalInet(explorer, "inet")) {
            moveToFront(explorer.getId());
        }
        return updatedEnabled || change.changed;
    }

    /**
     * This is called to add a service to the services list.
     *
     * @param service The service to add.
     * @return Whether or not the value was added to the list. (It won't be added if the old
     * service object is the same as the new service object.)
     */
    public synchronized boolean addService(Service service) {
        String providerId = service.getSid();
        if (services.containsKey(providerId)) {
            Service oldService = services.get(providerId);
            // Replaces the stored service only when it differs, so callers can use the result to
            // decide whether to notify.
            if (!oldService.equals(service)) {
                services.put(providerId, service);
                return true;
            }
            return false;
        }
        services.put(providerId, service);
        return true;
    }

    /**
     * @param filtered whether only the routes of enabled explorers are kept
     * @return a snapshot of the record, or null when filtered and nothing is enabled
     */
    public synchronized Device getRecord(boolean filtered) {
        Device clone = buildSnapshot();
        // A filtered request with nothing enabled yields null; an unfiltered one always yields the
        // snapshot.
        if (hasEnabled() && filtered) {
            filterRoutes(clone);
            return clone;
        }

        return filtered ? null : clone;
    }

    public synchronized Device getAllRoutes() {
        Device allRoutes = baseRecord.deepCopy();
        Map<String, ConnectionInfo> allRoutesMap = new HashMap<>();
        for (Map.Entry<String, Device> e : explorerRecords.entrySet()) {
            Map<String, ConnectionInfo> origRoutes = e.getValue().getRoutes();
            if (origRoutes != null) {
                for (Map.Entry<String, ConnectionInfo> route : origRoutes.entrySet()) {
                    // Keyed by channel, not route type, so a channel with several routes keeps
                    // only the one iterated last.
                    allRoutesMap.put(e.getKey(), route.getValue());
                }
            }
        }

        Map<String, ConnectionInfo> routes = baseRecord.getRoutes();
        if (routes != null) {
            for (Map.Entry<String, ConnectionInfo> route : routes.entrySet()) {
                // Base record routes are copied last and win over a channel entry with the same
                // key.
                allRoutesMap.put(route.getKey(), route.getValue());
            }
        }
        allRoutes.setRoutes(allRoutesMap);
        return allRoutes;
    }

    public synchronized Device getFilteredRecord() {
        Device clone = buildSnapshot();
        if (!hasEnabled()) {
            return clone;
        }
        return removeEnabledRoutes(clone);
    }

    /**
     * For example, channel mdns gives INET_DISCOVERY_mdns.
     */
    String inetDiscoveryKey(String channel) {
        return String.format("%s%s", "INET_DISCOVERY_", channel);
    }

    /**
     * Builds a key such as INET_EXPLORERS_mdns_tclocal_0.0 from sorted names and, per explorer, an
     * index; with no explorers it is INET_EXPLORERS_NONENONE.
     */
    String inetExplorersKey(SortedSet<String> explorers) {
        // START: Build explorer names string
        StringBuilder explorerNamesStringBuilder = new StringBuilder();
        if (explorers.size() == 0) {
            explorerNamesStringBuilder.append("NONE");
        } else {
            for (String explorerName : explorers) {
                explorerNamesStringBuilder.append(explorerName).append("_");
            }
        }
        // END: Build explorer names string

        // START: Build indices string
        StringBuilder indecesStringBuilder = new StringBuilder();
        if (explorers.size() == 0) {
            indecesStringBuilder.append("NONE");
        } else {
            ConnectionInfo[] routes = new ConnectionInfo[explorers.size()];
            int index = 0;
            for (String explorer : explorers) {
                routes[index] = getRouteFor(getOrCreateRecord(explorer), "inet");
                index++;
            }

            int size = explorers.size();
            int[] intMap = new int[size];
            for (int i = 0; i < intMap.length; i++) {
                intMap[i] = i;
                boolean foundFirst = false;
                // Each explorer takes the index of the first earlier explorer whose inet route
                // does not match its own, or its own index if none.
                for (int j = 0; j < i && !foundFirst; j++) {
                    if (!routesMatch(routes[i], routes[j])) {
                        foundFirst = true;
                        intMap[i] = j;
                    }
                }

                if (i != 0) {
                    indecesStringBuilder.append(".");
                }
                indecesStringBuilder.append(intMap[i]);
            }
        }
        // END: Build indices string

        return String.format("%s%s%s", "INET_EXPLORERS_", explorerNamesStringBuilder,
                indecesStringBuilder);
    }

    PlatformCoreManager getRegistry() {
        return PlatformCoreManager.getInstance();
    }

    /**
     * Returns the list of services
     *
     * @param enabled Whether the device is enabled.
     * @return The list of services for the device
     */
    public synchronized List<Service> getServices(boolean enabled) {
        List<Service> list = new ArrayList<>();
        // Services are returned only when the record's enabled state equals the requested one;
        // otherwise the list is empty.
        if (hasEnabled() == enabled) {
            // For the local device, only services that are not callbacks and not hidden are
            // listed.
            if (WhisperLinkUtil.isLocalDevice(baseRecord)) {
                for (Service service : services.values()) {
                    if (WhisperLinkUtil.isRemoteTarget(service) && WhisperLinkUtil.isVisibleAccessLevel(service.getAccessLevel())) {
                        list.add(service);
                    }
                }
            } else {
                list.addAll(services.values());
            }
        }
        return list;
    }

    public synchronized Service getService(String serviceId) {
        return services.get(serviceId);
    }

    public synchronized Service getServiceIf(boolean enabled, String serviceId) {
        return (hasEnabled() == enabled) ? services.get(serviceId) : null;
    }

    /**
     * Returns the list of all services
     *
     * @return The list of all services
     */
    public synchronized List<Service> getAllServices() {
        List<Service> list = new ArrayList<>();
        list.addAll(services.values());
        return list;
    }

    public synchronized boolean hasEnabled() {
        // The local device counts as enabled whatever the explorer flags are.
        if (WhisperLinkUtil.isLocalDevice(baseRecord)) {
            return true;
        }
        for (String channel : enabled.keySet()) {
            if (enabled.get(channel)) {
                return true;
            }
        }
        return false;
    }
}
