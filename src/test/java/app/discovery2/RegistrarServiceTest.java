/*
 * Tests the registrar of a locally started platform in two ways: through a registrar client
 * connection, and by feeding devices straight into its discovery manager. The first test covers
 * four things in turn: service registration and lookup, deregistration, the connection sequence
 * number after a local device change, and which data exporter a provider maps to in
 * RegistrarStore. The second test reports one device through two explorers with different ports
 * and checks which route survives when one explorer loses it. Each test starts the platform with
 * TestPlatform.start and stops it in its finally block.
 */
package app.discovery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.Device;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RegistrarServiceTest {

    /**
     * Reduces services to their sids in list order, so assertions can test membership by sid
     * alone; an empty list gives an empty result.
     */
    private static List<String> sids(List<Service> services) {
        List<String> sids = new ArrayList<String>();
        for (Service service : services) {
            sids.add(service.getSid());
        }
        return sids;
    }

    @Test
    public void registeredServiceIsListedAndLookedUp() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        ServiceClientConnector<RegistryClient, RegistrarClient> connection = TestPlatform.registrar();
        try {
            RegistryClient registrar = connection.getClient();
            // The sid and friendly name set here are what the later lookup and getFriendlyName
            // assertion check.
            Service echo = new Service("test.echo", "Echo", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
            registrar.registerService(echo, Arrays.asList("cache"));

            assertTrue(sids(registrar.getLocalRegisteredServices()).contains("test.echo"));
            // Looks the service up by sid on the local device; exactly one match is expected, so a
            // second registration of the same sid would fail this test.
            List<Service> found = registrar.getFilteredServices(new DescriptionQuery("test.echo", WhisperLinkUtil.getLocalDevice(false)));
            assertEquals(1, found.size());
            assertEquals("Echo", found.get(0).getFriendlyName());
            assertEquals("whisperlink", registrar.getAppId("test.echo"));

            // Deregisters with the same Service object that was registered, and the sid must then
            // drop out of the local list.
            registrar.deregisterService(echo);
            assertFalse(sids(registrar.getLocalRegisteredServices()).contains("test.echo"));

            // A change of the local device between two requests moves the sequence number on.
            int sequence = registrar.getConnectionInfo(platform.getLocalId()).getSequenceNumber();
            // The rename happens between two getConnectionInfo reads, and exactly one increment is
            // expected: if the first read gives 4, the second must give 5, so any other local
            // change in between would break the assertion.
            TestPlatform.initializer.getLocalDevice().setFriendlyName("Renamed");
            assertEquals(sequence + 1, registrar.getConnectionInfo(platform.getLocalId()).getSequenceNumber());

            // A provider keeps the exporter it was associated with last, whichever is removed.
            Service first = new Service("test.exporter1", null, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
            Service second = new Service("test.exporter2", null, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
            // Both exporters claim "test.provider", and the second registration must take it over
            // from the first.
            registrar.registerDataExporter(first, Arrays.asList("test.provider"));
            registrar.registerDataExporter(second, Arrays.asList("test.provider"));
            registrar.deregisterDataExporter(first);
            // Deregistering the first exporter again repeats a removal that already happened;
            // neither call may drop the provider's link to the second exporter.
            registrar.deregisterDataExporter(first);
            assertEquals(second, RegistrarStore.getInstance().getExporterFor("test.provider"));
            // Registering the second exporter again with only "test.other" must leave
            // "test.provider" unmapped, so a new registration replaces the exporter's provider
            // list rather than adding to it.
            registrar.registerDataExporter(second, Arrays.asList("test.other"));
            assertNull(RegistrarStore.getInstance().getExporterFor("test.provider"));
        } finally {
            // The client connection is closed before the platform it talks to is stopped.
            connection.close();
            platform.stop();
        }
    }

    @Test
    public void deviceLostByOneExplorerStaysKnownByItsOtherRoute() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        try {
            DiscoveryManager2 discovery = platform.getRegistrar().getDiscoveryManager();
            // Reuses the reported-devices explorer but with the id "mdns", so the discovery
            // manager sees two distinct explorers on the same channel.
            Explorer mdns = new TestPlatform.ReportedDevices() {
                public String getId() {
                    return "mdns";
                }
            };
            Device device = new Device();
            device.setUuid("peer-two-routes");
            device.putToRoutes("inet", new ConnectionInfo());
            device.getRoutes().get("inet").setIpv4("127.0.0.1");
            device.getRoutes().get("inet").setUnsecurePort(1001);
            // The test relies on the deep copy: setting port 1002 on the copy must leave the
            // original's route at 1001.
            Device other = device.deepCopy();
            other.getRoutes().get("inet").setUnsecurePort(1002);
            // The same uuid arrives first through the "tclocal" explorer with port 1001, then
            // through "mdns" with port 1002.
            discovery.onDeviceFound(new TestPlatform.ReportedDevices(), device);
            discovery.onDeviceFound(mdns, other);

            discovery.onDeviceLost(mdns, other);
            // After only the mdns explorer loses the device, the registrar must still know it, now
            // with the inet route of the remaining explorer, port 1001.
            assertEquals(1001, platform.getRegistrar().getDevice("peer-two-routes").getRoutes().get("inet").getUnsecurePort());
        } finally {
            platform.stop();
        }
    }
}
