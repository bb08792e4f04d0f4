/*
 * Runs the platform: it hosts the local system services, loads discovery explorers, and serves
 * incoming connections on each external channel through thread-pool routers. initialize must run
 * before start; it creates the shared connection pool and builds the system service host, which
 * owns the registrar that later steps look up through getRegistrar. It then merges explorers from
 * the registry and plug-ins and creates routers per channel. start launches the factory hosts, the
 * system host and one serving task per router on the pool, and stop takes them down in roughly the
 * reverse order. The volatile started flag is shared with those pool tasks and tells them whether
 * to keep restarting a router.
 */
package app.platform.core;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.transport.ChannelFactory;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.TaskThread;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.NetworkState;

import app.discovery.rpc.Service;
import app.discovery2.DeviceManagerService;
import app.discovery2.Explorer;
import app.discovery2.ExplorerProvider;
import app.discovery2.RegistrarService;
import app.discovery2.ThreadPoolServiceRouter;
import rpc.server.BaseServiceProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Platform manager that hosts the system services and the external routers.
 */
public class PlatformCoreManager extends PlatformManager {

    /**
     * The secure flag chooses the wrapper: secure channels are built through the SecurityFeature,
     * which must be present, and plain ones become a HeaderedServerTransport named after the
     * channel.
     */
    private com.amazon.whisperlink.transport.HeaderedServerTransport createServerChannel(TServerTransport serverTransport, String channelName, boolean secure) throws TTransportException {
        if (secure) {
            return getFeature(com.amazon.whisperlink.transport.SecurityFeature.class).r(serverTransport, null, channelName, false, false);
        }
        return new com.amazon.whisperlink.transport.HeaderedServerTransport(serverTransport, channelName);
    }

    /**
     * Builds a router for one channel from a freshly created server transport, the registrar and
     * the shared externalConnectionPool. Failures are logged and return null, so loadRouters can
     * count a channel as having no router in this mode.
     */
    private ThreadPoolServiceRouter createRouter(ChannelFactory channelFactory, boolean secure) {
        String channelName = channelFactory.getScheme();
        ThreadPoolServiceRouter router = null;
        try {
            TServerTransport serverTransport = createServerTransport(channelFactory, secure);
            RegistrarService registrarService = getRegistrar();
            if (serverTransport != null) {
                com.amazon.whisperlink.transport.HeaderedServerTransport channel = createServerChannel(serverTransport, channelName, secure);
                router = new ThreadPoolServiceRouter(channel, registrarService, secure, externalConnectionPool,
                        channelName);
                DeviceLog.info(TAG, "Loaded Service router for external transport=" + channelName + ", secure=" + secure);
                return router;
            } else {
                DeviceLog.error(TAG, "Failed to create ServerTransport");
            }
        } catch (Exception e) {
            if (router != null) {
                router.stop();
            }
        }
        DeviceLog.error(TAG, "Failed to start service router for " + channelName + ", secure=" + secure);
        return null;
    }

    /**
     * Makes at most 3 attempts. retry is incremented in finally, so a failed attempt counts too:
     * two exceptions followed by a success return the third transport, and three exceptions return
     * null. Secure mode calls createServerTransport, while plain mode calls openServerTransport.
     */
    private TServerTransport createServerTransport(ChannelFactory channelFactory, boolean secure) {
        TServerTransport serverTransport = null;
        int retry = 0;
        while (serverTransport == null && retry < 3) {
            try {
                if (secure) {
                    serverTransport = channelFactory.createServerTransport();
                    DeviceLog.info(TAG, "Created secure transport:" + serverTransport);
                    if (serverTransport instanceof TServerSocket) {
                        DeviceLog.debug(TAG,
                                "  A ServerSocket with non-null content?" + ((((TServerSocket) serverTransport).getServerSocket() != null) + ""));
                    }
                } else {
                    serverTransport = channelFactory.openServerTransport();
                }
            } catch (Exception e) {
                DeviceLog.warning(TAG, "Exception when creating server transport for channel :" + channelFactory.getScheme() + ": is secure? :" + secure + ", retries=" + retry, e);
            } finally {
                retry++;
            }
        }
        return serverTransport;
    }

    /**
     * Returns the current instance of the platform manager.
     *
     * @return The current instance of the Platform.
     */
    public static synchronized PlatformCoreManager getInstance() {
        return getCurrentInstance();
    }

