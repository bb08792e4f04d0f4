/*
 * Keeps one connection entry per local callback, keyed by the sid of the callback's service, and
 * runs every call to that callback as a task on the entry's own executor. register adds an entry
 * and records the callback for its service class in a DeviceCallbackRegistry. invokeCallback and
 * invokeDiscoveryCallback look the entry up under the read lock and queue an invoker, which
 * connects through the entry's ServiceClientConnector and passes the client to the caller's
 * operation or predicate. On some failure types an invoker unregisters its own callback; that
 * removes the entry, marks it disconnected, closes its connector and shuts its executor down. The
 * read-write lock guards the map and the DeviceCallbackRegistry together, while connecting and
 * calling are serialized on the entry, connector and client monitors.
 */
package app.discovery2;

import rpc.server.DeviceCallbackRegistry;
import app.discovery.rpc.CallbackService;
import app.discovery.rpc.RegistrarListener;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

public class CallbackRegistry {
    /**
     * Maps a callback service sid to its entry; every read and write of this map happens while
     * holding lock.
     */
    private final HashMap<String, ConnectionEntry> connections = new HashMap();
    /**
     * Guards connections and services as one unit. closeAll and removeForDevice take the write
     * lock even though they only copy the key set.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Records which callbacks belong to each exposed interface. It changes only in addConnection
     * and removeConnection under the write lock, and getCallbacks reads it under the read lock.
     */
    private final DeviceCallbackRegistry services;

    /**
     * Per-callback state: the connector used to reach the callback, a connected flag that closing
     * clears, and an executor on which every invoker for this callback is queued.
     */
    private class ConnectionEntry<N, T extends TServiceClient> {
        /**
         * Not final, because DiscoveryInvoker replaces it with a fresh connector after a delivery
         * throws, and later tasks on this entry then use the replacement.
         */
        public ServiceClientConnector<N, T> client;
        /**
         * Starts true and is only ever set to false. fetch checks it under the entry monitor, so a
         * task that was queued before the entry closed makes no connection.
         */
        private boolean connected = true;
        /**
         * closeConnection shuts this executor down. Under the ExecutorService contract any later
         * execute call is then rejected, which the invoke methods report as REJECTED_EXCEPTION.
         */
        public final ExecutorService executor = ThreadPools.newSingleThreadExecutor("CallbackConnectionCache_Data");

        /**
         * Only builds the connector; nothing connects until an invoker's fetch calls connect.
         */
        public ConnectionEntry(RegistrarListener callback, TServiceClientFactory<T> factory) {
            this.client = new ServiceClientConnector<>(callback, factory);
        }

        public synchronized boolean isConnected() {
            return this.connected;
        }

        public synchronized void disconnect() {
            this.connected = false;
        }
    }

    /**
     * Describes only whether the task was queued. Failures inside the task are logged and passed
     * to handleFailure, never returned to the caller.
     */
    public enum CallbackResult {
        SUCCESS,
        REJECTED_EXCEPTION,
        NO_CALLBACK_DATA
    }

    /**
     * Task that makes a single connect attempt and, if that yields a client, runs the handler once
     * on it; unlike DiscoveryInvoker, nothing is retried.
     */
    private class CallbackInvoker<N, T extends TServiceClient> implements Runnable {
        private final RegistrarListener callback;
        private final ConnectionEntry<N, T> entry;
        private final ServiceClientConnector.ClientOperation<N> handler;

        public CallbackInvoker(RegistrarListener callback, ServiceClientConnector.ClientOperation<N> handler, ConnectionEntry<N, T> entry) {
            this.callback = callback;
            this.handler = handler;
            this.entry = entry;
        }

        @Override
        public void run() {
            // fetch returns null when the entry is already disconnected or the connect failed; in
            // either case the handler never runs.
            N client = fetch();
            if (client != null) {
                deliver(client);
            }
        }

        private N fetch() {
            N client;
            // The connected check and the connect happen under one hold of the entry monitor.
            // disconnect synchronizes on the same entry, so a closing thread waits until an
            // in-progress connect returns.
            synchronized (this.entry) {
                if (this.entry.isConnected()) {
                    client = call(this.entry.client);
                } else {
                    client = null;
                }
            }
            return client;
        }

