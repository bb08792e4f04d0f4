/*
 * Registers a Listener's callback with the platform registrar, then has a TestPeer report services
 * found and lost through the device manager, and watches the events the registrar sends back.
 * Events arrive on the listener server's threads and are queued as strings naming the sid, the
 * device uuid and the explorer, so each can be compared with one expected line. The wait for the
 * removal skips added events that may arrive between the two calls.
 */
package app.discovery2;

import static org.junit.Assert.assertEquals;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DiscoveryService;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.junit.Test;

import rpc.server.MultiTransportServer;

public class RegistrarCallbackTest {

    /** Hears the registrar's discovery events. */
    static class Listener extends TestPlatform.Callback implements DiscoveryService.DiscoveryIface {
        /**
         * serviceAdded and serviceRemoved each add one line; the discoverable calls record
         * nothing.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        Listener() {
            super("listener");
        }

        public TProcessor getProcessor() {
            return new DiscoveryService.Processor<Listener>(this);
        }

        public void serviceAdded(Device device, Service service, String explorerId) {
            events.add("added " + service.getSid() + " on " + device.getUuid() + " by " + explorerId);
        }

        public void serviceRemoved(Device device, Service service, String explorerId) {
            events.add("removed " + service.getSid() + " on " + device.getUuid() + " by " + explorerId);
        }

        public void discoverableComplete(String explorerId) {
        }

        public void discoverableWritten(String explorerId) {
        }
    }

    @Test
    public void callbackHearsServiceAddedAndRemoved() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        Service player = new Service("peer.player", "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
        TestPeer peer = new TestPeer("peer-callback", player);
        Listener listener = new Listener();
        MultiTransportServer server = WhisperLinkUtil.createDefaultServer(new rpc.server.Service[] { listener }, 4);
        ServiceClientConnector<RegistryClient, RegistrarClient> connection = TestPlatform.registrar();
        try {
            server.start2();
            // Registered before any found call, so the first added event is not missed.
            connection.getClient().addRegistrarListener(listener.getCallback());
            DeviceManagerClient deviceManager = peer.connect(TestPlatform.routerPort(platform));

            // An AIV service of a device reached over "inet" is not reported (checked below).
            Service aiv = new Service("amzn.aiv.test", "Aiv", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
            // Reports two services in one call; the first event must be for the peer's player, and
            // the expected line ends with the explorer as "tclocal".
            deviceManager.remoteServicesFound(peer.device, Arrays.asList(aiv, player), TestPlatform.EXPLORER_ID);
            assertEquals("added peer.player on peer-callback by tclocal", listener.events.poll(10, TimeUnit.SECONDS));
            deviceManager.remoteServicesLost(peer.device, Arrays.asList(player), TestPlatform.EXPLORER_ID);
            // The device manager's own exchange with the connecting peer may report the service
            // again before the removal arrives.
            String event;
            do {
                event = listener.events.poll(10, TimeUnit.SECONDS);
            } while (event != null && event.startsWith("added") && !event.contains("amzn.aiv"));
            assertEquals("removed peer.player on peer-callback by tclocal", event);
        } finally {
            connection.close();
            server.stop();
            peer.close();
            platform.stop();
        }
    }
}