    /**
     * Casts the base class's singleton, so it only works when the installed platform is a
     * PlatformCoreManager; otherwise the cast throws ClassCastException.
     */
    public static synchronized PlatformCoreManager getCurrentInstance() {
        return (PlatformCoreManager) instance;
    }

    private static final String TAG = "PlatformCoreManager";

    private PlatformRegistry platformRegistry;
    private ArrayList<ThreadPoolServiceRouter> routers;
    private ServiceHost systemServices;
    private TaskThread externalConnectionPool;
    private Map<String, Explorer> externalServices;
    /**
     * Created with the object so hasService, start and stop can iterate it even when no factory
     * contributed a host.
     */
    private List<ServiceHost> factoryServices = new LinkedList<>();
    /**
     * Volatile because the router tasks on the pool read it without holding this object's lock.
     */
    private volatile boolean started;

    @Override
    public synchronized void initialize(
            PlatformRegistry registry) {
        // The pool is created and started before super.initialize and before loadRouters, because
        // every router is built with it.
        this.platformRegistry = registry;
        externalConnectionPool = new TaskThread("ExternalConnectionPool");
        // The registry's access key chooses the pool size: a matching key starts 300 threads and
        // any other key starts 100.
        if ("7763bbf211541885529dc077eeccfb605496fe89c1cc864c67af640e2122db1c".equals(platformRegistry.getAccessKey())) {
            DeviceLog.info(TAG, "Creating externalConnectionPool with 300 threads.");
            externalConnectionPool.start(300);
        } else {
            externalConnectionPool.start(100);
        }
        super.initialize(registry);
        // System services must load before routers, since createRouter obtains the registrar
        // through getRegistrar, which reads systemServices.
        loadSystemServices();
        // Plug-in explorers are then put into this same map object returned by the registry, not
        // into a copy.
        externalServices = platformRegistry.getExplorers();
        loadExternalServices();
        loadRouters();
    }

    private synchronized boolean isStarted() {
        return started;
    }

    @SuppressWarnings("unchecked")
    private void loadExternalServices() {
        List<ExplorerProvider> externalHandlers = platformRegistry.getPluginRegistry().getAll(ExplorerProvider.class);
        if (externalHandlers != null) {
            for (ExplorerProvider provider : externalHandlers) {
                Explorer handlers[] = provider.getExplorers();
                if (handlers != null) {
                    for (Explorer externalService : handlers) {
                        externalServices.put(externalService.getId(), externalService);
                    }
                }
            }
        }
    }

    /**
     * Load the registered instances of ServiceFactory as system services
     *
     * @param registry The registry of the system services
     */
    @SuppressWarnings("unchecked")
    private void loadFactoryServices(RegistrarService registry) {
        // An exception from any factory ends the loop, so the remaining factories are skipped
        // while hosts added before it stay registered.
        DeviceLog.info(TAG, "Loading factory system services:");
        List<ServiceFactory> factories = platformRegistry.getPluginRegistry().getAll(ServiceFactory.class);
        try {
            if (factories != null) {
                for (ServiceFactory factory : factories) {
                    ServiceHost factoryHost = factory.createSystemServices(registry);
                    if (factoryHost != null) {
                        factoryServices.add(factoryHost);
                    }
                }
            }
        } catch (Exception e) {
            DeviceLog.warning(TAG, "Failed to load factory services", e);
        }
    }