        private void deliver(N cli) {
            try {
                // Locking the client object serializes handler calls from any tasks that share
                // this client.
                synchronized (cli) {
                    this.handler.execute(cli);
                }
            } catch (Exception e) {
                // An exception thrown by the handler is logged first; handleFailure may then
                // unregister the callback and reports the exception type to the handler's onRetry.
                logFailure(e, this.callback);
                handleFailure(e);
            }
        }

        /**
         * Connects with the argument 2000 and returns the client, or null after a TException. On
         * failure the connector is also closed, so the next attempt starts from a closed
         * connector.
         */
        private N call(ServiceClientConnector<N, T> connector) {
            N c = null;
            synchronized (connector) {
                try {
                    c = connector.connect(2000);
                } catch (TException e) {
                    logFailure(e, this.callback);
                    handleFailure(e);
                    connector.close();
                }
            }
            return c;
        }

        /**
         * Acts only on WPTException and TTransportException; any other exception has already been
         * logged and nothing more happens. A WPTException of type 1006 or a TTransportException of
         * type 1 unregisters the callback before onRetry gets the type. For example, a
         * TTransportException of type 3 leaves the registration in place but still calls
         * onRetry(3). An exception thrown by onRetry is logged and swallowed.
         */
        private void handleFailure(Exception e) {
            if (e instanceof WPTException) {
                WPTException ex = (WPTException) e;
                if (ex.getType() == 1006) {
                    // Runs on this entry's own executor thread, possibly while holding the entry
                    // monitor from fetch. Java monitors are reentrant, so disconnect proceeds.
                    // shutdown does not interrupt a running task, so this task runs to its end.
                    CallbackRegistry.this.unregister(this.callback);
                }
                try {
                    this.handler.onRetry(ex.getType());
                    return;
                } catch (TException except) {
                    DeviceLog.error("CallbackConnectionCache", "handler.connectFail() throw exception", except);
                    return;
                }
            }
            if (e instanceof TTransportException) {
                TTransportException ex2 = (TTransportException) e;
                if (ex2.getType() == 1) {
                    CallbackRegistry.this.unregister(this.callback);
                }
                try {
                    this.handler.onRetry(ex2.getType());
                } catch (TException except2) {
                    DeviceLog.error("CallbackConnectionCache", "handler.connectFail() throw exception", except2);
                }
            }
        }

        /**
         * A typed exception is logged as one message with its type and message. Any other
         * exception object is passed to DeviceLog.error as its third argument.
         */
        private void logFailure(Exception e, RegistrarListener callback) {
            StringBuilder append;
            int type;
            if (e instanceof WPTException) {
                append = new StringBuilder().append("Exception (WPTException), when attempting to connect to callback:").append(WhisperLinkUtil.describeDeviceCallback(callback)).append(", reason=");
                type = ((WPTException) e).getType();
            } else {
                if (e instanceof TTransportException) {
                    append = new StringBuilder().append("Exception (TTransportException), when attempting to connect to callback:").append(WhisperLinkUtil.describeDeviceCallback(callback)).append(", reason=");
                    type = ((TTransportException) e).getType();
                } else {
                    DeviceLog.error("CallbackConnectionCache", "Failed to connect to callback: " + WhisperLinkUtil.describeDeviceCallback(callback), e);
                    return;
                }
            }
            DeviceLog.error("CallbackConnectionCache", append.append(type).append(", message=").append(e.getMessage()).toString());
        }
    }

    /**
     * Works like CallbackInvoker but for discovery callbacks: the predicate's boolean result
     * decides whether delivery succeeded, and both connecting and delivering are retried up to
     * three times.
     */
    private class DiscoveryInvoker implements Runnable {
        private final RegistrarListener callback;
        private final ConnectionEntry<CallbackService.CallbackIface, CallbackService.Client> entry;
        private final ServiceClientConnector.ClientPredicate<CallbackService.CallbackIface> listener;

        public DiscoveryInvoker(RegistrarListener callback, ServiceClientConnector.ClientPredicate<CallbackService.CallbackIface> listener, ConnectionEntry<CallbackService.CallbackIface, CallbackService.Client> entry) {
            this.callback = callback;
            this.listener = listener;
            this.entry = entry;
        }

        @Override
        public void run() {
            CallbackService.CallbackIface client = fetch();
            if (client != null) {
                deliver(client);
            }
        }

