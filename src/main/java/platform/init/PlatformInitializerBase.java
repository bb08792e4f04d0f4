/*
 * Collects what the platform core is started with and then starts it. The constructor fills the
 * explorer and feature maps only when a context is given. startPlatform, called after
 * construction, adds the core transports to the shared plug-in registry, loads the plug-in classes
 * (only with a context), lets each FeatureRegistrar add to the services map, and passes this
 * object as the PlatformRegistry to a new PlatformCoreManager. With a context, the network
 * receiver and the features object are registered with the platform as servers, so their stop runs
 * when the platform stops.
 */
package platform.init;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.amazon.whisperlink.platform.FeatureRegistrar;
import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PlatformServers;
import com.amazon.whisperlink.platform.PluginRegistry;
import com.amazon.whisperlink.platform.RemoteSettings;
import com.amazon.whisperlink.transport.ChannelFactory;
import com.amazon.whisperlink.transport.CoreTransports;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.transport.TransportSpec;
import com.amazon.whisperlink.util.DeviceLog;

import app.discovery.mdns.JmdnsExplorer;
import app.discovery.rpc.Device;
import app.discovery2.Explorer;
import app.network.NetworkStateChangeListener;
import app.platform.core.AbstractCacheService;
import app.platform.core.DeviceIdentityHandle;
import app.platform.core.ServicesByHashHandle;
import app.platform.core.PlatformCoreManager;
import app.platform.core.PlatformRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds what the platform starts with: the plug-ins, the transports of the transport groups
 * (the core "cache", "inet" and "udp" channels among them), the features, the explorers and the
 * local device, and starts PlatformCoreManager with them.
 */
public class PlatformInitializerBase implements PlatformRegistry {
    /**
     * Static, so every instance and every startPlatform call add to one shared registry.
     */
    protected static PluginRegistry pluginRegistry = new PluginRegistry();
    /**
     * Keyed by the feature interface that callers ask for in getService; registerServices hands
     * this same map to each registrar.
     */
    protected Map<Class<? extends PlatformFeature>, PlatformFeature> services = new HashMap();
    private RemoteSettings remoteSettings = new RemoteSettingsMonitor();
    /**
     * A single static instance, added to pluginRegistry at the start of startPlatform.
     */
    private static final CoreTransports coreTransports = new CoreTransports();
    protected final Context context;
    protected final Map<String, Explorer> explorers = new HashMap<String, Explorer>();
    protected final Map<String, AbstractCacheService> cacheServices = new HashMap<String, AbstractCacheService>();
    /**
     * Built lazily in getLocalDevice under the object's lock, then reused.
     */
    private Device localDevice;
    /**
     * Stays null without a context; startPlatform only registers it as a server when there is a
     * context.
     */
    private AndroidFeatures features;

    /**
     * context is the application context, or null when the platform runs outside an
     * application.
     */
    public PlatformInitializerBase(Context context) {
        this.context = context;
        // Without a context the explorer map stays empty and no identity feature is set, so
        // getLocalDevice falls back to a random uuid.
        if (context != null) {
            // In an application devices are found over mDNS, and the stores are SQLite databases.
            explorers.put("mdns", new JmdnsExplorer(context));
            features = new AndroidFeatures(context);
            // One object answers both feature lookups.
            services.put(DeviceIdentityHandle.class, features);
            services.put(ServicesByHashHandle.class, features);
        }
    }

    /**
     * Loads the plug-ins and features and starts the platform with this registry.
     */
    public PlatformCoreManager startPlatform() throws Exception {
        // Added even without a context, before any plug-in loads.
        pluginRegistry.add(coreTransports);
        if (context != null) {
            activatePlugins(context);
        }
        // The registrars' features must be in services before initialize receives this registry.
        registerServices();
        PlatformCoreManager platform = new PlatformCoreManager();
        platform.initialize(this);
        platform.start();
        if (context != null) {
            // The receiver and the features object are registered only after start has returned.
            listenToNetwork(platform);
            platform.registerServer(features);
        }
        return platform;
    }

