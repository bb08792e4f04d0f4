package com.amazon.whisperplay.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerDiscoveryTest {

    /** Hears discovery as an app does, keeping the players found. */
    static class Events implements PlayerDiscovery.DiscoveryListener {
        /**
         * Events in arrival order, as "failure", "found <id> <name>" or "lost <id>"; tests compare
         * them as whole strings.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        final BlockingQueue<MediaPlayer> found = new LinkedBlockingQueue<MediaPlayer>();

        public void discoveryFailure() {
            events.add("failure");
        }

        public void playerDiscovered(MediaPlayer player) {
            // The player is queued before its event, so a test that has already taken the found
            // event can poll found without waiting.
            found.add(player);
            events.add("found " + player.getDeviceId() + " " + player.getName());
        }

        public void playerLost(MediaPlayer player) {
            events.add("lost " + player.getDeviceId());
        }

        /** The next event that does not repeat a found one. */
        String nextChange() throws InterruptedException {
            String event;
            do {
                // Each poll waits up to 20 seconds; a timeout yields null, which ends the loop and
                // is returned, so a missing change fails the caller's assertEquals instead of
                // hanging. Example: with "found A" then "lost A" queued, the loop skips the first
                // and returns "lost A".
                event = events.poll(20, TimeUnit.SECONDS);
            } while (event != null && event.startsWith("found"));
            return event;
        }
    }

    @Test
    public void discoveryReportsTheStandInAndLosesItWhenItStops() throws Exception {
        // Called ahead of discovery so this process's platform has the loopback host and the
        // explorer of devices that report themselves; start calls it again.
        StandInTvProcess.prepare();
        PlayerDiscovery discovery = new PlayerDiscovery(RuntimeEnvironment.getApplication());
        Events listener = new Events();
        discovery.startDiscovery(listener);
        StandInTvProcess tv = StandInTvProcess.start(RuntimeEnvironment.getApplication());
        try {
            assertEquals("found " + tv.uuid + " Stand-in TV", listener.events.poll(20, TimeUnit.SECONDS));
            // Non-blocking poll: the player was queued before the found event taken above.
            MediaPlayer player = listener.found.poll();

            tv.stop();
            assertEquals("lost " + tv.uuid, listener.nextChange());
            // A lost player has no service to connect to: the call fails, it is not rejected.
            try {
                // The timeout makes a call that never completes fail the test rather than block
                // it.
                player.play().get(20, TimeUnit.SECONDS);
                fail("played on a lost player");
            } catch (ExecutionException e) {
                // The cause's text is the failure message, so an unexpected exception type shows
                // what it was.
                assertTrue(e.getCause().toString(), e.getCause() instanceof IOException);
            }
        } finally {
            tv.close();
            discovery.stopDiscovery();
        }
    }
}