        private CallbackService.CallbackIface fetch() {
            CallbackService.CallbackIface client;
            synchronized (this.entry) {
                if (this.entry.isConnected()) {
                    client = call(this.entry.client);
                } else {
                    client = null;
                }
            }
            return client;
        }

        private void deliver(CallbackService.CallbackIface cli) {
            // Each exception counts one attempt, then the connector is replaced and fetch
            // reconnects. The loop ends after three exceptions, when fetch returns null, or when
            // accept returns true. For example, accept throws twice and then returns true:
            // attempts is 2, two reconnects happen, and handleFailure is not called.
            boolean returnValue = false;
            int attempts = 0;
            Exception exception = null;
            while (attempts < 3 && cli != null && !returnValue) {
                try {
                    synchronized (cli) {
                        returnValue = this.listener.accept(cli);
                        DeviceLog.debug("CallbackConnectionCache", "Service discovery callback invokes successfully");
                    }
                } catch (Exception e) {
                    exception = e;
                    logFailure(exception, this.callback);
                    attempts++;
                    // The replacement connector is built with CallbackClientFactory and stored on
                    // the entry. If the entry was closed in the meantime, fetch returns null and
                    // the loop stops.
                    this.entry.client.close();
                    this.entry.client = new ServiceClientConnector(this.callback, new CallbackService.Client.CallbackClientFactory());
                    cli = fetch();
                }
            }
            // Reports the last exception caught only when no delivery succeeded; if none was
            // caught it reports nothing.
            if (!returnValue) {
                handleFailure(exception);
            }
        }

        /**
         * Tries connect up to three times with the argument 2000, closing the connector after each
         * TException. The connector's monitor is held across all tries. After three failures the
         * last exception goes to handleFailure and null is returned.
         */
        private CallbackService.CallbackIface call(ServiceClientConnector<CallbackService.CallbackIface, CallbackService.Client> connector) {
            CallbackService.CallbackIface cli;
            synchronized (connector) {
                int attempts = 0;
                TException exception = null;
                CallbackService.CallbackIface cli2 = null;
                while (attempts < 3 && cli2 == null) {
                    try {
                        DeviceLog.debug("CallbackConnectionCache", "Create client for service discovery callback: Retry= " + attempts);
                        cli2 = (CallbackService.CallbackIface) connector.connect(2000);
                    } catch (TException initException) {
                        exception = initException;
                        logFailure(exception, this.callback);
                        attempts++;
                        connector.close();
                        connector = new ServiceClientConnector(this.callback, new CallbackService.Client.CallbackClientFactory());
                    }
                }
                if (cli2 == null) {
                    handleFailure(exception);
                }
                cli = cli2;
            }
            return cli;
        }

        /**
         * Applies the same type rules as CallbackInvoker.handleFailure, but onRetry is sent to the
         * predicate instead of a handler.
         */
        private void handleFailure(Exception e) {
            if (e instanceof WPTException) {
                WPTException ex = (WPTException) e;
                if (ex.getType() == 1006) {
                    CallbackRegistry.this.unregister(this.callback);
                }
                try {
                    this.listener.onRetry(ex.getType());
                    return;
                } catch (TException except) {
                    DeviceLog.error("CallbackConnectionCache", "handler.connectFail() throw exception", except);
                    return;
                }
            }
            if (e instanceof TTransportException) {
                TTransportException ex2 = (TTransportException) e;
                if (ex2.getType() == 1) {
                    CallbackRegistry.this.unregister(this.callback);
                }
                try {
                    this.listener.onRetry(ex2.getType());
                } catch (TException except2) {
                    DeviceLog.error("CallbackConnectionCache", "handler.connectFail() throw exception", except2);
                }
            }
        }

        /**
         * Produces the same log output as CallbackInvoker.logFailure.
         */
        private void logFailure(Exception e, RegistrarListener callback) {
            StringBuilder append;
            int type;
            if (e instanceof WPTException) {
                append = new StringBuilder().append("Exception (WPTException), when attempting to connect to callback:").append(WhisperLinkUtil.describeDeviceCallback(callback)).append(", reason=");
                type = ((WPTException) e).getType();
            } else {
                if (e instanceof TTransportException) {
                    append = new StringBuilder().append("Exception (TTransportException), when attempting to connect to callback:").append(WhisperLinkUtil.describeDeviceCallback(callback)).append(", reason=");
                    type = ((TTransportException) e).getType();
                } else {
                    DeviceLog.error("CallbackConnectionCache", "Failed to connect to callback: " + WhisperLinkUtil.describeDeviceCallback(callback), e);
                    return;
                }
            }
            DeviceLog.error("CallbackConnectionCache", append.append(type).append(", message=").append(e.getMessage()).toString());
        }
    }

