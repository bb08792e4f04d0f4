/*
 * Starts the platform through TestPlatform, has a TestPeer exchange device services with the
 * platform's device manager through the router port, and checks the outcome through a registrar
 * client. Discovery on the platform runs on its own, so the checks on known devices and on what
 * the peer received poll through TestPlatform.await before reading. The finally block closes the
 * registrar connection, then the peer, then stops the platform.
 */
package app.discovery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.ServiceQuery;

import java.util.List;

import org.junit.Test;

public class DeviceManagerServiceTest {

    @Test
    public void peerExchangesServicesAndIsKnown() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        final TestPeer peer = new TestPeer("peer-exchange",
                new Service("peer.player", "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1));
        ServiceClientConnector<RegistryClient, RegistrarClient> connection = TestPlatform.registrar();
        try {
            final RegistryClient registrar = connection.getClient();
            DeviceManagerClient deviceManager = peer.connect(TestPlatform.routerPort(platform));
            DeviceServices reply = deviceManager.exchangeDeviceServices(peer.getDeviceServices(), TestPlatform.EXPLORER_ID);

            // The reply is this device and its services.
            assertEquals(platform.getLocalId(), reply.getDevice().getUuid());
            // The registrar's first filtered match for the local device must be one of the
            // services in the reply.
            assertTrue(reply.getServices().contains(registrar.getFilteredServices(
                    new app.discovery.rpc.DescriptionQuery("amzn.dmgr", platform.getLocalDevice(false))).get(0)));
            // The peer's service shows up in the registrar's known devices, with the peer's route.
            assertTrue(TestPlatform.await(() -> registrar.getKnownDevices(new ServiceQuery("peer.player")).size() == 1));
            Device known = registrar.getKnownDevices(new ServiceQuery("peer.player")).get(0);
            assertEquals("peer-exchange", known.getUuid());
            // Compares ConnectionInfo values, so the registrar must keep the peer's "inet" route
            // unchanged.
            assertEquals(peer.device.getRoutes().get("inet"), known.getRoutes().get("inet"));
            List<Service> services = registrar.getServicesByDevice(known);
            assertEquals("peer.player", services.get(0).getSid());
            // Seeing the peer connect, the device manager exchanged services with the peer's own.
            assertTrue(TestPlatform.await(() -> !peer.received.isEmpty()));
            assertEquals(platform.getLocalId(), peer.received.get(0).getDevice().getUuid());
            // A loss reported for a device never found changes nothing.
            Device unknown = new Device();
            unknown.setUuid("peer-unknown");
            // Reuses the peer's service list under a uuid that was never found, so only the device
            // differs from a real loss.
            deviceManager.remoteServicesLost(unknown, peer.services, TestPlatform.EXPLORER_ID);
            assertEquals(1, registrar.getKnownDevices(new ServiceQuery("peer.player")).size());
        } finally {
            connection.close();
            peer.close();
            platform.stop();
        }
    }
}
