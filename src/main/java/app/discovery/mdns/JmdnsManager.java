package app.discovery.mdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;
import app.discovery2.DiscoveryCallback;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Runs JmDNS on the address of the local device's "inet" route: announces the local device
 * manager under the name sid:uuid:hash:sequence (the hash of the local services) with the TXT
 * records of MdnsUtil, and browses the same service type for the device managers of other
 * devices. On Android a multicast lock is held while it runs.
 */
public class JmdnsManager {
    private static final String TAG = "JmdnsManager";
    /** The mDNS service type the device managers are announced under. */
    static final String SERVICE_TYPE = "_amzn-wplay._tcp.local.";

    private final Context context;
    private final JmdnsExplorer explorer;
    private DiscoveryCallback callback;
    private RegistryClient settings;
    private JmDNS jmdns;
    private JmdnsServiceListener listener;
    private WifiManager.MulticastLock multicastLock;
    private Device localDevice;
    private Service descriptor;
    private ServiceInfo announced;
    private Map<String, String> announcedTxt;
    /**
     * Starts at a random value, and start advances it before the first announcement, so the first
     * name uses this value plus one.
     */
    private int sequence = MdnsUtil.nextRandomId();
    private boolean paused;

    public JmdnsManager(Context context, JmdnsExplorer explorer) {
        this.context = context;
        this.explorer = explorer;
    }

    /**
     * Starts announcing and browsing with the local device as it is now; does nothing while
     * running. Without an "inet" route there is nothing to announce and it stays stopped.
     */
    public synchronized void start(DiscoveryCallback callback, RegistryClient settings) {
        this.callback = callback;
        this.settings = settings;
        // The callback and settings are replaced even while running, so a later reset restarts
        // with the newest ones.
        if (jmdns != null) {
            return;
        }
        localDevice = WhisperLinkUtil.getLocalDevice(true);
        descriptor = WhisperLinkUtil.createDeviceManagerDescriptor();
        // Each start announces a new name, so other devices take it as a new record.
        sequence = MdnsUtil.nextSequence(sequence);
        // The "inet" route supplies both the bind address and the announced port. The local device
        // is kept even when it has no such route.
        ConnectionInfo route = localDevice.getRoutes() != null ? localDevice.getRoutes().get("inet") : null;
        if (route == null) {
            DeviceLog.warning(TAG, "The local device has no inet route, mDNS not started");
            return;
        }
        try {
            // Android drops incoming multicast on Wi-Fi unless a multicast lock is held, so the
            // lock is taken before JmDNS starts.
            acquireMulticastLock();
            jmdns = JmDNS.create(InetAddress.getByName(route.getIpv4()), localDevice.getUuid());
            listener = new JmdnsServiceListener(explorer, this, callback);
            listener.start();
            announce();
            // A start while paused announces but does not browse; resume adds the listener later.
            if (!paused) {
                jmdns.addServiceListener(SERVICE_TYPE, listener);
            }
            DeviceLog.info(TAG, "mDNS started on " + route.getIpv4() + " as " + announced.getName());
        } catch (IOException e) {
            DeviceLog.error(TAG, "Failed to start mDNS", e);
            // stop also undoes a partial start, such as releasing the lock when JmDNS.create
            // failed.
            stop();
        }
    }

    /**
     * Withdraws the announcement (other devices lose this one) and stops browsing; the devices
     * found are lost once JmDNS is closed, when no exchange with them is still under way.
     */
    public synchronized void stop() {
        if (jmdns != null) {
            jmdns.removeServiceListener(SERVICE_TYPE, listener);
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException e) {
                DeviceLog.warning(TAG, "Failed to close mDNS", e);
            }
            listener.stop();
            jmdns = null;
            listener = null;
            announced = null;
            announcedTxt = null;
            DeviceLog.info(TAG, "mDNS stopped");
        }
        // Released even when JmDNS never started, because start takes the lock before creating it.
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /** Stops for good; a later start needs the callback again. */
    public synchronized void release() {
        stop();
        callback = null;
        settings = null;
    }

    /** Starts again from scratch, if it was started. */
    public synchronized void reset() {
        stop();
        if (callback != null) {
            start(callback, settings);
        }
    }

    /** Stops browsing; the local device stays announced. */
    public synchronized void pause() {
        if (!paused && jmdns != null) {
            jmdns.removeServiceListener(SERVICE_TYPE, listener);
        }
        // Recorded even while stopped, so the next start does not browse.
        paused = true;
    }

    /** Browses again after pause. */
    public synchronized void resume() {
        if (paused && jmdns != null) {
            jmdns.addServiceListener(SERVICE_TYPE, listener);
        }
        paused = false;
    }

    public synchronized void setLocalDevice(Device device) {
        localDevice = device;
        reannounce();
    }

    public synchronized void setDescriptor(Service descriptor) {
        this.descriptor = descriptor;
        reannounce();
    }

    /**
     * While running, announces the local device under the next sequence number when its name
     * (the services hash) or TXT records changed. The new name is announced before the old one is
     * withdrawn, so other devices replace the record rather than lose the device.
     */
    private void reannounce() {
        if (jmdns == null || localDevice == null || descriptor == null || localDevice.getRoutes() == null
                || !localDevice.getRoutes().containsKey("inet")) {
            return;
        }
        // The name under the current sequence changes with the sid, the uuid or the services hash;
        // the TXT map comparison catches the rest.
        if (announced.getName().equals(instanceName(sequence)) && txtRecords().equals(announcedTxt)) {
            return;
        }
        ServiceInfo previous = announced;
        // The sequence moves on even when only the TXT records changed, so the new announcement
        // always has a new name.
        sequence = MdnsUtil.nextSequence(sequence);
        try {
            announce();
            jmdns.unregisterService(previous);
        } catch (IOException e) {
            DeviceLog.error(TAG, "Failed to announce the local device again", e);
        }
    }

    /**
     * Needs the callback set by start, whose discovery store supplies the services hash.
     */
    private String instanceName(int seq) {
        return MdnsUtil.createService(descriptor.getSid(), localDevice.getUuid(),
                callback.getDiscoveryStore().getSnapshotHash(), seq);
    }

    /** JmDNS takes no null values; keys without a value are left out. */
    private Map<String, String> txtRecords() {
        Map<String, String> txt = MdnsUtil.buildTxtRecord(localDevice.getFriendlyName(), descriptor.getSid(), localDevice, descriptor);
        // Removes every entry whose value is null, for example "at" when the device has no app
        // type.
        txt.values().removeAll(Collections.singleton((String) null));
        return txt;
    }

    private void announce() throws IOException {
        Map<String, String> txt = txtRecords();
        int port = localDevice.getRoutes().get("inet").getUnsecurePort();
        announced = ServiceInfo.create(SERVICE_TYPE, instanceName(sequence), port, 0, 0, txt);
        announcedTxt = txt;
        jmdns.registerService(announced);
    }

    private void acquireMulticastLock() {
        if (context != null && multicastLock == null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                multicastLock = wifi.createMulticastLock(TAG);
                // Not reference counted, so the single release in stop frees it.
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
            }
        }
    }
}
