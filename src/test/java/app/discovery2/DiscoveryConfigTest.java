/*
 * Holds two platform tests. One sends a filter request to the endpoint filter service and waits
 * for the matching peer endpoint to reach an app-side callback server. The other drives
 * CallbackRegistry's delivery directly through a predicate that fails once. Subscriber puts each
 * servicesUpdate list into a blocking queue, so the test thread waits with a timeout instead of
 * sleeping. In both tests the callback server is started with start2 before anything can call into
 * it, and teardown runs in reverse order of setup.
 */
package app.discovery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.CallbackService;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceEndpoint;
import app.discovery.rpc.ServiceFilterClient;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

import rpc.server.MultiTransportServer;

public class DiscoveryConfigTest {

    /** Hears the endpoint filter service's updates. */
    static class Subscriber extends TestPlatform.Callback implements CallbackService.CallbackIface {
        /**
         * Unbounded queue; each servicesUpdate call adds one list.
         */
        final BlockingQueue<List<ServiceEndpoint>> updates = new LinkedBlockingQueue<List<ServiceEndpoint>>();

        Subscriber() {
            super("subscriber");
        }

        /**
         * Dispatches incoming callback calls to this instance.
         */
        public TProcessor getProcessor() {
            return new CallbackService.Processor<Subscriber>(this);
        }

        /**
         * Acknowledges a refresh without recording it.
         */
        public boolean refreshComplete(Map<String, String> filter) {
            return true;
        }

        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> endpoints) {
            updates.add(endpoints);
            return true;
        }
    }

    @Test
    public void filterReportsMatchingServices() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        Service player = new Service("peer.player", "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
        TestPeer peer = new TestPeer("peer-filter", player);
        Subscriber subscriber = new Subscriber();
        MultiTransportServer server = WhisperLinkUtil.createDefaultServer(new rpc.server.Service[] { subscriber }, 4);
        Service endpoint = new Service();
        endpoint.setSid("amzn.endpoint");
        ServiceClientConnector<ServiceFilterClient, ServiceFilterClient> connection =
                new ServiceClientConnector<ServiceFilterClient, ServiceFilterClient>(endpoint, new ServiceFilterClient.Factory());
        try {
            server.start2();
            // The exchange makes the peer known. The await polls the registrar until exactly one
            // device offers the sid, so the filter added next has something to match.
            peer.connect(TestPlatform.routerPort(platform)).exchangeDeviceServices(peer.getDeviceServices(), TestPlatform.EXPLORER_ID);
            assertTrue(TestPlatform.await(() -> platform.getRegistrar().getKnownDevices(new com.amazon.whisperlink.util.ServiceQuery("peer.player")).size() == 1));

            // The filter is keyed by DiscoveryFilter.SERVICE_ID with the peer's sid as its value.
            connection.connect().addServiceFilter(Collections.singletonMap(DiscoveryFilter.SERVICE_ID, "peer.player"), subscriber.getCallback());
            // Returns null after 10 seconds with no update; the next line would then fail with a
            // NullPointerException rather than an assertion.
            List<ServiceEndpoint> endpoints = subscriber.updates.poll(10, TimeUnit.SECONDS);
            assertEquals(1, endpoints.size());
            assertEquals("peer-filter", endpoints.get(0).getDevice().getUuid());
            assertEquals(peer.device.getRoutes().get("inet"), endpoints.get(0).getDevice().getRoutes().get("inet"));
            // Compares the whole Service, so every field the peer sent must arrive unchanged.
            assertEquals(player, endpoints.get(0).getService());
        } finally {
            connection.close();
            server.stop();
            peer.close();
            platform.stop();
        }
    }

    @Test
    public void deliveryThatSucceedsOnRetryReportsNoFailure() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        Subscriber subscriber = new Subscriber();
        MultiTransportServer server = WhisperLinkUtil.createDefaultServer(new rpc.server.Service[] { subscriber }, 4);
        // The registry is built for the CallbackService interface only.
        CallbackRegistry callbacks = new CallbackRegistry(new Class<?>[] { CallbackService.class });
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();
        // Makes only the first accept call fail.
        final AtomicBoolean closed = new AtomicBoolean();
        try {
            server.start2();
            callbacks.register(subscriber.getCallback(), new CallbackService.Client.CallbackClientFactory(), CallbackService.class);
            // The first delivery finds the connection closed; the second one is delivered.
            callbacks.invokeDiscoveryCallback(subscriber.getCallback(), new ServiceClientConnector.ClientPredicate<CallbackService.CallbackIface>() {
                public boolean accept(CallbackService.CallbackIface client) throws TException {
                    // getAndSet returns false only on the first call. That call records "closed"
                    // and throws a NOT_OPEN transport exception; every later call records
                    // "delivered" and sends an empty update.
                    if (!closed.getAndSet(true)) {
                        outcomes.add("closed");
                        throw new TTransportException(TTransportException.NOT_OPEN);
                    }
                    outcomes.add("delivered");
                    return client.servicesUpdate(Collections.<String, String>emptyMap(), Collections.<ServiceEndpoint>emptyList());
                }

                // Records each retry failure with its type; the last poll below expects none.
                public void onRetry(int type) {
                    outcomes.add("failed " + type);
                }
            });
            assertEquals("closed", outcomes.poll(10, TimeUnit.SECONDS));
            assertEquals("delivered", outcomes.poll(10, TimeUnit.SECONDS));
            // Waits one second for a third outcome; null means onRetry was never called and no
            // further delivery was tried.
            assertNull(outcomes.poll(1, TimeUnit.SECONDS));
        } finally {
            callbacks.closeAll();
            server.stop();
            platform.stop();
        }
    }
}
