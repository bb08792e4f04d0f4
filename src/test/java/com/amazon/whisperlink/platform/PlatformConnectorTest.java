/*
 * Checks the connector's listener events for bind and unbind. Binding must report connected and
 * start a platform whose registrar lists no explorers; unbinding must report disconnected. A
 * second unbind must be refused with REASON_NOT_BOUND.
 */
package com.amazon.whisperlink.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PlatformConnectorTest {

    @Test
    public void bindStartsPlatformAndUnbindStopsIt() throws Exception {
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        // Each callback queues a string, and every poll waits up to 10 s; a missing event gives
        // null and fails assertEquals.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        PlatformConnector.ConnectionListener listener = new PlatformConnector.ConnectionListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onDisconnected() {
                events.add("disconnected");
            }

            public void onConnectFailed(int reason) {
                events.add("failed " + reason);
            }

            public void onDisconnectFailed(int reason) {
                events.add("disconnect failed " + reason);
            }
        };
        PlatformConnector.bind(null, listener);
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
        ServiceClientConnector<RegistryClient, RegistrarClient> registrar = WhisperLinkUtil.openRegistrarConnection();
        // Bound with a null context, the started platform has no explorers available.
        assertTrue(registrar.getClient().getAvailableExplorers().isEmpty());
        registrar.close();

        PlatformConnector.unbind(listener);
        assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));
        // The listener is already unbound, so this call must report a disconnect failure instead
        // of a second disconnect.
        PlatformConnector.unbind(listener);
        assertEquals("disconnect failed " + PlatformConnector.REASON_NOT_BOUND, events.poll(10, TimeUnit.SECONDS));
    }
}
