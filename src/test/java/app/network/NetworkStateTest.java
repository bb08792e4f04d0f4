package app.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.discovery.rpc.RegistryClient;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryRecord;
import app.discovery2.ExplorerAdapter;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.NetworkState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import platform.init.PlatformInitializerBase;

/** The platform of the app hears of network changes through the Android broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /** An explorer that notes whether each network event says the network is up. */
    static class NetworkEvents extends ExplorerAdapter {
        /**
         * Copy-on-write, because events are added on platform threads while the test reads them.
         */
        final List<Boolean> up = new CopyOnWriteArrayList<Boolean>();

        public String getId() {
            return "events";
        }

        public String getChannel() {
            return "inet";
        }

        public void start(DiscoveryCallback callback, RegistryClient state, DiscoveryRecord record) {
        }

        public void onNetworkEvent(NetworkState networkEvent) {
            // Events are appended in arrival order. Index 0 is the state at start.
            up.add(networkEvent.d());
        }

        public void publish(boolean passiveOnly) {
        }
    }

    /** Delivers the broadcasts and waits up to 10 s for the count of events the explorer heard. */
    private static boolean await(NetworkEvents explorer, int count) throws InterruptedException {
        // Idling the main looper delivers queued broadcasts to their receivers. Without it,
        // sendBroadcast would never reach the platform.
        long end = System.currentTimeMillis() + 10000;
        while (explorer.up.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Requires exactly count events, so an unexpected extra event also fails.
        return explorer.up.size() == count;
    }

    @After
    public void clearSettings() {
        // Clears the mDNS property so it does not carry over into other tests.
        System.clearProperty("whisperlink.mdns.enabled");
    }

    @Test
    public void wifiLostStopsDiscoveryAndWifiBackRestartsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both the active network and the Wi-Fi entry are set, so either lookup sees Wi-Fi
        // connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        // Both properties are set before the platform starts.
        System.setProperty("whisperlink.mdns.enabled", "false");
        NetworkEvents explorer = new NetworkEvents();
        PlatformInitializerBase initializer = new PlatformInitializerBase(app);
        initializer.getExplorers().put(explorer.getId(), explorer);
        PlatformCoreManager platform = initializer.startPlatform();
        try {
            // The state at start: Wi-Fi is connected.
            assertTrue(await(explorer, 1));
            assertTrue(explorer.up.get(0));
            // Wi-Fi is lost: discovery hears that the network is down.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            // Only the broadcast's extra marks the loss. The shadow still holds Wi-Fi as
            // connected.
            assertTrue(await(explorer, 2));
            assertFalse(explorer.up.get(1));
            // Wi-Fi is back: once the device has an address, discovery hears that the network is up.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Sent without the extra. The shadow state from setup reports Wi-Fi connected, so this
            // event must say up.
            assertTrue(await(explorer, 3));
            assertTrue(explorer.up.get(2));
        } finally {
            platform.stop();
        }
    }
}