    /**
     * Each channel gets a secure router when the SecurityFeature exists and a plain router in
     * every case; the list is sized for two per channel. A channel that ends up with neither
     * router is stopped.
     */
    private void loadRouters() {
        DeviceLog.info(TAG, "loading routers");
        routers = new ArrayList<>(externalTransports.size() * 2);
        boolean secure = hasFeature(com.amazon.whisperlink.transport.SecurityFeature.class);
        for (ChannelFactory transport : externalTransports.values()) {
            ThreadPoolServiceRouter s = null;
            if (secure) {
                s = createRouter(transport, true);
                if (s != null) {
                    routers.add(s);
                }
            }
            ThreadPoolServiceRouter r = createRouter(transport, false);
            if (r != null) {
                routers.add(r);
            }
            if (s == null && r == null && transport != null) {
                transport.stop();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadSystemServices() {
        DeviceLog.info(TAG, "Loading system services:");

        // Raw map, because it holds several service types under their sid keys before being handed
        // to ServiceHost.
        Map systemIfaceServices = new HashMap<>();
        RegistrarService registrar = new RegistrarService();

        // The registrar is keyed by its service id, which getRegistrar later looks up.
        systemIfaceServices.put(registrar.getDescription().getSid(), registrar);
        DeviceLog.info(TAG, "Registrar loaded.");

        // Service discovery is obtained from the registrar.
        BaseServiceProcessor notificationService = registrar.getNotifier();
        systemIfaceServices.put(notificationService.getDescription().getSid(), notificationService);
        DeviceLog.info(TAG, "ServiceDiscovery loaded.");

        // Device manager service
        BaseServiceProcessor deviceManagerService = new DeviceManagerService(registrar.getDiscoveryManager());
        // The device manager works on the registrar's discovery manager, so the registrar must be
        // created first.
        systemIfaceServices.put(deviceManagerService.getDescription().sid, deviceManagerService);
        DeviceLog.info(TAG, "DeviceManagerService loaded");

        // Platform system services
        systemIfaceServices.putAll(platformRegistry.getCacheServices());

        // Host all the system services
        systemServices = new ServiceHost(systemIfaceServices, 30, registrar);

        // Factory services
        loadFactoryServices(registrar);
    }

    /**
     * Rebuilds the server transport of a WhisperLink router on the channel factory registered
     * under the router's channel name, keeping the router's secure flag. It then starts the
     * factory and re-announces the discovery records. Returns true only when every step succeeds;
     * a TException or any missing piece returns false.
     */
    private boolean restartRouter(ThreadPoolServiceRouter r) {
        try {
            if (r.isWhisperLinkServer()) {
                String channel = r.getChannelName();
                ChannelFactory transport = externalTransports.get(channel);
                if (transport != null) {
                    boolean secure = r.isSecure();
                    TServerTransport serverTransport = createServerTransport(transport, secure);
                    if (serverTransport != null) {
                        r.setServerTransport(createServerChannel(serverTransport, channel, secure));
                        transport.start();
                        getRegistrar().announceDiscoveryRecords(false);
                        return true;
                    } else {
                        DeviceLog.error(TAG, "Fail to get a delegate server transport after retries. ");
                    }
                } else {
                    DeviceLog.error(TAG, "Invalid external communication channel factory");
                }

            } else {
                DeviceLog.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
            }
        } catch (TException e) {
            DeviceLog.error(TAG, "Could not re-create server transport:" + e.getMessage());
        }
        return false;
    }

    /**
     * Serves one router on a pool thread for up to 4 passes. Pass 0 serves as built; passes 1 to 3
     * first rebuild the transport, and a failed rebuild moves on to the next pass. Example: serve
     * throws on pass 0, the rebuild fails on pass 1 and succeeds on pass 2, then serve runs until
     * stop is called and the task returns. The task also exits once started is false.
     */
    private void serveRouter(final ThreadPoolServiceRouter r) {
        externalConnectionPool.execute("startRouter", new Runnable() {
            @Override
            public void run() {
                for (int t = 0; t < 4; t++) {
                    if (!isStarted()) {
                        DeviceLog.info(TAG, "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }
                    if (t != 0) {
                        boolean status = restartRouter(r);
                        DeviceLog.info(TAG, "Result of re-initializing router :" + status + ", on channel :" + r.getChannelName() +
                                ", isSecure :" + r.isSecure());
                        if (!status) {
                            DeviceLog.info(TAG, "Fail to recreate thread pool router, try again");
                            continue;
                        }
                    }

                    try {
                        // Cleared before serving so that isStopped afterwards reflects only a stop
                        // made during this pass.
                        r.clearStopped();
                        DeviceLog.info(TAG, "Started router on channel :" + r.getChannelName() +
                                ", isSecure :" + r.isSecure() + ". Attempting to serve");
                        r.serve();
                    } catch (TTransportException e) {
                        DeviceLog.warning(TAG, "Thread pool serve failed, retry=" + t + ", channel=" +
                                r.getChannelName() + ", isSecure=" + r.isSecure(), e);
                    }
                    // A stopped router means a deliberate stop, so the task does not retry it.
                    if (r.isStopped()) {
                        DeviceLog.info(TAG, "Thread pool is stopped normally, don't need to retry anymore");
                        return;
                    }
                    // The failed router is stopped before the next pass rebuilds its transport.
                    r.stop();
                }
            }
        });
    }

    private void startRouters() {
        for (ThreadPoolServiceRouter r : routers) {
            serveRouter(r);
        }
    }

    private void stopRouters() {
        for (ThreadPoolServiceRouter r : routers) {
            r.stop();
        }
    }

    /**
     * Return the instance of the external service matching the specified name.
     */
    public Explorer getExternalService(String service) {
        return externalServices.get(service);
    }

    /**
     * @return Instances of the external services.
     */
    public Collection<Explorer> getExternalServices() {
        return externalServices.values();
    }

    /**
     * Return the registrar.
     */
    public synchronized RegistrarService getRegistrar() {
        // Reads the field once into a local, so the null check and the lookup use the same host.
        ServiceHost systemServices = this.systemServices;
        if (systemServices != null) {
            // The registrar is found by the sid of the standard registrar descriptor; before
            // loadSystemServices this returns null.
            return (RegistrarService) systemServices.
                    getService(WhisperLinkUtil.createRegistrarDescriptor().sid);
        }
        return null;
    }

    /**
     * Checks the system host first, then each factory host in the order they were loaded.
     */
    public boolean hasService(String name) {
        if (systemServices.hasService(name)) {
            return true;
        }
        for (ServiceHost sh : factoryServices) {
            if (sh.hasService(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove and close the external service with the specified name.
     */
    public void removeExternalService(String authority) {
        Explorer service = externalServices.remove(authority);
        // Closed with false after being removed from the explorer map.
        service.close(false);
    }

    @Override
    public String getAppId() {
        return platformRegistry.getAppId();
    }

    @Override
    public TransportFactory getInternalTransportFactory(Service desc, String channelName) {
        // Services hosted in this process are reached over the "cache" channel, which
        // AbstractCacheService.checkAccess always allows.
        if (desc != null && hasService(desc.sid)) {
            channelName = "cache";
        }
        return super.getInternalTransportFactory(desc, channelName);
    }

    /**
     * Passes a network change on to the registrar.
     *
     * @param networkEvent the network change.
     */
    @Override
    public void onNetworkEvent(NetworkState networkEvent) {
        // The base class handles the event first; the registrar is informed only once it exists,
        // otherwise the event is logged and dropped.
        super.onNetworkEvent(networkEvent);
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.onNetworkEvent(networkEvent);
        } else {
            DeviceLog.warning(TAG, "Explorer onNetworkEvent change ignored since registrar is null");
        }
    }

    @Override
    public synchronized void start() throws Exception {
        if (started) {
            DeviceLog.info(TAG, "Start request ignored; already started.");
            return;
        }

        // Set before super.start and before the routers start, so the serving tasks see the
        // platform as started when they check isStarted.
        started = true;

        super.start();

        DeviceLog.info(TAG, "Starting system servers...");
        // Factory hosts start before the system host, and the routers start only after both, so
        // incoming connections find the services running.
        if (factoryServices != null) {
            for (ServiceHost sh : factoryServices) {
                sh.start();
            }
        }
        systemServices.start();
        DeviceLog.debug(TAG, "Start listening on external connections");
        startRouters();
        DeviceLog.info(TAG, "Started.");
    }

    @Override
    public synchronized void stop() {
        // Cleared first so running serve loops stop retrying when stop breaks their serve.
        started = false;
        DeviceLog.debug(TAG, "Stopping routers.");
        // Routers stop first so no new external calls arrive while discovery and the servers shut
        // down.
        stopRouters();
        DeviceLog.debug(TAG, "Stopping discovery.");
        // Stop all discoveries
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();
        }

        super.stop();

        DeviceLog.debug(TAG, "Stopping system servers.");
        if (factoryServices != null) {
            for (ServiceHost sh : factoryServices) {
                sh.stop();
            }
        }
        // The system host stops last, after the factory hosts it shares a registrar with.
        systemServices.stop();
        DeviceLog.debug(TAG, "Stopped.");
    }

    @Override
    protected void releaseResources() {

    }
}
