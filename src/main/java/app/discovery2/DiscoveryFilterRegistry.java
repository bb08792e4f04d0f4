/*
 * Keeps, for each discovery filter, the listeners registered for it and the last service endpoint
 * list stored for it. addFilter and removeFilter change the listener lists while holding the lock
 * on the filters map. Removing a listener drops the filter's services along with its listener
 * entry when that filter is left with no listeners, or had no list to begin with. getCallbacks,
 * hasCallback and getKeys read the concurrent maps without that lock. putServices and
 * removeServices set or clear the stored services on their own, apart from any listener change.
 */
package app.discovery2;

import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.ServiceEndpoint;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {

    /**
     * Each list holds a given listener at most once, because addFilter checks contains before
     * adding.
     */
    private ConcurrentMap<DiscoveryFilter, List<RegistrarListener>> filters = new
            ConcurrentHashMap<>();

    private ConcurrentMap<DiscoveryFilter, List<ServiceEndpoint>> serviceLists = new
            ConcurrentHashMap<>();

    /**
     * Returns true when the filter has no listener list left, either because none existed or
     * because removing cb emptied it; removeFilter then also drops the filter's stored services.
     */
    private boolean removeFilterEntry(DiscoveryFilter descriptor, RegistrarListener cb) {
        synchronized (filters) {
            List<RegistrarListener> matchingFilters = filters.get(descriptor);
            if (matchingFilters == null) {
                return true;
            }
            matchingFilters.remove(cb);

            DeviceLog.debug(DiscoveryFilterRegistry.class.getSimpleName(), String.format("removeCallback: %s, removing %s, has %d", descriptor, WhisperLinkUtil.describeDeviceCallback(cb), matchingFilters.size()));

            // Dropping an emptied list keeps getKeys and hasAnyAccountFilter from reporting
            // filters that have no listeners.
            if (matchingFilters.isEmpty()) {
                filters.remove(descriptor);

                DeviceLog.debug(DiscoveryFilterRegistry.class.getSimpleName(), String.format("removeCallback, removed entry: %s", descriptor));

                return true;
            }
        }
        return false;
    }

    void addFilter(DiscoveryFilter descriptor, RegistrarListener cb) {
        DeviceLog.info(DiscoveryFilterRegistry.class.getSimpleName(), String.format("addFilter: %s, %s", descriptor, WhisperLinkUtil.describeDeviceCallback(cb)));

        synchronized (filters) {
            List<RegistrarListener> matchingFilters;
            matchingFilters = filters.get(descriptor);

            if (matchingFilters == null) {

                DeviceLog.debug(DiscoveryFilterRegistry.class.getSimpleName(), String.format("addFilter: creating new list for %s", descriptor));

                // Copy-on-write lets getCallbacks callers iterate the returned list while listeners
                // are added or removed.
                matchingFilters = new CopyOnWriteArrayList<>();
                filters.put(descriptor, matchingFilters);
            }
            // Registering the same listener twice for one filter leaves a single entry, so
            // getCallbacks returns it once.
            if (!matchingFilters.contains(cb)) {
                matchingFilters.add(cb);
            }

            DeviceLog.debug(DiscoveryFilterRegistry.class.getSimpleName(), String.format("addFilter: %s, adding %s, has %d", descriptor, WhisperLinkUtil.describeDeviceCallback(cb), matchingFilters.size()));
        }
    }

    void removeServices(DiscoveryFilter descriptor) {
        serviceLists.remove(descriptor);
    }

    boolean hasCallback(RegistrarListener cb) {
        for (List<RegistrarListener> matchingFilters : filters.values()) {
            if (matchingFilters.contains(cb)) {
                return true;
            }
        }
        return false;
    }

    List<RegistrarListener> getCallbacks(DiscoveryFilter descriptor) {
        List<RegistrarListener> listeners = filters.get(descriptor);
        // An unknown filter yields an immutable empty list rather than null, so callers can
        // iterate without a null check.
        return listeners == null ? Collections.<RegistrarListener>emptyList() : listeners;
    }

    Set<DiscoveryFilter> getKeys() {
        // This is the map's live key view, so later additions and removals show through it.
        return filters.keySet();
    }

    List<ServiceEndpoint> getServiceList(DiscoveryFilter descriptor) {
        // Null when no services were stored for the filter, or after they were removed.
        return serviceLists.get(descriptor);
    }

    /**
     * True as soon as one registered filter is not limited to the same account; false when no
     * filters are registered.
     */
    public synchronized boolean hasAnyAccountFilter() {
        for (DiscoveryFilter filter : filters.keySet()) {
            if (!filter.isSameAccountOnly()) {
                return true;
            }
        }
        return false;
    }

    void removeFilter(DiscoveryFilter descriptor, RegistrarListener cb) {
        DeviceLog.info(DiscoveryFilterRegistry.class.getSimpleName(), String.format("removeFilter: %s, %s", descriptor, WhisperLinkUtil.describeDeviceCallback(cb)));

        // Holding the lock across the check and the service removal keeps addFilter from adding a
        // listener to this filter between the two steps; the inner lock in removeFilterEntry is
        // reentrant.
        synchronized (filters) {
            if (removeFilterEntry(descriptor, cb)) {
                serviceLists.remove(descriptor);
            }
        }
    }

    void putServices(DiscoveryFilter descriptor, List<ServiceEndpoint> services) {
        serviceLists.put(descriptor, services);
    }

}
