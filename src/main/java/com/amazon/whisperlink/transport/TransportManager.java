package com.amazon.whisperlink.transport;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.Service;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The transports of the platform: inbound factories (services of this process listen on them)
 * and external channels (other devices connect through them). Opens the connection to a service,
 * in this process or on another device.
 */
public class TransportManager {
    private static final String TAG = "TransportManager";
    private static final TransportManager instance = new TransportManager();

    /** Which registrar lookup a connection info request uses. */
    public enum ApiLevel {
        API_LEVEL1,
        API_LEVEL2
    }

    public static class TransportResult {
        public final TTransport transport;
        public final String channel;

        public TransportResult(TTransport transport, String channel) {
            this.transport = transport;
            this.channel = channel;
        }
    }

    private final Map<String, TransportFactory> inbound = new LinkedHashMap<String, TransportFactory>();
    private final Map<String, ChannelFactory> external = new LinkedHashMap<String, ChannelFactory>();

    public static TransportManager getInstance() {
        return instance;
    }

    public synchronized void setTransports(Map<String, TransportFactory> inboundTransports,
            Map<String, ChannelFactory> channelTransports) {
        inbound.clear();
        external.clear();
        if (inboundTransports != null) {
            inbound.putAll(inboundTransports);
        }
        if (channelTransports != null) {
            external.putAll(channelTransports);
        }
    }

    /** The inbound factory with the given name, or null. */
    public synchronized TransportFactory getInternalFactory(String name) {
        return name == null ? null : inbound.get(name);
    }

    /** The inbound factories, preferred first. */
    public synchronized TransportFactory[] getInternalFactories() {
        TransportFactory[] factories = inbound.values().toArray(new TransportFactory[inbound.size()]);
        Arrays.sort(factories);
        return factories;
    }

    /** The external channel with the given name, or null. */
    public synchronized ChannelFactory getChannelFactory(String name) {
        return name == null ? null : external.get(name);
    }

    /**
     * The server transport a service listens on in the given inbound factory; it accepts
     * WhisperLink connections.
     */
    public TServerTransport createServerTransport(Service description, TransportFactory factory,
            TransportConfig.Options options) throws TTransportException {
        if (factory == null) {
            throw new TTransportException("No inbound transport for " + description);
        }
        return new HeaderedServerTransport(factory.openServerTransport(description.getSid(), 0), factory.getScheme());
    }

    /** A server transport on an external channel, for applications that connect directly. */
    public TServerTransport createDirectServerTransport(String channel, boolean cached) throws TTransportException {
        ChannelFactory factory = getChannelFactory(channel);
        if (factory == null) {
            throw new TTransportException("No external channel " + channel);
        }
        return new HeaderedServerTransport(factory.openServerTransport(), channel);
    }

    /**
     * Opens a connection to the service. A null device is this device: the connection goes
     * through an inbound factory (the named channel if it is one). Otherwise a route of the device
     * is used: the named channel, or the preferred external channel the device has a route on that
     * is not excluded. The result has a null transport when there is no way to the service.
     */
    public TransportResult openTransport(Device device, Service description, String channel, String protocol,
            int maxRetries, ConnectionOptions options, Set<String> excludedChannels) throws TTransportException {
        PlatformManager platform = PlatformManager.getInstance();
        Device localDevice = platform.getLocalDevice(false);
        String appId = platform.getAppId();
        String prot = StringUtil.isEmpty(protocol) ? "bp" : protocol;
        if (device == null || platform.isLocalDevice(device)) {
            TransportFactory factory = getInternalFactory(channel);
            if (factory == null) {
                TransportFactory[] factories = getInternalFactories();
                factory = factories.length > 0 ? factories[0] : null;
            }
            if (factory == null) {
                return new TransportResult(null, null);
            }
            TTransport transport = factory.createClientTransport(description.getSid(), 0);
            return new TransportResult(new HeaderedTransport(transport, description.getSid(), factory.getScheme(), true,
                    null, localDevice, appId, prot, true), factory.getScheme());
        }
        Map<String, ConnectionInfo> routes = device.getRoutes();
        if (routes == null || routes.isEmpty()) {
            DeviceLog.warning(TAG, "No route to device " + device.getUuid());
            return new TransportResult(null, null);
        }
        List<ChannelFactory> candidates = new ArrayList<ChannelFactory>();
        synchronized (this) {
            if (!StringUtil.isEmpty(channel)) {
                if (external.containsKey(channel)) {
                    candidates.add(external.get(channel));
                }
            } else {
                for (Map.Entry<String, ChannelFactory> entry : external.entrySet()) {
                    if (routes.containsKey(entry.getKey())
                            && (excludedChannels == null || !excludedChannels.contains(entry.getKey()))) {
                        candidates.add(entry.getValue());
                    }
                }
            }
        }
        Collections.sort(candidates);
        for (ChannelFactory factory : candidates) {
            ConnectionInfo route = routes.get(factory.getScheme());
            if (route == null) {
                continue;
            }
            TTransport transport = factory.createClientTransport(new TransportParams(route));
            if (transport == null) {
                continue;
            }
            return new TransportResult(new HeaderedTransport(transport, description.getSid(), factory.getScheme(), true,
                    null, localDevice, appId, prot, true), factory.getScheme());
        }
        return new TransportResult(null, channel);
    }
}
