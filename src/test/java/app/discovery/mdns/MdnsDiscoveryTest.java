package app.discovery.mdns;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.platform.core.PlatformCoreManager;

import org.junit.Test;

public class MdnsDiscoveryTest {

    @Test
    public void devicesFindEachOtherOverMdnsAndLoseEachOtherWhenOneLeaves() throws Exception {
        // Outside the namespace the test only relaunches itself inside one and fails showing that
        // run's output. The real steps run in the child, where mdns.netns is "1".
        if (!"1".equals(System.getProperty("mdns.netns"))) {
            assertNull(MdnsPeer.runInNamespace(MdnsDiscoveryTest.class));
            return;
        }
        PlatformCoreManager platform = MdnsPeer.start("test.a");
        MdnsPeer.Announcements announcements = new MdnsPeer.Announcements(platform.getLocalId());
        MdnsPeer other = new MdnsPeer("test.b", "test.a");
        try {
            // Each device finds the other over mDNS and its registrar lists the other's service.
            assertTrue(announcements.next());
            assertTrue(MdnsPeer.await(() -> MdnsPeer.knows("test.b")));
            assertTrue(other.printed("SEES test.a"));
            // The other device's network goes down: its discovery stops and it is lost here.
            other.send("down");
            assertTrue(MdnsPeer.await(() -> !MdnsPeer.knows("test.b")));
            // Back up, its discovery restarts and it is found again.
            other.send("up");
            assertTrue(announcements.next());
            assertTrue(MdnsPeer.await(() -> MdnsPeer.knows("test.b")));
            // It leaves.
            other.send("stop");
            assertTrue(MdnsPeer.await(() -> !MdnsPeer.knows("test.b")));
        } finally {
            announcements.close();
            other.close();
            platform.stop();
        }
    }
}
