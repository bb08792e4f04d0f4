/*
 * Starts the WhisperLink platform inside the Robolectric application with a loopback host and mDNS
 * off. The test saves a service-list snapshot through DiscoveryStore, stops the platform, starts a
 * new one and reads the list back by its hash. The hash is computed once from the list, and it is
 * the only key used for both the containment check and the later read.
 */
package platform.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery2.DiscoveryStore;
import app.platform.core.DeviceIdentityHandle;
import app.platform.core.PlatformCoreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the app, the platform keeps its stores in the app's SQLite databases. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStoresTest {

    @After
    public void clearSettings() {
        // Only the mDNS property is cleared here, so the host property set by startAppPlatform
        // stays set for the rest of the JVM.
        System.clearProperty("whisperlink.mdns.enabled");
    }

    private static PlatformCoreManager startAppPlatform() throws Exception {
        // Both properties are set before the initializer runs, so the platform binds to loopback
        // and skips mDNS.
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        System.setProperty("whisperlink.mdns.enabled", "false");
        return new PlatformInitializerBase(RuntimeEnvironment.getApplication()).startPlatform();
    }

    @Test
    public void serviceListsAreKeptByHashAcrossPlatformRestarts() throws Exception {
        List<Service> services = new ArrayList<Service>(Arrays.asList(
                new Service("test.one", "One", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1),
                new Service("test.two", "Two", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 2)));
        // The hash is computed from the list before any platform exists, so both lookups use a key
        // that does not depend on the running platform.
        String hash = DiscoveryStore.computeSnapshotHash(services);
        PlatformCoreManager platform = startAppPlatform();
        try {
            // The device identity must already be started by startPlatform before anything is
            // saved.
            assertTrue(platform.getFeature(DeviceIdentityHandle.class).getDeviceAuth().isStarted());
            DiscoveryStore.saveSnapshotHash("peer", services);
            // Saving under "peer" must make the hash known to the registrar's directory on the
            // running platform.
            assertTrue(platform.getRegistrar().getDirectory().containsHash(hash));
        } finally {
            platform.stop();
        }
        // The next start of the platform reads the list back from the database.
        platform = startAppPlatform();
        try {
            // This is a new PlatformCoreManager, and the list it returns for the hash must equal
            // the original one, element by element and in order.
            assertEquals(services, platform.getRegistrar().getDirectory().getServicesByHash(hash));
        } finally {
            platform.stop();
        }
    }
}