    /**
     * The platform hears of network changes until it stops, on a thread of its own, since
     * stopping and starting discovery can take seconds.
     */
    private void listenToNetwork(PlatformCoreManager platform) {
        // The listener is given a Handler on this thread's looper, so the work it posts runs on
        // this thread and not on the main thread.
        final HandlerThread thread = new HandlerThread("NetworkStateChangeListener");
        thread.start();
        final NetworkStateChangeListener listener = new NetworkStateChangeListener(context, new Handler(thread.getLooper()));
        // RECEIVER_EXPORTED lets the receiver get broadcasts sent from outside the app.
        ContextCompat.registerReceiver(context, listener, listener.createIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
        platform.registerServer(new PlatformServers.Server() {
            @Override
            public void stop() {
                // Unregistering before quitting the thread keeps new broadcasts from reaching a
                // Handler whose looper has already stopped.
                context.unregisterReceiver(listener);
                thread.quit();
            }
        });
    }

    @Override
    public Map<String, Explorer> getExplorers() {
        return explorers;
    }

    /**
     * The key of the setting whisperlink.access.key; empty when not set.
     */
    @Override
    public String getAccessKey() {
        return System.getProperty("whisperlink.access.key", "");
    }

    @Override
    public Map<String, AbstractCacheService> getCacheServices() {
        return cacheServices;
    }

    /**
     * The package of the application, or the setting whisperlink.app.id outside one.
     */
    @Override
    public String getAppId() {
        // Without a context and without the property the id is "whisperlink"; this value also
        // becomes the default device name.
        return context != null ? context.getPackageName() : System.getProperty("whisperlink.app.id", "whisperlink");
    }

    @Override
    public Object getContext() {
        return context;
    }

    /**
     * The uuid comes from the identity feature when there is one; otherwise a random uuid is made
     * once. The name is the setting whisperlink.device.name, or the app id.
     */
    @Override
    public synchronized Device getLocalDevice() {
        // The first call decides the device for the life of this object: if no identity is known
        // then, the random uuid is kept even if an identity appears later.
        if (localDevice == null) {
            DeviceIdentityHandle identity = getService(DeviceIdentityHandle.class);
            // A missing identity feature and an identity that returns null both lead to a null
            // uuid here.
            String uuid = (identity != null && identity.getIdentity() != null) ? identity.getIdentity().getDeviceId() : null;
            localDevice = new Device();
            localDevice.setUuid(uuid != null ? uuid : UUID.randomUUID().toString());
            localDevice.setFriendlyName(System.getProperty("whisperlink.device.name", getAppId()));
        }
        return localDevice;
    }

    @Override
    public Map<String, ChannelFactory> getChannelFactories() {
        // A new map is built on each call, so it reflects the plug-in registry as it stands at
        // that moment.
        Map<String, ChannelFactory> channelTransports = new HashMap<String, ChannelFactory>();
        loadTransports(channelTransports);
        return channelTransports;
    }

    @Override
    public Map<String, TransportFactory> getTransportFactories() {
        Map<String, TransportFactory> inboundTransports = new HashMap<String, TransportFactory>();
        loadInboundTransports(inboundTransports);
        return inboundTransports;
    }

    /**
     * True for a key mapped to null, while getService returns null both for that key and for an
     * absent one.
     */
    private <F extends PlatformFeature> boolean hasService(Class<F> serviceClass) {
        return this.services.containsKey(serviceClass);
    }

    @Override
    public <F extends PlatformFeature> F getService(Class<F> serviceClass) {
        // Unchecked cast: a value of the wrong type under a key only fails with ClassCastException
        // where the caller uses the result.
        return (F) this.services.get(serviceClass);
    }

    @Override
    public <F extends PlatformFeature> boolean containsService(Class<F> serviceClass) {
        return hasService(serviceClass);
    }

    @Override
    public RemoteSettings getRemoteSettings() {
        return this.remoteSettings;
    }

    @Override
    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    /**
     * Overridable; the base version hands the context and the shared registry to PluginResolver.
     */
    protected void activatePlugins(Context context) {
        PluginResolver.activate(context, pluginRegistry);
    }

    protected void addTransport(Map<String, ChannelFactory> channelTransports, ChannelFactory channelTransport) {
        try {
            // The key comes from getScheme(). A later transport with the same key replaces the earlier
            // one. If anything here throws, the transport is logged and left out of the map.
            channelTransports.put(channelTransport.getScheme(), channelTransport);
        } catch (Exception ex) {
            DeviceLog.warning("PlatformInitializerAndroidBase", "Failed to load external transport: " + channelTransport + "message=" + ex.getMessage());
        }
    }

    protected void addInboundTransport(Map<String, TransportFactory> inboundTransports, TransportFactory inboundTransport) {
        // Unlike addTransport, nothing is caught here, so an exception from getScheme leaves
        // getTransportFactories.
        inboundTransports.put(inboundTransport.getScheme(), inboundTransport);
    }

    protected void loadTransports(Map<String, ChannelFactory> channelTransports) {
        // A null group list or a null channel array is skipped. Only ChannelFactory specs are kept.
        // loadInboundTransports scans the same groups for TransportFactory, so a spec that is both lands in
        // both maps.
        List<com.amazon.whisperlink.transport.TransportGroup> transportGroups = pluginRegistry.getAll(com.amazon.whisperlink.transport.TransportGroup.class);
        if (transportGroups != null) {
            for (com.amazon.whisperlink.transport.TransportGroup transport : transportGroups) {
                TransportSpec[] channels = transport.getTransports();
                if (channels != null) {
                    for (TransportSpec transSpec : channels) {
                        if (transSpec instanceof ChannelFactory) {
                            addTransport(channelTransports, (ChannelFactory) transSpec);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as loadTransports, keeping TransportFactory specs; a later spec with the same
     * scheme replaces the earlier one.
     */
    protected void loadInboundTransports(Map<String, TransportFactory> inboundTransports) {
        List<com.amazon.whisperlink.transport.TransportGroup> transportGroups = pluginRegistry.getAll(com.amazon.whisperlink.transport.TransportGroup.class);
        if (transportGroups != null) {
            for (com.amazon.whisperlink.transport.TransportGroup transport : transportGroups) {
                TransportSpec[] channels = transport.getTransports();
                if (channels != null) {
                    for (TransportSpec transSpec : channels) {
                        if (transSpec instanceof TransportFactory) {
                            addInboundTransport(inboundTransports, (TransportFactory) transSpec);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registrars run in the order getAll returns them, and each can put to or overwrite any key in
     * services, including the two entries put by the constructor.
     */
    protected void registerServices() {
        List<FeatureRegistrar> registrars = pluginRegistry.getAll(FeatureRegistrar.class);
        if (registrars != null) {
            for (FeatureRegistrar reg : registrars) {
                reg.registerFeatures(this.services);
            }
        }
    }

    static class PluginResolver {
        /**
         * Tried in this order; a class that is not on the classpath is only logged at info level.
         */
        private static final List<String> pluginClassNames = Arrays.asList("com.amazon.whisperlink.plugin.config.CloudTransportConfig", "com.amazon.whisperlink.plugin.config.SecurityConfig", "com.amazon.whisperlink.plugin.config.CloudExplorerConfig", "com.amazon.whisperlink.plugin.config.CoreExtendedWpConfig", "com.amazon.whisperlink.plugin.config.CoreSecurityConfig");

        PluginResolver() {
        }

        static void activate(Context context, PluginRegistry pluginRegistry) {
            DeviceLog.debug("PluginResolver", "ENTER Activate Plugins");
            // The application context is passed on, so the plug-ins never get the caller's context
            // object.
            loadPlugins(context.getApplicationContext(), pluginClassNames, pluginRegistry);
            DeviceLog.debug("PluginResolver", "EXIT Activate Plugins");
        }

        // Each plugin failure is logged and the next plugin is tried.
        private static void loadPlugins(Context context, List<String> pluginNames, PluginRegistry pluginRegistry) {
            for (String currentPlugin : pluginNames) {
                try {
                    DeviceLog.debug("PluginResolver", "Loading class:" + currentPlugin);
                    Class<?> pluginClazz = Class.forName(currentPlugin);
                    // Needs an accessible no-argument constructor; otherwise
                    // InstantiationException or IllegalAccessException is logged below.
                    Object plugin = pluginClazz.newInstance();
                    if (!(plugin instanceof com.amazon.whisperlink.platform.PluginConfig.Factory)) {
                        DeviceLog.error("PluginResolver", "Not a Plug In:" + currentPlugin);
                        // This exception is caught by the general catch of this loop, so a class
                        // that is not a factory is logged and skipped.
                        throw new RuntimeException("Not a Plugin:" + currentPlugin);
                    }
                    com.amazon.whisperlink.platform.PluginConfig.Factory plugIn = (com.amazon.whisperlink.platform.PluginConfig.Factory) plugin;
                    // A failure inside createPlugin is also caught below, and nothing is added for
                    // that plug-in.
                    pluginRegistry.add(plugIn.createPlugin(context));
                    DeviceLog.debug("PluginResolver", currentPlugin + " Loaded and configured");
                } catch (ClassNotFoundException e) {
                    DeviceLog.info("PluginResolver", "Plugin ClassNotFoundException; ignore; class=" + currentPlugin);
                } catch (InstantiationException e2) {
                    DeviceLog.error("PluginResolver", "Cannot create plugin.", e2);
                } catch (IllegalAccessException e3) {
                    DeviceLog.error("PluginResolver", "Exception loading plugin.", e3);
                } catch (Exception ex) {
                    DeviceLog.error("PluginResolver", "Exception configuring plugin.", ex);
                }
            }
        }
    }
}
