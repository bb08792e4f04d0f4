/*
 * Keeps the local device's service registrations, its startable-service table and the discovery
 * directory in step, and passes discovery events on to registered callback listeners as Thrift
 * DiscoveryService calls. A registration either binds a caller to a startable endpoint known in
 * advance, which wakes any thread blocked in startAndWait, or records a new description and adds
 * it to the directory under the local device. Explorer events reach listeners through
 * notifyCallbacksForDevice, which filters per device, or invokeCallbacks, which does not filter.
 * The maps are concurrent. launchingServices is guarded by its own monitor, and the started flag,
 * set by start and cleared by stop, decides whether re-announcement requests reach the discovery
 * manager.
 */
package app.discovery2;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceResponse;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.DiscoveryService;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery.rpc.RegistrarProcessor;
import app.platform.core.AbstractCacheService;
import app.platform.core.PlatformCoreManager;
import rpc.server.MultiTransportServer;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.transport.HeaderedTransport;
import com.amazon.whisperlink.transport.ObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.transport.TransportManager;
import com.amazon.whisperlink.util.BitFlags;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Registers the local services and their callbacks, launches startable services on demand
 * and forwards discovery events to the registered callbacks.
 */
public class RegistrarService extends AbstractCacheService implements RegistryClient {
    /**
     * Also passed to truncateAppData in qualifyServiceName, not only used as the log tag.
     */
    private static final String TAG = "RegistrarService";
    /**
     * Built once in the static block and handed out unchanged by createConfig, so every caller
     * shares the same instance.
     */
    private static Service localDescription;
    // Template for the descriptions of callback services
    private static Service templateDescription;
    // Route names; AIV callbacks are skipped for devices reachable through one of them.
    private static final Set<String> systemServiceNames = new HashSet<>();
    /**
     * Shared by every callback registration and invocation; its monitor also serializes
     * nextCallbackId.
     */
    private static DiscoveryService.DiscoveryClient.DiscoveryClientFactory callbackFactory = new DiscoveryService.DiscoveryClient.DiscoveryClientFactory();

    /**
     * Static, so ids stay unique across instances; volatile alone would not make the
     * read-and-increment atomic, which is why nextCallbackId also takes a lock.
     */
    private static volatile long callbackCounter = 0;

    /**
     * Tracks announced services: a true result from add or apply leads to scheduleReannounce, and
     * stop resets it.
     */
    private ServiceChangeTracker announcer = new ServiceChangeTracker();
    /**
     * Local services are stored under the local device and removed by local id and sid.
     */
    private DiscoveryStore directory = new DiscoveryStore();
    // All startable services
    Map<String, DescribedEndpoint> startableServices = new ConcurrentHashMap<>();

    // id -> started service
    private Map<String, Registrable> startedServices = new ConcurrentHashMap<>();
    // System services, keyed by sid.
    Map<String, Service> systemServices =
            new ConcurrentHashMap<String, Service>();
    // Services registered by system and third party apps.
    Map<String, Service> registeredServices =
            new ConcurrentHashMap<String, Service>();
    // sid -> registration info package
    Map<String, ServiceRegistration> registrations = new ConcurrentHashMap<String, ServiceRegistration>();

    /**
     * A plain HashSet, so every read and write goes through synchronized(launchingServices); it
     * holds the sids whose connect() has been issued and whose launch has not yet finished or been
     * given up.
     */
    private Set<String> launchingServices = new HashSet<>();
    /**
     * The registry is keyed by the interfaces from getSupportedClasses, which here is only
     * DiscoveryService.
     */
    private CallbackRegistry callbacks = new CallbackRegistry(getSupportedClasses());
    /**
     * Must come after callbacks, which it receives, and before discoveryManager, which receives
     * it; field initializers run in textual order.
     */
    private EndpointDiscoveryService notifier = new EndpointDiscoveryService(this, callbacks);
    private DiscoveryManager2 discoveryManager =
            new DiscoveryManager2(this, notifier);
    /**
     * Only announceDiscoveryRecords reads it; start sets it and stop clears it, both under this
     * object's monitor.
     */
    private boolean started = false;
    /**
     * Raised in buildDeviceResponse each time the local device differs from the one seen on the
     * previous call.
     */
    private int sequenceNumber = 0;
    /**
     * The local device from the last buildDeviceResponse call; null until the first call, so that
     * call never raises the sequence number.
     */
    private Device lastDevice = null;

    static {
        // Static field initializers above run first, so systemServiceNames is already an empty set
        // here and callbackFactory already exists.
        initStaticDescriptions();
        initSystemServiceNames();
    }

    /**
     * Runs the announcement on a pool thread, so the caller does not wait on the synchronized
     * announceDiscoveryRecords or on the discovery manager.
     */
    private void scheduleReannounce(final boolean force) {
        com.amazon.whisperlink.util.ThreadPools.execute("RegistrarService_" + "reAnnounce", new Runnable() {
            @Override
            public void run() {
                announceDiscoveryRecords(force);
            }
        });
    }

