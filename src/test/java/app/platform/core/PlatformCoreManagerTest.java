/*
 * Covers three separate behaviours. The first starts the platform, checks its system services
 * through the registrar and a TestPeer call through the router, and then checks that both the
 * router port and the registrar are unreachable after stop. The second checks that a UDP client
 * transport can still send after one failed send. The third checks that a timed-out read on a
 * memory transport does not swallow bytes that arrive later.
 */
package app.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Service;
import app.discovery2.TestPeer;
import app.discovery2.TestPlatform;

import com.amazon.whisperlink.transport.memory.MemoryTransportFactory;
import com.amazon.whisperlink.transport.udp.UdpClientTransport;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

public class PlatformCoreManagerTest {

    @Test
    public void startsSystemServicesAndRouterThenStops() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        // Read before stop so the same port can be probed once the platform is down.
        int port = TestPlatform.routerPort(platform);
        TestPeer peer = new TestPeer("peer-start");
        try {
            // The three sids checked here are the ones the registrar listing below must also
            // contain.
            assertTrue(platform.hasService("amzn.reg") && platform.hasService("amzn.dmgr") && platform.hasService("amzn.endpoint"));
            // The registrar answers over the internal channel and lists the three system services.
            Set<String> sids = new HashSet<String>();
            ServiceClientConnector<RegistryClient, RegistrarClient> registrar = TestPlatform.registrar();
            for (Service service : registrar.getClient().getServicesByDevice(WhisperLinkUtil.getLocalDevice(false))) {
                sids.add(service.getSid());
            }
            registrar.close();
            // containsAll lets other services appear too; the set's text becomes the failure
            // message.
            assertTrue(sids.toString(), sids.containsAll(Arrays.asList("amzn.reg", "amzn.dmgr", "amzn.endpoint")));
            // The router takes a connection from another device to the device manager.
            assertEquals(platform.getLocalId(), peer.connect(port).getFullDeviceInfo().getUuid());
        } finally {
            // The peer is closed before the platform, so its accept thread is not left waiting on
            // a stopped router.
            peer.close();
            platform.stop();
        }
        // Stopped: the router's port is closed and the registrar no longer takes connections.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Reached only if the TCP connect succeeded; a refused connect throws IOException and
            // passes.
            fail("router still listening");
        } catch (java.io.IOException expected) {
        }
        try {
            // Once the platform is stopped, opening a registrar connection must throw TException.
            TestPlatform.registrar();
            fail("registrar still reachable");
        } catch (TException expected) {
        }
    }

    @Test
    public void udpClientSendsTheNextDatagramAfterAFailedSend() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // With a 5 s timeout, receive throws instead of hanging when no datagram arrives.
        receiver.setSoTimeout(5000);
        // The instance initializer runs after the superclass constructor and replaces its socket
        // field with one whose first send fails.
        UdpClientTransport client = new UdpClientTransport("127.0.0.1", receiver.getLocalPort()) {
            {
                // The network is unreachable for the first datagram only.
                socket = new DatagramSocket() {
                    // Per socket, so exactly one send fails and every later send goes through.
                    private boolean failed;

                    public void send(DatagramPacket packet) throws IOException {
                        if (!failed) {
                            failed = true;
                            throw new IOException("Network is unreachable");
                        }
                        super.send(packet);
                    }
                };
            }
        };
        try {
            // Write only buffers the bytes; the flush must report the failed send as a
            // TTransportException.
            client.write("lost".getBytes(), 0, 4);
            try {
                client.flush();
                fail("the failed send was reported as sent");
            } catch (TTransportException expected) {
            }
            client.write("next".getBytes(), 0, 4);
            client.flush();
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            receiver.receive(packet);
            // Only "next" may arrive: if the failed bytes were kept in the buffer, the packet
            // would read "lostnext", 8 bytes.
            assertEquals("next", new String(packet.getData(), 0, packet.getLength()));
        } finally {
            client.close();
            receiver.close();
        }
    }

    @Test
    public void memoryReadThatTimedOutLeavesLaterBytesToTheNextRead() throws Exception {
        MemoryTransportFactory factory = new MemoryTransportFactory();
        TServerTransport server = factory.openServerTransport("test.memory", 0);
        // Opens a client to the same name the server was opened under.
        TTransport client = factory.createClientTransport("test.memory", 500);
        try {
            client.open();
            TTransport peer = server.accept();
            byte[] read = new byte[4];
            try {
                // Nothing has been written yet, so the read must fail with the TIMED_OUT type
                // rather than return 0.
                client.read(read, 0, 4);
                fail("read with nothing sent");
            } catch (TTransportException expected) {
                assertEquals(TTransportException.TIMED_OUT, expected.getType());
            }
            peer.write("late".getBytes(), 0, 4);
            peer.flush();
            // Bytes written after the timeout must all reach the next read: 4 bytes that read
            // "late".
            assertEquals(4, client.read(read, 0, 4));
            assertEquals("late", new String(read));
            peer.close();
        } finally {
            client.close();
            server.close();
        }
    }
}
