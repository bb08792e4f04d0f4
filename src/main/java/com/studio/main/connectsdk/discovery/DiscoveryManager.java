package com.studio.main.connectsdk.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.studio.main.connectsdk.core.Util;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.provider.FireTVDiscoveryProvider;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the devices found on the network, keyed by IP address. Discovery
 * back-ends report devices through addDevice/removeDevice; listeners hear about the changes on
 * the main thread. init(Context) must run before start().
 */
public class DiscoveryManager {
    /**
     * Created lazily on first getInstance and kept for the life of the process.
     */
    private static DiscoveryManager instance;

    private Context context;
    private WifiManager.MulticastLock multicastLock;
    private FireTVDiscoveryProvider fireTVProvider;
    private ConcurrentHashMap<String, ConnectableDevice> compatibleDevices = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<DiscoveryManagerListener> discoveryListeners = new CopyOnWriteArrayList<>();

    public static synchronized void init(Context context) {
        // The application context is kept, so the singleton never holds an activity passed in.
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    /**
     * Holds a Wi-Fi multicast lock so that discovery answers (SSDP, mDNS) reach the app, and starts
     * the Fire TV player discovery unless it runs already.
     */
    public synchronized void start() {
        if (multicastLock == null) {
            // context is null here unless init ran, and this line would throw.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("DiscoveryManager");
            // Not reference counted, so one release undoes any number of acquires from repeated
            // start() calls.
            multicastLock.setReferenceCounted(false);
        }
        multicastLock.acquire();
        // A provider already running is left alone; repeated start() does not start a second one.
        if (fireTVProvider == null) {
            fireTVProvider = new FireTVDiscoveryProvider(context);
            fireTVProvider.start();
        }
    }

    /**
     * Releases the multicast lock and stops the player discovery; devices already found stay in
     * the list.
     */
    public synchronized void stop() {
        if (multicastLock != null) {
            multicastLock.release();
        }
        if (fireTVProvider != null) {
            fireTVProvider.stop();
            // Cleared so the next start() creates a fresh provider.
            fireTVProvider = null;
        }
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        // The live map, not a copy. Iterating it never throws ConcurrentModificationException but
        // may miss or include concurrent changes.
        return compatibleDevices;
    }

    public void addListener(DiscoveryManagerListener listener) {
        discoveryListeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        discoveryListeners.remove(listener);
    }

    /**
     * Adds a found device, or replaces the one at the same address (reported as an update).
     */
    public void addDevice(final ConnectableDevice device) {
        // put returns the previous value, so null means this address was not listed. Another
        // object at the same IP replaces it.
        final boolean isNew = compatibleDevices.put(device.getIpAddress(), device) == null;
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    if (isNew) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    /**
     * Removes a device that is gone from the network and disconnects it, so that its listeners
     * hear onDeviceDisconnected; nothing happens if it was not listed.
     */
    public void removeDevice(final ConnectableDevice device) {
        // Matched by IP address only, so any device object with that address removes the listed
        // one.
        if (compatibleDevices.remove(device.getIpAddress()) == null) {
            return;
        }
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    listener.onDeviceRemoved(DiscoveryManager.this, device);
                }
            }
        });
        // Its disconnect notice is posted after onDeviceRemoved on the same main handler.
        // Discovery listeners therefore hear of the removal first.
        device.disconnect();
    }

    /**
     * Tells the listeners that a discovery back-end could not search.
     */
    public void discoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    listener.onDiscoveryFailed(DiscoveryManager.this, error);
                }
            }
        });
    }
}
