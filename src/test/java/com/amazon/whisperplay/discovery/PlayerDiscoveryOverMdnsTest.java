package com.amazon.whisperplay.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.discovery.mdns.MdnsPeer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The stand-in TV as the app finds a TV on the network: announced over mDNS, in a network
 * namespace whose loopback carries the multicast.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDiscoveryOverMdnsTest {

    @Test
    public void discoveryFindsTheStandInOverMdnsAndLosesItWhenItStops() throws Exception {
        if (!"1".equals(System.getProperty("mdns.netns"))) {
            assertNull(MdnsPeer.runInNamespace(PlayerDiscoveryOverMdnsTest.class));
            return;
        }
        // Set before discovery is created, so this process's platform listens on loopback, the
        // interface that carries the multicast here.
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        // the phone is on Wi-Fi, not mobile data, where discovery stays off
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        PlayerDiscovery discovery = new PlayerDiscovery(RuntimeEnvironment.getApplication());
        PlayerDiscoveryTest.Events listener = new PlayerDiscoveryTest.Events();
        discovery.startDiscovery(listener);
        StandInTvProcess tv = StandInTvProcess.startOverMdns();
        try {
            // The first event must be the find, with the name the TV announces; 30 seconds allows
            // for the mDNS announcement to arrive.
            assertEquals("found " + tv.uuid + " Stand-in TV", listener.events.poll(30, TimeUnit.SECONDS));
            tv.stop();
            // nextChange skips repeated found events, so re-announcements heard before the TV went
            // do not fail this check.
            assertEquals("lost " + tv.uuid, listener.nextChange());
        } finally {
            // The TV is closed before discovery stops; close stops it only if it is still alive,
            // so it is harmless after the stop above.
            tv.close();
            discovery.stopDiscovery();
        }
    }
}
