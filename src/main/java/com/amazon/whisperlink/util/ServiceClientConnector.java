/*
 * Opens a Thrift client of type N for a service on the local or a remote device and caches it.
 * TransportManager picks the channel and opens the transport. Every public connect overload ends
 * in the private connect, which records metrics around connectWithRetry. connectWithRetry calls
 * connectOnce in a loop: a RetryableException allows at most two attempts per channel, and a
 * failover-eligible WPTException excludes the current channel and starts over. On failure,
 * connectOnce turns the exception into a typed WPTException or reads the HeaderedTransport
 * response code, where 401, 501 and 505 can allow a retry. The transport, cachedClient, channel
 * and protocol are shared state reached through synchronized methods, and close() clears the
 * transport and client.
 */
package com.amazon.whisperlink.util;

import app.discovery.rpc.Device;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.transport.ConnectionCache;
import com.amazon.whisperlink.transport.HeaderedTransport;
import com.amazon.whisperlink.transport.ObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportManager;
import com.amazon.whisperlink.util.DeviceLog.Metrics.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ServiceClientConnector<N, T extends TServiceClient> {
    /**
     * Counter name prefix; the deviceId is appended to it on every connect attempt.
     */
    private static final String CONNECTION_ATTEMPTS = "CONNECTION_ATTEMPTS_";
    /**
     * Substrings that isConnectionRefused looks for in an exception message; a match makes
     * translateError throw a WPTException of type 2.
     */
    private static final String[] errorCodes = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
    protected TTransport transport;
    /**
     * Once set, connectWithRetry returns this client without reconnecting; close() sets it back to
     * null.
     */
    protected N cachedClient;
    /**
     * Built from the HeaderedTransport's getProtocol() in connectOnce; it is null when that
     * protocol is null.
     */
    protected N protocolClient;
    protected TServiceClientFactory<T> clientFactory;
    protected Device device;
    /**
     * Used only inside metric names: the platform app id for callback targets, otherwise the
     * service id.
     */
    private String deviceId;
    protected Service description;
    /**
     * The channel TransportManager actually chose, stored by openTransport. Failover adds it to
     * excludedChannels, and the metric names include it.
     */
    protected String channel;
    /**
     * Reset to the caller's override on each connectWithRetry call. A 501 response replaces it
     * with an alternate protocol, which the next loop pass then uses.
     */
    protected String protocol;
    private boolean metricsEnabled;
    private DeviceLog.Metrics.Handle metrics;
    /**
     * Either a copy of the caller's list or null when that list was null or empty.
     * connect(options, ...) tries these channels in order when the target is "FILTERED_CHANNELS".
     */
    private List<String> filteredChannels;

    /**
     * True only for a WPTException of type 1, which connectOnce throws itself when
     * TransportManager returns no transport.
     */
    private boolean isNoRouteError(Exception e) throws WPTException {
        if (!(e instanceof WPTException) || ((WPTException)e).getType() != 1) {
            return false;
        } else {
            DeviceLog.warning("Connection", "No route to service :" + this.description + ": on device :" + WhisperLinkUtil.describeDevice(this.device));
            return true;
        }
    }

    /**
     * Throws when retrying is off or the attempt count has reached 2. For example, after the first
     * retryable failure the count is 1 and the loop tries again; after a second one the count is 2
     * and a WPTException(-1) wrapping the inner exception is thrown.
     */
    private void throwIfNotRetryable(boolean failoverRequired, int attemptsConnect, RetryableException exception) throws WPTException {
        DeviceLog.debug("Connection", "Attempts per channel :" + attemptsConnect + ": channel :" + this.channel + ": should Retry :" + failoverRequired);
        if (!failoverRequired || attemptsConnect >= 2) {
            throw new WPTException(-1, exception.getException());
        }
    }

    /**
     * Returns null instead of a client when the transport has no such protocol.
     */
    private N getProtocolClient(HeaderedTransport transport) {
        TProtocol protoTCP = transport.getProtocol();
        if (protoTCP != null) {
            return (N) getClientFactory().getClient(protoTCP);
        }
        return null;
    }


    /**
     * This constructor never sets metricsEnabled, so it stays false and no metrics are recorded
     * for callback connections.
     */
    public ServiceClientConnector(RegistrarListener deviceCallback, TServiceClientFactory<T> clientFactory) {
        if (deviceCallback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        } else if (deviceCallback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        } else if (clientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            this.initialize(deviceCallback.getDevice(), deviceCallback.getCallbackService(), clientFactory, null);
        }
    }

    /**
     * With no device, initialize treats the target as local.
     */
    public ServiceClientConnector(Service description, TServiceClientFactory<T> clientFactory) {
        if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (clientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            this.initialize(null, description, clientFactory, null);
            this.metricsEnabled = true;
        }
    }

    /**
     * Chains to the four-argument constructor with no filtered channels.
     */
    public ServiceClientConnector(Device device, Service description, TServiceClientFactory<T> clientFactory) {
        this(device, description, clientFactory, null);
        this.metricsEnabled = true;
    }

    public ServiceClientConnector(Device device, Service description, TServiceClientFactory<T> clientFactory, List<String> filteredChannels) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        } else if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (clientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            this.initialize(device, description, clientFactory, filteredChannels);
            this.metricsEnabled = true;
        }
    }

    /**
     * Lets callers turn off metric recording, which every other device constructor turns on.
     */
    public ServiceClientConnector(Device device, Service description, TServiceClientFactory<T> clientFactory, boolean metricsEnabled) {
        this(device, description, clientFactory, null);
        this.metricsEnabled = metricsEnabled;
    }

    private boolean isNonBlank(String s) {
        return !StringUtil.isBlank(s);
    }

    private void initialize(Device device, Service description, TServiceClientFactory<T> clientFactory, List<String> filteredConnectionChannel) {
        this.cachedClient = null;
        this.transport = null;
        this.clientFactory = clientFactory;
        // A local device is stored as null, so the later "device == null" checks also cover local
        // targets.
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            device = null;
        }

        this.device = device;
        this.description = description;
        // Copied so that later changes to the caller's list do not affect which channels get
        // tried.
        this.filteredChannels = filteredConnectionChannel != null && !filteredConnectionChannel.isEmpty() ? new ArrayList<>(filteredConnectionChannel) : null;
        this.deviceId = WhisperLinkUtil.isCallbackTarget(description) ? PlatformManager.getInstance().getAppId() : description.getSid();
        this.metrics = DeviceLog.getMetrics();
    }

    /**
     * Checks the message against each code in order, and the first match logs a warning and
     * returns true. With metrics on, it also counts "CLIENT_WPTE_ERROR_CODE_" plus the code, the
     * deviceId and the channel; a message containing ECONNREFUSED gives
     * CLIENT_WPTE_ERROR_CODE_ECONNREFUSED_<deviceId>_<channel>. A null message returns false.
     */
    private boolean isConnectionRefused(Exception e) throws WPTException {
        String exceptionMessage = e.getMessage();
        if (exceptionMessage != null) {
            for (String errorCode : errorCodes) {
                if (exceptionMessage.contains(errorCode)) {
                    DeviceLog.warning("Connection", "Could not reach service." + this.description + "On device :" + WhisperLinkUtil.describeDevice(this.device) + ". Error code :" + errorCode);
                    DeviceLog.debug("Connection", "Message :" + exceptionMessage);
                    if (this.metricsEnabled) {
                        DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorCode, this.deviceId, this.channel), Type.COUNTER, 1.0D);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Covers any Thrift transport failure on a local target; translateError then decides between
     * 1006 and 1011.
     */
    boolean isUnreachableError(Exception e) {
        return (this.device == null || WhisperLinkUtil.isLocalDevice(this.device))
                && e instanceof TTransportException;
    }

    /**
     * True only when a local callback target fails with a TTransportException whose message
     * contains "Connection refused"; this selects code 1006 over 1011.
     */
    boolean isLocalTransportError(Exception e) {
        boolean isLocalDeviceTransportError = false;
        if (e instanceof TTransportException) {
            String error = e.getMessage();
            if (WhisperLinkUtil.isCallbackTarget(this.description)) {
                if (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) {
                    if (error != null && error.contains("Connection refused")) {
                        isLocalDeviceTransportError = true;
                    }
                }
            }
        }

        return isLocalDeviceTransportError;
    }

    /**
     * Thrift transport types 1 and 3 (NOT_OPEN and TIMED_OUT) on a remote device map to 1012,
     * which isFailoverEligible accepts.
     */
    boolean isRemoteTransportError(Exception e) {
        boolean isRemoteDeviceTransportError = false;
        if (this.device != null && !WhisperLinkUtil.isLocalDevice(this.device)
                && e instanceof TTransportException) {
            int errorType = ((TTransportException)e).getType();
            if (errorType == 1 || errorType == 3) {
                isRemoteDeviceTransportError = true;
            }
        }

        return isRemoteDeviceTransportError;
    }

    /**
     * connectWithRetry counts these under code 1007 instead of the exception's own type.
     */
    boolean isSocketTimeout(Exception wptException) {
        String exceptionMessage = wptException.getMessage();
        return !StringUtil.isBlank(exceptionMessage) ? exceptionMessage.contains("SocketTimeoutException") : false;
    }

    /**
     * With no ConnectionCache feature this does nothing, and the 401 retry goes ahead without
     * clearing any tokens.
     */
    void clearTokens(Device device) throws TTransportException {
        if (PlatformManager.getInstance().hasFeature(ConnectionCache.class)) {
            ConnectionCache connectionCache = PlatformManager.getInstance().getFeature(ConnectionCache.class);
            connectionCache.clearTokens(device.getUuid());
        }

    }

    /**
     * The checks run in order and the first match throws. For example, a remote
     * TTransportException of type 3 whose message has none of the error codes becomes 1012. If
     * nothing matches, the method returns and connectOnce goes on to handleErrorResponse.
     */
    void translateError(Exception e) throws WPTException {
        if (this.isNoRouteError(e)) {
            throw new WPTException(1, e);
        } else if (this.isConnectionRefused(e)) {
            DeviceLog.debug("Connection", "Return ERROR_DEVICE_UNREACHABLE");
            throw new WPTException(2, e);
        } else if (this.isUnreachableError(e)) {
            if (this.isLocalTransportError(e)) {
                throw new WPTException(1006, e);
            } else {
                throw new WPTException(1011, e);
            }
        } else if (this.isRemoteTransportError(e)) {
            throw new WPTException(1012, e);
        }
    }

    /**
     * A transport that is null or not headered returns at once, so connectOnce then throws a
     * generic -1 error. Otherwise the response code decides the outcome, and every remaining path
     * throws: rethrowAsWPTException for -1, a RetryableException when shouldRetryWithProtocol
     * agrees, or the mapped WPTException itself.
     */
    void handleErrorResponse(TTransport transport, String originalProtocol, Exception e) throws RetryableException, TTransportException {
        if (!(transport instanceof HeaderedTransport)) {
            return;
        }

        HeaderedTransport headeredTransport = (HeaderedTransport)transport;
        int responseCode = this.readResponseCode(headeredTransport);
        if (responseCode == -1) {
            this.rethrowAsWPTException(e);
        }

        WPTException wptException = HeaderedTransport.errorForCode(responseCode);
        boolean shouldRetry = this.shouldRetryWithProtocol(headeredTransport, originalProtocol, responseCode);
        DeviceLog.debug("Connection", "Error code obtained from response=" + responseCode + ", performRetry=" + shouldRetry);
        if (shouldRetry) {
            throw new RetryableException("Connection retry is possible", wptException);
        } else {
            throw wptException;
        }
    }

    /**
     * Always throws. A WPTException with a non-zero type is rethrown unchanged, and anything else,
     * including type 0, is wrapped as type -1.
     */
    void rethrowAsWPTException(Exception e) throws WPTException {
        if (e instanceof WPTException) {
            WPTException wptException = (WPTException)e;
            if (wptException.getType() != 0) {
                throw wptException;
            }
        }

        throw new WPTException(-1, e);
    }

    /**
     * Type 2 comes from isConnectionRefused and type 1012 from isRemoteTransportError.
     */
    boolean isFailoverEligible(WPTException e) {
        return e.getType() == 2 || e.getType() == 1012;
    }

    /**
     * Also clears cachedClient, so the next connect builds a new transport instead of returning
     * the old client.
     */
    public synchronized void close() {
        DeviceLog.debug("Connection", "calling Connection.close for device() " + WhisperLinkUtil.describeDeviceWithRoutes(this.device));
        if (this.transport != null) {
            this.transport.close();
            this.transport = null;
        }

        this.cachedClient = null;
    }

    /**
     * Lets TransportManager choose the channel, allows retries and uses no protocol override and 0
     * maxRetries.
     */
    public synchronized N connect() throws TException {
        return this.connect(null, true, null, 0, null);
    }

    public synchronized N connect(int maxRetries) throws TException {
        return this.connect(null, true, null, maxRetries, null);
    }

    public synchronized N connect(ConnectionOptions options) throws TException {
        return this.connect(options, 0);
    }

    /**
     * Null options fall back to connect(maxRetries). With target "FILTERED_CHANNELS" and a
     * non-empty filter list, each channel is tried in order until one succeeds, and if none does
     * the last exception is rethrown. Because each of these calls names a channel,
     * connectWithRetry never fails over inside them.
     */
    public synchronized N connect(ConnectionOptions options, int maxRetries) throws TException {
        if (options == null) {
            return this.connect(maxRetries);
        }

        N res = null;
        if ("FILTERED_CHANNELS".equals(options.getTarget()) && this.filteredChannels != null && !this.filteredChannels.isEmpty()) {
            TException retExc = null;

            for (String filteredChannel : this.filteredChannels) {
                try {
                    res = this.connect(filteredChannel, true, null, maxRetries, options);
                    break;
                } catch (TException e) {
                    DeviceLog.warning("Connection", String.format("Connection with %s fails", filteredChannel));
                    DeviceLog.error("Connection", "Error:", e);
                    retExc = e;
                }
            }

            if (res == null) {
                if (retExc != null) {
                    throw retExc;
                } else {
                    throw new TException("Cannot make connection");
                }
            }
        } else {
            // Any other target, or no filtered channels, makes a single connect with no channel.
            res = this.connect(null, true, null, maxRetries, options);
        }
        return res;
    }

    /**
     * A fixed channel turns off failover in connectWithRetry; the given protocol overrides the
     * default.
     */
    public synchronized N connectToChannel(String channel, String protocol, int maxRetries) throws TException {
        return this.connect(channel, true, protocol, maxRetries, null);
    }

    /**
     * excludedChannels is new for each call, so exclusions never carry over between connects. With
     * metrics on, it counts the attempt and then either a success on the final channel or a
     * failure for each excluded channel plus the final one. The finally block then records once
     * with a null name.
     */
    private synchronized N connect(String channel, boolean retryAllowed, String overrideProtocol, int maxRetries, ConnectionOptions options) throws TException {
        Set<String> excludedChannels = new HashSet<>();

        try {
            if (this.metricsEnabled) {
               DeviceLog.recordMetric(this.metrics, CONNECTION_ATTEMPTS + this.deviceId, Type.COUNTER, 1.0D);
            }

            N res = this.connectWithRetry(channel, retryAllowed, overrideProtocol, maxRetries, options, excludedChannels);
            if (this.metricsEnabled) {
                DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_SUCCESS_", this.deviceId, this.channel), Type.COUNTER, 1.0D);
            }
            return res;
        } catch (TException e1) {
            if (this.metricsEnabled) {
                if (!excludedChannels.isEmpty()) {
                    for (String excluded : excludedChannels) {
                        DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.deviceId, excluded), Type.COUNTER, 1.0D);
                    }
                }

                DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.deviceId, this.channel), Type.COUNTER, 1.0D);
            }
            throw e1;
        } finally {
            if (this.metricsEnabled) {
                DeviceLog.recordMetric(this.metrics, (String)null, Type.RECORD, 0.0D);
            }

        }
    }

    /**
     * The outer loop starts a fresh attempt count after each failover, while the inner loop
     * repeats on the same channel after a RetryableException. Each exit is a return of the client
     * or a thrown exception.
     */
    synchronized N connectWithRetry(String channel, boolean retryAllowed, String overrideProtocol, int maxRetries, ConnectionOptions options, Set<String> excludedChannels) throws TException {
        if (this.cachedClient != null) {
            return this.cachedClient;
        }

        // Clears any protocol chosen by a 501 during an earlier call.
        this.protocol = overrideProtocol;

        while (true) {
            int attemptsConnect = 0;
            boolean failedOver = false;
            // A failover to another channel restarts the attempt count.
            while (!failedOver) {
                DeviceLog.debug("Connection", "Connection Attempt #:" + attemptsConnect + ": Excluded transports :" + excludedChannels);

                try {
                    try {
                        this.cachedClient = this.connectOnce(channel, this.protocol, maxRetries, options, excludedChannels);
                        return this.cachedClient;
                    } catch (RetryableException retryException) {
                        if (retryException.getException() instanceof WPTException && this.metricsEnabled) {
                            WPTException wptExc = (WPTException) retryException.getException();
                            DeviceLog.recordMetric(this.metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", wptExc.getType(), this.deviceId, this.channel), Type.COUNTER, 1.0D);
                        }

                        ++attemptsConnect;
                        // Returns normally only while a retry is still allowed, and then the loop
                        // closes and tries again.
                        this.throwIfNotRetryable(retryAllowed, attemptsConnect, retryException);
                    } catch (WPTException wptException) {
                        if (this.metricsEnabled) {
                            if (this.isSocketTimeout(wptException)) {
                                DeviceLog.recordMetric(this.metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007, this.deviceId, this.channel), Type.COUNTER, 1.0D);
                            } else {
                                DeviceLog.recordMetric(this.metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", wptException.getType(), this.deviceId, this.channel), Type.COUNTER, 1.0D);
                            }
                        }

                        DeviceLog.warning("Connection", "Exception in connection. Exception code :" + wptException.getType() + " :" + wptException.getClass().toString() + " :" + wptException.getMessage());
                        // Fails over only when the caller named no channel, the type is 2 or 1012,
                        // and openTransport has recorded a channel.
                        if (this.isNonBlank(channel) || !this.isFailoverEligible(wptException) || this.channel == null) {
                            throw wptException;
                        }

                        DeviceLog.info("Connection", "Excluded transport :" + this.channel);
                        if (this.metricsEnabled) {
                            DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", this.deviceId, this.channel), Type.COUNTER, 1.0D);
                        }

                        // The excluded set is passed to the next openTransport call.
                        excludedChannels.add(this.channel);
                        failedOver = true;
                    }
                } catch (Throwable t) {
                    this.close();
                    throw t;
                }
                // Clears the transport and client before the next attempt, which also ends the
                // inner loop after a failover.
                this.close();
            }
        }
    }

    /**
     * Builds the parameters, opens a transport and then either takes a client from the object
     * cache or opens the transport and builds one from the factory. Any exception goes through
     * translateError and handleErrorResponse, and if neither throws, a generic -1 WPTException is
     * thrown.
     */
    synchronized N connectOnce(String channel, String overrideProtocol, int maxRetries, ConnectionOptions options, Set<String> excludedChannels) throws TException, RetryableException {
        DeviceLog.debug("Connection", "doConnectOnce, device=" + WhisperLinkUtil.describeDeviceWithRoutes(this.device) + ", service=" + this.description + ", protocol=" + overrideProtocol + ", channel=" + channel + "; excluded=" + excludedChannels);

        try {
            ConnectionParams connectionParams = this.buildConnectionParams(channel, options);
            // -1 means no timeout override; any other value from options, zero included, is
            // applied to a HeaderedTransport.
            int timeoutMillis = -1;
            if (options != null) {
                timeoutMillis = options.getConnectTimeout();
            }

            this.transport = this.openTransport(connectionParams, overrideProtocol, maxRetries, excludedChannels);
            if (this.transport == null) {
                // Caught below, where isNoRouteError recognises type 1 and translateError rethrows
                // it as WPTException(1).
                throw new WPTException(1);
            } else {
                if (timeoutMillis != -1 && this.transport instanceof HeaderedTransport) {
                    HeaderedTransport hTransport = (HeaderedTransport)this.transport;
                    hTransport.setTimeout(timeoutMillis);
                }

                // Non-null only for an ObjectCacheTransport hit; in that case the transport is not
                // opened and no setup timer runs.
                this.cachedClient = this.getCacheClient();
                if (this.cachedClient == null) {
                    if (this.metricsEnabled) {
                        DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.deviceId, this.channel), Type.START_TIMER, 0.0D);
                    }

                    this.transport.open();
                    if (this.transport instanceof HeaderedTransport) {
                        HeaderedTransport headeredTransport = (HeaderedTransport)this.transport;
                        // Headered transports supply their own client protocol; any other
                        // transport is wrapped in a binary protocol.
                        this.cachedClient = (N) this.getClientFactory().getClient(headeredTransport.getClientProtocol());
                        this.protocolClient = getProtocolClient(headeredTransport);
                    } else {
                        this.cachedClient = (N) this.getClientFactory().getClient(WhisperLinkUtil.createBinaryProtocol(this.transport));
                    }

                    if (this.metricsEnabled) {
                        DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.deviceId, this.channel), Type.STOP_TIMER, 0.0D);
                    }
                }
            }
        } catch (Exception e) {
            DeviceLog.error("Connection", "Exception in connection:" + e.getMessage(), e);
            if (this.metricsEnabled) {
                // Discards the setup timer started before open() so that a failed attempt does not
                // report a setup time.
                DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.deviceId, this.channel), Type.REMOVE_TIMER, 0.0D);
            }

            this.translateError(e);
            this.handleErrorResponse(this.transport, overrideProtocol, e);
            throw new WPTException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }

        // Non-null unless the client factory returned null.
        if (this.cachedClient == null) {
            throw new WPTException(-1, "Connection client is null");
        } else {
            return this.cachedClient;
        }
    }

    public synchronized String getChannel() {
        return this.channel;
    }

    public synchronized N getClient() {
        return this.cachedClient;
    }

    /**
     * Options are dropped for callback targets, so the transport is opened with null options.
     */
    synchronized ConnectionParams buildConnectionParams(String channel, ConnectionOptions options) {
        if (WhisperLinkUtil.isCallbackTarget(this.description)) {
            options = null;
        }

        return new ConnectionParams(this.device, this.description, channel, options);
    }

    synchronized TServiceClientFactory<T> getClientFactory() {
        return this.clientFactory;
    }

    /**
     * Returns -1 both when getResponseCode throws and when it returns -1 itself, and logs an error
     * in either case.
     */
    int readResponseCode(HeaderedTransport headeredTransport) {
        int responseCode = -1;

        try {
            responseCode = headeredTransport.getResponseCode();
            DeviceLog.debug("Connection", "Error code obtained from response :" + responseCode);
        } catch (TTransportException e) {
            DeviceLog.warning("Connection", "ErrorType: " + e.getType() + " " + e);
        }

        if (responseCode == -1) {
            DeviceLog.error("Connection", "Could not get response code for connection failure to :" + this.description + ": on device :" + WhisperLinkUtil.describeDevice(this.device));
        }

        return responseCode;
    }

    TransportManager getTransportManager() {
        return TransportManager.getInstance();
    }

    boolean isValidProtocol(String protocol) {
        return WhisperLinkUtil.isSupportedProtocol(protocol);
    }

    /**
     * 401 clears tokens on a remote device and retries; a null device gives false. 501 switches
     * this.protocol to an alternate from the "x-amzn-avail-prots" header, or gives false if none
     * fits. 505 on a remote device retries only when sendToDevice succeeds, and any other code
     * gives false. The "once" for 401 comes from throwIfNotRetryable: a second 401 brings the
     * attempt count to 2 and throws.
     */
    synchronized boolean shouldRetryWithProtocol(HeaderedTransport headeredTransport, String originalProtocol, int responseCode) throws TTransportException {
        boolean shouldRetry = false;
        if (responseCode == 401) {
            DeviceLog.info("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).");
            Device targetDevice = this.device;
            if (targetDevice == null) {
                return shouldRetry;
            }
            this.clearTokens(targetDevice);
        } else if (responseCode == 501) {
            String supportedProtocols = headeredTransport.getResponseHeader("x-amzn-avail-prots");
            DeviceLog.info("Connection", "supported headers :" + supportedProtocols);
            String newProtocol = this.chooseAlternateProtocol(supportedProtocols);
            if (StringUtil.isBlank(newProtocol)) {
                return shouldRetry;
            }
            DeviceLog.info("Connection", "Specified protocol " + originalProtocol + " is not supported, attempting connection again with new protocol: " + newProtocol);
            this.protocol = newProtocol;
        } else {
            if (responseCode == 505 && this.device != null) {
                DeviceLog.info("Connection", "Service requires symmetric discovery but the local device is unknown on destination device");
                // Uses the channel stored by openTransport; sendToDevice returns false if that
                // channel is blank.
                if (DeviceNotifier.sendToDevice(this.device, this.getChannel())) {
                    shouldRetry = true;
                }
            }
            DeviceLog.debug("Connection", "Error code is not recognized, code=" + responseCode);
            return shouldRetry;
        }
        return true;
    }

    /**
     * Splits on commas and trims each entry, then returns the first one that isSupportedProtocol
     * accepts and that differs from the current protocol. For the header "p1, p2" with current
     * protocol p1, the result is p2 if it is supported; it is null if nothing qualifies.
     */
    private String chooseAlternateProtocol(String supportedProtocolsHeader) {
        if (StringUtil.isBlank(supportedProtocolsHeader)) {
            return null;
        } else {
            // Pick the first supported protocol other than the current one.
            String[] protocols = supportedProtocolsHeader.split(",");
            for (String candidate : protocols) {
                String protocol = candidate.trim();
                if (this.isValidProtocol(protocol) && !protocol.equals(this.protocol)) {
                    return protocol;
                }
            }

            return null;
        }
    }

    private TTransport openTransport(ConnectionParams connectionParams, String protocol, int maxRetries, Set<String> excludedChannels) throws TTransportException {
        TransportManager.TransportResult result = this.getTransportManager().openTransport(connectionParams.getDevice(), connectionParams.getDescription(), connectionParams.getChannel(), protocol, maxRetries, connectionParams.getOptions(), excludedChannels);
        // Stored whether or not a transport came back, so metrics and failover see the channel
        // actually tried.
        this.channel = result.channel;
        return result.transport;
    }

    /**
     * On an ObjectCacheTransport, looks up a client by the transport's key, and a miss counts a
     * cache-miss metric. For other transports it returns cachedClient unchanged, which is null
     * here because connectWithRetry only calls connectOnce after it is cleared.
     */
    private N getCacheClient() {
        if (this.transport instanceof ObjectCacheTransport) {
            DeviceLog.debug("Connection", "Returning a cache transport for " + this.description.getSid());
            this.cachedClient = (N) ObjectCacheTransport.lookup(((ObjectCacheTransport)this.transport).getKey());
            if (this.cachedClient == null) {
                DeviceLog.warning("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((ObjectCacheTransport)this.transport).getKey());
                if (this.metricsEnabled) {
                    DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", DeviceLog.CACHE_MISS_PREFIX, this.deviceId, this.channel), Type.COUNTER, 1.0D);
                }
            }
        }

        return this.cachedClient;
    }

    /**
     * Holds the device, service, channel and options for one openTransport call; all fields are
     * final.
     */
    static final class ConnectionParams {
        private final Device device;
        private final Service description;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(Device device, Service description, String channel, ConnectionOptions options) {
            this.device = device;
            this.description = description;
            this.channel = channel;
            this.options = options;
        }

        public String getChannel() {
            return this.channel;
        }

        public Device getDevice() {
            return this.device;
        }

        public ConnectionOptions getOptions() {
            return this.options;
        }

        public Service getDescription() {
            return this.description;
        }
    }

    /**
     * Callback contract that tests a client of type N, with a hook that receives the retry attempt
     * number.
     */
    public interface ClientPredicate<N> {
        boolean accept(N client) throws TException;

        void onRetry(int attempt) throws TException;
    }

    /**
     * Callback contract that runs an operation on a client of type N, with a hook that receives
     * the retry attempt number.
     */
    public interface ClientOperation<N> {
        void execute(N client) throws TException;

        void onRetry(int attempt) throws TException;
    }
}
