package com.amazon.whisperplay.discovery;

import android.content.Context;

import app.discovery2.Explorer;
import app.discovery2.ExplorerProvider;
import app.discovery2.TestPlatform;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.platform.PlatformConnector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import platform.init.PlatformInitializerBase;

/**
 * The stand-in TV (stubs/standin/tv) run as its own program beside this process's platform,
 * which it finds without mDNS (start: the platform gets the "tclocal" explorer of the devices that
 * report themselves, and the TV reports itself to this platform's device manager) or over mDNS
 * (startOverMdns, where the loopback carries multicast).
 */
public class StandInTvProcess {
    /**
     * Gives this process's platform the one explorer of devices that report themselves.
     */
    private static final ExplorerProvider REPORTED_DEVICES = new ExplorerProvider() {
        public Explorer[] getExplorers() {
            return new Explorer[] { new TestPlatform.ReportedDevices() };
        }
    };

    public final String uuid;
    /** What the TV fetched, as it prints it: "FETCHED <url> <bytes> <sha-256>". */
    public final BlockingQueue<String> fetched = new LinkedBlockingQueue<String>();
    private final Process process;
    private final PlatformConnector.ConnectionListener binding;

    private StandInTvProcess(Process process, String uuid, PlatformConnector.ConnectionListener binding) {
        this.process = process;
        this.uuid = uuid;
        this.binding = binding;
    }

    /**
     * Before this process's platform starts: it listens on loopback and has the "tclocal"
     * explorer.
     */
    public static void prepare() {
        System.setProperty("whisperlink.inet.host", "127.0.0.1");
        new PlatformInitializerBase(null).getPluginRegistry().add(REPORTED_DEVICES);
    }

    /**
     * Binds to the platform of this process (starting it if needed) and starts the TV reporting
     * to it; returns once the TV is up.
     */
    public static StandInTvProcess start(Context context) throws Exception {
        // Repeated so that callers of start alone still get loopback and the tclocal explorer.
        prepare();
        final CountDownLatch connected = new CountDownLatch(1);
        PlatformConnector.ConnectionListener binding = new PlatformConnector.ConnectionListener() {
            public void onConnected() {
                connected.countDown();
            }

            public void onDisconnected() {
            }

            public void onConnectFailed(int reason) {
            }

            public void onDisconnectFailed(int reason) {
            }
        };
        PlatformConnector.bind(context, binding);
        // Only onConnected counts down; a failed connect is not reported and shows up as this
        // 20-second timeout.
        if (!connected.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the platform did not start");
        }
        int port = TestPlatform.routerPort(PlatformCoreManager.getCurrentInstance());
        // mDNS is off in the TV, so it can be found only through what it reports to this
        // platform's router port on loopback, under TestPlatform's explorer id.
        return launch(binding, "-Dwhisperlink.mdns.enabled=false", "--report-to", "127.0.0.1:" + port, "--report-as", TestPlatform.EXPLORER_ID);
    }

    /** Starts the TV announcing itself over mDNS alone; returns once it is up. */
    public static StandInTvProcess startOverMdns() throws Exception {
        // No binding: the TV is found by multicast alone, and close has nothing to unbind.
        return launch(null, "-Dwhisperlink.mdns.enabled=true");
    }

    private static StandInTvProcess launch(PlatformConnector.ConnectionListener binding, String setting, String... options) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Same java binary and class path as this test. setting goes before -cp as a JVM option;
        // options follow the main class as program arguments.
        List<String> command = new ArrayList<String>(Arrays.asList(java, setting, "-cp", System.getProperty("java.class.path"), "standin.tv.StandInTv"));
        command.addAll(Arrays.asList(options));
        ProcessBuilder builder = new ProcessBuilder(command);
        // stderr is appended to target/standin-tv.log across runs; stdout is read below.
        builder.redirectError(ProcessBuilder.Redirect.appendTo(new File("target", "standin-tv.log")));
        Process process = builder.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        // Blocks until the TV's first line, expected as "READY <uuid>"; the uuid is the second
        // space-separated word.
        String ready = out.readLine();
        if (ready == null || !ready.startsWith("READY ")) {
            process.destroy();
            throw new IllegalStateException("the stand-in TV did not start: " + ready);
        }
        final StandInTvProcess tv = new StandInTvProcess(process, ready.split(" ")[1], binding);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        if (line.startsWith("FETCHED ")) {
                            tv.fetched.add(line);
                        }
                    }
                } catch (IOException e) {
                    // the TV is gone
                }
            }
        }, "StandInTvOutput");
        // Daemon, so a TV that never closes its output cannot keep the test JVM alive. Reading all
        // of stdout also keeps the TV from blocking on a full pipe.
        reader.setDaemon(true);
        reader.start();
        return tv;
    }

    /** Ends the TV's input, which stops it, and waits for it to exit. */
    public void stop() throws Exception {
        // Closing stdin is the TV's signal to stop; a TV still running after 20 seconds is
        // destroyed.
        process.getOutputStream().close();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroy();
        }
    }

    /** Stops the TV if still running and lets this process's platform go. */
    public void close() throws Exception {
        // Skipped when stop already ran and the TV has exited, which avoids another 20-second
        // wait.
        if (process.isAlive()) {
            stop();
        }
        if (binding != null) {
            PlatformConnector.unbind(binding);
        }
    }
}
