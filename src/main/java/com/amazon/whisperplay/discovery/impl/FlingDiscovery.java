package com.amazon.whisperplay.discovery.impl;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.service.fling.media.b;
import com.amazon.whisperlink.service.fling.media.d0;
import com.amazon.whisperlink.util.j_2;
import com.amazon.whisperlink.util.m;
import com.amazon.whisperlink.util.q;

import app.discovery.rpc.d_2;
import app.discovery.rpc.f_2;
import app.discovery.rpc.g_2;
import app.discovery.rpc.i0;
import app.discovery.rpc.r0;
import app.discovery.rpc.t0;
import app.discovery.rpc.u0;
import rpc.server.h_2;
import rpc.server.i_2;

import com.amazon.whisperplay.discovery.PlayerDiscovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Handles discovery of Players across the device network.
 */
public class FlingDiscovery {
    private static i_2 linkManager;
    private static PlayerDiscovery.DiscoveryListener listener;;
    /**
     * Holds only players with registered status listeners, not every discovered player. Status
     * pushes are delivered through this map.
     */
    private static Map<String, FlingMediaPlayer> devicesById = new HashMap<String, FlingMediaPlayer>();

    private static Object routeLock = new Object();
    private static d_2 discoverer;
    private static Object readyLock = new Object();
    /**
     * Set after the link starts and initial discovery runs. getRegistration waits for it, and
     * shutdown resets it.
     */
    private static volatile boolean ready = false;
    private static String serviceName;
    private static String packageName;

