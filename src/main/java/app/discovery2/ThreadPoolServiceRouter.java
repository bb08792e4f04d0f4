/*
 * Accepts client connections on a server transport and forwards each one to an internal transport
 * for the service it targets, copying bytes in both directions. serve() runs the accept loop on
 * the caller's thread and starts one ConnectionHandler per connection on a new thread. Each
 * handler checks the service description, gets or starts the service through the shared
 * RegistrarService, and submits TransportBridge tasks to the shared TaskThread pool. The atomic
 * stopped flag links the threads: stop() sets it and interrupts the transport, and the loop checks
 * it after every accept.
 */
package app.discovery2;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.transport.HeaderedTransport;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.TaskThread;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.Service;
import rpc.server.DescriptionFilter;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThreadPoolServiceRouter
{
    /**
     * Static, so every router shares it; it is the wait limit passed to startAndWait in
     * getServiceTransport.
     */
    private static long serviceTimeoutMillis = TimeUnit.SECONDS.toMillis(30L);
    /**
     * The constructor replaces this with a prefix that includes the channel name, and that prefix
     * also names handler threads.
     */
    private String logTag = "TThreadPoolServiceRouter";
    private final boolean secure;
    private final String channelName;
    private boolean retryAfterStop;
    /**
     * Set only by stop and cleared only by clearStopped, both through compare-and-set; it is
     * atomic because stop normally runs on a different thread from the one blocked in serve.
     */
    private final AtomicBoolean stopped = new AtomicBoolean();
    private final RegistrarService serviceRegistry;
    private TServerTransport serverTransport;
    /**
     * Runs the TransportBridge copy tasks; handlers themselves run on threads from
     * ThreadPools.runOnNewThread instead.
     */
    private TaskThread threadPool;

    public ThreadPoolServiceRouter(TServerTransport serverTransport, RegistrarService serviceRegistry, boolean secure, TaskThread threadPool, String channelName)
    {
        // For example, channel "inet" gives "TThreadPoolServiceRouter: INET: ". A null channel
        // gives the literal "null", which is not upper-cased.
        this.logTag = String.format("%s: %s: ", new Object[] { this.logTag, channelName == null ? "null" : channelName.toUpperCase() });

        this.secure = secure;

        this.retryAfterStop = false;

        this.threadPool = threadPool;

        this.serviceRegistry = serviceRegistry;

        this.serverTransport = serverTransport;

        this.channelName = channelName;
    }

    /**
     * Builds the metric names used for timers and counters. A null transport gives null. A
     * non-headered transport gives its simple class name and ignores the tag. A HeaderedTransport
     * gives the tag, then the callback suffix extracted from u(), then "_" and l(); with tag
     * "ROUTER_ACCEPT_", suffix S and l() value C the result is "ROUTER_ACCEPT_S_C".
     */
    private static String describeTransport(TTransport transport, String tag)
    {
        String description = null;

        if (transport == null)
        {

            return description;
        }

        if (!(transport instanceof HeaderedTransport))
        {

            description = transport.getClass().getSimpleName();
        }
        else
        {

            HeaderedTransport client = (HeaderedTransport)transport;
            String callbackSuffix = WhisperLinkUtil.extractCallbackSuffix(client.u());

            description = String.format("%s%s_%s", new Object[] { tag, callbackSuffix, client.l() });
        }

        return description;
    }

    /**
     * Gives "_ConnId=" plus o() for a HeaderedTransport and "_ConnId=?" for anything else; serve
     * appends it to logTag to name the handler thread.
     */
    private static String connectionIdTag(TTransport client)
    {
        String connectionId = "?";
        if ((client instanceof HeaderedTransport)) {
            connectionId = ((HeaderedTransport)client).o();
        }

        return "_ConnId=" + connectionId;
    }

    /**
     * Interrupting the transport is what unblocks an accept() waiting in serve; with no transport
     * set, this only logs.
     */
    private void interruptServerSocket()
    {
        if (this.serverTransport != null)
        {
            DeviceLog.debug(this.logTag, "Server socket stopping :" + this.channelName + ": is secure? :" + this.secure);
            this.serverTransport.interrupt();
        }
        else
        {
            DeviceLog.debug(this.logTag, "Server socket null when stopping :" + this.channelName + ": is secure? :" + this.secure);
        }
    }

    public String getChannelName()
    {
        return this.channelName;
    }

    public boolean isWhisperLinkServer()
    {
        return this.serverTransport instanceof com.amazon.whisperlink.transport.HeaderedServerTransport;
    }

    public boolean isSecure()
    {
        return this.secure;
    }

    public boolean isStopped()
    {
        return this.stopped.get();
    }

    /**
     * Blocks the caller until stop() ends the loop or a fatal accept error is rethrown. The router
     * must not be stopped and must have a transport, so after a stop, clearStopped (and
     * setServerTransport if needed) must run before this is called again.
     */
    public void serve()
            throws TTransportException
    {
        if ((this.stopped.get()) || (this.serverTransport == null))
        {
            interruptServerSocket();
            throw new IllegalStateException("Fail to serve the thread pool, stopped=" + this.stopped.get() + ", serverTransport=" + this.serverTransport);
        }
        try
        {
            DeviceLog.info(this.logTag, "Starting to listen on :" + this.channelName + ": isSecure :" + this.secure);

            // listen() must succeed before accepting; on failure the socket is interrupted and the
            // error is wrapped, so no metrics handle is opened.
            this.serverTransport.listen();
        }
        catch (TTransportException ttx)
        {
            interruptServerSocket();
            throw new TTransportException("Error occurred during listening", ttx);
        }

        // One metrics handle serves the whole loop and is passed to each handler through
        // setMetrics; the finally block flushes it with RECORD.
        DeviceLog.Metrics.Handle m = DeviceLog.getMetrics();
        try
        {
            // The flag is read here and again after each accept, because stop() can arrive while
            // accept() is blocked.
            while (!this.stopped.get()) {

                TTransport client = null;

                String connectionSetupTimer = null;
                try
                {
                    client = this.serverTransport.accept();

                    DeviceLog.info(this.logTag, "Accepted connection on :" + this.channelName + ": isSecure :" + this.secure + ": client :" + client);
                }
                catch (WPTException wpte)
                {
                    // For example, type 699 on channel "inet" is counted as
                    // "ROUTER_WPTE_ERROR_CODE_699_inet".
                    DeviceLog.recordMetric(m, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", Integer.valueOf(wpte.getType()), this.channelName), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                    DeviceLog.info(this.logTag, "Incoming connection exception. Code: " + wpte.getType() + " in " + this.channelName + ": is secure? " + this.secure);
                    // Both branches continue the loop; 699 only changes the log level from warning
                    // to debug.
                    if (wpte.getType() == 699)
                    {
                        DeviceLog.debug(this.logTag, "Remote side closed prematurely. Ignoring exception.");
                        continue;
                    }

                    DeviceLog.warning(this.logTag, "Incoming connection failed: ", wpte);
                    continue;
                }
                catch (TTransportException tte)
                {
                    DeviceLog.recordMetric(m, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", Integer.valueOf(tte.getType()), this.channelName), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                    DeviceLog.info(this.logTag, "Incoming connection failed during accept :" + tte.getType(), tte);
                    // Type 6 is the only accept error that ends serve. It passes through the outer
                    // catch, which logs and rethrows it, and the finally still records metrics;
                    // every other type only counts and continues.
                    if (tte.getType() == 6)
                    {
                        DeviceLog.info(this.logTag, "Server Socket exception. Exiting accept()");
                        throw tte;
                    }
                    continue;
                }

                // A connection accepted just as stop() ran is closed without being handled, and
                // serve returns normally.
                if (this.stopped.get())
                {
                    if (client != null) {
                        if (client.isOpen()) {
                            client.close();
                        }
                    }
                    return;
                }
                try
                {
                    // The handler builds this same name from the same transport in run(), where it
                    // stops or removes the timer started here.
                    connectionSetupTimer = describeTransport(client, "SERVER_CONNECTION_SETUP_TIME_");

                    DeviceLog.recordMetric(m, connectionSetupTimer, DeviceLog.Metrics.Type.START_TIMER, 0.0D);

                    DeviceLog.recordMetric(m, describeTransport(client, "ROUTER_ACCEPT_"), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                    // The handler gets the shared metrics handle before its thread starts. The
                    // accept loop does not wait for it and goes straight back to accept().
                    ConnectionHandler connectionHandler = new ConnectionHandler(client);
                    connectionHandler.setMetrics(m);
                    com.amazon.whisperlink.util.ThreadPools.runOnNewThread(this.logTag + connectionIdTag(client), connectionHandler);
                }
                catch (RejectedExecutionException ree)
                {
                    // The handler never ran, so its setup timer is removed here. The client gets
                    // J(504) if headered and is closed if still open, and the loop keeps
                    // accepting.
                    DeviceLog.recordMetric(m, connectionSetupTimer, DeviceLog.Metrics.Type.REMOVE_TIMER, 0.0D);

                    DeviceLog.recordMetric(m, null, DeviceLog.Metrics.Type.RECORD, 0.0D);

                    DeviceLog.error(this.logTag, "Execution Rejected, this should not be possible if shutdowns are called correctly", ree);
                    if ((client instanceof HeaderedTransport)) {
                        ((HeaderedTransport)client).J(504);
                    }
                    if (client != null)
                        if (client.isOpen())
                            client.close();
                }
            }
        }
        catch (Exception e)
        {
            // Only errors that escape the accept handling reach here, such as type 6 or a failed
            // close; they are logged and rethrown to serve's caller.
            DeviceLog.warning(this.logTag, "Exception while Serving...", e);
            throw e;
        }
        finally
        {
            try
            {
                // Wrapped so that a metrics failure cannot replace the exception being thrown or
                // turn a normal return into a failure.
                DeviceLog.recordMetric(m, null, DeviceLog.Metrics.Type.RECORD, 0.0D);
            }
            catch (Exception e)
            {
                DeviceLog.error(this.logTag, "Metrics bug", e);
            }
        }

        if (this.retryAfterStop) {
            this.threadPool.stop(2000L, 5000L);
        }
    }

    /**
     * Swapping the transport is allowed only when none is set or the router is stopped; replacing
     * a live transport under a running accept loop throws.
     */
    public void setServerTransport(TServerTransport serverTransport)
    {
        if ((this.serverTransport != null) && (!this.stopped.get())) {
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + this.channelName + ". is secure? :" + this.secure);
        }

        this.serverTransport = serverTransport;
    }

    public void clearStopped()
    {
        // Flips only true to false, so calling it on a running router does nothing.
        this.stopped.compareAndSet(true, false);
    }

    public void stop()
    {
        // Compare-and-set makes repeated or concurrent stop() calls safe: only the first one
        // interrupts the socket.
        if (this.stopped.compareAndSet(false, true))
        {
            DeviceLog.debug(this.logTag, "stop(), secure=" + this.secure);
            interruptServerSocket();
        }
        else
        {
            DeviceLog.debug(this.logTag, "stop(), server socket already closed, secure=" + this.secure);
        }
    }

    /**
     * Copies bytes in one direction, from inTransport to outTransport, until read returns 0 or
     * less or throws. It then closes both transports, so either direction of a connection ending
     * closes both ends.
     */
    private static class TransportBridge
            implements Runnable
    {
        private final TTransport inTransport;
        private final TTransport outTransport;
        private final String description;
        private final String timerName;
        private final DeviceLog.Metrics.Handle metrics;

        public TransportBridge(TTransport inTransport, TTransport out_, String description)
        {
            this.inTransport = inTransport;
            this.outTransport = out_;
            this.description = description;

            // Named from the reading side; for the service-to-external bridge that is the internal
            // transport, which yields its class name if it is not headered.
            this.timerName = ThreadPoolServiceRouter.describeTransport(inTransport, "SERVER_METHOD_CALL_PROCESSING_TIME_");

            // The handle is taken on the thread that builds the bridge and then used on the pool
            // thread that runs it.
            this.metrics = DeviceLog.getMetrics();
        }

        public void run() {
            DeviceLog.debug("TThreadPoolServiceRouter.TransportBridge", "Starting bridge " + this.description + ", in=" + this.inTransport + ", out_=" + this.outTransport);

            // This return comes before the try block, so with a null end nothing is closed and no
            // RECORD is made.
            if ((this.inTransport == null) || (this.outTransport == null)) {
                return;
            }
            try
            {
                // Each chunk is written and flushed at once, and the timer covers only the write
                // and flush. For example, 10000 bytes arrive in at least three chunks (4096, 4096,
                // 1808).
                byte[] buf = new byte[4096];
                int len;
                while ((len = this.inTransport.read(buf, 0, buf.length)) > 0)
                {

                    DeviceLog.recordMetric(this.metrics, this.timerName, DeviceLog.Metrics.Type.START_TIMER, 0.0D);

                    this.outTransport.write(buf, 0, len);
                    this.outTransport.flush();

                    DeviceLog.recordMetric(this.metrics, this.timerName, DeviceLog.Metrics.Type.STOP_TIMER, 0.0D);
                }
            }
            catch (TTransportException e)
            {
                // Removes any START_TIMER still left open by a read or write that failed before
                // its STOP_TIMER.
                DeviceLog.recordMetric(this.metrics, this.timerName, DeviceLog.Metrics.Type.REMOVE_TIMER, 0.0D);
                // Types 4 and 1 are logged at debug as a normal peer close; every other transport
                // error is logged as an error.
                if (e.getType() == 4) {
                    String inMessage = this.description + " closed connection. EOF Reached. Message : " + e.getMessage();
                    DeviceLog.debug("TThreadPoolServiceRouter.TransportBridge", inMessage);
                }
                else if (e.getType() == 1)
                {
                    String inMessage = this.description + " closed connection. Socket Not Open. Message : " + e.getMessage();
                    DeviceLog.debug("TThreadPoolServiceRouter.TransportBridge", inMessage);
                }
                else
                {
                    DeviceLog.error("TThreadPoolServiceRouter.TransportBridge", "Transport error on " + this.description, e);
                }
            }
            catch (Exception e)
            {
                DeviceLog.recordMetric(this.metrics, this.timerName, DeviceLog.Metrics.Type.REMOVE_TIMER, 0.0D);
                DeviceLog.error("TThreadPoolServiceRouter.TransportBridge", "Error occurred during processing of message in " + this.description + " message:" + e.getMessage(), e);
            }
            finally
            {
                // Runs on every exit from the try block, including a normal end of stream, and the
                // output side is closed before the input side.
                this.outTransport.close();
                this.inTransport.close();
                DeviceLog.recordMetric(this.metrics, null, DeviceLog.Metrics.Type.RECORD, 0.0D);
            }
        }
    }

    /**
     * Not static, so it reads the router's registry, pool, secure flag, channel name and log tag
     * directly; one instance handles one accepted transport.
     */
    class ConnectionHandler
            implements Runnable
    {
        private final TTransport transport;
        /**
         * Set by serve before the handler thread starts; it stays null only if setMetrics is never
         * called.
         */
        private DeviceLog.Metrics.Handle metrics = null;

        public ConnectionHandler(TTransport transport)
        {
            this.transport = transport;
        }

        /**
         * Expects internalTransport not yet opened. It copies headers (when the transport is
         * headered) before open, calls Q with it after open, then submits one bridge for each
         * direction. A rejected submit becomes WPTException 1001.
         */
        private void bridgeConnections(HeaderedTransport client, TTransport internalTransport, TTransport incomingTransportToAssociated)
                throws TException
        {
            boolean useSniffing = internalTransport instanceof HeaderedTransport;

            if (useSniffing) {
                ((HeaderedTransport)internalTransport).copyHeadersFrom(client);
            }
            internalTransport.open();

            if (useSniffing) {
                client.Q((HeaderedTransport)internalTransport);
            }
            try
            {
                ThreadPoolServiceRouter.this.threadPool.execute(new StringBuilder().append("Ext-Svc:").append(client.o()).toString(), new ThreadPoolServiceRouter.TransportBridge(client, internalTransport, new StringBuilder().append("External->Service Connection Id: ").append(client.o()).toString()));

                ThreadPoolServiceRouter.this.threadPool.execute(new StringBuilder().append("Svc-Ext:").append(client.o()).toString(), new ThreadPoolServiceRouter.TransportBridge(internalTransport, client, new StringBuilder().append("Service->External Connection Id: ").append(client.o()).toString()));

                // The third bridge runs only when an extra transport was supplied and the client
                // is associated. It reads from j(), and its target is opened here rather than by
                // the caller.
                if ((incomingTransportToAssociated != null) && (client.isAssociated())) {
                    incomingTransportToAssociated.open();
                    ThreadPoolServiceRouter.this.threadPool.execute(new StringBuilder().append("Assoc-Svc:").append(client.o()).toString(), new ThreadPoolServiceRouter.TransportBridge(client.j(), incomingTransportToAssociated, "External(Associated)->Service"));
                }
            }
            catch (RejectedExecutionException e)
            {
                DeviceLog.error(ThreadPoolServiceRouter.this.logTag, "Transport bridge thread pool full. Connection Id: " + client.o() + " Cannot execute connection :" + e.getMessage());

                throw new WPTException(1001);
            }
        }

        /**
         * Unlike getServiceTransport, this does not start anything, so the callback must already
         * be registered. When none is found the registration is removed, J(404) is called, and the
         * exception is raised outside run's retry block, so it is not retried.
         */
        private TTransport getCallbackTransport(HeaderedTransport client, String sid, int connectionCount)
                throws TTransportException
        {
            TTransport internalTransport = ThreadPoolServiceRouter.this.serviceRegistry.getInternalTransport(sid, connectionCount);
            if (internalTransport == null)
            {
                ThreadPoolServiceRouter.this.serviceRegistry.removeRegistration(sid);
                client.J(404);
                throw new TTransportException("No running callback found for connection, sid=" + sid);
            }

            return internalTransport;
        }

        /**
         * First starts the service and waits up to serviceTimeoutMillis, then asks for its
         * transport. An InterruptedException here reaches run's outer catch like any other
         * failure.
         */
        private TTransport getServiceTransport(HeaderedTransport client, String sid, int connectionCount)
                throws TTransportException, InterruptedException
        {
            ThreadPoolServiceRouter.this.serviceRegistry.startAndWait(sid, ThreadPoolServiceRouter.serviceTimeoutMillis);

            TTransport internalTransport = ThreadPoolServiceRouter.this.serviceRegistry.getInternalTransport(sid, connectionCount);
            if (internalTransport == null)
            {
                DeviceLog.warning(ThreadPoolServiceRouter.this.logTag, "Service is null: " + sid);

                client.J(404);
                throw new TTransportException("No running service found for connection, sid=" + sid);
            }

            return internalTransport;
        }

        /**
         * Checks run in order and stop at the first failure: a description exists, the device is
         * known by its w() address when symmetric discovery is required, the service is not
         * local-only, the secure flags match, and a direct client needs the endpoint flag. Each
         * failure calls J and throws before any retry.
         */
        private Service validateService(String sid, HeaderedTransport client)
                throws TException
        {
            Service service = ThreadPoolServiceRouter.this.serviceRegistry.getServiceDescription(sid);
            if (service == null)
            {

                client.J(404);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }

            DescriptionFilter wrapper = new DescriptionFilter(service);

            String ipAddress = client.w();

            boolean requiresSymmetric = wrapper.requiresSymmetricDiscovery();
            DeviceLog.debug(ThreadPoolServiceRouter.this.logTag, "Service: " + wrapper.getServiceId() + " requires symmetric discovery=" + requiresSymmetric);

            if ((requiresSymmetric) &&
                    (WhisperLinkUtil.lookupDevice(ipAddress) == null))
            {
                client.J(505);
                throw new TTransportException("Incoming connection is from unknown device=" + ipAddress);
            }

            if (wrapper.isLocalOnly())
            {
                client.J(404);
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            // Any mismatch rejects, whether a secure service is reached on a non-secure router or
            // the other way round.
            if (wrapper.isSecure() != ThreadPoolServiceRouter.this.secure)
            {
                client.J(404);
                throw new TTransportException("This service requires a secure connection.");
            }

            if ((client.isDirect()) && (!WhisperLinkUtil.hasEndpointFlag(service.flags)))
            {
                client.J(506);
                throw new TTransportException("Service does not allow direct application connection");
            }

            return service;
        }

        public void setMetrics(DeviceLog.Metrics.Handle metrics)
        {
            this.metrics = metrics;
        }

        /**
         * Reports the peer to the registry, validates the target, then gets an internal transport
         * and bridges it, retrying once after deregistering a service that refuses to connect. Any
         * failure closes the transports it holds, and RECORD always flushes metrics.
         */
        public void run()
        {
            String connectionSetupTimer = ThreadPoolServiceRouter.describeTransport(this.transport, "SERVER_CONNECTION_SETUP_TIME_");
            TTransport inTransport = null;
            TTransport outTransport = null;
            try
            {
                boolean handled = false;
                if (!(this.transport instanceof HeaderedTransport)) {
                    throw new TTransportException("Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                }
                HeaderedTransport client = (HeaderedTransport)this.transport;
                // This runs before validation, so the peer is reported even when the connection is
                // later rejected.
                ThreadPoolServiceRouter.this.serviceRegistry.notifyDeviceAvailable(client.getPeerDevice(), client.v());

                String sid = client.u();

                DeviceLog.info(ThreadPoolServiceRouter.this.logTag, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s Threads: %d", new Object[] { sid, client.w(), client.o(), client.l(), Integer.valueOf(ThreadPoolServiceRouter.this.threadPool.getActiveCount()) }));

                // Validation happens once, before the retry loop, so its failures are never
                // retried.
                Service service = validateService(sid, client);
                int retryCount = 2;
                boolean callback = false;
                // A callback target gets a single attempt; a service is retried once after deregistering it
                while ((retryCount > 0) && (!handled) && (!callback))
                {
                    retryCount--;
                    // The description carries no connection count; 0 leaves the transport defaults.
                    int connectionCount = 0;

                    if (WhisperLinkUtil.isCallbackTarget(service))
                    {
                        inTransport = getCallbackTransport(client, sid, connectionCount);
                        callback = true;
                    }
                    else
                    {
                        inTransport = getServiceTransport(client, sid, connectionCount);
                        // An associated client also gets a second internal transport for the same
                        // sid, which feeds the associated bridge.
                        if (client.isAssociated())
                        {
                            outTransport = ThreadPoolServiceRouter.this.serviceRegistry.getInternalTransport(sid, connectionCount);
                        }
                    }
                    try
                    {
                        bridgeConnections(client, inTransport, outTransport);
                        client.f();
                        handled = true;

                        // Ends the setup timer that serve started for this connection.
                        DeviceLog.recordMetric(this.metrics, connectionSetupTimer, DeviceLog.Metrics.Type.STOP_TIMER, 0.0D);
                    }
                    catch (WPTException wpte)
                    {
                        DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", new Object[] { "ROUTER_WPTE_ERROR_CODE_", Integer.valueOf(wpte.getType()), ThreadPoolServiceRouter.this.channelName }), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                        DeviceLog.recordMetric(this.metrics, connectionSetupTimer, DeviceLog.Metrics.Type.REMOVE_TIMER, 0.0D);
                        // Error 1001 from the bridge (its pool is full) maps to reply 503, every
                        // other WPTException to 500; the exception is rethrown so the outer
                        // handler closes both transports.
                        if (wpte.getType() != 1001)
                        {
                            client.J(500);
                        }
                        else
                        {
                            client.J(503);
                        }
                        throw wpte;
                    }
                    catch (TTransportException tte)
                    {
                        DeviceLog.recordMetric(this.metrics, connectionSetupTimer, DeviceLog.Metrics.Type.REMOVE_TIMER, 0.0D);
                        // Only type 1 leads to deregistering and another attempt; any other type
                        // gets J(500) and goes to the outer catch.
                        if (tte.getType() != 1)
                        {
                            DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", new Object[] { "ROUTER_TTE_ERROR_CODE_", Integer.valueOf(tte.getType()), ThreadPoolServiceRouter.this.channelName }), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                            client.J(500);
                            throw tte;
                        }
                        DeviceLog.info(ThreadPoolServiceRouter.this.logTag, "Unable to connect to service, deregistering: " + service);

                        // A callback is removed by sid and ends the loop through the callback
                        // flag; a service is deregistered and tried once more.
                        if (WhisperLinkUtil.isCallbackTarget(service))
                        {
                            DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", new Object[] { "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT", ThreadPoolServiceRouter.this.channelName }), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                            ThreadPoolServiceRouter.this.serviceRegistry.removeRegistration(service.getSid());
                        }
                        else
                        {
                            DeviceLog.recordMetric(this.metrics, String.format("%s%s_%s", new Object[] { "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT", ThreadPoolServiceRouter.this.channelName }), DeviceLog.Metrics.Type.COUNTER, 1.0D);

                            ThreadPoolServiceRouter.this.serviceRegistry.deregisterService(service);
                        }
                    }
                }
                // Worked cases: success returns here. A service refusing twice leaves retryCount
                // at 0, and a callback refusing once sets callback, so both fall through to J(500)
                // and the throw.
                if ((handled) || ((retryCount != 0) && (!callback))) {
                    return;
                }
                client.J(500);
                throw new TTransportException("Can't connect to the service after retry, sid=" + sid);

            }
            catch (Exception ex)
            {
                // Failures are logged only at info. Closing both inTransport and the accepted
                // client ends the connection even when no bridge started.
                DeviceLog.info(ThreadPoolServiceRouter.this.logTag, "Connection received but execution failed", ex);
                if (inTransport != null) inTransport.close();
                if (this.transport != null) this.transport.close();
            } finally
            {
                // Flushes the shared handle after each connection, whether it was handled or
                // failed.
                DeviceLog.recordMetric(this.metrics, null, DeviceLog.Metrics.Type.RECORD, 0.0D);
            }
        }
    }
}
