package app.platform.core;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PluginRegistry;
import com.amazon.whisperlink.platform.RemoteSettings;
import com.amazon.whisperlink.transport.ChannelFactory;
import com.amazon.whisperlink.transport.TransportFactory;

import app.discovery.rpc.Device;
import app.discovery2.Explorer;

import java.util.Map;

/**
 * PlatformCoreManager reads these maps while it starts up.
 */
public interface PlatformRegistry {

    /**
     * Explorers of the platform, indexed by name.
     */
    Map<String, Explorer> getExplorers();

    /**
     * Key that selects the size of the external connection pool.
     */
    String getAccessKey();

    /**
     * Returns the cache services to be hosted as system services.
     *
     * @return  Map of cache services, indexed by descriptor name.
     */
    Map<String, AbstractCacheService> getCacheServices();

    /**
     * Plug-ins of the platform (explorer providers, service factories, transport groups).
     */
    PluginRegistry getPluginRegistry();

    /**
     * Id of the application the platform runs in.
     */
    String getAppId();

    /**
     * The application context, or null outside an application.
     */
    Object getContext();

    /**
     * The local device: its uuid, name and type; the platform adds the routes.
     */
    Device getLocalDevice();

    RemoteSettings getRemoteSettings();

    /**
     * External channels (between devices), indexed by name.
     */
    Map<String, ChannelFactory> getChannelFactories();

    /**
     * Inbound channels (in this process), indexed by name.
     */
    Map<String, TransportFactory> getTransportFactories();

    /**
     * Platform features, by their interface.
     */
    <F extends PlatformFeature> F getService(Class<F> feature);

    <F extends PlatformFeature> boolean containsService(Class<F> feature);
}