    /**
     * Package-private. exposedInterfaces is handed to the DeviceCallbackRegistry, which
     * getCallbacks later queries by interface.
     */
    CallbackRegistry(Class<?>[] exposedInterfaces) {
        this.services = new DeviceCallbackRegistry(exposedInterfaces);
    }

    /**
     * The check and the insert happen under one write-lock hold. register's hasConnection check
     * runs under a separate read lock, so this recheck decides when two registers race for one
     * sid: the second one only logs a warning.
     */
    private <N, T extends TServiceClient> void addConnection(RegistrarListener callback, TServiceClientFactory<T> factory, Class<N> serviceClass) {
        this.lock.writeLock().lock();
        try {
            if (this.connections.containsKey(callbackKey(callback))) {
                DeviceLog.warning("CallbackConnectionCache", "Redundant call for addCallbackConnection for callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
            } else {
                // The map entry and the DeviceCallbackRegistry record are added together;
                // removeConnection later removes both by the same key.
                this.connections.put(callbackKey(callback), new ConnectionEntry(callback, factory));
                this.services.addCallback(serviceClass, callback);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Throws IllegalArgumentException when the callback or its service is null, or when StringUtil.isEmpty(id)
     * is true. Callers such as getConnection, register and unregister inherit this.
     */
    private static String callbackKey(RegistrarListener callback) {
        if (callback == null || callback.getCallbackService() == null || StringUtil.isEmpty(callback.getCallbackService().getSid())) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
        return callback.getCallbackService().getSid();
    }

    /**
     * Returns null when the sid has no entry. An invalid callback makes callbackKey throw before
     * any lookup.
     */
    private ConnectionEntry getConnection(RegistrarListener callback) {
        this.lock.readLock().lock();
        try {
            ConnectionEntry connectionEntry = (ConnectionEntry) this.connections.get(callbackKey(callback));
            return connectionEntry;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    private boolean hasConnection(RegistrarListener callback) {
        return getConnection(callback) != null;
    }

    /**
     * The order matters. Removing the entry first stops new invocations from finding it. Marking
     * it disconnected makes queued tasks skip connecting, and this waits for any connect in
     * progress on the entry monitor. Then the connector is closed and the executor shut down. An
     * unknown key only produces an info log.
     */
    private void closeConnection(String callback) {
        ConnectionEntry callbackEntry = removeConnection(callback);
        if (callbackEntry != null) {
            callbackEntry.disconnect();
            callbackEntry.client.close();
            callbackEntry.executor.shutdown();
        }
    }

    /**
     * Removes the key's callbacks from services even when the map held no entry for it.
     */
    private <N, T extends TServiceClient> ConnectionEntry<N, T> removeConnection(String key) {
        this.lock.writeLock().lock();
        try {
            ConnectionEntry<N, T> entry = (ConnectionEntry) this.connections.remove(key);
            StringBuilder append = new StringBuilder().append(entry == null ? "No callback entry found for: " : "Removing callback connection for: ");
            DeviceLog.info("CallbackConnectionCache", append.append(key).toString());
            this.services.removeCallbacks(key);
            return entry;
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * A callback that isLocalCallback rejects, including a null or invalid one, gets
     * IllegalArgumentException. An already registered sid is ignored silently here, because
     * hasConnection filters it out before addConnection.
     */
    public <N, T extends TServiceClient> void register(RegistrarListener callback, TServiceClientFactory<T> factory, Class<N> serviceClass) {
        if (!isLocalCallback(callback)) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- callback must be hosted on local device");
        } else if (!hasConnection(callback)) {
            addConnection(callback, factory, serviceClass);
        }
    }

    /**
     * Entries registered after the key snapshot is taken stay open.
     */
    public void closeAll() {
        ArrayList<String> keys;
        this.lock.writeLock().lock();
        try {
            // The keys are copied under the lock because closeConnection removes entries from the
            // map. Each entry is closed after the lock is released, since closing waits for the
            // entry's monitor, which an invoker holds while it may unregister under this lock.
            keys = new ArrayList<String>(this.connections.keySet());
        } finally {
            this.lock.writeLock().unlock();
        }
        for (String uuid : keys) {
            closeConnection(uuid);
        }
    }

    /**
     * Only the lookup in DeviceCallbackRegistry runs under the read lock; the returned set is
     * whatever that registry gives back.
     */
    public Set<RegistrarListener> getCallbacks(Class<?> exposedInterface) {
        this.lock.readLock().lock();
        try {
            Set<RegistrarListener> callbacks = this.services.getCallbacks(exposedInterface);
            return callbacks;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Returns as soon as the task is queued, and the handler runs later on the entry's executor.
     * The result is SUCCESS when the task is accepted, REJECTED_EXCEPTION when the executor
     * refuses it (as after closeConnection), and NO_CALLBACK_DATA when the sid has no entry.
     */
    public <N, T extends TServiceClient> CallbackResult invokeCallback(RegistrarListener callback, ServiceClientConnector.ClientOperation<N> handler) {
        ConnectionEntry<N, T> callbackEntry = getConnection(callback);
        if (callbackEntry != null) {
            try {
                callbackEntry.executor.execute(new CallbackInvoker(callback, handler, callbackEntry));
                return CallbackResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                DeviceLog.info("CallbackConnectionCache", "couldn't invoke callback on executor. reason: " + e.getMessage());
                return CallbackResult.REJECTED_EXCEPTION;
            }
        }
        DeviceLog.info("CallbackConnectionCache", "No callback data found when trying to invoke callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
        return CallbackResult.NO_CALLBACK_DATA;
    }

    /**
     * Gives the same three outcomes as invokeCallback, but the queued task is a DiscoveryInvoker,
     * which retries connecting and delivering.
     */
    public CallbackResult invokeDiscoveryCallback(RegistrarListener callback, ServiceClientConnector.ClientPredicate<CallbackService.CallbackIface> listener) {
        ConnectionEntry<CallbackService.CallbackIface, CallbackService.Client> callbackEntry = getConnection(callback);
        if (callbackEntry != null) {
            try {
                callbackEntry.executor.execute(new DiscoveryInvoker(callback, listener, callbackEntry));
                return CallbackResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                DeviceLog.info("CallbackConnectionCache", "couldn't invoke callback on executor. reason: " + e.getMessage());
                return CallbackResult.REJECTED_EXCEPTION;
            }
        }
        DeviceLog.info("CallbackConnectionCache", "No callback data found when trying to invoke callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
        return CallbackResult.NO_CALLBACK_DATA;
    }

    /**
     * Does nothing when isLocalCallback is false. callbackKey is therefore reached only with a
     * valid sid, so this method does not throw for a null or invalid callback.
     */
    public void unregister(RegistrarListener callback) {
        if (isLocalCallback(callback)) {
            closeConnection(callbackKey(callback));
        }
    }

    public void removeForDevice(String deviceId) {
        DeviceLog.debug("CallbackConnectionCache", "removing device callbacks for: " + deviceId);
        // Matches by substring, so every key that contains deviceId is closed. An id for which
        // StringUtil.isEmpty is true closes nothing.
        if (!StringUtil.isEmpty(deviceId)) {
            ArrayList<String> keys;
            this.lock.writeLock().lock();
            try {
                keys = new ArrayList<String>(this.connections.keySet());
            } finally {
                this.lock.writeLock().unlock();
            }
            // Closed outside the lock, as in closeAll.
            for (String key : keys) {
                // A key already removed by another thread after the snapshot just logs that no
                // entry was found.
                if (key.contains(deviceId)) {
                    closeConnection(key);
                }
            }
        }
    }

    /**
     * Returns false for a null callback, device or service, for an id where StringUtil.isEmpty is true, or when
     * the device is not the local one.
     */
    public boolean isLocalCallback(RegistrarListener callback) {
        return (callback == null || callback.getDevice() == null || callback.getCallbackService() == null || StringUtil.isEmpty(callback.getCallbackService().getSid()) || !WhisperLinkUtil.isLocalDevice(callback.getDevice())) ? false : true;
    }
}
