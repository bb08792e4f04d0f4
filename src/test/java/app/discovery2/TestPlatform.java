package app.discovery2;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.NetworkState;

import java.util.concurrent.Callable;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import platform.init.PlatformInitializerBase;
import rpc.server.BaseCallbackService;

/**
 * Starts the platform on this machine (the "inet" channel on 127.0.0.1) with one explorer for the
 * devices that report themselves to the device manager, and helps the tests wait and call.
 */
public class TestPlatform {
    /**
     * This id appears as the explorer in the expected event strings.
     */
    public static final String EXPLORER_ID = "tclocal";

    /** The explorer of devices that report themselves over "inet". */
    public static class ReportedDevices extends ExplorerAdapter {
        public String getId() {
            return EXPLORER_ID;
        }

        public String getChannel() {
            return "inet";
        }

        /**
         * start and publish do nothing. Devices reach discovery only through the device manager or
         * direct test calls.
         */
        public void start(DiscoveryCallback callback, RegistryClient state, DiscoveryRecord record) {
        }

        public void onNetworkEvent(NetworkState networkEvent) {
        }

        public void publish(boolean passiveOnly) {
        }
    }

    /** A callback service of this process, hosted like the app hosts its callbacks. */
    public abstract static class Callback extends BaseCallbackService {
        private final String name;

        /**
         * The name is both the service name and the friendly name of its description.
         */
        protected Callback(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getTarget() {
            return this;
        }

        @Override
        public Service getDescription() {
            return new Service(null, name, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
        }

        public abstract TProcessor getProcessor();
    }

    /** The initializer of the platform started last; it holds the local device. */
    public static PlatformInitializerBase initializer;

    /**
     * The host property is set before the initializer is built. The explorer is added before
     * startPlatform so that it starts with the platform. Each call replaces the static
     * initializer.
     */
    public static PlatformCoreManager start() throws Exception {
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        initializer = new PlatformInitializerBase(null);
        initializer.getExplorers().put(EXPLORER_ID, new ReportedDevices());
        return initializer.startPlatform();
    }

    public static int routerPort(PlatformCoreManager platform) {
        // Valid only while the platform runs and has an "inet" route.
        return platform.getLocalDevice(false).getRoutes().get("inet").getUnsecurePort();
    }

    /** A registrar client over the platform's internal channel. */
    public static ServiceClientConnector<RegistryClient, RegistrarClient> registrar() throws TException {
        return WhisperLinkUtil.openRegistrarConnection();
    }

    /** Waits up to 10 s for the condition. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // A 10000 ms deadline polled every 50 ms gives about 200 checks. The last check after the
        // deadline still counts a condition that turns true at the very end.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }
}
