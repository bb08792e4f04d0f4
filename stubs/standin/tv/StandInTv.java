// Stand-in TV: not part of the app, and not a stand-in for a library. A small program that plays
// the part of a TV on this machine for the app's media-player layer (com.amazon.whisperplay): it
// runs a WhisperLink platform of its own on loopback (router, registrar, device manager, which
// answers the device-manager exchange), hosts the simple media player service "amzn.thin.pl"
// (StandInPlayer) and announces itself over mDNS (unless whisperlink.mdns.enabled is false); with
// --report-to it also reports itself to one device's device manager (ReportingExplorer), which
// needs no mDNS. It runs until its input ends or reads "stop". Start it alone as the README says.
package standin.tv;

import app.discovery.mdns.JmdnsExplorer;
import app.discovery.rpc.ConnectionInfo;
import app.discovery2.Explorer;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import platform.init.PlatformInitializerBase;
import rpc.server.MultiTransportServer;

public class StandInTv {
    private final PlatformCoreManager platform;
    private final StandInPlayer player;
    private final MultiTransportServer server;
    private boolean stopped;

    /**
     * Starts the platform with the explorers the registry hands in plus the given ones (may be
     * none), then hosts the player, whose registration the explorers announce.
     */
    public StandInTv(Explorer... explorers) throws Exception {
        PlatformInitializerBase initializer = new PlatformInitializerBase(null);
        for (Explorer explorer : explorers) {
            initializer.getExplorers().put(explorer.getId(), explorer);
        }
        platform = initializer.startPlatform();
        player = new StandInPlayer(System.getProperty("whisperlink.device.name") + " player");
        server = WhisperLinkUtil.createDefaultServer(new rpc.server.Service[] { player }, 4);
        server.start2();
        // Registering a service announces nothing by itself; announce again so that the
        // explorers tell about the player.
        platform.getRegistrar().announceDiscoveryRecords(true);
    }

    public String getUuid() {
        return WhisperLinkUtil.getLocalId();
    }

    /** host:port of the router on the "inet" channel. */
    public String getRouterAddress() {
        ConnectionInfo route = platform.getLocalDevice(false).getRoutes().get("inet");
        return route.getIpv4() + ":" + route.getUnsecurePort();
    }

    /**
     * Withdraws the player (the explorers announce that) and stops the platform.
     */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.stop();
        platform.stop();
    }

    /**
     * Options: --report-to HOST:PORT reports to the device manager of the device whose router
     * listens there, as the explorer id of --report-as (default "tclocal"). Settings (system
     * properties): whisperlink.inet.host (default 127.0.0.1), whisperlink.device.name (default
     * "Stand-in TV"), whisperlink.app.id (default "standin.tv"), whisperlink.mdns.enabled (default
     * true).
     */
    public static void main(String[] args) throws Exception {
        String reportTo = null;
        String reportAs = "tclocal";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--report-to".equals(args[i])) {
                reportTo = args[i + 1];
            } else if ("--report-as".equals(args[i])) {
                reportAs = args[i + 1];
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        setDefault("whisperlink.inet.host", "127.0.0.1");
        setDefault("whisperlink.device.name", "Stand-in TV");
        setDefault("whisperlink.app.id", "standin.tv");
        List<Explorer> explorers = new ArrayList<Explorer>();
        explorers.add(new JmdnsExplorer(null));
        if (reportTo != null) {
            int colon = reportTo.lastIndexOf(':');
            explorers.add(new ReportingExplorer(reportAs, reportTo.substring(0, colon), Integer.parseInt(reportTo.substring(colon + 1))));
        }
        final StandInTv tv = new StandInTv(explorers.toArray(new Explorer[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                tv.stop();
            }
        }));
        System.out.println("READY " + tv.getUuid() + " router " + tv.getRouterAddress() + " player " + StandInPlayer.SID);
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null && !"stop".equals(line.trim())) {
            }
        } catch (IOException e) {
            // input closed
        }
        tv.stop();
        System.out.println("STOPPED");
        System.out.flush();
        System.exit(0);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
