/*
 * Keeps subscriptions that pair a service filter with a remote listener callback, and tells each
 * listener which devices offer the filtered service. addServiceFilter and refresh record the pair,
 * start account-wide and timed searches through the registrar, and push the endpoints already
 * known. reconcileEndpoints later folds device updates into each filter's stored list and pushes
 * any list that changed. Timed searches are tracked as pending searches waiting on explorer ids;
 * onSearchComplete and a 60-second timer task retire them with refresh-complete callbacks. The
 * subscriptions object guards filter state and the refreshingExplorerIds list guards search state;
 * where the explorer-group lock is also taken, it is taken first.
 */
package app.discovery2;

import app.discovery.rpc.CallbackService;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceEndpoint;
import app.discovery.rpc.ServiceFilter;
import app.discovery.rpc.ServiceFilterProcessor;
import app.platform.core.AbstractCacheService;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.TransportNames;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class EndpointDiscoveryService extends AbstractCacheService implements ServiceFilter {

    /**
     * Registrar that runs searches, search cancellation and connectivity checks; its explorer
     * group supplies device services and the outer lock.
     */
    private final RegistrarService registrar;
    /**
     * Registers, unregisters and invokes remote listener callbacks; a callback stays registered
     * while any filter still uses it.
     */
    private final CallbackRegistry listenerRegistry;
    /**
     * Local device that applyFilter compares each remote device against; written under the
     * subscriptions lock.
     */
    private Device localDevice;
    // Search management
    private List<String> refreshingExplorerIds = new ArrayList<String>();
    /**
     * Timed searches waiting for their explorers; like refreshingExplorerIds, it is only touched
     * while holding the refreshingExplorerIds lock.
     */
    private List<PendingSearch> pendingSearches = new ArrayList<PendingSearch>();

    /**
     * At most one completion timer is live, because scheduleSearchComplete cancels the previous
     * one before creating the next.
     */
    private Timer searchTimer = null;

    // Subscription management
    private DiscoveryFilterRegistry subscriptions;

    // Service registration details
    private static final String TAG = "EndpointDiscoveryService";
    /**
     * Service description returned by createConfig, shared by every instance.
     */
    private static Service description = new Service(
            "amzn.endpoint", null, 3, 0, 0, (short) 1);

    /**
     * Delay in milliseconds before SearchCompleteTask runs, i.e. 60 seconds.
     */
    private static int searchInterval = 60 * 1000;
    private static CallbackService.Client.CallbackClientFactory callbackFactory;
    static {
        callbackFactory = new CallbackService.Client.CallbackClientFactory();
    }

    /**
     * The filter registry starts empty and localDevice stays null until setLocalDevice is called.
     */
    EndpointDiscoveryService(RegistrarService registrar, CallbackRegistry listenerRegistry) {
        this.registrar = registrar;
        this.listenerRegistry = listenerRegistry;
        subscriptions = new DiscoveryFilterRegistry();
    }

    /**
     * Picks which remote callback method invokeCallback calls.
     */
    private enum SearchEvent {
        SERVICE_UPDATE, REFRESH_COMPLETE
    }

    /**
     * The explorer ids are copied with addAll, so removals made by onSearchComplete do not change
     * the caller's list.
     */
    private static class PendingSearch {
        public PendingSearch(DiscoveryFilter filter,
                RegistrarListener callback, List<String> explorerIds) {
            this.filter = filter;
            this.callback = callback;
            this.activeExplorerIds.addAll(explorerIds);
        }

        /**
         * Explorers this search still waits on; once empty, the search is done and
         * REFRESH_COMPLETE is sent.
         */
        List<String> activeExplorerIds = new ArrayList<String>();
        DiscoveryFilter filter;
        RegistrarListener callback;
    }

    /**
     * Fires searchInterval after the most recent timed search started, to end searches that have
     * not reported completion.
     */
    private class SearchCompleteTask extends TimerTask {
        @Override
        public void run() {
            // If no explorer is still refreshing, every pending search is completed at once;
            // otherwise the registrar is asked to cancel the remaining searches, passed as a copy
            // so the list is not handed out while locked.
            synchronized (refreshingExplorerIds) {
                try {
                    DeviceLog.debug(TAG, String.format("Complete search for: %s", refreshingExplorerIds));
                    if (refreshingExplorerIds.isEmpty()) {
                        onSearchComplete(null);
                    } else {
                        registrar.cancelSearch(new ArrayList<String>(refreshingExplorerIds));
                    }
                } catch (TException e) {
                    // When cancelling fails, the refreshing list is cleared and every pending
                    // search is reported complete instead.
                    DeviceLog.error(TAG, "Exception in canceling searches", e);
                    refreshingExplorerIds.clear();
                    onSearchComplete(null);
                }
            }
        }
    }

    /**
     * Helper to encapsulate information returned by the filter parser.
     */
    private static class FilterResult {
        /**
         * Left false when the device fails the device-type or remote check, and such a result
         * never matches.
         */
        private boolean ok = false;
        private List<String> explorers;
        /**
         * Channels that the device has a route for and the filter allows, kept in filter order.
         */
        private List<String> endpointIds;
        /**
         * endpointIds without the update's explorer ids; filled only when applyFiltering is true,
         * otherwise null.
         */
        private List<String> unmatchedIds;

        /**
         * Matches only when the device passed and at least one allowed route remains.
         */
        private boolean matches() {
            return ok && !endpointIds.isEmpty();
        }
    }

    /**
     * Checks the device against the filter, then works out which of the device's routes the filter
     * allows; excludeIds matter only when applyFiltering is true.
     */
    private FilterResult applyFilter(DiscoveryFilter filter, Device device,
            List<String> excludeIds, boolean applyFiltering) {

        // Device filter matching.
        if (filter.hasDeviceType()) {
            // With a device type in the filter the device must be a remote device of that type;
            // without one it only has to be remote relative to localDevice.
            if (!filter.isRemoteOfType(device, localDevice)) {
                return new FilterResult();
            }
        } else if (!filter.isRemote(device, localDevice)) {
            return new FilterResult();
        }

        List<String> explorers = filter.getExplorers();
        List<String> endpointIds;
        // A filter naming no explorers accepts every route key of the device.
        if (explorers.isEmpty()) {
            endpointIds = new ArrayList<String>(device.getRoutes().keySet());
        } else {
            endpointIds = new ArrayList<String>(explorers);
            // Walks backwards so that remove(i) does not shift entries not yet visited. Example:
            // explorers [a, b, c] with routes {b, c} leaves endpointIds [b, c].
            for (int i = (endpointIds.size() - 1); i >= 0; --i) {
                if (!device.getRoutes().containsKey(endpointIds.get(i))) {
                    endpointIds.remove(i);
                }
            }
            // sorted is the very list getExplorers returned, so that list is reordered. Example:
            // explorers [a, b, c] and endpointIds [b, c] give explorers [b, a, c].
            if (explorers.size() > 1 && !endpointIds.isEmpty()) {
                // move the first matching explorer to the front
                List<String> sorted = explorers;
                sorted.remove(endpointIds.get(0));
                sorted.add(0, endpointIds.get(0));
                explorers = sorted;
            }
        }

        FilterResult res = new FilterResult();
        res.ok = true;
        res.explorers = explorers;
        res.endpointIds = endpointIds;
        // Example: endpointIds [inet, cloud] with excludeIds [inet] gives unmatchedIds [cloud].
        if (applyFiltering) {
            res.unmatchedIds = new ArrayList<String>(endpointIds);
            for (int i = (res.unmatchedIds.size() - 1); i >= 0; --i) {
                if (excludeIds.contains(res.unmatchedIds.get(i))) {
                    res.unmatchedIds.remove(i);
                }
            }
        }
        return res;
    }

    /**
     * Some filters return early, which the log reports as passive. Otherwise an all-account search
     * is posted only while a subscription has unlinked keys. anyAccount is then true, so
     * searchAll always receives false.
     */
    private void turnOnAnyAccountSearch(final DiscoveryFilter filter) {
        final boolean anyAccount;

        if (filter.isPassive()) {
            DeviceLog.debug(TAG, String.format("skip passive all account search: %s", filter));
            return;
        }

        // The decision rests on whether any stored subscription is an any-account filter, not on
        // this filter alone.
        anyAccount = isAnyAccountEnabled();
        DeviceLog.debug(TAG, String.format("turnOnAnyAccountSearch, any account: %b", anyAccount));
        if (anyAccount) {
            // The registrar call runs on the thread pool, so the caller's locks are not held
            // during it; failures are only logged.
            ThreadPools.execute("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        registrar.searchAll(null, null, !anyAccount);
                    } catch (TException e) {
                        DeviceLog.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Starts a timed search when the filter is timed or names transports, and does nothing
     * otherwise.
     */
    private void turnOnTimedSearch(final DiscoveryFilter filter,
            final RegistrarListener callback) {
        final boolean isTimedSearch = filter.isTimed();
        final List<String> explorers;
        List<String> list = filter.getTransports();

        DeviceLog.debug(TAG, String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s",
                filter, isTimedSearch, list));
        // Example: a timed filter with no transports yields no explorers, so searchAll is skipped.
        // A pending search with no active explorers is still added, and it is reported done at the
        // next completion pass or timer run.
        if (isTimedSearch || !list.isEmpty()) {
            explorers = new ArrayList<String>(TransportNames.toTransportNames(list));
            synchronized (refreshingExplorerIds) {
                // Each explorer is added only once, so a single onSearchComplete for it removes it
                // from the list.
                for (String explorer : explorers) {
                    if (!refreshingExplorerIds.contains(explorer)) {
                        refreshingExplorerIds.add(explorer);
                    }
                }
            }
            // Explorers are marked refreshing before this task runs, so a completion that arrives
            // early still finds them in the list.
            ThreadPools.execute("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!explorers.isEmpty()) {
                            DeviceLog.debug(TAG,
                                    String.format(
                                            "turn on timed active transport searches, same account: %b, explorers: %s",
                                            filter.isSameAccountOnly(), explorers));
                            registrar.searchAll(null, explorers, filter.isSameAccountOnly());
                        }
                        // If searchAll throws, neither the pending search nor the timer is
                        // set up.
                        addPendingSearch(filter, callback, explorers);
                        // Every timed search restarts the single timer, so all pending searches
                        // share the latest deadline.
                        scheduleSearchComplete();
                    } catch (TException e) {
                        DeviceLog.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /** Save results for the filter. */
    private void recordResults(DiscoveryFilter filter, List<ServiceEndpoint> services) {
        subscriptions.putServices(filter, services);
    }

    /** Verify connectivity with the given devices. */
    private void verifyConnectivity(List<Device> devices) {
        try {
            // Failures are logged and not rethrown, so callers still go on to return and notify
            // their endpoints.
            registrar.verifyConnectivity(devices);
        } catch (TException e) {
            DeviceLog.error(TAG, "Exception in verifying connectivity with registrar", e);
        }
    }

    private void notifyListeners(DiscoveryFilter filter, SearchEvent event,
            List<ServiceEndpoint> services) {
        // Every callback subscribed to an equal filter gets the event through invokeCallback.
        List<RegistrarListener> callbackList = subscriptions.getCallbacks(filter);
        if (callbackList.isEmpty()) {
            DeviceLog.warning(TAG, String.format("There is no callback for filter:%s", filter));
            return;
        }
        DeviceLog.debug(TAG, String.format("Listener count for %s is %d", filter, callbackList.size()));
        for (RegistrarListener listener : callbackList) {
            invokeCallback(listener, filter, event, services);
        }
    }

    // Trigger a callback.
    private void invokeCallback(RegistrarListener listener, final DiscoveryFilter filter,
            final SearchEvent event, final List<ServiceEndpoint> services) {
        // The remote call is made on a refreshed deep copy, while unsubscribing uses the original
        // listener so the registry can find it.
        final RegistrarListener target = listener.deepCopy();
        WhisperLinkUtil.refreshDevice(target);
        final CallbackRegistry.CallbackResult ret = listenerRegistry.invokeDiscoveryCallback(target,
                new ServiceClientConnector.ClientPredicate<CallbackService.CallbackIface>() {
                    @Override
                    public boolean accept(CallbackService.CallbackIface client) throws TException {
                        // REFRESH_COMPLETE sends only the filter map; SERVICE_UPDATE also sends
                        // the list and reads its size, so it needs a non-null list.
                        switch (event) {
                        case REFRESH_COMPLETE:
                            DeviceLog.info(TAG, String.format("refreshComplete cb:%s, filter:%s",
                                    WhisperLinkUtil.describeDeviceCallback(target), filter));
                            return client.refreshComplete(filter.asMap());
                        case SERVICE_UPDATE: {
                            DeviceLog.info(
                                    TAG,
                                    String.format("servicesUpdate: cb=%s filter=%s count=%d",
                                            WhisperLinkUtil.describeDeviceCallback(target), filter, services.size()));
                            return client.servicesUpdate(filter.asMap(), services);
                        }
                        }
                        // Reached only for an event the switch does not handle.
                        throw new TException("Method is not found: " + event);
                    }

                    @Override
                    public void onRetry(int eType) throws TException {
                        DeviceLog.error(TAG, "Failed to connect to service updated callback: " + eType);
                        // Error type 1006 drops this filter and listener subscription; any other
                        // type is only logged.
                        if (eType == 1006) {
                            unsubscribe(filter, listener);
                        }
                    }
                });
        // NO_CALLBACK_DATA also drops the subscription, while a rejected execution is only logged
        // and the subscription is kept.
        if (ret == CallbackRegistry.CallbackResult.NO_CALLBACK_DATA) {
            unsubscribe(filter, listener);
        } else if (ret == CallbackRegistry.CallbackResult.REJECTED_EXCEPTION) {
            DeviceLog.warning(TAG,
                    "RejectedExecutionException when invokeCachedCallbackForDevice for "
                            + WhisperLinkUtil.describeDeviceCallback(listener));
        }
    }

    @Override
    protected Class<?>[] getSupportedClasses() {
        // The only remote callback type this service is set up to call.
        return new Class[] { CallbackService.class };
    }

    @Override
    public Service createConfig() {
        return description;
    }

    @Override
    public TProcessor getProcessor() {
        // The processor serves this object as its ServiceFilter.
        return new ServiceFilterProcessor<ServiceFilter>(this);
    }

    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, RegistrarListener callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // Lock order: explorer group, then subscriptions.
        synchronized (registrar.getDiscoveryManager().getExplorerGroup().getLock()) {
            synchronized (subscriptions) {
                DiscoveryFilter filterObj = new DiscoveryFilter(
                        filter);
                // Check if this callback is already subscribed to this filter.
                List<RegistrarListener> oldCallbacks = subscriptions.getCallbacks(filterObj);

                // A callback already subscribed to an equal filter is not added again, yet the
                // searches and the update below still run, so a repeated call re-sends the current
                // endpoints.
                if (!oldCallbacks.contains(callback)) {
                    addListener(callback);
                    subscriptions.addFilter(filterObj, callback);
                }
                turnOnAnyAccountSearch(filterObj);
                turnOnTimedSearch(filterObj, callback);
                // Answers at once with the endpoints the explorer group already knows, and stores
                // them as the filter's list.
                notifyServiceUpdate(filterObj, findServices(filterObj));
            }
        }
    }

    /** Register a device callback. */
    private void addListener(RegistrarListener listener) {
        try {
            listenerRegistry.register(listener, callbackFactory, CallbackService.class);
        } catch (IllegalArgumentException e) {
            DeviceLog.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.describeDeviceCallback(listener)
                    + " Reason:" + e.getMessage());
        }
    }

    @Override
    public void removeServiceFilter(Map<String, String> filter, RegistrarListener callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        // A null callback is rejected inside unsubscribe with IllegalArgumentException.
        unsubscribe(new DiscoveryFilter(filter), callback);
    }

    /** Remove a device callback, if valid. */
    private void removeListener(RegistrarListener listener) {
        try {
            listenerRegistry.unregister(listener);
        } catch (IllegalArgumentException e) {
            DeviceLog.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.describeDeviceCallback(listener)
                    + " Reason:" + e.getMessage());
        }
    }

    /**
     * Remove subscriptions for the given filter + callback combination.
     * 
     * @param filterToRemove
     *            parsed service filter to remove.
     * @param toRemove
     *            callback to unsubscribe.
     */
    private void unsubscribe(DiscoveryFilter filterToRemove, RegistrarListener toRemove) {
        if (toRemove == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        synchronized (subscriptions) {
            subscriptions.removeFilter(filterToRemove, toRemove);
            // The listener registration is removed only once no filter uses this callback any
            // more.
            if (!subscriptions.hasCallback(toRemove)) {
                removeListener(toRemove);
            }
        }
        // Pending searches for this exact filter and callback are dropped, so no REFRESH_COMPLETE
        // goes out for them; this lock is taken only after subscriptions is released.
        synchronized (refreshingExplorerIds) {
            for (Iterator<PendingSearch> iter = pendingSearches.iterator(); iter.hasNext();) {
                PendingSearch search = iter.next();
                if (search.filter.equals(filterToRemove) && toRemove.equals(search.callback)) {
                    iter.remove();
                }
            }
        }
    }

    /** Discover services matching filter. */
    private List<ServiceEndpoint> findServices(DiscoveryFilter filterObj) {
        String serviceName = filterObj.getServiceId();
        // An empty service id matches nothing and skips both the registrar lookup and the
        // connectivity check.
        if (StringUtil.isEmpty(serviceName)) {
            return Collections.<ServiceEndpoint> emptyList();
        }

        // Find matching services
        List<DeviceServices> services = registrar.getDiscoveryManager().getExplorerGroup()
                .getDeviceServices(serviceName);
        return getServicesForFilter(filterObj, services);
    }

    /**
     * Builds one endpoint per matching entry, using the entry's first service as its description,
     * so each entry must carry at least one service.
     */
    private List<ServiceEndpoint> getServicesForFilter(DiscoveryFilter filter,
            List<DeviceServices> devServices) {
        List<ServiceEndpoint> devicesToCallback = new ArrayList<ServiceEndpoint>();
        ArrayList<Device> devicesToVerify = new ArrayList<Device>();

        for (DeviceServices devService : devServices) {
            Device device = devService.getDevice();
            Service desc = devService.getServices().get(0);
            // No exclusions and no filtering here, so unmatchedIds stays null.
            FilterResult applied = applyFilter(filter, device, Collections.<String> emptyList(),
                    false);
            if (applied.matches()) {
                DeviceLog.debug(TAG,
                        String.format(
                                "getServicesForFilter: adding: Device: %s, Description: %s, channel: %s",
                                WhisperLinkUtil.describeDevice(device), desc, applied.explorers));
                devicesToCallback
                        .add(new ServiceEndpoint(device, desc, applied.explorers));

                // A device that matches through several entries is still verified only once.
                addIfAbsent(devicesToVerify, device);
            } else {
                DeviceLog.debug(TAG, "getServicesForFilter: did not pass filter, uuid="
                        + device.getUuid());
            }
        }

        // Verify connectivity
        verifyConnectivity(devicesToVerify);

        return devicesToCallback;
    }

    private void addIfAbsent(List<Device> devices, Device device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /** Record the search request in the refresh queue. */
    private void addPendingSearch(DiscoveryFilter filterObj,
            RegistrarListener listener, List<String> explorers) {
        // Guarded by the refreshingExplorerIds lock, as is every other access to pendingSearches.
        synchronized (refreshingExplorerIds) {
            pendingSearches.add(new PendingSearch(filterObj, listener,
                    explorers));
        }
    }

    @Override
    public boolean refresh(Map<String, String> filter, RegistrarListener callback) {
        DeviceLog.info(TAG, String.format("refresh: %s", filter));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        DiscoveryFilter filterObj = new DiscoveryFilter(
                filter);
        // Only timed filters can be refreshed; false tells the caller nothing was started.
        if (!filterObj.isTimed()) {
            DeviceLog.debug(TAG, "Skip refresh. Not a timed search");
            return false;
        }
        synchronized (registrar.getDiscoveryManager().getExplorerGroup().getLock()) {
            synchronized (subscriptions) {
                // Also false unless this callback is already subscribed to an equal filter.
                if (!subscriptions.getCallbacks(filterObj).contains(callback)) {
                    DeviceLog.debug(TAG, "Skip refresh. Do not know the filter/callback");
                    return false;
                }
                // Stored results are cleared before the new search starts, then replaced by the
                // endpoints currently known.
                subscriptions.removeServices(filterObj);
                turnOnTimedSearch(filterObj, callback);
                notifyServiceUpdate(filterObj, findServices(filterObj));
            }
        }
        return true;
    }

    /** Save results and notify listeners of the update. */
    private void notifyServiceUpdate(DiscoveryFilter filter,
            List<ServiceEndpoint> services) {
        // Storing comes first, so the registry already holds the list that listeners are about to
        // receive.
        recordResults(filter, services);
        notifyListeners(filter, SearchEvent.SERVICE_UPDATE, services);
    }

    /**
     * Removes and returns the first endpoint whose device has targetUuid, or returns null; the
     * cached size is fine because the loop returns right after removing.
     */
    private static ServiceEndpoint removeServiceWithId(List<ServiceEndpoint> endpoints,
            String targetUuid) {
        int size = endpoints.size();
        for (int i = 0; i < size; ++i) {
            if (targetUuid.equals(endpoints.get(i).getDevice().getUuid())) {
                return endpoints.remove(i);
            }
        }
        return null;
    }

    /**
     * Uses the subscriptions lock, which addServiceFilter, refresh and reconcileEndpoints hold
     * while matching devices.
     */
    protected void setLocalDevice(Device device) {
        synchronized (subscriptions) {
            localDevice = device;
        }
    }

    /**
     * A null explorerId completes every pending search; an id that is not currently refreshing is
     * ignored. Example: a search waiting on [inet, cloud] becomes [cloud] after "inet", and is
     * done after "cloud".
     */
    protected void onSearchComplete(String explorerId) {
        List<PendingSearch> doneSearches = new ArrayList<PendingSearch>();

        synchronized (refreshingExplorerIds) {
            if ((explorerId != null) && !refreshingExplorerIds.remove(explorerId)) {
                return;
            }
            DeviceLog.debug(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s",
                    explorerId, refreshingExplorerIds));

            for (Iterator<PendingSearch> iter = pendingSearches.iterator(); iter.hasNext();) {
                PendingSearch search = iter.next();
                if (null == explorerId) {
                    search.activeExplorerIds.clear();
                } else {
                    search.activeExplorerIds.remove(explorerId);
                }
                DeviceLog.debug(TAG, String.format("updated activeExplorerIds to %s for filter %s", search.activeExplorerIds, search.filter));

                if (search.activeExplorerIds.isEmpty()) {
                    doneSearches.add(search);
                    iter.remove();
                }
            }
        }

        // Callbacks are sent, with no service list, after the lock has been released.
        for (PendingSearch search : doneSearches) {
            invokeCallback(search.callback, search.filter, SearchEvent.REFRESH_COMPLETE, null);
        }
    }

    /**
     * For each subscribed filter, applies every device update to a copy of its stored endpoints,
     * and notifies only when something changed.
     */
    protected void reconcileEndpoints(List<ExplorerGroup.DeviceUpdate> adds) {
        synchronized (subscriptions) {
            // for each subscribed filter, apply the endpoint updates

            for (DiscoveryFilter filterObj : subscriptions.getKeys()) {
                // Works on a copy; the stored list changes only through notifyServiceUpdate.
                List<ServiceEndpoint> services = new ArrayList<ServiceEndpoint>();
                services.addAll(subscriptions.getServiceList(filterObj));
                List<ServiceEndpoint> needDelayedUpdate = new ArrayList<ServiceEndpoint>();
                boolean anyChanges = false;

                for (ExplorerGroup.DeviceUpdate update : adds) {
                    // the service was removed from this device
                    if (update.getRemovedServices().containsKey(filterObj.getServiceId())) {
                        // Drops that device's endpoint, and counts as a change only if one was
                        // there.
                        anyChanges |= (null != removeServiceWithId(services, update.getDeviceService().getDevice().getUuid()));
                    } else {
                        boolean doAdd;
                        Service desc = update.getAddedServices().get(filterObj.getServiceId());
                        if (desc == null) {
                            // Without a newly added description, the update is used only if it is
                            // forced, carries explorer ids, or marks this service as updated.
                            if (!(update.isForced() || !update.getExplorerIds().isEmpty() || update
                                    .getUpdatedServices().containsKey(filterObj.getServiceId()))) {
                                continue;
                            }

                            // look the service up among the device's services
                            for (Service s : update.getDeviceService().getServices()) {
                                if (s.getSid().equals(filterObj.getServiceId())) {
                                    desc = s;
                                    break;
                                }
                            }
                            if (desc == null) {
                                continue;
                            }

                            // The device's existing endpoint is taken out first, so it comes back
                            // below with the new description and explorers.
                            ServiceEndpoint replaced = removeServiceWithId(services, update.getDeviceService().getDevice().getUuid());
                            anyChanges |= (null != replaced);

                            // Filtering is applied only when an endpoint was replaced, excluding
                            // the update's explorer ids.
                            FilterResult applied = applyFilter(filterObj, update.getDeviceService().getDevice(),
                                    update.getExplorerIds(), null != replaced);
                            if (!applied.matches()) {
                                continue;
                            }

                            ServiceEndpoint endpoint = new ServiceEndpoint(
                                    update.getDeviceService().getDevice(), desc,
                                    applied.explorers);
                            // a replaced endpoint is delayed unless it still has
                            // unmatched ids and the service is not updated
                            doAdd = (replaced == null)
                                    || ((applied.unmatchedIds.isEmpty() == false) && !update.getUpdatedServices()
                                            .containsKey(filterObj.getServiceId()));

                            if (doAdd) {
                                services.add(endpoint);
                            } else {
                                needDelayedUpdate.add(endpoint);
                            }
                            anyChanges = true;
                            continue;
                        }
                        FilterResult applied = applyFilter(filterObj, update.getDeviceService().getDevice(),
                                update.getExplorerIds(), false);
                        if (!applied.matches()) {
                            continue;
                        }

                        ServiceEndpoint endpoint = new ServiceEndpoint(
                                update.getDeviceService().getDevice(), desc,
                                applied.explorers);
                        services.add(endpoint);
                        anyChanges = true;
                    }
                }
                if (anyChanges) {
                    // With delayed endpoints, listeners get two updates: first without them, so a
                    // replaced device briefly looks gone, then the full list.
                    if (!needDelayedUpdate.isEmpty()) {
                        // first send an update without the delayed endpoints
                        List<ServiceEndpoint> current = new ArrayList<ServiceEndpoint>();
                        current.addAll(services);
                        notifyServiceUpdate(filterObj, current);
                        services.addAll(needDelayedUpdate);
                    }

                    // send changes to the listeners
                    notifyServiceUpdate(filterObj, services);
                }
            }
        }
    }

    // Schedule search complete event
    private void scheduleSearchComplete() {
        // Replacing the timer restarts the countdown for every pending search.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer("ServiceDiscoveryTimer");
        searchTimer.schedule(new SearchCompleteTask(), searchInterval);
        DeviceLog.debug(TAG, String.format("scheduled search complete, %d", searchInterval));
    }

    private boolean isAnyAccountEnabled() {
        return subscriptions.hasAnyAccountFilter();
    }
}