    private final static f.a.a.h.k.b discoveryCallback = new f.a.a.h.k.b() {

        @Override
        public void b(int failureReason) {
        }

        @Override
        public void a(final int failureReason) {
            // Exceptions thrown by the app listener are swallowed so that the discovery callback
            // is not disturbed.
            if (listener != null) {
                try {
                    listener.discoveryFailure();
                } catch (Exception e) {
                    // ignore app error
                }
            }
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnected() {
            m.l(new Runnable() {
                @Override
                public void run() {
                    try {
                        // RegistrarCallback reports devices added and removed; PlayerStatusHandler
                        // receives status pushes.
                        linkManager = q.f(
                                new h_2[] {
                                        new RegistrarCallback(serviceName),
                                        new PlayerStatusHandler() },
                                12);
                        linkManager.V();

                        // Initial players are reported before ready is set. Until this step
                        // finishes, getRegistration, and with it add and remove of status
                        // listeners, keeps waiting.
                        discoverOnReady();

                        synchronized (readyLock) {
                            ready = true;
                            readyLock.notifyAll();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    static void discoverOnReady() {
        discoverInitialDevices();

    }

    private static void shutdownLinks() {
        unregisterService();
        linkManager.stop();
    }

    static final void onDeviceAdded(f_2 device) {
        if (listener != null) {
            try {
                // Reuses the registered player so the app gets the instance holding its listeners.
                // A new wrapper is not stored.
                FlingMediaPlayer player = devicesById.get(device.n());
                if (player == null) {
                    player = new FlingMediaPlayer(device);
                }
                listener.playerDiscovered(player);
            } catch (Exception e) {
                // ignore; app code didn't handle it properly
            }
        }
    }

    static final void onDeviceRemoved(f_2 device) {
        if (listener != null) {
            try {
                // Removed from the map, so status pushes for this id stop until a listener is
                // added again.
                FlingMediaPlayer player = devicesById.remove(device.n());
                if (player == null) {
                    player = new FlingMediaPlayer(device);
                }
                listener.playerLost(player);
            } catch (Exception e) {
                // ignore; app error
            }
        }
    }

    public static  String getPackageName() {
        return packageName;
    }

    /**
     * Opens a new connection on every call; the caller must close it, as execute does in its
     * finally block.
     */
    static final com.amazon.whisperlink.util.a<b, com.amazon.whisperlink.service.fling.media.a> createConnection(f_2 device) {
        com.amazon.whisperlink.util.i_2 query = new com.amazon.whisperlink.util.i_2(serviceName, device);
        return new com.amazon.whisperlink.util.a<b, com.amazon.whisperlink.service.fling.media.a>(device,
                q.N(query),
                new com.amazon.whisperlink.service.fling.media.a.a_2());
    }

    /**
     * Blocks while ready is false, and an interrupt does not end the wait. Returns null when there
     * is no link manager.
     */
    static final g_2 getRegistration() {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    String m = "InterruptedException msg=" + e;
                }
            }
        }

        if (linkManager != null) {
            f.a.a.h.g_2 statusCb = (f.a.a.h.g_2) linkManager.G(PlayerStatusHandler.class);
            g_2 returnRegistrar = statusCb.c0();

            // Entries already in the dictionary are kept. FlingSDKVersion is set to the same
            // "1.4.0" that setUrl sends.
            if (returnRegistrar.a.h() == null) {
                returnRegistrar.a.t(new r0());
            }
            returnRegistrar.a.e.p(Build.MANUFACTURER);
            returnRegistrar.a.e.r(Build.MODEL);
            returnRegistrar.a.e.q(true);
            returnRegistrar.a.e.s(true);

            i0 dictionary= new i0();

            Map<String,String> entries = new HashMap<String,String>();
            if( returnRegistrar.a.e.d() != null) {
                dictionary = returnRegistrar.a.e.d();
                if( dictionary.b() != null ) {
                    entries = dictionary.b();
                }
            }
            entries.put("FlingSDKVersion", "1.4.0");
            dictionary.f(entries);
            dictionary.g(true);

            returnRegistrar.a.e.l(dictionary);
            returnRegistrar.a.e.m(true);
            return returnRegistrar;
        } else {
            return null;
        }
    }

    private static List<f_2> listVisibleDevices(u0 client, d_2 query)
            throws TException {
        List<f_2> devices = client.A(query);
        List<f_2> visible = new ArrayList<f_2>();
        for (f_2 device : devices) {
            if (!isExcluded(device)) {
                visible.add(device);
            }
        }
        return visible;
    }

    /**
     * Returns the live map of players with status listeners, keyed by device id.
     */
    protected static final Map<String,FlingMediaPlayer> getDevices() {
        return devicesById;
    }

    private static final void discoverInitialDevices() {
        List<f_2> list = null;
        com.amazon.whisperlink.util.a<u0, t0> connection = null;
        try {
            connection = q.w();
            u0 client = connection.c();

            if (linkManager != null) {
                // Registering and unregistering the registrar callback share routeLock so that the
                // two cannot interleave.
                synchronized (routeLock) {
                    g_2 regCb = ((f.a.a.h.g_2) linkManager
                            .G(RegistrarCallback.class)).c0();

                    client.k(regCb);
                    List<String> routes = client.a();
                    if (routes != null) {
                        // "tcomm" is left out, matching RegistrarCallback, which ignores additions
                        // on that route.
                        routes.remove("tcomm");
                    } else {
                        routes = new ArrayList<String>();
                    }
                    client.j(null, routes, false);
                    list = listVisibleDevices(client, discoverer);
                    if (list != null) {
                        for (f_2 device : list) {
                            try {
                                // Fresh wrappers are used; devicesById was cleared when discovery
                                // started.
                                listener.playerDiscovered(new FlingMediaPlayer(device));
                            } catch (Exception e) {
                                // ignore app error
                            }
                        }
                    }
                    String msg = "Number of initial devices supporting:"
                            + (list == null ? 0 : list.size()) ;
                }
            }
        } catch (TException e) {
            // registrar not reachable; initial discovery is skipped
        } finally {
            if (connection != null) {
                connection.b();
            }
        }

    }

    public static final void start(Context context,
            PlayerDiscovery.DiscoveryListener listener_) {
        startWithService(context, "amzn.thin.pl", listener_);
    }

    public static final void startWithService(Context context, String service,
            PlayerDiscovery.DiscoveryListener listener_) {
        FlingDiscovery.listener = listener_;
        FlingDiscovery.serviceName = service;
        packageName = context.getPackageName();
        discoverer = new j_2(serviceName);
        // Players registered in an earlier session stop receiving status.
        devicesById.clear();

        // Returns before connecting. Results arrive through discoveryCallback.
        f.a.a.h.k.a.f(context, discoveryCallback);
    }

    /**
     * A device is visible only if o() is true and it has a route other than "cloud". For example,
     * {cloud} is excluded, {cloud, x} is visible, and an empty map is excluded.
     */
    private static boolean isExcluded(f_2 device) {
        if (device.o()) {
            Map<String, ?> routes = device.l();
            String msg = "device=" + device.n()
                    + " routes=" + routes.keySet().toString();
            if (routes.size() > 0) {
                if (routes.containsKey("cloud")) {
                    return (routes.size() == 1);
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * @return null if the device already has a registered status callback
     */
    static final g_2 getRegistrationFor(f_2 device) {
        // A known id means a status callback is already registered for this device, so no new
        // registration is made.
        if (devicesById.containsKey(device.n())) {
            return null;
        }
        return getRegistration();
    }

    private static void unregisterService() {
        try {
            com.amazon.whisperlink.util.a<u0, t0> connection = q.w();
            try {
                u0 client = connection.c();

                if (linkManager != null) {
                    synchronized (routeLock) {
                        g_2 regCb = ((f.a.a.h.g_2) linkManager
                                .G(RegistrarCallback.class)).c0();

                        client.O(regCb);
                    }
                }
            } finally {
                connection.b();
            }
        } catch (Exception e) {
        }

    }

    private static void release() {
        // The registrar callback is unregistered before the links are stopped.
        if (linkManager != null) {
            shutdownLinks();
            linkManager.stop();
            linkManager = null;
        }
    }

    static final void onStatusChange(String deviceUid, d0 status,  long timestamp) {
        FlingMediaPlayer player = devicesById.get(deviceUid);
        if (player != null) {
            player.notifyStatus(status, timestamp);
        }
    }

    public static final void shutdown() {
        // Cleared first, so no callbacks reach the app during teardown. devicesById is left as is
        // until the next start.
        listener = null;
        release();
        f.a.a.h.k.a.m(discoveryCallback);
        // Reset last, so later getRegistration calls wait for the next start to connect.
        ready = false;
    }

    /**
     * Local only; the caller unregisters on the remote side.
     */
    static final void forgetDevice(f_2 device) {
        devicesById.remove(device.n());
    }
}
