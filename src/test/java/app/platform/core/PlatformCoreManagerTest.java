package app.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistryResult;
import app.discovery.rpc.Service;
import app.discovery2.TestPeer;
import app.discovery2.TestPlatform;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.thrift.TException;
import org.junit.Test;

public class PlatformCoreManagerTest {

    @Test
    public void startsSystemServicesAndRouterThenStops() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        int port = TestPlatform.routerPort(platform);
        TestPeer peer = new TestPeer("peer-start");
        try {
            assertTrue(platform.hasService("amzn.reg") && platform.hasService("amzn.dmgr") && platform.hasService("amzn.endpoint"));
            // The registrar answers over the internal channel and lists the three system services.
            Set<String> sids = new HashSet<String>();
            ServiceClientConnector<RegistryClient, RegistryResult> registrar = TestPlatform.registrar();
            for (Service service : registrar.getClient().getServicesByDevice(WhisperLinkUtil.getLocalDevice(false))) {
                sids.add(service.getSid());
            }
            registrar.close();
            assertTrue(sids.toString(), sids.containsAll(Arrays.asList("amzn.reg", "amzn.dmgr", "amzn.endpoint")));
            // The router takes a connection from another device to the device manager.
            assertEquals(platform.getLocalId(), peer.connect(port).getFullDeviceInfo().getUuid());
        } finally {
            peer.close();
            platform.stop();
        }
        // Stopped: the router's port is closed and the registrar no longer takes connections.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("router still listening");
        } catch (java.io.IOException expected) {
        }
        try {
            TestPlatform.registrar();
            fail("registrar still reachable");
        } catch (TException expected) {
        }
    }
}
