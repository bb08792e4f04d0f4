package app.discovery.mdns;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.NetworkState;
import com.amazon.whisperlink.util.ServiceQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.apache.thrift.TException;

import platform.init.PlatformInitializerBase;

/**
 * A device of the mDNS tests: a platform on 127.0.0.1 with the mDNS explorer and one service of
 * its own. Another device is another JVM (the platform is one per process), run by main: it
 * prints "SEES sid" once it knows the other device's service, takes "down"/"up" (network events)
 * and "stop" on its input. mDNS needs a loopback that takes multicast, so the tests run in a
 * network namespace of their own (runInNamespace).
 */
public class MdnsPeer {
    private final Process process;
    private final Writer commands;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    public static PlatformCoreManager start(String sid) throws Exception {
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        PlatformInitializerBase initializer = new PlatformInitializerBase(null);
        // The explorer must be in the initializer's map before startPlatform to start with the
        // platform.
        initializer.getExplorers().put("mdns", new JmdnsExplorer(null));
        PlatformCoreManager platform = initializer.startPlatform();
        ServiceClientConnector<RegistryClient, RegistrarClient> registrar = WhisperLinkUtil.openRegistrarConnection();
        // The registrar connection is closed even if registration throws.
        try {
            registrar.getClient().registerService(new Service(sid, sid, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1),
                    Arrays.asList("cache"));
        } finally {
            registrar.close();
        }
        return platform;
    }

    /** Whether the registrar of this process knows an online device offering the service. */
    public static boolean knows(String sid) throws TException {
        ServiceClientConnector<RegistryClient, RegistrarClient> registrar = WhisperLinkUtil.openRegistrarConnection();
        try {
            // A non-empty device list for the sid means at least one known device offers it.
            return !registrar.getClient().getKnownDevices(new ServiceQuery(sid)).isEmpty();
        } finally {
            registrar.close();
        }
    }

    /**
     * Waits up to 30 s for the condition (a device that leaves is dropped from the mDNS caches
     * within about 10 s).
     */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is always evaluated at least once, then every 100 ms. Exceptions it throws
        // propagate to the caller.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    /**
     * The names other devices announce over mDNS, as seen on this machine through a JmDNS of the
     * test's own.
     */
    public static class Announcements implements ServiceListener {
        private final String localId;
        private final JmDNS jmdns;
        private final BlockingQueue<String> added = new LinkedBlockingQueue<String>();

        public Announcements(String localId) throws IOException {
            this.localId = localId;
            // A separate JmDNS instance on loopback, so it hears what the platforms announce
            // without being one of them.
            jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "announcements");
            // Only events of JmdnsManager.SERVICE_TYPE reach this listener.
            jmdns.addServiceListener(JmdnsManager.SERVICE_TYPE, this);
        }

        /** Whether another device announced a new name within 20 s. */
        public boolean next() throws InterruptedException {
            // One deadline covers all polls, so skipping names does not stretch the 20 s. Past the
            // deadline, poll still returns a name already queued, or null at once.
            long end = System.currentTimeMillis() + 20000;
            for (String name; (name = added.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                // The local device's own announcement arrives here too. Names are consumed, so a
                // second next() needs a fresh announcement.
                if (!name.contains(localId)) {
                    return true;
                }
            }
            return false;
        }

        public void serviceAdded(ServiceEvent event) {
            // Called on a JmDNS thread. The queue hands names to next().
            added.add(event.getName());
        }

        public void serviceRemoved(ServiceEvent event) {
        }

        public void serviceResolved(ServiceEvent event) {
        }

        public void close() throws IOException {
            jmdns.close();
        }
    }

    private static String java() {
        // Child JVMs run on the same Java installation as this one.
        return System.getProperty("java.home") + "/bin/java";
    }

    /**
     * Runs the test class again in a new network namespace whose loopback takes multicast, with
     * -Dmdns.netns=1; returns its output if it failed, null if it passed.
     */
    public static String runInNamespace(Class<?> test) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("unshare", "-rn", "sh", "-c",
                "ip link set lo up multicast on && ip route add 224.0.0.0/4 dev lo && exec \"$@\"", "sh", java(), "-Dmdns.netns=1"));
        // Robolectric's settings go along, for the tests that run in it.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("robolectric.")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        // The child reuses this classpath. JUnitCore exits nonzero when the test fails.
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", test.getName()));
        Process run = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(run.getInputStream(), "UTF-8"));
        // Output is read to the end before waitFor, so the child never blocks on a full pipe.
        // stderr is merged into it.
        for (String line; (line = reader.readLine()) != null; ) {
            output.append(line).append('\n');
        }
        return run.waitFor() == 0 ? null : output.toString();
    }

    /** Starts the other device, offering sid and watching for otherSid. */
    public MdnsPeer(String sid, String otherSid) throws IOException {
        // The child runs main with sid and otherSid. Its stderr shares this process's, and its
        // stdout feeds lines.
        process = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), MdnsPeer.class.getName(), sid, otherSid)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        commands = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        // Drains the child's stdout so it never blocks writing. Daemon, so it cannot keep this JVM
        // alive.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    for (String line; (line = out.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    // the peer ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String command) throws IOException {
        commands.write(command + "\n");
        // Without flush the command may sit in the writer's buffer and the child never sees it.
        commands.flush();
    }

    /** Whether the other device printed the line within 20 s. */
    public boolean printed(String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Same single deadline as next(). Lines that don't match are consumed and discarded.
        for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    public void close() throws InterruptedException {
        // waitFor ensures the child is gone before the next step or test starts.
        process.destroy();
        process.waitFor();
    }

    public static void main(String[] args) throws Exception {
        // The platform is one per process, which is why the other device is a JVM of its own.
        final PlatformCoreManager platform = start(args[0]);
        final String otherSid = args[1];
        // Prints "SEES" at most once, and nothing if otherSid is not known within 30 s.
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                try {
                    if (await(() -> knows(otherSid))) {
                        System.out.println("SEES " + otherSid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // End of input also stops the device. Every other line becomes a network event, and any
        // text but exactly "up" is treated like "down".
        for (String line; (line = input.readLine()) != null && !"stop".equals(line); ) {
            NetworkState network = new NetworkState();
            network.h(true);
            network.i("up".equals(line));
            platform.onNetworkEvent(network);
        }
        platform.stop();
        // System.exit ends the JVM even if threads are still running.
        System.exit(0);
    }
}
