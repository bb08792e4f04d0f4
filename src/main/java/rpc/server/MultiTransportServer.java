/*
 * Runs a Thrift server that hosts a list of services. Each service listens on every transport
 * channel its access policy allows, and the server registers those services with a registry client
 * when it starts. The constructor works out the channels for each service and sizes the worker
 * pool from that count. start2 or serve then initializes the services, registers them together
 * with their listening transports, and submits the resulting ServerTransportListener tasks to the
 * pool. Each listener accepts clients and hands every accepted client to a WorkerProcess, which
 * runs the processor loop on a pool thread. stopInternal deregisters the services, cancels
 * listeners and workers, and shuts the pool down, while the volatile stopped flag is what the
 * accept and process loops check in order to exit.
 */
package rpc.server;

import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettings;
import com.amazon.whisperlink.transport.HeaderedTransport;
import com.amazon.whisperlink.transport.TransportFactory;
import com.amazon.whisperlink.transport.TransportManager;
import com.amazon.whisperlink.transport.ObjectCache;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskThread;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class MultiTransportServer extends TServer implements Executor,
        com.amazon.whisperlink.platform.PlatformServers.Server {
    /**
     * Shared by every server instance in the process. It maps each thread that is running a
     * WorkerProcess loop to that worker's client transport. A worker puts its entry when it starts
     * processing and removes it in its finally block, so the map holds only threads that are in
     * the middle of a connection. It is a synchronized map because many pool threads write to it
     * concurrently.
     */
    private static Map<Thread, TTransport> threadTransports = Collections
            .synchronizedMap(new HashMap<Thread, TTransport>());
    /**
     * Per-thread copy of the same client transport, which processor code reads through
     * getCurrentTransport. It is set only while a worker's loop runs on that thread and is removed
     * when the worker ends.
     */
    private static ThreadLocal<TTransport> currentTransport = new ThreadLocal<TTransport>();
    /**
     * Listeners owned by this server. prepareServices creates the list, registerAll and
     * createDirectTransport add to it, and stopInternal sets it to null. createDirectTransport and
     * onTransportExited treat that null as the stopped state.
     */
    private List<ServerTransportListener> serverTransports;
    /**
     * Service ids whose server transport came back as an object-cache transport. The list is
     * created on first use and emptied by clearCachedSids during stop, so that their ObjectCache
     * entries are removed.
     */
    private List<String> cachedSids;
    /**
     * Records of live client connections, which workers add and remove themselves. They are read
     * only when logging a rejected submission to the pool.
     */
    private List<ConnectionInfo> connectionInfos;
    /**
     * Listener accept loops and worker process loops read this flag without a lock, so it is
     * volatile. Once it is true, those loops leave at their next check.
     */
    private volatile boolean stopped;
    /**
     * Service ids for which only one connection per remote device is allowed.
     * updateAllowedServices replaces the whole set, and each listener reads it in
     * updateOnePerRemoteDevice.
     */
    private Set<String> allowedServices = new HashSet<String>();
    // Passed when reading and when unregistering the connection policy setting.
    private RemoteSettings.Listener policyListener = new RemoteSettings.Listener() {};
    private final List<Service> services;
    /**
     * Channel schemes each service may listen on. countSupportedChannels fills this once in the
     * constructor and registerAll reads it back. A service whose channel lookup threw an exception
     * gets no entry.
     */
    private final Map<Service, List<String>> supportedChannels;
    /**
     * One pool serves both listeners and workers. A listener occupies a pool thread for as long as
     * it is accepting, and each accepted connection needs another thread.
     */
    private final TaskThread workerPool;
    private final int threadCount;
    /**
     * Index of direct-connection server transports, keyed by service id, then by channel name,
     * then by a plain or cached slot. registerServerTransport fills it and stopInternal clears it.
     */
    private Map<String, Map<String, TransportPair>> serverTransportMap;

    /**
     * The pool must have one thread per listening channel plus at least one thread for client
     * work. Example: three services allowed two channels each give six channels, so the minimum is
     * 7. A request for 20 threads keeps 20, while a request for 4 is raised to 7.
     */
    public MultiTransportServer(ServerArgs args) {
        super(args);
        this.connectionInfos = Collections
                .synchronizedList(new ArrayList<ConnectionInfo>());
        this.services = args.services;
        this.supportedChannels = new HashMap<>();
        this.workerPool = new TaskThread("WPServer_" + args.name);
        int inputThreadCount = args.threadCount;
        // This call must run before the pool size is chosen. It both counts the channels and fills
        // supportedChannels, which registerAll depends on later.
        int supportedChannelCount = countSupportedChannels();
        int minThreadCount = supportedChannelCount + 1;
        int threadCount = inputThreadCount > minThreadCount ? inputThreadCount
                : minThreadCount;
        this.threadCount = threadCount;
        if (threadCount <= 0) {
            throw new IllegalArgumentException(
                    "Cannot initialize thread pool. Threads calculated :"
                            + threadCount + ". Min threads required :"
                            + minThreadCount + ". Max threads required :"
                            + inputThreadCount);
        }
        this.serverTransportMap = new HashMap<String, Map<String, TransportPair>>();
        // Registers the fully constructed instance with the platform manager as the last step of
        // the constructor.
        PlatformManager.getInstance().registerServer(this);
    }

    /**
     * Builds one listener for each channel in the list and appends it to serverTransports. A
     * channel returns null when transport creation failed or produced an object-cache transport,
     * and such channels are skipped. Nothing is submitted to the pool here; start2 or serve does
     * that later.
     */
    private void registerTransports(Service service, List<String> supportedChannels, app.discovery.rpc.Service description) {
        for (String channel : supportedChannels) {
            ServerTransportListener errorProcessor = createServerTransport(service, channel, description);
            if (errorProcessor != null) {
                this.serverTransports.add(errorProcessor);
            }
        }
    }

    /**
     * Finds an existing direct transport by service id, then channel, then the plain or cached
     * slot. It returns null when the service or the channel has no entry yet.
     */
    private TServerTransport findTransport(String sid, String channel,
            boolean cached) {
        Map<String, TransportPair> map = this.serverTransportMap.get(sid);

        if (map == null)
            return null;

        TransportPair transportPair = map.get(channel);

        if (transportPair == null)
            return null;

        return transportPair.get(cached).getTransport();
    }

    /**
     * Returns the client transport of the WorkerProcess running on the calling thread. On any
     * thread that is not inside a worker's processing loop, it returns null.
     */
    public static TTransport getCurrentTransport() {
        return currentTransport.get();
    }

    /**
     * Resets the listener list, starts the worker pool with threadCount threads, and calls
     * initialize on each non-null service in list order. Both start paths run this before
     * registerAll, so services are initialized before their descriptions are used for registration
     * and transports.
     */
    private void prepareServices() {
        this.serverTransports = new ArrayList<ServerTransportListener>();
        this.workerPool.start(this.threadCount);

        List<Service> processors = this.services;
        if (processors != null) {
            for (Service proc : processors) {
                proc.initialize();
            }
        }
    }

    /**
     * A listener calls this after its accept loop has ended and its server transport is closed.
     * When the server is still running and restarts are enabled, it builds a new listener on the
     * same channel for the service whose description sid matches, then submits it. isRestartOnExit
     * returns false in this class, so only an override turns this path on. The method is
     * synchronized so it cannot interleave with stopInternal setting serverTransports to null.
     */
    private synchronized void onTransportExited(
            ServerTransportListener syncher) {
        DeviceLog.debug("WPServer", "ServerTransport Exited :"
                + syncher.serviceId + ". Server stopped? :" + stopped
                + ". Restart On Exit? :" + isRestartOnExit());
        if (!stopped && isRestartOnExit()) {
            if (this.serverTransports != null) {
                // The exited listener leaves the list first, so later cancels and policy updates
                // reach only listeners that are live.
                this.serverTransports.remove(syncher);
                for (Service proc : this.services) {
                    app.discovery.rpc.Service description = proc
                            .getDescription();
                    if (description != null
                            && !StringUtil.isEmpty(description.sid)
                            && (description.sid.equals(syncher.serviceId))) {
                        ServerTransportListener restarted = createServerTransport(
                                proc, syncher.channel, description);
                        this.serverTransports.add(restarted);
                        DeviceLog
                                .debug("WPServer",
                                        "Attempting a restart of the service since restartOnFailure is set :"
                                                + syncher.serviceId);
                        workerPool.submit(restarted);
                    }
                }
            }
        }
    }

    /**
     * Iterating a Collections.synchronizedList requires holding its lock by hand, so the whole
     * loop runs inside synchronized (connectionInfos). Workers that register or unregister a
     * connection block until the log text has been built.
     */
    private void logConnectionInfos(String message) {
        synchronized (connectionInfos) {
            StringBuilder builder = new StringBuilder(
                    "ConnectionInfos: " + message);
            for (ConnectionInfo connectionInfo : this.connectionInfos) {
                builder.append("\n");
                builder.append(connectionInfo.toString());
            }
            DeviceLog.info("WPServer", builder.toString());
        }
    }

    /**
     * Returns the direct-connection server transport for a service and channel. On first use it
     * creates that transport, indexes it and starts a listener for it. Because the method is
     * synchronized, two clients asking for the same pair at the same moment do not create two
     * transports; the later call finds the first transport through findTransport.
     */
    private synchronized TServerTransport createDirectTransport(String serviceId,
            String channelName, boolean cached) throws TTransportException {
        // Stopped: the list of listeners is gone and no new one may start.
        if (this.serverTransports == null) {
            throw new TTransportException("Server is stopped");
        }
        TServerTransport serverTransport = findTransport(serviceId,
                channelName, cached);
        if (serverTransport != null) {
            return serverTransport;
        }
        DeviceLog.debug(
                "WPServer",
                "Creating external server transport for direct application connection");
        serverTransport = TransportManager.getInstance()
                .createDirectServerTransport(channelName, cached);
        ServerTransportListener ste = new ServerTransportListener(
                serverTransport, serviceId, channelName);
        // The new transport is indexed before its listener is submitted, so the next caller that
        // takes the lock already finds it.
        registerServerTransport(serverTransport, ste, serviceId, channelName,
                cached);
        this.serverTransports.add(ste);
        // The element at the end of the list is ste, which was just appended. This submits the new
        // listener, and it holds a pool thread while it accepts.
        this.workerPool
                .submit(this.serverTransports.get(this.serverTransports.size() - 1));
        return serverTransport;
    }

    /**
     * Marks failures that happen while preparing direct connection info. The accept loop uses this
     * type to choose a different status code for the client than it uses for other errors.
     */
    @SuppressWarnings("serial")
    private static class ProcessorException extends Exception {
        ProcessorException(String msg, Throwable th) {
            super(msg, th);
        }
    }

    /**
     * Gives a client on a direct HeaderedTransport the local address of a dedicated server
     * transport for the same service and channel. The cached slot is chosen when the local
     * device's description for the service passes isSecureLevel on its flags. An unknown service
     * uses the plain slot. A second client for the same service and channel receives the address
     * of the transport that the first client caused to be created.
     */
    private void setDirectConnectionInfo(TTransport client, String serviceId)
            throws ProcessorException {
        // If transport doesn't support it or connection isn't direct
        // do nothing.
        if (!(client instanceof HeaderedTransport)) {
            return;
        }

        HeaderedTransport whisperTransport = (HeaderedTransport) client;
        if (!whisperTransport.isDirect()) {
            return;
        }

        String channelName = whisperTransport.l();
        app.discovery.rpc.Service description = WhisperLinkUtil.lookupDescription(new DescriptionQuery(
                serviceId, WhisperLinkUtil.getLocalDevice(false)));
        boolean cached = (description != null) ? WhisperLinkUtil.isSecureLevel(description.flags)
                : false;

        String connectionInfo;
        try {
            TServerTransport serverTransport = createDirectTransport(serviceId,
                    channelName, cached);

            // The server transport is cast to HeaderedServerTransport to reach the inner
            // transport, which is the one the channel factory reports an address for. A failed
            // cast, like any other error in this block, becomes a ProcessorException.
            connectionInfo = TransportManager.getInstance()
                    .getChannelFactory(channelName)
                    .getLocalAddress(((com.amazon.whisperlink.transport.HeaderedServerTransport) serverTransport).getServerTransport(), cached);
        } catch (Exception e) {
            throw new ProcessorException(
                    "Failed to get direct connection information", e);
        }
        DeviceLog.info("WPServer", "Direct connection info: " + connectionInfo);

        whisperTransport.setDirectConnection(connectionInfo);
    }

    /**
     * Parses the policy setting into service ids. Only when the parsed set differs from the
     * current one does it swap the set in and have every live listener re-read its policy flag.
     * The loop runs under the server's monitor because start and stop replace serverTransports or
     * set it to null under that same monitor.
     */
    private void updateAllowedServices(String settingsString) {
        Set<String> serviceIds = PlatformManager.getInstance().getRemoteSettings().parseServiceIds(settingsString);
        DeviceLog.info("WPServer",
                "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services="
                        + this.allowedServices + " new services=" + serviceIds);
        if (!serviceIds.equals(this.allowedServices)) {
            this.allowedServices = serviceIds;
            synchronized (this) {
                if (this.serverTransports != null) {
                    for (ServerTransportListener st : this.serverTransports) {
                        st.updateOnePerRemoteDevice();
                    }
                }
            }
        }
    }

    /**
     * The stop sequence. It returns at once when the server is not serving or has already been
     * marked stopped, so a second stop request does nothing.
     */
    private synchronized void stopInternal(final long requestedStopTimeout,
            long stopTimeout, boolean waitUntilDone, boolean deregistrationNeeded) {
        if (!this.isServing()) {
            return;
        }
        if (stopped) {
            return;
        }
        // Removes the listener using the same target, key and listener object that start2 passed
        // when it read the setting.
        PlatformManager.getInstance().getRemoteSettings().removeListener(RemoteSettings.Target.AppLocal,
                "whisperplay.conn_policy_one_per_remote_device",
                policyListener);
        if (deregistrationNeeded) {
            try {
                DeviceLog.debug("WPServer", "stopping WPServer " + this);
                this.deregisterAll();
            } catch (TException e) {
                DeviceLog.warning("WPServer", "Failed to deregister services. "
                        + this, e);
            }
        }
        this.clearCachedSids();
        // stopped is set before the listeners are cancelled. Interrupted accept loops then see the
        // flag and stop counting failures, and worker loops exit at their next check.
        stopped = true;
        if (this.serverTransports != null) {
            for (ServerTransportListener ste : serverTransports) {
                try {
                    ste.cancel();
                } catch (Exception e) {
                    DeviceLog.warning("WPServer",
                            "Problem interrupting server transport. " + this, e);
                }

            }
            // With the list set to null, createDirectTransport refuses new listeners and
            // onTransportExited skips restarts.
            this.serverTransports = null;
        }
        this.serverTransportMap.clear();
        // A negative stop timeout becomes 20000 ms. The graceful time is used as given only when
        // it lies between 0 and the timeout; otherwise it is half the timeout. Example: -1 and -1
        // give 10000 and 20000, and 30000 with 20000 gives 10000 and 20000.
        final long timeout = stopTimeout < 0 ? 20000L : stopTimeout;
        final long graceful = requestedStopTimeout < 0
                || requestedStopTimeout > timeout ? (timeout / 2)
                : requestedStopTimeout;

        // When waitUntilDone is true, the caller blocks until the pool has stopped and the
        // services have been notified. Otherwise that work runs on a new thread and the caller
        // returns at once; stop() uses the second mode.
        if (waitUntilDone) {
            finishStop(graceful, timeout);
        } else {
            ThreadPools.runOnNewThread("WPServer_Stop", new Runnable() {
                @Override
                public void run() {
                    finishStop(graceful, timeout);
                }
            });
        }
    }

    /**
     * DENY and ALLOW decide the result directly. For any other policy, an internal factory named
     * by the local app id restricts acceptance to that one scheme. When no such factory exists,
     * every factory is accepted.
     */
    private boolean shouldAccept(TransportFactory factory,
            Service.Permission policy) {
        if (policy == Service.Permission.DENY) {
            return false;
        } else if (policy == Service.Permission.ALLOW) {
            return true;
        } else {
            // If a channel is named by the local id, only that channel
            // is accepted.
            String localId = PlatformManager.getInstance().getAppId();
            if (TransportManager.getInstance().getInternalFactory(localId) == null)
                return true;
            else
                return factory.getScheme().equals(localId);
        }
    }

    /**
     * Wraps one server transport for the direct-connection index. The listener argument is checked
     * to be non-null but is not stored.
     */
    private static class ServerTransportHolder {

        private final TServerTransport transport;

        public ServerTransportHolder(TServerTransport transport,
                ServerTransportListener listener) {

            if (transport == null || listener == null) {
                throw new IllegalArgumentException("Params cannot be null");
            }

            this.transport = transport;
        }

        public TServerTransport getTransport() {
            return this.transport;
        }
    }// End of ServerTransportHolder

    /**
     * Two slots for each service and channel, one for plain transports and one for cached
     * transports, selected by the cached flag used throughout the direct-connection path.
     */
    private static class TransportPair {

        private ServerTransportHolder plainTransport;
        private ServerTransportHolder cacheTransport;

        public ServerTransportHolder get(boolean cached) {
            return cached ? cacheTransport : plainTransport;
        }

        public void setCacheTransport(ServerTransportHolder cacheTransport) {
            this.cacheTransport = cacheTransport;
        }

        public void setPlainTransport(ServerTransportHolder plainTransport) {
            this.plainTransport = plainTransport;
        }
    }// End of TransportPair

    /**
     * Identifies one client connection in connectionInfos. equals compares all four fields, so
     * unregisterConnection can remove an entry by building a new record with the same values.
     */
    private static class ConnectionInfo {
        String uuid;
        String serviceId;
        String connectionId;
        String channel;

        public ConnectionInfo(String uuid, String serviceId,
                String connectionId, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Two nulls count as equal and a single null does not. Any other pair is compared with
         * equals.
         */
        public static boolean objectsEqual(Object o1, Object o2) {
            if (o1 == o2)
                return true;
            if (o1 == null || o2 == null)
                return false;
            return o1.equals(o2);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo ci = (ConnectionInfo) o;
            return objectsEqual(this.uuid, ci.uuid)
                    && objectsEqual(this.serviceId, ci.serviceId)
                    && objectsEqual(this.connectionId, ci.connectionId)
                    && objectsEqual(this.channel, ci.channel);
        }

        @Override
        public String toString() {
            return String
                    .format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |",
                            uuid, serviceId, connectionId, channel);
        }
    }

    /**
     * Stops the worker pool within the given times and then marks the server as no longer serving.
     * After that it calls stop on each service and only logs any exception, so a failing service
     * does not prevent the remaining services from being notified.
     */
    private void finishStop(long requestedStopTimeout, long stopTimeout) {
        // Shut down the worker pool within the given timeouts.
        workerPool.stop(requestedStopTimeout, stopTimeout);

        // The serving flag changes under the server's monitor, followed by notifyAll, which wakes
        // any thread waiting on this server object.
        synchronized (this) {
            setServing(false);
            notifyAll();
        }
        DeviceLog.debug("WPServer",
                "WPServer stopped, notifying listeners. " + this);
        for (Service processor : services) {
            try {
                processor.stop();
            } catch (Exception e) {
                DeviceLog.warning("WPServer",
                        "Processor exception when handling server stop notification. "
                                + this, e);
            }
        }
    }

    /**
     * Creates the list on first use, so a server that never produced a cache transport does not
     * allocate it.
     */
    private void addCachedSid(String sid) {
        if (cachedSids == null) {
            cachedSids = new ArrayList<String>();
        }
        cachedSids.add(sid);
    }

    /**
     * Asks the service for its access policy on each internal factory and collects the schemes
     * that shouldAccept allows, in factory order.
     */
    private ArrayList<String> getSupportedChannels(Service svc,
            TransportManager transportManager,
            TransportFactory[] transportFactories) {
        ArrayList<String> list = new ArrayList<String>();
        for (TransportFactory tf : transportFactories) {
            Service.Permission policy = svc.checkAccess(tf);
            if (shouldAccept(tf, policy)) {
                DeviceLog.debug("WPServer",
                        "Adding " + tf.getScheme() + " for " + svc.toString());
                list.add(tf.getScheme());
            }
        }
        return list;
    }

    /**
     * Creates the per-service map and the per-channel pair when they are missing, then fills the
     * plain or cached slot. A second registration for the same slot replaces the earlier holder.
     */
    private void registerServerTransport(TServerTransport serverTransport,
            ServerTransportListener ste, String serviceId, String channelName,
            boolean cached) {
        Map<String, TransportPair> map = this.serverTransportMap.get(serviceId);
        if (map == null) {
            map = new HashMap<String, TransportPair>();
            this.serverTransportMap.put(serviceId, map);
        }

        TransportPair transportPair = map.get(channelName);
        if (transportPair == null) {
            DeviceLog.debug("WPServer", "Map for channel :" + channelName
                    + " not already present");
            transportPair = new TransportPair();
            map.put(channelName, transportPair);
        }

        if (cached) {
            transportPair.setCacheTransport(new ServerTransportHolder(
                    serverTransport, ste));
        } else {
            transportPair.setPlainTransport(new ServerTransportHolder(
                    serverTransport, ste));
        }
    }

    /**
     * Removes each recorded sid from ObjectCache and then empties the list, so a later start
     * begins with no recorded sids.
     */
    private void clearCachedSids() {
        if (cachedSids != null) {
            for (String sid : cachedSids) {
                ObjectCache.remove(sid);
            }
            cachedSids.clear();
        }
    }

    /**
     * Creates the listening transport for one service on one channel using the service's transport
     * options. A TTransportException is logged under the channel and the sid (or the service's
     * string when it has no description) and yields null, as a cache transport also does.
     * registerTransports skips every null result.
     */
    private ServerTransportListener createServerTransport(Service service,
            String channel, app.discovery.rpc.Service description) {
        try {
            TransportManager transportManager = TransportManager.getInstance();
            TServerTransport serverTransport = transportManager
                    .createServerTransport(description,
                            transportManager.getInternalFactory(channel),
                            service.getTransportOptions());

            // An ObjectCacheServerTransport result gets no listener. The sid is recorded so
            // stop can release it, and null is returned.
            if (!(serverTransport instanceof com.amazon.whisperlink.transport.ObjectCacheServerTransport)) {
                DeviceLog.debug("WPServer", "server transport, sid="
                        + description.sid);
                return new ServerTransportListener(serverTransport,
                        description.sid, channel);
            } else {
                DeviceLog.debug("WPServer", "cache transport, sid="
                        + description.sid);
                // Both the sid and the service's cache options are recorded, so clearCachedSids
                // can remove the ObjectCache entry during stop.
                addCachedSid(description.sid);
                ObjectCache.put(description.sid,
                        service.getCacheOptions());
            }
        } catch (TTransportException e) {
            DeviceLog.error("WPServer", "Failed to load a transport: "
                    + channel
                    + " for service: "
                    + (service.getDescription() == null ? service.toString()
                            : service.getDescription().sid));
        }
        return null;
    }

    /**
     * Opens one registry session and deregisters every service through it. A service that is not a
     * ServiceProcessor is cast to CallbackAwareService, so any other Service type makes the cast
     * throw ClassCastException.
     */
    protected final void deregisterAll() throws TException {
        DeviceLog.debug("WPServer", "Deregistering " + this);
        ServiceClientConnector<RegistryClient, RegistrarClient> registry = createRegistryMap();
        RegistryClient r = openSession(registry);
        for (Service processor : services) {
            if (processor instanceof ServiceProcessor) {
                this.deregisterService((ServiceProcessor) processor, r);
            } else {
                this.deregisterCallback((CallbackAwareService) processor, r);
            }
        }
        releaseSession(registry);
    }

    /**
     * Returns without contacting the registry when the callback was never registered or has no
     * callback service.
     */
    protected void deregisterCallback(CallbackAwareService cb, RegistryClient r)
            throws TException {
        RegistrarListener listener = cb.getCallback();
        if (listener == null || listener.getCallbackService() == null) {
            return;
        }

        DeviceLog
                .debug("WPServer", "Deregistering callback="
                        + listener.getCallbackService().getFriendlyName() + " " + this
                        + " " + r);

        r.deregisterCallback(listener);
    }

    /**
     * Builds the registry id from the app id plus "_" and the callback name. Example: app id "app"
     * and name "cb" give "app_cb", and an empty name gives "app". The listener the registry
     * returns is stored on the service, and getServiceById and deregistration later read it.
     */
    protected void registerCallback(CallbackAwareService cb, RegistryClient r,
            String channel) throws TException {
        app.discovery.rpc.Service description = cb.getDescription();
        String cbId = cb.getName();
        // The listener id is the app id, followed by "_" and the callback id only when that id is
        // not empty.
        cb.setCallback(r.registerCallback(PlatformManager.getInstance().getAppId()
                + (StringUtil.isEmpty(cbId) ? "" : ("_" + cbId)),
                channel, description.accessLevel, description.version,
                description.security));
    }

    /**
     * A service without a description is skipped; otherwise the registry is asked to remove that
     * description.
     */
    protected void deregisterService(ServiceProcessor service, RegistryClient r)
            throws TException {
        app.discovery.rpc.Service description = service.getDescription();
        if (description == null) {
            return;
        }

        DeviceLog.debug(
                "WPServer",
                "Deregistering service=" + description.getFriendlyName() + " "
                        + this + " " + r);

        r.deregisterService(description);
    }

    /**
     * Registration itself is delegated to the service, which receives the registry client and its
     * allowed channels.
     */
    protected void registerService(ServiceProcessor service, RegistryClient r,
            List<String> supportedChannels) throws TException {
        service.notifyServices(r, supportedChannels);
    }

    /**
     * Compares exact runtime classes, so a subclass does not match. Returns the first match in
     * list order, or null.
     */
    public Service getServiceByClass(Class<?> clazz) {
        for (Service service : this.services) {
            if (service.getClass() == clazz) {
                return service;
            }
        }
        return null;
    }

    /**
     * A callback service is matched on the sid of the callback service from its registry listener,
     * and is skipped while that listener is not yet set. Other services are matched on their
     * description sid. A null sid never matches.
     */
    public Service getServiceById(String serviceId) {
        for (Service service : this.services) {
            String sid = null;
            if (service instanceof CallbackAwareService) {
                RegistrarListener listener = ((CallbackAwareService) service)
                        .getCallback();
                if (listener == null) {
                    continue;
                }
                sid = listener.callbackService.sid;
            } else {
                sid = service.getDescription().sid;
            }
            if (sid != null && sid.equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Overridable hook that obtains the client from the connector. releaseSession is its
     * counterpart.
     */
    protected RegistryClient openSession(
            ServiceClientConnector<RegistryClient, RegistrarClient> sccr) {
        return sccr.getClient();
    }

    /**
     * Overridable hook, so a subclass can supply a different registrar connection.
     */
    protected ServiceClientConnector<RegistryClient, RegistrarClient> createRegistryMap()
            throws TException {
        return WhisperLinkUtil.openRegistrarConnection();
    }

    /**
     * Counts the allowed channels of every non-null service and records each service's list in
     * supportedChannels. A service whose lookup throws is logged, adds nothing to the count, and
     * gets no map entry.
     */
    protected final int countSupportedChannels() {
        TransportFactory[] transportFactories = TransportManager.getInstance()
                .getInternalFactories();
        TransportManager transportManager = TransportManager.getInstance();
        int supportedChannelCount = 0;
        for (Service proc : services) {
            if (proc == null) {
                DeviceLog.warning("WPServer", "service/callback is null");
                continue;
            }
            try {
                List<String> supportedChans = getSupportedChannels(proc,
                        transportManager, transportFactories);
                DeviceLog.debug("WPServer", "Looking at processor :" + proc
                        + ": supported channels :" + supportedChans);
                supportedChannelCount += supportedChans != null ? supportedChans
                        .size() : 0;
                this.supportedChannels.put(proc, supportedChans);
            } catch (Exception e) {
                DeviceLog.error("WPServer", "Failed to Register Processor", e);
            }
        }
        DeviceLog.debug("WPServer", "Total supported channels :"
                + supportedChannelCount);
        return supportedChannelCount;
    }

    /**
     * Registers each non-null service through one registry session and creates its listeners along
     * the way. When any service fails, every service registered so far in this call is
     * deregistered and a TException is thrown, so later services are not attempted.
     */
    protected final void registerAll() throws TException {
        ServiceClientConnector<RegistryClient, RegistrarClient> registry = createRegistryMap();
        RegistryClient r = openSession(registry);
        List<Service> registered = new ArrayList<Service>();
        for (Service executable : services) {
            if (executable == null) {
                DeviceLog.warning("WPServer", "service/callback is null");
                continue;
            }
            try {
                List<String> supportedChans = this.supportedChannels
                        .get(executable);
                if (executable instanceof ServiceProcessor) {
                    DeviceLog.debug("WPServer",
                            "Registering service="
                                    + executable.getDescription()
                                            .getFriendlyName() + " " + this + " "
                                    + r);
                    // For a ServiceProcessor, the transports are created from its own description
                    // before the registry is notified.
                    registerTransports(executable, supportedChans,
                            executable.getDescription());
                    this.registerService((ServiceProcessor) executable, r,
                            supportedChans);
                } else {
                    // A callback is registered first because the description for its transports
                    // comes from the listener that registration returns. Only the first allowed
                    // channel is sent to the registry, and an empty channel list makes get(0)
                    // throw, which leads to the rollback below.
                    this.registerCallback((CallbackAwareService) executable, r,
                            supportedChans.get(0));
                    DeviceLog.debug(
                            "WPServer",
                            "Registered callback="
                                    + ((CallbackAwareService) executable)
                                            .getCallback().getCallbackService()
                                            .getFriendlyName() + " " + this
                                    + " " + r);
                    registerTransports(executable, supportedChans,
                            ((CallbackAwareService) executable).getCallback()
                                    .callbackService);
                }

                // A service is added to the rollback list only after both its registration and its
                // transport creation succeeded.
                registered.add(executable);
            } catch (Exception e) {
                DeviceLog.error("WPServer", "Failed to register "
                        + (executable instanceof ServiceProcessor ? "service"
                                : "callback"), e);
                // Rollback uses the same registry session, in registration order.
                for (Service proc : registered) {
                    if (proc instanceof ServiceProcessor) {
                        this.deregisterService((ServiceProcessor) proc, r);
                    } else {
                        this.deregisterCallback((CallbackAwareService) proc, r);
                    }
                }
                throw new TException("Failed to register processor", e);
            }
        }
        this.releaseSession(registry);
    }

    /**
     * Overridable switch that onTransportExited reads. In this class restarts are off.
     */
    protected boolean isRestartOnExit() {
        return false;
    }

    /**
     * Starts the server without blocking. It initializes and registers the services, reads the
     * connection policy, submits every listener to the pool, and then starts each service. When
     * the server is already serving, the call returns at once.
     */
    public synchronized void start2() throws TException {
        if (this.isServing()) {
            return;
        }
        stopped = false;
        this.setServing(true);
        prepareServices();
        try {
            // On a registration failure, stop() tears down the partly started server before the
            // original exception is rethrown to the caller.
            this.registerAll();
        } catch (RuntimeException e) {
            this.stop();
            throw e;
        } catch (TException e) {
            this.stop();
            throw e;
        }

        // read initial policy
        String settingsString = PlatformManager.getInstance().getRemoteSettings().getSetting(RemoteSettings.Target.AppLocal,
                "whisperplay.conn_policy_one_per_remote_device",
                "{\"serviceIds\": [\"amzn.aiv.messaging\"]}", policyListener);

        // The initial policy is applied before any listener is submitted. Each listener calls
        // updateOnePerRemoteDevice when it begins running.
        updateAllowedServices(settingsString);

        // On a rejection, a failure metric is counted under the app id when the transport id is a
        // callback id, and under the service id otherwise. An exception then ends the start;
        // listeners submitted earlier stay running.
        for (int i = 0; i < serverTransports.size(); i++) {
            try {
                workerPool.submit(serverTransports.get(i));
            } catch (RejectedExecutionException e) {
                String transportId = serverTransports.get(i).serviceId;
                DeviceLog
                        .recordMetric(
                                null,
                                "SERVER_START_FAILURE_"
                                        + (WhisperLinkUtil.isCallbackId(transportId) ? PlatformManager.peekInstance().getAppId()
                                                : transportId),
                                DeviceLog.Metrics.Type.COUNTER, 1.0);
                DeviceLog
                        .error("WPServer",
                                "Failed to execute server listener. Thread pool full. Error Message :"
                                        + e.getMessage());
                logConnectionInfos("start(): RejectedExecutionException");
                throw new RuntimeException(
                        "Failed to start listener as the thread pool is full.");
            }
        }
        // Services are started only after all their listeners have been submitted.
        for (Service service : this.services) {
            service.start();
        }
    }

    /**
     * Stopping through this path always deregisters the services from the registry.
     */
    public synchronized void stopServer(long timeout, long stopTimeout,
            boolean waitUntilDone) {
        stopInternal(timeout, stopTimeout, waitUntilDone, true);
    }

    /**
     * Executor implementation that runs the command on the worker pool as a task named "execute".
     * A rejection is logged and then rethrown to the caller.
     */
    @Override
    public void execute(Runnable command) {
        try {
            workerPool.execute("execute", command);
        } catch (RejectedExecutionException e) {
            DeviceLog.error("WPServer", "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * Blocking start required by TServer. Unlike start2, it reads no policy setting, so listeners
     * use whatever allowedServices already holds. A registration failure is wrapped in a
     * RuntimeException, and no stop is triggered here.
     */
    @Override
    public void serve() {
        if (this.isServing()) {
            return;
        }
        prepareServices();
        stopped = false;
        this.setServing(true);

        try {
            this.registerAll();
        } catch (TException e) {
            throw new RuntimeException("Failed to register services.", e);
        }

        TaskThread.Task runnable = null;
        synchronized (this) {
            // Every listener except the last one goes to the pool; the last one runs on this
            // thread below. Example: with three listeners, the first two are submitted and the
            // third blocks serve.
            for (int i = 0; i < this.serverTransports.size() - 1; i++) {
                try {
                    workerPool.submit(this.serverTransports.get(i));
                } catch (RejectedExecutionException e) {
                    String transportId = this.serverTransports.get(i).serviceId;
                    DeviceLog
                            .recordMetric(
                                    null,
                                    "SERVER_START_FAILURE_"
                                            + (WhisperLinkUtil.isCallbackId(transportId) ? PlatformManager.peekInstance().getAppId()
                                                    : transportId),
                                    DeviceLog.Metrics.Type.COUNTER, 1.0);
                    DeviceLog
                            .error("WPServer",
                                    "Failed to execute server listener. Thread pool full. Error Message :"
                                            + e.getMessage());
                    logConnectionInfos("serve(): RejectedExecutionException");
                    throw new RuntimeException(
                            "Failed to start listener as the thread pool is full.");
                }
            }
            if (this.serverTransports.size() > 0) {
                runnable = this.serverTransports
                        .get(this.serverTransports.size() - 1);
            }
        }
        if (runnable != null) {
            DeviceLog.debug("WPServer", "Running servertransport on main thread.");
            // serve returns only when this listener's accept loop exits.
            runnable.run();
        }
    }

    /**
     * Stops with a 10 s graceful time, a 20 s limit and deregistration, and it does not wait for
     * the pool to finish.
     */
    @Override
    public synchronized void stop() {
        stopServer(10000, 20000, false);
    }

    /**
     * Owns one listening server transport for one service and channel. Its execute method accepts
     * clients in a loop and gives each one to a WorkerProcess on the pool. It also keeps the list
     * of its live workers and, when the policy is on, a map from each remote peer's w() value to
     * the worker currently serving that peer. cancel interrupts the transport and closes every
     * worker.
     */
    private class ServerTransportListener extends TaskThread.Task {

        private TServerTransport serverTransport;
        private final String serviceId;
        private final String channel;
        private final Object workersLock = new Object();
        /**
         * null while the one-per-remote-device policy is off. When the policy is on, it maps a
         * peer's w() value to the newest worker for that peer.
         */
        private Map<String, WorkerProcess> workersByUuid = null;
        private final Object workersByUuidLock = new Object();
        /**
         * Copy-on-write, so cancel can iterate the list while workers remove themselves from other
         * threads.
         */
        private List<WorkerProcess> workers = new CopyOnWriteArrayList<WorkerProcess>();
        private final Object workersNotifyLock = new Object();
        /**
         * Compared against each peer's w() value, so connections from the local device are never
         * limited by the policy.
         */
        private final String localUuid = WhisperLinkUtil.getLocalId();

        private boolean onePerRemoteDevice = false;

        /**
         * Serves one accepted client. It records the connection, runs the processor until the
         * client closes, the processor returns false, or the server stops, and then undoes every
         * piece of per-thread and per-connection state it set up.
         */
        private class WorkerProcess extends TaskThread.Task {
            private final Object workerLock = new Object();
            private final TTransport transport;
            private final TProcessor processor;

            private WorkerProcess(String serviceId, TTransport transport,
                    TProcessor processor) {
                super(serviceId);
                this.transport = transport;
                this.processor = processor;
            }

            /**
             * Only HeaderedTransport clients are recorded, using the four values that
             * unregisterConnection later rebuilds to find the same entry.
             */
            private void registerConnection() {
                if (this.transport instanceof HeaderedTransport) {
                    HeaderedTransport wt = (HeaderedTransport) this.transport;
                    connectionInfos.add(new ConnectionInfo(wt.w(), wt
                            .u(), wt.o(), wt
                            .l()));
                    DeviceLog.debug(
                            "WPServer",
                            describe(true) + " count=" + connectionInfos.size());
                }

            }

            /**
             * Produces the log text for the start or end of a connection; a transport that is not
             * a HeaderedTransport gets just the bare prefix.
             */
            private String describe(boolean isStart) {
                String description = "WorkerProcess:";
                if (this.transport instanceof HeaderedTransport) {
                    HeaderedTransport wt = (HeaderedTransport) this.transport;
                    description = String
                            .format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                                    isStart ? "Starting" : "Closing",
                                    wt.w(), wt.u(),
                                    wt.o(), wt.l());
                }

                return description;
            }

            /**
             * Removes the entry that registerConnection added, matching it by value equality.
             */
            private void unregisterConnection() {
                if (this.transport instanceof HeaderedTransport) {
                    HeaderedTransport wt = (HeaderedTransport) this.transport;
                    connectionInfos.remove(new ConnectionInfo(wt.w(), wt
                            .u(), wt.o(), wt
                            .l()));
                    DeviceLog
                            .debug("WPServer", describe(false) + " count="
                                    + connectionInfos.size());
                }
            }

            @Override
            protected void execute() {
                registerConnection();
                // The flush runs under workerLock, and cancel closes the transport under the same
                // lock, so a close cannot happen in the middle of a flush.
                synchronized (workerLock) {
                    if (transport instanceof HeaderedTransport) {
                        try {
                            if (transport.isOpen()) {
                                ((HeaderedTransport) transport).f();
                            }
                        } catch (TTransportException e) {
                            DeviceLog.error("WPServer",
                                    "Fail to flush the headers back", e);
                        }
                    }
                }
                TTransport input = null;
                TTransport output = null;
                TProtocol inProt = null;
                TProtocol outProt = null;
                ServerContext context = null;
                TServerEventHandler eventHandler_ = null;
                // Both views of the transport are set before processing starts, so
                // getCurrentTransport works inside processor calls.
                currentTransport.set(transport);
                threadTransports.put(Thread.currentThread(), transport);
                try {
                    input = inputTransportFactory_.getTransport(transport);
                    output = outputTransportFactory_.getTransport(transport);

                    inProt = inputProtocolFactory_.getProtocol(input);
                    outProt = outputProtocolFactory_.getProtocol(output);

                    // For a HeaderedTransport, its own protocol is used for both input and output of the
                    // processor.
                    TProtocol useInProt = inProt;
                    if (transport instanceof HeaderedTransport) {
                        HeaderedTransport wt = (HeaderedTransport) transport;
                        useInProt = wt.getConnectionProtocol();
                    }

                    eventHandler_ = getEventHandler();

                    if (eventHandler_ != null) {
                        context = eventHandler_.createContext(inProt, outProt);
                    }

                    // Each pass lets the event handler process the context and then handles one
                    // message. stopped is checked before every message, so a stop ends the loop
                    // after the message currently in progress.
                    while (true) {
                        if (eventHandler_ != null) {
                            eventHandler_.processContext(context, input, output);
                        }

                        if (MultiTransportServer.this.stopped
                                || !processor.process(useInProt, useInProt)) {
                            break;
                        }
                    }
                } catch (TTransportException ttx) {
                    // Client died, just move on
                    if (ttx.getType() != TTransportException.END_OF_FILE
                            && ttx.getType() != 5) {
                        DeviceLog.warning("WPServer", "Client " + transport
                                + " has died, closing silently.", ttx);
                    }
                } catch (TException tx) {
                    DeviceLog
                            .error("WPServer",
                                    "Thrift error occurred during processing of message.",
                                    tx);
                } catch (Exception e) {
                    DeviceLog
                            .error("WPServer",
                                    "Error occurred during processing of message.",
                                    e);
                } finally {
                    // The policy slot is freed only when this worker still owns it. The list entry
                    // and the connection record are removed before the transports close.
                    removeWorker(this);
                    workers.remove(this);
                    unregisterConnection();
                    threadTransports.remove(Thread.currentThread());
                    currentTransport.remove();
                    if (eventHandler_ != null) {
                        eventHandler_.deleteContext(context, inProt, outProt);
                    }

                    if (input != null) {
                        input.close();
                    }
                    // output is closed separately only when the factory produced a different
                    // object from input, so a shared transport is not closed twice.
                    if (output != input && output != null) {
                        output.close();
                    }
                }
                // Called after cleanup so that an enqueueWorker waiting for a free thread retries
                // right away.
                notifyWaiters();

            }

            /**
             * Closes the client transport under workerLock, which makes the processing loop end
             * with a transport error. A failure to close is only logged.
             */
            public void cancel() {
                synchronized (workerLock) {
                    try {
                        transport.close();
                    } catch (Exception e) {
                        DeviceLog.warning("WPServer",
                                "Failed to interrupt connection.", e);
                    }
                }
            }

            public TTransport getTransport() {
                return transport;
            }
        }

        /**
         * Each listener task is named "svr_" plus the service id and the channel. Example: sid
         * "s1" on channel "tcp" gives "svr_s1_tcp".
         */
        public ServerTransportListener(TServerTransport serverTransport,
                String serviceId, String channel) {
            super("svr_" + serviceId + "_" + channel);
            this.serverTransport = serverTransport;
            this.serviceId = serviceId;
            this.channel = channel;
        }

        // this is being called in the WorkerProcess object, which
        // might or might not have an associated WhisperTransport.
        private void removeWorker(WorkerProcess worker) {
            // The map entry is removed only when it still points at this worker. An older worker
            // that ends after a newer one has taken over therefore leaves the newer worker's entry
            // in place.
            HeaderedTransport transport = getRemoteTransport(worker);
            if (transport == null)
                return;
            WorkerProcess workerProcess;
            synchronized (workersByUuidLock) {
                workerProcess = (this.workersByUuid != null) ? this.workersByUuid
                        .get(transport.w()) : null;

                if (worker == workerProcess && this.workersByUuid != null) {
                    this.workersByUuid.remove(transport.w());
                }
            }
        }

        // this is being called in the WorkerProcess object, which
        // might or might not have an associated WhisperTransport.
        private boolean addWorker(WorkerProcess worker) {
            // Makes this worker the tracked one for its peer. Map.put returns the previous worker,
            // which is then cancelled, so the newest connection from a device wins. Returns true
            // only when an older worker was cancelled, and false when the policy does not apply or
            // no older worker existed.
            HeaderedTransport transport = getRemoteTransport(worker);
            if (transport == null)
                return false;
            WorkerProcess workerProcess;
            synchronized (workersByUuidLock) {
                workerProcess = (this.workersByUuid != null) ? this.workersByUuid
                        .put(transport.w(), worker) : null;
            }
            // If a worker for the same uuid is already active then the
            // active worker will be interrupted.
            if (workerProcess != null) {
                HeaderedTransport workerTransport = (HeaderedTransport) workerProcess
                        .getTransport();
                DeviceLog.recordMetric(null, "ONE_PER_REMOTE_DEVICE_"
                        + this.serviceId, DeviceLog.Metrics.Type.COUNTER, 1.0);
                DeviceLog
                        .debug("WPServer",
                                String.format(
                                        "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: "
                                                + "UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                                        workerTransport.w(),
                                        this.serviceId,
                                        workerTransport.o(),
                                        workerTransport.l()));

                workerProcess.cancel();
                return true;
            }
            return false;
        }

        /**
         * Used after addWorker has cancelled an older worker whose thread may still be busy. There
         * are five attempts with a wait of up to 500 ms after each rejection, so this waits about
         * 2.5 s at most. After the fifth rejection it returns without throwing.
         */
        private void enqueueWorker(WorkerProcess worker) {
            // Try the enqueue up to 5 times, waiting for a worker thread to
            // become free between tries.
            for (int tries = 0; tries < 5; tries++) {
                try {
                    workerPool.submit(worker);
                    return;
                } catch (RejectedExecutionException e) {
                    synchronized (workersNotifyLock) {
                        try {
                            // A notifyAll may have been missed, so only
                            // wait a bounded time.
                            workersNotifyLock.wait(500);
                        } catch (InterruptedException e1) {
                            // ignore
                        }
                    }
                }
            }
        }

        private HeaderedTransport getRemoteTransport(WorkerProcess process) {
            // Returns null when the policy is off, when the transport is not a HeaderedTransport, or when the peer
            // UUID is the local one. Such workers are never tracked per device.
            if (onePerRemoteDevice) {
                TTransport transport = process.getTransport();
                if (transport instanceof HeaderedTransport) {
                    HeaderedTransport whisperTransport = (HeaderedTransport) transport;
                    if (!localUuid.equals(whisperTransport.w())) {
                        return whisperTransport;
                    }
                }
            }
            return null;
        }

        /**
         * Only enqueueWorker waits on this lock, and it is reached only while the policy is on, so
         * notifications are skipped when the policy is off.
         */
        private void notifyWaiters() {
            if (onePerRemoteDevice) {
                synchronized (workersNotifyLock) {
                    workersNotifyLock.notifyAll();
                }
            }
        }

        /**
         * Changing the flag replaces tracking entirely. Turning it on starts with an empty map,
         * and turning it off drops the map, so workers already running are no longer tracked.
         */
        private void setOnePerRemoteDevice(boolean enabled) {
            if (enabled != this.onePerRemoteDevice) {

                DeviceLog
                        .info("WPServer",
                                "STR.setConnectionPolicyOnePerRemoteDevice() enabled="
                                        + enabled + " service Id: "
                                        + this.serviceId);

                this.onePerRemoteDevice = enabled;
                synchronized (workersByUuidLock) {
                    if (enabled) {
                        this.workersByUuid = new HashMap<String, WorkerProcess>();
                    } else {
                        this.workersByUuid = null;
                    }
                }
            }
        }

        /**
         * Runs the listener for its whole life. It starts listening, runs the event handler's
         * preServe, accepts clients until stopped or until more than ten failures, then closes the
         * transport and reports its exit to the server.
         */
        @Override
        protected void execute() {
            DeviceLog.debug("WPServer", "Running transport listener for: "
                    + this.serviceId);
            updateOnePerRemoteDevice();
            try {
                // When listen fails, the method returns at once. The transport is not closed and
                // onTransportExited is not called.
                this.serverTransport.listen();
            } catch (TTransportException ttx) {
                DeviceLog.error("WPServer",
                        "Error occurred during listening.", ttx);
                DeviceLog.debug("WPServer", "Exiting transport listener: "
                        + this.serviceId);
                return;
            }
            TTransport client = null;
            try {
                if (eventHandler_ != null) {
                    eventHandler_.preServe();
                }
                int failureCount = 0;
                while (!stopped) {
                    client = null;
                    try {
                        client = this.serverTransport.accept();
                        // The service is looked up again on each accept, so a callback service is
                        // found through the sid of its registered callback.
                        TProcessor processor = getServiceById(serviceId).getProcessor();
                        setDirectConnectionInfo(client, serviceId);

                        if (!(client == null || processor == null)) {
                            WorkerProcess worker = new WorkerProcess(
                                    serviceId, client, processor);
                            // Listed before it can run, since it leaves the list when it ends.
                            workers.add(worker);
                            // true means an older connection from the same peer was just cancelled
                            // and may still hold a pool thread, so submission goes through the
                            // retrying enqueueWorker.
                            if (addWorker(worker)) {
                                enqueueWorker(worker);
                            } else {
                                // A rejection here is caught below and answered with 503 on the
                                // client. The worker never ran, so it is taken off the list here.
                                try {
                                    workerPool.submit(worker);
                                } catch (RejectedExecutionException e) {
                                    workers.remove(worker);
                                    throw e;
                                }
                            }
                        }
                        // Accepted client connections stay open, so the
                        // finally block must not close them.
                        client = null;
                    } catch (RejectedExecutionException e) {
                        DeviceLog
                                .error("WPServer",
                                        "Failed to execute connection, too many connections active. sid="
                                                + this.serviceId
                                                + " Error Message :"
                                                + e.getMessage());
                        if (client instanceof HeaderedTransport) {
                            HeaderedTransport wt = (HeaderedTransport) client;
                            // A rejected connection on a HeaderedTransport transport is answered with 503. A
                            // failure to set up direct connection info gets 507, and any other
                            // failure gets 500.
                            wt.J(503);
                        }
                        logConnectionInfos("doRun(): RejectedExecutionException");
                    } catch (Exception e) {
                        if (client instanceof HeaderedTransport) {
                            HeaderedTransport wt = (HeaderedTransport) client;
                            if (e instanceof ProcessorException) {
                                wt.J(507);
                            } else {
                                wt.J(500);
                            }
                        }
                        // Stop after too many failures to avoid a busy loop.
                        if (!stopped) {
                            ++failureCount;
                            DeviceLog
                                    .warning("WPServer",
                                            "Transport error occurred during acceptance of message. #Failure :"
                                                    + failureCount, e);
                        }
                        // failureCount counts every failure for the life of the loop and is never
                        // reset by a success. The eleventh failure ends the loop.
                        if (failureCount > 10) {
                            DeviceLog.warning("WPServer", "Failure :"
                                    + failureCount
                                    + " exceeded max retries at :10. Stopping server.");
                            break;
                        }
                    } finally {
                        if (client != null) {
                            client.close();
                        }
                    }
                }
            } finally {
                // This runs on every exit from the accept loop, including a thrown exception, so
                // the listening transport is always closed here.
                this.serverTransport.close();
                synchronized (workersLock) {
                    // Setting the transport to null under workersLock and calling notifyAll ends a
                    // cancel that is waiting for this listener to finish.
                    this.serverTransport = null;
                    workersLock.notifyAll();
                }
            }
            DeviceLog.debug("WPServer", "Exiting transport listener: "
                    + this.serviceId);
            // Reported only after cleanup, so a restart never overlaps the old transport.
            onTransportExited(this);
        }

        /**
         * Interrupts the listening transport, then waits for the listener to close it before
         * closing every live worker.
         */
        public void cancel() {
            synchronized (workersLock) {
                if (this.serverTransport != null) {
                    this.serverTransport.interrupt();
                    try {
                        // The wait releases workersLock, so the listener's finally block can take
                        // it and notify. The wait ends on that notification or after the timeout,
                        // whichever comes first.
                        workersLock.wait(6666);
                    } catch (InterruptedException e) {
                        DeviceLog
                                .error("WPServer",
                                        "Exception when waiting for server transport to interrupt",
                                        e);
                    }
                }
                // Closing each worker's transport ends its processing loop, and the worker then
                // cleans up in its own finally block.
                for (WorkerProcess worker : workers) {
                    DeviceLog.debug("WPServer", worker + " is interrupted");
                    worker.cancel();
                }
            }
        }

        /**
         * Turns the policy on for this listener exactly when its service id is in the current
         * allowed set.
         */
        public void updateOnePerRemoteDevice() {
            this.setOnePerRemoteDevice(allowedServices.contains(this.serviceId));
        }
    }

    /**
     * Overridable counterpart of openSession, which closes the registrar connection.
     */
    protected void releaseSession(
            ServiceClientConnector<RegistryClient, RegistrarClient> sccr) {
        sccr.close();
    }

    /**
     * Constructor arguments for the server. The service list is required, the default name is
     * "Unnamed", and the default requested thread count is 20, which the constructor raises to the
     * channel minimum when needed.
     */
    public static class ServerArgs extends AbstractServerArgs<ServerArgs> {
        public String name = "Unnamed";

        public int threadCount = 20;

        public List<Service> services;

        public ServerArgs(List<Service> services) {
            super(null);
            this.services = services;
        }

        /**
         * Sets the requested thread count and returns the same instance so calls can be chained.
         * The server still enforces its minimum of channels plus one.
         */
        public ServerArgs setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        /**
         * A null name is ignored, so the previous name, or the default, is kept.
         */
        public ServerArgs setName(String name) {
            if (name != null) {
                this.name = name;
            }
            return this;
        }
    }
}
