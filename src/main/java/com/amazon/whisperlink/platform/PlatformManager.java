package com.amazon.whisperlink.platform;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.Service;
import app.platform.core.PlatformRegistry;

import com.amazon.whisperlink.transport.ChannelFactory;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.transport.TransportManager;
import com.amazon.whisperlink.util.DeviceContext;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * The platform of this process. It takes its transports, features, settings and the identity of
 * the local device from a PlatformRegistry, and knows the servers running on it. One platform is
 * current at a time.
 */
public abstract class PlatformManager implements DeviceContext {
    private static final String TAG = "PlatformManager";

    protected static volatile PlatformManager instance;

    private PlatformRegistry registry;
    /** External channels by name. */
    protected Map<String, ChannelFactory> externalTransports = new HashMap<String, ChannelFactory>();
    private Map<String, TransportFactory> inboundTransports = new HashMap<String, TransportFactory>();
    private final List<PlatformServers.Server> servers = new ArrayList<PlatformServers.Server>();

    /** The current platform; null before a platform is initialized. */
    public static PlatformManager getInstance() {
        return instance;
    }

    /** The current platform, if any; never creates one. */
    public static PlatformManager peekInstance() {
        return instance;
    }

    /**
     * Takes the transports of the registry and makes this platform the current one.
     */
    public synchronized void initialize(PlatformRegistry registry) {
        this.registry = registry;
        this.externalTransports = new HashMap<String, ChannelFactory>(registry.getChannelFactories());
        this.inboundTransports = new HashMap<String, TransportFactory>(registry.getTransportFactories());
        for (ChannelFactory channel : externalTransports.values()) {
            channel.setDevice(this);
        }
        TransportManager.getInstance().setTransports(inboundTransports, externalTransports);
        instance = this;
    }

    public synchronized void start() throws Exception {
        for (TransportFactory factory : inboundTransports.values()) {
            factory.start();
        }
        for (ChannelFactory channel : externalTransports.values()) {
            channel.start();
        }
    }

    /**
     * Stops the servers running on the platform, then its channels.
     */
    public void stop() {
        List<PlatformServers.Server> running;
        synchronized (servers) {
            running = new ArrayList<PlatformServers.Server>(servers);
            servers.clear();
        }
        for (PlatformServers.Server server : running) {
            try {
                server.stop();
            } catch (Exception e) {
                DeviceLog.warning(TAG, "Failed to stop server " + server, e);
            }
        }
        for (ChannelFactory channel : externalTransports.values()) {
            channel.stop();
        }
        for (TransportFactory factory : inboundTransports.values()) {
            factory.stop();
        }
        releaseResources();
    }

    /** Called last when the platform stops. */
    protected abstract void releaseResources();

    /** Registers a server to be stopped with the platform. */
    public void registerServer(PlatformServers.Server server) {
        synchronized (servers) {
            servers.add(server);
        }
    }

    /** Whether devices are found over mDNS: the setting whisperlink.mdns.enabled, on by default. */
    public static boolean isMdnsEnabled() {
        return Boolean.parseBoolean(System.getProperty("whisperlink.mdns.enabled", "true"));
    }

    /** The network state changed; the platform itself has nothing that depends on it. */
    public void onNetworkEvent(NetworkState networkEvent) {
        DeviceLog.debug(TAG, "Network event " + networkEvent);
    }

    /** The inbound factory through which a service of this process is reached on the channel. */
    public TransportFactory getInternalTransportFactory(Service description, String channelName) {
        return TransportManager.getInstance().getInternalFactory(channelName);
    }

    public String getAppId() {
        return registry.getAppId();
    }

    public Object getContext() {
        return registry.getContext();
    }

    public RemoteSettings getRemoteSettings() {
        return registry.getRemoteSettings();
    }

    public <F extends PlatformFeature> F getFeature(Class<F> feature) {
        return registry.getService(feature);
    }

    public <F extends PlatformFeature> boolean hasFeature(Class<F> feature) {
        return registry.containsService(feature);
    }

    public String getLocalId() {
        return registry.getLocalDevice().getUuid();
    }

    public boolean isLocalDevice(Device device) {
        return device != null && getLocalId().equals(device.getUuid());
    }

    /**
     * The local device, with a route for each external channel that has a server open; the
     * extended info only when asked for.
     */
    @Override
    public Device getLocalDevice(boolean includeExtInfo) {
        Device device = registry.getLocalDevice().deepCopy();
        for (ChannelFactory channel : externalTransports.values()) {
            try {
                ConnectionInfo address = channel.getServerAddress();
                if (address != null) {
                    device.putToRoutes(channel.getScheme(), address);
                }
            } catch (TTransportException e) {
                DeviceLog.warning(TAG, "No server address on channel " + channel.getScheme(), e);
            }
        }
        if (!includeExtInfo) {
            device.setExInfo(null);
        }
        return device;
    }
}