    /**
     * Synchronized on this, like invokeCallbacks, so the two dispatch loops never interleave; each
     * listener for the interface is first checked by shouldNotifyListener against the device uuid
     * and sid.
     */
    private synchronized <N, T extends TServiceClient> void notifyCallbacksForDevice(final Class<?> iface, final TServiceClientFactory<T> tf,
                    final ServiceClientConnector.ClientOperation<N> operation, final String deviceUuid, final String sid) {
        for (RegistrarListener listener : callbacks.getCallbacks(iface)) {
            if (!shouldNotifyListener(listener, deviceUuid, sid)) {
                com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Registrar callback skipped, callback="
                        + WhisperLinkUtil.describeDeviceCallback(listener)
                        + " for device :" + deviceUuid);
                continue;
            }
            // Each listener is invoked in turn on the calling thread while this object's monitor
            // is held.
            callbacks.invokeCallback(listener, operation);
        }
    }

    /**
     * Sends serviceAdded to filtered listeners; the explorer id travels as the callback id, and
     * the device uuid and sid drive the filtering.
     */
    private void invokeServiceAddedCallback(final Device localDevice, final Service description, final String callbackId) {
        // Both values are dereferenced below; a missing one is only logged, and no listener is
        // called.
        if (localDevice != null && description != null) {
            com.amazon.whisperlink.util.DeviceLog.perf(TAG, "RegistrarCallBack_" + "ServiceAdded",
                    "Perf Logging", com.amazon.whisperlink.util.DeviceLog.PerfEvent.START);
            notifyCallbacksForDevice(DiscoveryService.class, callbackFactory,
                new ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface>() {

                    @Override
                    public void onRetry(int retriesLeft) throws TException {
                        com.amazon.whisperlink.util.DeviceLog.error(TAG, "Failed to connect to service added callback: " + retriesLeft);
                    }

                    @Override
                    public void execute(DiscoveryService.DiscoveryIface conn) throws TException {
                        conn.serviceAdded(localDevice, description, callbackId);
                    }
                }, localDevice.getUuid(), description.getSid()
            );
        } else {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Invalid service input for invokeServiceAddedCallback. " +
                        "localDevice: " + (localDevice == null ? "nullDevice" : localDevice.friendlyName) +
                        ", description : " + (description == null ? "nullDescription" : description.sid));
        }
    }

    /**
     * Sends serviceRemoved to filtered listeners, passing the explorer id as the callback id.
     */
    private void invokeServiceRemovedCallback(final Device localDevice, final Service description, final String callbackId)
    {
        // Proceeds only with a device and a callback id; the description's sid is then read for
        // listener filtering.
        if (localDevice != null && callbackId != null) {
            com.amazon.whisperlink.util.DeviceLog.perf(TAG, "RegistrarCallBack_" + "ServiceRemoved",
                    "Perf Logging", com.amazon.whisperlink.util.DeviceLog.PerfEvent.START);
            ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface> operation =
                    new ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface>() {

                @Override
                public void onRetry(int retriesLeft) throws TException {
                    com.amazon.whisperlink.util.DeviceLog.error(TAG, "Failed to connect to service removed callback: " + retriesLeft);
                }

                @Override
                public void execute(DiscoveryService.DiscoveryIface conn) throws TException {
                    conn.serviceRemoved(localDevice, description, callbackId);
                }
            };
            notifyCallbacksForDevice(DiscoveryService.class, callbackFactory, operation, localDevice.getUuid(), description.getSid());
        } else {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Invalid service input for invokeServiceRemovedCallback. " +
                    "device: " + (localDevice == null ? "nullDevice" : localDevice.friendlyName) +
                    ", description : " + (description == null ? "nullDescription" : description.sid));
        }
    }

    /**
     * Returns false when the platform offers no TrustDecider feature, so secure startables are
     * refused unless a decider exists and trusts the app id.
     */
    private boolean isPlatformAllowed(final String appId) {
        com.amazon.whisperlink.platform.AppFeatures.TrustDecider td = PlatformCoreManager.getCurrentInstance()
                .getFeature(com.amazon.whisperlink.platform.AppFeatures.TrustDecider.class);
        if (td != null) {
            return td.isTrusted(appId);
        }
        return false;
    }

    private boolean isStartable(final Service description) {
        return this.startableServices.containsKey(description.getSid());
    }

    private boolean isSystemService(final Service description) {
        return this.systemServices.containsKey(description.getSid());
    }

    /**
     * Only descriptions carrying the PLATFORM access bit need the trust check, with the
     * startable's label used as the app id; all others may start.
     */
    private boolean isAllowedToStart(final DescribedEndpoint startable) {
        if (isSecureDescription(startable.getDescription())) {
            return isPlatformAllowed(startable.getLabel());
        }
        return true;
    }

    /**
     * Replaces any earlier entry with the same sid; the local flag is derived from the package
     * list at this moment.
     */
    private void addRegistration(final List<String> packages, final Service description, final String appId) {
        com.amazon.whisperlink.util.DeviceLog.info(TAG, String.format("Registering service %s from " +
                "package %s", description.getSid(), appId));
        this.registrations.put(description.getSid(),
                new ServiceRegistration(description, packages,
                        isLocalPackage(packages), appId));
    }

    /**
     * Removes only the directory entry, leaving registrations and the service maps unchanged.
     */
    private void removeFromDirectory(final String sid) {
        directory.removeServiceById(WhisperLinkUtil.getLocalId(), sid);
    }

    /**
     * The access level is a bit set, so a level that combines PLATFORM with other bits still
     * counts as secure.
     */
    private boolean isSecureDescription(final Service description) {
        return BitFlags.hasFlag(description.getAccessLevel(), AccessLevel.PLATFORM);
    }

    /**
     * Exact string comparison against the platform app id; an empty list yields false.
     */
    private boolean isLocalPackage(final List<String> packages) {
        final String localPackage = PlatformManager.getInstance().getAppId();
        for (String packageItr : packages) {
            if (packageItr.equals(localPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Route names checked by hasSystemConflict.
     */
    private static void initSystemServiceNames() {
        systemServiceNames.add("inet");
        systemServiceNames.add("cloud");
    }

    /**
     * Callback descriptions are deep copies of templateDescription, so the shared template is
     * never mutated.
     */
    private static void initStaticDescriptions() {
        localDescription = WhisperLinkUtil.createRegistrarDescriptor();
        templateDescription = new Service();
        templateDescription.accessLevel = AccessLevel.HIDDEN.getValue();
        templateDescription.version = 1;
    }

    /**
     * The listener itself is not consulted: sids passing isAivService are notified only when
     * hasSystemConflict returns true, and all others are always notified.
     */
    private boolean shouldNotifyListener(final RegistrarListener listener, final String uuid, final String sid) {
        boolean shouldNotify = true;
        if (isAivService(sid)) {
            shouldNotify = hasSystemConflict(uuid, systemServiceNames);
        }
        return shouldNotify;
    }

    /**
     * Mutates the caller's description in place before it is stored.
     */
    private void qualifyServiceName(Service service) {
        service.friendlyName = WhisperLinkUtil.truncateAppData(service.friendlyName, TAG);
    }

    /**
     * The checks run in order, so null is rejected before any getter runs. In the last check &&
     * binds tighter than ||, so it fails when the security feature is missing and either security
     * is not NONE or the access level is none of LOCAL, HIDDEN or ALL. For example, security NONE
     * with level ALL passes without the feature, but any other security value fails.
     */
    private void validateRegistration(final Service description) throws TException {
        if (description == null) {
            throw new TException("Cannot register null service description");
        } else if (isSystemService(description)) {
            throw new TException("Cannot register taken system service names. Service name :" + description.getSid());
        } else if (WhisperLinkUtil.isCallbackTarget(description)) {
            throw new TException("Cannot register service with callback name. Service name :" +
                    description.getSid());
        } else if ((description.getSecurity() != Security.NONE.getValue()
                        || description.getAccessLevel() != AccessLevel.LOCAL.getValue()
                        && description.getAccessLevel() != AccessLevel.HIDDEN.getValue()
                        && description.getAccessLevel() != AccessLevel.ALL.getValue())
                && !PlatformManager.getInstance().hasFeature(com.amazon.whisperlink.transport.SecurityFeature.class)) {
            throw new TException("Security not supported, cannot register service requiring Security");
        }
    }

    /**
     * getLocalDevice(false) supplies the owning device, so every entry added here is listed under
     * the local device.
     */
    private void addToDirectory(final Service description) {
        directory.addService(description, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Keys by getId, skipping null items; a later item with the same id replaces an earlier one.
     */
    private void putAnnouncements(final List<? extends Registrable> items) {
        for (Registrable item : items) {
            if (item != null) {
                this.startedServices.put(item.getId(), item);
            }
        }
    }

    /**
     * Returns only descriptions that are new or changed. As a side effect each one is put into
     * startableServices and the directory, so callers get the list to announce while the tables
     * are already updated.
     */
    private List<Service> collectNewServices(final List<? extends DescribedEndpoint> newStartableServices) {
        List<Service> services = new ArrayList<>();
        for (DescribedEndpoint startable : newStartableServices) {
            Service description = startable.getDescription();
            String sid = description.getSid();
            if (!isAllowedToStart(startable)) {
                com.amazon.whisperlink.util.DeviceLog.warning(TAG, String.format("Ignoring invalid service %s from " +
                        "package %s", sid, startable.getLabel()));
                continue;
            }
            // Compared against the live registration, not startableServices: an unchanged
            // startable that has never registered is still re-added and re-announced.
            ServiceRegistration existingReg = this.registrations.get(sid);
            if (existingReg != null && existingReg.description.equals(description)) {
                com.amazon.whisperlink.util.DeviceLog.debug(TAG,
                        "Re-installing with no change, ignore, sid=" + sid);
                continue;
            }
            com.amazon.whisperlink.util.DeviceLog.info(TAG, String.format("Adding startable service %s from " +
                    "package %s", sid, startable.getLabel()));
            this.startableServices.put(sid, startable);
            addToDirectory(description);
            services.add(description);
        }
        return services;
    }

    /**
     * Remove all registrations whose sid contains the specified app id.
     */
    private void cleanupCallbacksFor(final String appId) {
        // Substring match on sid. For example, appId "foo" matches both "wlink_cb_4_foo" and
        // "foo.svc". The ConcurrentHashMap key set allows removal while it is being iterated.
        for (String sid : this.registrations.keySet()) {
            if (sid.contains(appId)) {
                com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Cleaning up callback with id :" + sid);
                removeRegistration(sid);
            }
        }
    }

    /**
     * A null caller app id, as with a non-headered transport, never matches, so such callers
     * cannot register a startable service.
     */
    private boolean isCallerOwner(final DescribedEndpoint startable) {
        String appId = currentAppId();
        return appId != null && appId.equals(startable.getLabel());
    }

    /**
     * Returns the value before incrementing, so the first id is 0 and ids never repeat within the
     * process.
     */
    private long nextCallbackId() {
        synchronized (callbackFactory) {
            long id = callbackCounter;
            callbackCounter++;
            return id;
        }
    }

    /**
     * The sid is "wlink_cb_" plus the next id, plus "_" and the name when the name is not empty.
     * For example, id 7 and name "player" give "wlink_cb_7_player", while an empty name gives
     * "wlink_cb_7".
     */
    private Service newCallbackDescription(String name, int accessLevel, short version, int security) {
        Service service = templateDescription.deepCopy();
        service.setSid(
            "wlink_cb_" + nextCallbackId() + (com.amazon.whisperlink.util.StringUtil.isEmpty(name) ? "" : "_" + name));
        service.setAccessLevel(accessLevel);
        service.setVersion(version);
        service.setSecurity(security);
        return service;
    }

    /**
     * Get the application ID associated with the current operation.
     * If invoked on a thread that is servicing an inbound RPC client
     * this will get the application ID of the client, otherwise the
     * application ID of the local platform.
     */
    private String currentAppId() {
        // Thread should either be a inbound client connection or a response to a client operation,
        // including callback operations.
        TTransport transport = MultiTransportServer.getCurrentTransport();
        // A transport that is not a HeaderedTransport carries no peer id, so null is returned
        // rather than the platform id.
        if (transport != null) {
            return transport instanceof HeaderedTransport ? ((HeaderedTransport) transport).getPeerAppId() : null;
        } else {
            // The thread is not currently servicing a inbound connection.
            return PlatformCoreManager.getCurrentInstance().getAppId();
        }
    }

    /**
     * Under API_LEVEL1 the device comes from the directory via getDevice, which throws when it is
     * unknown; under API_LEVEL2 it comes from the discovery manager and a miss throws here; any
     * other level leaves the device null. Example: successive calls seeing local devices A, A, B
     * give sequence numbers 0, 0, 1.
     */
    private DeviceResponse buildDeviceResponse(final String uuid, TransportManager.ApiLevel internalApiLevel) throws TException {
        DeviceResponse response = new DeviceResponse();
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (lastDevice != null && !lastDevice.equals(localDevice)) {
            sequenceNumber++;
        }
        lastDevice = localDevice;
        response.setSequenceNumber(sequenceNumber);
        response.setLocalDevice(localDevice);
        Device device = null;
        switch (internalApiLevel) {
        case API_LEVEL1:
            device = getDevice(uuid);
            break;
        case API_LEVEL2:
            device = getDiscoveryManager().getDevice(uuid);
            if (device == null) {
                throw new TException("No device in DM2" + " with uuid=" + uuid);
            }
            break;
        default:
            break;
        }
        response.setDevice(device);

        // Every response carries the full list of local services, whatever device was asked for.
        response.setServices(directory.getLocalServices());
        return response;
    }

    /**
     * When both filter and sid are set, the directory receives false as its second argument;
     * otherwise it receives true.
     */
    @Override
    public List<Device> getKnownDevices(DescriptionQuery query) throws TException {
        // A null query is replaced by a default query.
        if (query == null) {
            query = new com.amazon.whisperlink.util.ServiceQuery(null);
        }
        boolean matchAlways = query.isSetFilter() && query.isSetSid();
        return directory.getDevicesWithService(query.filter, !matchAlways);
    }

    /**
     * Returns null when the sid is unregistered or no internal factory is found. A local
     * registration first tries the platform's own package; otherwise, or after a miss, the
     * registered packages are tried in list order and the first one with a factory wins.
     */
    public TTransport getInternalTransport(String sid, int protocolFactoryId) throws TTransportException {
        ServiceRegistration reg = this.registrations.get(sid);
        if (reg == null) {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Service Id is not registered :" + sid);
            return null;
        }
        // Prefer the channel of the local package, otherwise use the registered packages.
        TransportFactory transport = null;
        if (reg.local) {
            final String localPackage = PlatformManager.getInstance().getAppId();
            transport = TransportManager.getInstance()
                    .getInternalFactory(localPackage);
            if (transport == null) {
                transport = null;
            }

        }

        if (transport == null) {
            for (String app : reg.packages) {
                transport = TransportManager.getInstance().getInternalFactory(app);
                if (transport != null) {
                    break;
                }
            }
        }

        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Obtained internal channel :" + (transport != null ? transport.getScheme() : null));

        // A secure security level selects createTransport, anything else createClientTransport;
        // both are given the sid and 0.
        boolean useSecureTransport = WhisperLinkUtil.isSecureLevel(reg.description.getSecurity());

        TTransport serviceTransport = null;

        if (transport != null) {
            if (useSecureTransport) {
                serviceTransport = transport.createTransport(sid, 0);
            } else {
                serviceTransport = transport.createClientTransport(sid, 0);
            }
        }

        // An ObjectCacheTransport is returned unwrapped; every other transport gets a header or
        // security wrapper.
        if (serviceTransport != null) {
            if (serviceTransport instanceof ObjectCacheTransport) {
                // Do nothing.
            } else {
                com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Wrapping internal transport for: " + reg.description);
                boolean wrapSecureTransport = WhisperLinkUtil.isSecureLevel(reg.description.getSecurity());
                boolean isSecurityAvailable = PlatformManager.getInstance().hasFeature(com.amazon.whisperlink.transport.SecurityFeature.class);
                // A secure level on a platform without the security feature falls back to a plain
                // HeaderedTransport.
                if (wrapSecureTransport && isSecurityAvailable) {
                    serviceTransport = PlatformManager.getInstance().getFeature(com.amazon.whisperlink.transport.SecurityFeature.class)
                            .f(serviceTransport, null, null, null, null,
                                    null, null, null, 0, null, null, null);
                } else {
                    serviceTransport = new HeaderedTransport(serviceTransport,
                            null, null, true, null, null, null, null, true);
                }
            }

        }
        return serviceTransport;
    }

    /**
     * Never returns null: an unknown sid yields a fresh description whose sid is the marker
     * "SERVICE_UNKNOWN".
     */
    public Service getServiceDescription(String sid)
            throws TException {
        Service service = directory.getService(WhisperLinkUtil.getLocalId(), sid);
        if (service == null) {
            service = new Service();
            service.sid = "SERVICE_UNKNOWN";
        }
        return service;
    }

    @Override
    public Object getTarget() {
        // The service object itself is the target.
        return this;
    }

    /**
     * Unlike notifyCallbacksForDevice, every listener of the interface is invoked with no
     * per-device filtering.
     */
    protected synchronized <N, T extends TServiceClient> void invokeCallbacks(final Class<?> iface,
                                                                  final TServiceClientFactory<T> tf,
                                                                  ServiceClientConnector.ClientOperation<N> operation) {
        Set<RegistrarListener> listeners = callbacks.getCallbacks(iface);
        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Invoke callback, number of callbacks=" + listeners.size());
        for (RegistrarListener listener : listeners) {
            callbacks.invokeCallback(listener, operation);
        }
    }

    @Override
    public List<DeviceServices> getAllServices() throws TException {
        return directory.getAllStores();
    }

    boolean isAivService(String sid) {
        // Plain prefix match on the sid; it selects the sids that shouldNotifyListener gates on
        // hasSystemConflict.
        return sid.startsWith("amzn.aiv");
    }

    /**
     * The flag is set before the explorers start, so announcement requests made from then on go
     * through.
     */
    @Override
    public synchronized void start() {
        started = true;
        discoveryManager.startExplorers();
    }

    /**
     * Returns false as soon as any route name of the freshly fetched device is in the given set,
     * and true otherwise, including when the fetch throws or the device has no routes. With the
     * names "inet" and "cloud", routes {inet, wifi} give false and routes {wifi} give true.
     */
    boolean hasSystemConflict(final String uuid, final Set<String> sysServiceNames) {

        Device latestDevice = null;
        try {
            latestDevice = this.discoveryManager.fetchDevice(uuid);
        } catch (TException e) {
            com.amazon.whisperlink.util.DeviceLog.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
        }

        if (latestDevice != null && latestDevice.getRoutesSize() != 0) {
            Iterator<String> serviceItr = latestDevice.getRoutes().keySet().iterator();
            while (serviceItr.hasNext()) {
                String serviceName = serviceItr.next();
                if (sysServiceNames.contains(serviceName)) {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * Delegates to the RegistrarStore singleton; this class keeps no exporter state.
     */
    @Override
    public void registerDataExporter(final Service description, final List<String> localPackages) {
        RegistrarStore.getInstance().associate(description, localPackages);
    }

    public void onNetworkEvent(final com.amazon.whisperlink.util.NetworkState networkEvent) {
        discoveryManager.onNetworkEvent(networkEvent);
    }

    /**
     * Drops the callback's registration and directory entry; the listener stays in the callback
     * registry until removeRegistrarListener runs.
     */
    @Override
    public void deregisterCallback(RegistrarListener listener) throws TException {
        removeRegistration(listener.callbackService.sid);
    }

    /**
     * A no-op before start and after stop; synchronized with both, so the flag cannot change in
     * the middle of a call.
     */
    public synchronized void announceDiscoveryRecords(final boolean fullAnnounce) {
        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "announce discovery records: started=" + started +
                            ",force=" + fullAnnounce);
        if (started) {
            discoveryManager.reAnnounceRecords(fullAnnounce);
        }
    }

    @Override
    public List<Service> getLocalRegisteredServices() throws TException {
        return directory.getLocalServices();
    }

    /**
     * Entries go into systemServices, so registerService later rejects the sid and
     * deregisterService leaves it alone. The app id is the platform's own, not a caller's.
     */
    public void registerLocalService(final Service description,
            final List<String> packages) {
        if (this.announcer.add(description)) {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "The code should never reach here, please file a bug");
            scheduleReannounce(false);
        }
        addToDirectory(description);
        this.systemServices.put(description.getSid(), description);
        String appId = PlatformCoreManager.getCurrentInstance().getAppId();
        addRegistration(packages, description, appId);
    }

    @Override
    public DeviceResponse getConnectionInfo(String uuid) throws TException {
        // Level 1 takes the device from the directory.
        return buildDeviceResponse(uuid, TransportManager.ApiLevel.API_LEVEL1);
    }

    /**
     * An IllegalArgumentException from the registry is logged rather than thrown to the caller.
     */
    protected void unregisterListener(final Class<?> iface, final RegistrarListener listener) {
        try {
            this.callbacks.unregister(listener);
        } catch (IllegalArgumentException e) {
            com.amazon.whisperlink.util.DeviceLog.warning(TAG, "Illegal remove listener argument: " +
                    WhisperLinkUtil.describeDeviceCallback(listener) + " Reason:" + e.getMessage());
        }
    }

    /**
     * For a known startable, the caller must own it, and the stored and returned description is
     * the parsed one rather than the caller's. The startable is already in the directory from
     * collectNewServices. Other services have their friendly name truncated and are recorded under
     * the caller's app id.
     */
    @Override
    public Service registerService(final Service description,
                      final List<String> packages) throws TException {
        validateRegistration(description);

        if (isStartable(description)) {
            DescribedEndpoint startable = startableServices.get(description.getSid());
            if (!isCallerOwner(startable)) {
                throw new TException("Can't register service, caller registering the " +
                        "service is different from the service parsed from whisperplay.xml");
            }
            Service startableDescription = startable.getDescription();
            // The registration is stored before the notify, so a waiter in startAndWait sees the
            // sid when it rechecks.
            addRegistration(packages, startableDescription, startable.getLabel());
            // notifyAll must hold the startable's monitor, the same one startAndWait waits on;
            // without it the call throws IllegalMonitorStateException.
            synchronized (startable) {
                startable.notifyAll();
            }
            return startableDescription;
        }
        qualifyServiceName(description);
        registeredServices.put(description.getSid(), description);

        String appId = currentAppId();
        addRegistration(packages, description, appId);
        addToDirectory(description);
        return description;
    }

    /**
     * The app id is passed to removeForDevice as the key.
     */
    protected void removeCallbacksForApp(final String appId) {
        com.amazon.whisperlink.util.DeviceLog.info(TAG, "Removing all callbacks for app=" + appId);
        callbacks.removeForDevice(appId);
    }

    /**
     * Starts a perf timer per package name, then runs a full search, passing the package list
     * where searchAll expects explorer ids.
     */
    @Override
    public void search(final Service description,
                   final List<String> localPackages) throws TException {
        for (String packageName : localPackages) {
            com.amazon.whisperlink.util.DeviceLog.perf(TAG, "End2EndDiscovery_" + packageName, "Perf Logging",
                    com.amazon.whisperlink.util.DeviceLog.PerfEvent.START);
        }
        searchAll(description, localPackages, true);
    }

    @Override
    public List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        return directory.getDeviceStores();
    }

    /**
     * The notifier is told first; every listener then receives discoverableComplete with the
     * explorer id, with no filtering.
     */
    public void notifyDiscoverableComplete(final Explorer explorer) {
        notifier.onSearchComplete(explorer.getId());
        ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface> operation =
                new ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface>() {

                    @Override
                    public void onRetry(int retriesLeft) throws TException {
                        com.amazon.whisperlink.util.DeviceLog.error(TAG, "Failed to connect to discoverable complete callback: " + retriesLeft);
                    }

                    @Override
                    public void execute(DiscoveryService.DiscoveryIface conn) throws TException {
                        conn.discoverableComplete(explorer.getId());
                    }
                };
        invokeCallbacks(DiscoveryService.class, callbackFactory, operation);
    }

    /**
     * Listeners are told only when the description's priority is within the device's priority;
     * otherwise the event is logged and dropped.
     */
    public void notifyServiceAdded(final Explorer explorer, final Service description, final Device localDevice) {
        if (WhisperLinkUtil.hasPriorityAtMost(description,
                        WhisperLinkUtil.getDevicePriority(localDevice))) {
            invokeServiceAddedCallback(localDevice, description, explorer.getId());
        } else {
            com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Service :" + description + ": from device :" + WhisperLinkUtil.describeDevice(localDevice)
                     + " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    /**
     * Order matters: system sids return early; the sid is then cleared from launching, registered,
     * registrations and directory. Listeners hear serviceRemoved, with a null callback id, only if
     * a registration existed, and they get the stored description rather than the input.
     */
    @Override
    public void deregisterService(Service inputDescription) throws TException {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (localDevice != null && inputDescription != null) {
            final String sid = inputDescription.sid;
            com.amazon.whisperlink.util.DeviceLog.info(TAG, "Trying to deRegister " + sid);
            if (systemServices.containsKey(sid)) {
                // never deregister system service
                com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Don't deregister system service=" + sid);
                return;
            }
            // Clearing the launching mark lets a later startAndWait issue connect() again.
            synchronized (launchingServices) {
                launchingServices.remove(sid);
            }
            registeredServices.remove(sid);
            final ServiceRegistration reg = registrations.remove(sid);
            removeFromDirectory(sid);
            com.amazon.whisperlink.util.DeviceLog.debug(TAG, "remove service from discovery manager, sid=" + sid);
            if (reg != null) {
                ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface> callbackInvocation =
                        new ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface>() {

                            @Override
                            public void onRetry(int retriesLeft) throws TException {
                                com.amazon.whisperlink.util.DeviceLog.error(TAG, "Failed to connect to callback: " + retriesLeft);
                            }

                            @Override
                            public void execute(DiscoveryService.DiscoveryIface conn) throws TException {
                                conn.serviceRemoved(localDevice, reg.description, null);
                            }
                        };
                invokeCallbacks(DiscoveryService.class, callbackFactory, callbackInvocation);
            }
        } else {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Invalid service input for registerServiceInternal. " +
                    "localDevice: " + (localDevice == null ? "nullDevice" : localDevice.friendlyName) +
                    ", description : " + (inputDescription == null ? "nullDescription" : inputDescription.sid));
        }
    }

    /**
     * Each missing argument is named in one log line instead of being dereferenced.
     */
    public void notifyServiceLost(final Explorer explorer, final Service description, final Device localDevice) {
        if (explorer != null && description != null && localDevice != null) {
            invokeServiceRemovedCallback(localDevice, description, explorer.getId());
        } else {
            StringBuffer sb = new StringBuffer();
            if (explorer == null) {
                sb.append(" Explorer");
            }

            if (description == null) {
                sb.append(" Description");
            }

            if (localDevice == null) {
                sb.append(" Device");
            }

            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Illegal arguments to serviceLost:" + sb.toString());
        }
    }

    /**
     * The callback service id becomes the only package, so getInternalTransport later finds the
     * internal factory registered under that id. appName only adds the sid suffix. The returned
     * listener pairs the local device with the new description.
     */
    @Override
    public RegistrarListener registerCallback(String appName, final String callbackServiceId,
                                  final int accessLevel, final short version, final int security)
            throws TException {
        List<String> callbackPackages = new ArrayList<String>();
        callbackPackages.add(callbackServiceId);

        Service service = newCallbackDescription(appName, accessLevel, version, security);

        String appId = currentAppId();
        addRegistration(callbackPackages, service, appId);
        addToDirectory(service);
        RegistrarListener callback = new RegistrarListener(WhisperLinkUtil.getLocalDevice(true), service);
        callback.setChannelId(callbackServiceId);
        return callback;
    }

    @Override
    public List<String> getAvailableExplorers() throws TException {
        // Ids come from the discovery manager's explorers.
        return discoveryManager.getExplorerIds();
    }

    @Override
    public void clearDiscoveredCache() throws TException {
        // Clears the discovery manager's external devices; local registrations are untouched.
        discoveryManager.clearExternalDevices();
    }

    /**
     * A manager-side IllegalStateException becomes a TException for the RPC caller.
     */
    @Override
    public void cancelSearch(final List<String> explorerIds) throws TException {
        try {
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException e) {
            throw new TException("Fail to cancel search on explorers", e);
        }
    }

    /*
    * Verifies the connectivity of the given devices.
    * */
    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        // Every exception is logged and swallowed, so the RPC caller never sees a failure.
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception e) {
            com.amazon.whisperlink.util.DeviceLog.error(TAG, "Exception in Connectivity Verifier", e);
        }
    }

    /**
     * Starts the startable service with the given sid and waits until it registers
     * or the timeout runs out.
     */
    public void startAndWait(final String sid, final long timeout)
            throws InterruptedException, TTransportException {
        Registrable startable = startableServices.get(sid);
        // Read once here and reused for both guards below.
        boolean isSystemService = this.systemServices.containsKey(sid);

        if (startable == null) {
            if (isSystemService || WhisperLinkUtil.isCallbackId(sid)) {
                // Ignore system and callback services.
            } else {
                com.amazon.whisperlink.util.DeviceLog.error(TAG, "Expected startAndWait to launch a service, " +
                      "service not found for: " + sid);
            }
            return;
        }

        if (!isSystemService && !WhisperLinkUtil.isCallbackId(sid)) {
            // The monitor is held from the registration check until the wait starts, and wait()
            // releases it, so registerService can enter and notify.
            synchronized (startable) {
                if (registrations.containsKey(sid)) {
                    // service is already running, don't start it twice, just return.
                    com.amazon.whisperlink.util.DeviceLog.debug(TAG, sid + " is already running. Not starting it again.");
                    return;
                }
                // Lock order is the startable first, then launchingServices; deregisterService
                // takes launchingServices alone.
                synchronized (launchingServices) {
                    // Only launch the service once, in case we are attempting to start from multiple
                    // transports at once.
                    if (launchingServices.add(sid)) {
                        startable.connect();
                    } else {
                        com.amazon.whisperlink.util.DeviceLog.debug(TAG, sid + " is already being started. Waiting for it to start.");
                    }
                }
                com.amazon.whisperlink.util.DeviceLog.Metrics.Handle counterName = com.amazon.whisperlink.util.DeviceLog.getMetrics();
                try {
                    long millisLeft = timeout;
                    long start = System.currentTimeMillis();
                    com.amazon.whisperlink.util.DeviceLog.recordMetric(counterName, "SERVICE_LAUNCH_TIME_" + sid, com.amazon.whisperlink.util.DeviceLog.Metrics.Type.START_TIMER, 0);
                    // Elapsed time is subtracted after each wake-up, so spurious wake-ups just
                    // loop again. With timeout 5000 and a wake at 1200 ms, 3800 remain. If the
                    // clock steps back, millisLeft would exceed timeout and the loop stops. A
                    // timeout of zero or less never waits.
                    while (millisLeft > 0 && millisLeft <= timeout && !registrations.containsKey(sid)) {
                        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Waiting on service " + sid + " to launch");
                        startable.wait(millisLeft);
                        long cur = System.currentTimeMillis();
                        long diff = cur - start;
                        millisLeft -= diff;
                        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "diff=" + diff + ", remaining timeout=" + millisLeft);
                        start = cur;
                    }
                    // Decided by the registration map, not by why the loop ended.
                    if (!registrations.containsKey(sid)) {
                        com.amazon.whisperlink.util.DeviceLog.recordMetric(counterName, "SERVICE_LAUNCH_TIME_" + sid, com.amazon.whisperlink.util.DeviceLog.Metrics.Type.REMOVE_TIMER, 0);
                        com.amazon.whisperlink.util.DeviceLog.recordMetric(counterName, "SERVICE_LAUNCH_TIMED_OUT_" + sid, com.amazon.whisperlink.util.DeviceLog.Metrics.Type.COUNTER, 1);
                        com.amazon.whisperlink.util.DeviceLog.error(TAG, sid + " timed out trying to launch.");
                        throw new TTransportException(sid + " timed out trying to launch.");
                    } else {
                        com.amazon.whisperlink.util.DeviceLog.recordMetric(counterName, "SERVICE_LAUNCH_TIME_" + sid, com.amazon.whisperlink.util.DeviceLog.Metrics.Type.STOP_TIMER, 0);
                        com.amazon.whisperlink.util.DeviceLog.debug(TAG, sid + " successfully launched, continuing");
                    }
                } finally {
                    // Runs on success, timeout and interruption alike, so the launching mark never
                    // outlives the attempt and a later call can launch again.
                    com.amazon.whisperlink.util.DeviceLog.recordMetric(counterName, null, com.amazon.whisperlink.util.DeviceLog.Metrics.Type.RECORD, 0);
                    synchronized (launchingServices) {
                        launchingServices.remove(sid);
                    }
                }
            }
            com.amazon.whisperlink.util.DeviceLog.debug(TAG, "Service " + sid + " has launched, continuing to process connection");
            return;
        }

        com.amazon.whisperlink.util.DeviceLog.error(TAG, "Bad SID found attempting to start system service: " +
                sid);
    }

    @Override
    public void deregisterDataExporter(final Service description) {
        // Delegates to the RegistrarStore singleton.
        RegistrarStore.getInstance().removeExporter(description);
    }

    @Override
    protected Class<?>[] getSupportedClasses() {
        // The only callback interface, so the registry built from this array knows
        // DiscoveryService alone.
        return new Class<?>[] {
                DiscoveryService.class,
        };
    }

    /**
     * Passes false to stopExplorers.
     */
    public void stopDiscovery() {
        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "stop discovery");
        discoveryManager.stopExplorers(false);
    }

    @Override
    public Service createConfig() {
        // Returns the shared static description, not a copy.
        return localDescription;
    }

    /**
     * An IllegalArgumentException from the registry is logged, not thrown.
     */
    protected void registerListener(final Class<?> iface, final RegistrarListener listener) {
        try {
            this.callbacks.register(listener, callbackFactory, iface);
        } catch (IllegalArgumentException e) {
            com.amazon.whisperlink.util.DeviceLog.warning(TAG, "Illegal add listener argument: " +
                    WhisperLinkUtil.describeDeviceCallback(listener) + " Reason:" + e.getMessage());
        }
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        // true is passed as the second lookup argument; a miss is turned into a TException.
        Device device = directory.getDevice(uuid, true);
        if (device == null) {
            throw new TException("No device found with the input uuid=" + uuid);
        }
        return device;
    }

    @Override
    public synchronized void initialize() {
        // Do nothing.
    }

    /**
     * A failure is rethrown only when explorer ids were given; with null ids, meaning all
     * explorers, an IllegalStateException is logged and the search counts as done.
     */
    @Override
    public void searchAll(Service description, List<String> explorerIds, boolean fullSearch) throws TException {
        try {
            discoveryManager.startSearch(description, explorerIds, fullSearch);
        } catch (IllegalStateException e) {
            if (explorerIds != null) {
                throw new TException("Search for all devices on explorers failed", e);
            }
            com.amazon.whisperlink.util.DeviceLog.info(TAG,
                    "Full search on SearchAll that ran into a problem on an individual explorer: " + e.getMessage());
        }
    }

    /**
     * Started services are stored first, then new or changed startables are collected. A
     * re-announcement is scheduled only when that list is non-empty and announcer.apply returns
     * true.
     */
    public void addServicesAndAnnounce(final List<? extends DescribedEndpoint> startableServices, final List<? extends Registrable> startedServices) {
        putAnnouncements(startedServices);
        List<Service> services = collectNewServices(startableServices);
        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "services added for announcement=" + services.size());
        if (!services.isEmpty()) {
            if (this.announcer.apply(services)) {
                scheduleReannounce(false);
            }
        }
    }

    @Override
    public void addRegistrarListener(RegistrarListener listener) throws TException {
        // Only the DiscoveryService interface is used.
        registerListener(DiscoveryService.class, listener);
    }

    /**
     * Removes the registration and directory entry, leaving registeredServices and
     * startableServices unchanged.
     */
    public void removeRegistration(String sid) {
        registrations.remove(sid);
        removeFromDirectory(sid);
    }

    @Override
    public DeviceResponse getConnectionInfo2(String uuid) throws TException {
        // Level 2 takes the device from the discovery manager and throws when it has none.
        return buildDeviceResponse(uuid, TransportManager.ApiLevel.API_LEVEL2);
    }

    public boolean shouldDeferAnnounce(final Explorer explorer, final Device localDevice) {
        // Always false, so announcements are never deferred.
        return false;
    }

    /**
     * A startable's label wins over any registration app id; an unknown sid throws rather than
     * returning null.
     */
    @Override
    public String getAppId(String sid) throws TException {
        String appId = null;
        Registrable startable = startableServices.get(sid);
        if (startable != null) {
            appId = startable.getLabel();
        } else {
            // Must not be a startable so we have an instantiated service
            ServiceRegistration reg = this.registrations.get(sid);
            if (reg != null) {
                appId = reg.appId;
            } else {
                throw new TException("Unable to get AppId for service: " + sid);
            }
        }
        return appId;
    }

    public void notifyDeviceAvailable(final Device device, final String receiverId) {
        // Hands the device and receiver id to the discovery manager.
        discoveryManager.processConnectedDevice(device, receiverId);
    }

    public void onDeviceLost(final Explorer explorer, final Device localDevice) {
        // Do nothing.
    }

    /**
     * Registrations whose sid contains the app id are dropped first, then the app's entries in the
     * callback registry.
     */
    @Override
    public void whisperlinkConsumerInit(final String appId) {
        com.amazon.whisperlink.util.DeviceLog.debug(TAG, "whisperlinkConsumerInit: " + appId);

        cleanupCallbacksFor(appId);
        removeCallbacksForApp(appId);
    }

    /**
     * Every listener receives discoverableWritten with the explorer id, with no filtering and
     * without telling the notifier first.
     */
    public void notifyDiscoverableWritten(final Explorer explorer) {
        ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface> callbackInvocation =
                new ServiceClientConnector.ClientOperation<DiscoveryService.DiscoveryIface>() {

                    @Override
                    public void onRetry(int retriesLeft) throws TException {
                        com.amazon.whisperlink.util.DeviceLog.error(TAG, "Failed to connect to discoverable complete callback: " + retriesLeft);
                    }

                    @Override
                    public void execute(DiscoveryService.DiscoveryIface conn) throws TException {
                        conn.discoverableWritten(explorer.getId());
                    }
                };
        invokeCallbacks(DiscoveryService.class, callbackFactory, callbackInvocation);
    }

    /**
     * Clears registrations, the announcer and the callback connections, but leaves the startable,
     * system and registered maps and the directory in place. Later announcement requests are
     * ignored until start runs again.
     */
    @Override
    public synchronized void stop() {
        com.amazon.whisperlink.util.DeviceLog.info(TAG, "Stopping Register Service");
        started = false;
        registrations.clear();
        this.announcer.reset();
        callbacks.closeAll();
    }

    public ServiceChangeTracker getAnnouncer() {
        // Exposes the shared tracker itself.
        return announcer;
    }

    @Override
    public TProcessor getProcessor() {
        // A new processor is built on each call, all of them bound to this instance.
        return new RegistrarProcessor<>(this);
    }

    /**
     * Starts or stops advertising on the given explorers; the explorer list is copied into a set
     * only for the log line.
     */
    @Override
    public void setDiscoverable(final boolean enable, final int interval,
            final List<String> explorerIds) throws TException {
        com.amazon.whisperlink.util.DeviceLog.debug(TAG,
                "set discoverable=" + enable + ", explorers="
                        + String.valueOf(new HashSet<String>(explorerIds)));
        try {
            if (enable) {
                discoveryManager.startDiscoverable(interval, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException e) {
            // As in cancelSearch, a manager-side IllegalStateException becomes a TException.
            throw new TException("Fail to change discoverability of the explorers", e);
        }
    }

    /**
     * A remote device's list is passed through DiscoveryStore.filterServices. For the local
     * device, the services registered through registerService are appended to the directory list
     * before it is returned.
     */
    @Override
    public List<Service> getServicesByDevice(Device device) {
        List<Service> services = directory.getServicesOf(device.getUuid());
        if (!WhisperLinkUtil.isLocalDevice(device)) {
            return DiscoveryStore.filterServices(services, device);
        }
        services.addAll(this.registeredServices.values());
        return services;
    }

    public DiscoveryManager2 getDiscoveryManager() {
        // Exposes the live manager, which buildDeviceResponse also uses for API_LEVEL2 lookups.
        return discoveryManager;
    }

    /**
     * Returns a list of at most one element, empty when the device has no service with that sid; a
     * null device is rejected first.
     */
    @Override
    public List<Service> getFilteredServices(DescriptionQuery serviceQuery) throws TException {
        final Device device = serviceQuery.getDevice();
        if (device == null) {
            throw new TException("Device cannot be null");
        }
        ArrayList<Service> list = new ArrayList<>(1);
        String deviceUuid = device.getUuid();
        Service response = directory.getService(deviceUuid, serviceQuery.getSid());
        if (response != null) {
            list.add(response);
        } else {
            com.amazon.whisperlink.util.DeviceLog.debug(TAG, "service can't be found on device=" + deviceUuid + ", sid=" + serviceQuery.getSid());
        }
        return list;
    }

    public DiscoveryStore getDirectory() {
        // Exposes the live directory; callers see and change the same store.
        return directory;
    }

    @Override
    public void removeRegistrarListener(RegistrarListener listener) throws TException {
        // Removes the listener from the callback registry only; its registration is dropped by
        // deregisterCallback.
        unregisterListener(DiscoveryService.class, listener);
    }

    public EndpointDiscoveryService getNotifier() {
        // The same instance that receives search-complete events in notifyDiscoverableComplete.
        return notifier;
    }

    /**
     * A mutable holder whose package-private fields are read directly by getInternalTransport,
     * getAppId, collectNewServices and deregisterService.
     */
    static class ServiceRegistration {
        Service description;
        List<String> packages;
        // Local or remote package, determined by one of the packages
        // matching localPackage.
        boolean local;
        String appId;

        /**
         * Stores the arguments as given; the package list keeps the order getInternalTransport
         * searches.
         */
        public ServiceRegistration(Service description, List<String> packages, boolean local, String appId) {
            this.description = description;
            this.packages = packages;
            this.local = local;
            this.appId = appId;
        }
    }
}
