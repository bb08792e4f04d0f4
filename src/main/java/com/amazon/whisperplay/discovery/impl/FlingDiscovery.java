/*
 * Keeps discovery state in static fields shared by the whole process. start binds to the platform
 * connector, and once a connection is reported a pool thread starts a callback server hosting a
 * RegistrarCallback and a PlayerStatusHandler, then asks the registrar for devices it already
 * knows. Registrar events arrive through RegistrarCallback and reach the app listener as
 * FlingMediaPlayer objects. Status pushes arrive through PlayerStatusHandler and are routed by
 * device id to players held in devicesById, which players join only through
 * FlingMediaPlayer.addStatusListener. getRegistration blocks until the connect work has set the
 * ready flag, and shutdown clears the listener, stops the server and unbinds.
 */
package com.amazon.whisperplay.discovery.impl;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.platform.PlatformConnector;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.ServiceQuery;
import com.amazon.whisperlink.util.ThreadPools;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.Device;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Dictionary;
import app.discovery.rpc.ExtendedInfo;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.RegistryClient;
import rpc.server.BaseCallbackService;
import rpc.server.MultiTransportServer;

import com.amazon.whisperplay.discovery.PlayerDiscovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

/**
 * Handles discovery of Players across the device network.
 */
public class FlingDiscovery {
    /**
     * Callback server built in onConnected. It is null before that, after a failed build and after
     * release, and each method that reads a hosted service from it checks for null first.
     */
    private static MultiTransportServer linkManager;
    /**
     * App listener from the latest startWithService call. shutdown sets it to null, which makes
     * the add, remove and connect-failure paths skip delivery.
     */
    private static PlayerDiscovery.DiscoveryListener listener;;
    /**
     * Players that registered a status callback, keyed by device uuid. It is a concurrent map
     * because server callback threads and player worker threads both read and write it.
     */
    private static Map<String, FlingMediaPlayer> devicesById = new ConcurrentHashMap<String, FlingMediaPlayer>();

    /**
     * Serializes adding the registrar listener during the initial search with removing it in
     * unregisterService, so the two cannot interleave.
     */
    private static Object routeLock = new Object();
    /**
     * Query built from serviceName in startWithService and used to filter known devices in
     * discoverInitialDevices.
     */
    private static DescriptionQuery discoverer;
    private static Object readyLock = new Object();
    /**
     * Written under readyLock in onConnected, where waiters are woken. shutdown resets it without
     * the lock, so later getRegistration calls wait for the next connect.
     */
    private static volatile boolean ready = false;
    /**
     * Service id that devices must offer. startWithService sets it before binding, so the connect
     * thread reads it after it has been set.
     */
    private static String serviceName;
    /**
     * App package name, sent to players inside setUrl's device details.
     */
    private static String packageName;

    /**
     * Receives connection events from PlatformConnector.bind. Only connect success and connect
     * failure do anything; disconnect events are ignored.
     */
    private final static PlatformConnector.ConnectionListener discoveryCallback = new PlatformConnector.ConnectionListener() {

        @Override
        public void onDisconnectFailed(int failureReason) {
        }

        @Override
        public void onConnectFailed(final int failureReason) {
            // A failure reported after shutdown finds no listener and is dropped.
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
            // Building the server and the registrar round trip both block, so they run on a pool
            // thread instead of the callback thread.
            ThreadPools.execute("FlingDiscovery_onConnected", new Runnable() {
                @Override
                public void run() {
                    try {
                        // Hosts both callback services. RegistrarCallback captures serviceName at
                        // this point, so startWithService must set it before binding.
                        linkManager = WhisperLinkUtil.createDefaultServer(
                                new rpc.server.Service[] {
                                        new RegistrarCallback(serviceName),
                                        new PlayerStatusHandler() },
                                12);
                        // Started before discovery, so the registrar listener handed out during
                        // the search can already receive calls.
                        linkManager.start2();

                        discoverOnReady();
                    } catch (Exception e) {
                        // The app hears of it as of a failed connect.
                        onConnectFailed(PlatformConnector.REASON_START_FAILED);
                    } finally {
                        // Set even after a failure, so getRegistration returns instead of waiting
                        // for a start that has ended.
                        synchronized (readyLock) {
                            ready = true;
                            readyLock.notifyAll();
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs the initial search from the connect thread, after the server has started.
     */
    static void discoverOnReady() {
        discoverInitialDevices();

    }

    /**
     * Removes the registrar listener before the server stops, so the registrar stops sending
     * events to it.
     */
    private static void shutdownLinks() {
        unregisterService();
        linkManager.stop();
    }

    /**
     * Reuses the player already in devicesById, so the app gets the same object that holds its
     * status listeners. Otherwise a new player is built and is not stored.
     */
    static final void onDeviceAdded(Device device) {
        if (listener != null) {
            try {
                FlingMediaPlayer player = devicesById.get(device.getUuid());
                if (player == null) {
                    player = new FlingMediaPlayer(device);
                }
                listener.playerDiscovered(player);
            } catch (Exception e) {
                // ignore; app code didn't handle it properly
            }
        }
    }

    /**
     * Also drops the player from devicesById, so later status pushes for that uuid find nothing.
     * An unknown uuid still yields a fresh player, which the app can match by equals because it
     * compares device ids.
     */
    static final void onDeviceRemoved(Device device) {
        if (listener != null) {
            try {
                FlingMediaPlayer player = devicesById.remove(device.getUuid());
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
     * Builds a new connector from the description of serviceName on the device. The caller
     * connects through it and closes it.
     */
    static final ServiceClientConnector<SimplePlayer.Iface, SimplePlayer.Client> createConnection(Device device) {
        DescriptionQuery query = new DescriptionQuery(serviceName, device);
        return new ServiceClientConnector<SimplePlayer.Iface, SimplePlayer.Client>(device,
                WhisperLinkUtil.lookupDescription(query),
                new SimplePlayer.Client.Factory());
    }

    /**
     * Waits until onConnected's work has finished, whether it succeeded or failed. Returns null
     * when there is no server; otherwise returns the PlayerStatusHandler's registrar listener with
     * the local manufacturer, model and a FlingSDKVersion capability added to its device info.
     */
    static final RegistrarListener getRegistration() {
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
            BaseCallbackService statusCb = (BaseCallbackService) linkManager.getServiceByClass(PlayerStatusHandler.class);
            RegistrarListener returnRegistrar = statusCb.getCallback();

            // Extended info is created on first use, so the setters below never write into a null.
            if (returnRegistrar.device.getExInfo() == null) {
                returnRegistrar.device.setExInfo(new ExtendedInfo());
            }
            returnRegistrar.device.exInfo.setManufacturer(Build.MANUFACTURER);
            returnRegistrar.device.exInfo.setModel(Build.MODEL);

            Dictionary dictionary= new Dictionary();

            Map<String,String> entries = new HashMap<String,String>();
            // Existing capability entries are kept and the version key is added or overwritten. A
            // missing dictionary or entry map starts out empty.
            if( returnRegistrar.device.exInfo.getCapabilities() != null) {
                dictionary = returnRegistrar.device.exInfo.getCapabilities();
                if( dictionary.getEntries() != null ) {
                    entries = dictionary.getEntries();
                }
            }
            entries.put("FlingSDKVersion", "1.4.0");
            dictionary.setEntries(entries);
            // Sets the Thrift isset flag so the entries field counts as present when serialized.
            dictionary.setEntriesIsSet(true);

            returnRegistrar.device.exInfo.setCapabilities(dictionary);
            return returnRegistrar;
        } else {
            return null;
        }
    }

    /**
     * Asks the registrar for the devices matching the query and keeps only those that isExcluded
     * does not reject.
     */
    private static List<Device> listVisibleDevices(RegistryClient client, DescriptionQuery query)
            throws TException {
        List<Device> devices = client.getKnownDevices(query);
        List<Device> visible = new ArrayList<Device>();
        for (Device device : devices) {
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

    /**
     * Registers the registrar listener, starts a search on every explorer except tcomm, and
     * reports each visible known device to the app as a new player. A TException skips the whole
     * step without any app callback, and the connection is closed in every case.
     */
    private static final void discoverInitialDevices() {
        List<Device> list = null;
        ServiceClientConnector<RegistryClient, RegistrarClient> connection = null;
        try {
            connection = WhisperLinkUtil.openRegistrarConnection();
            RegistryClient client = connection.connect();

            if (linkManager != null) {
                synchronized (routeLock) {
                    RegistrarListener regCb = ((BaseCallbackService) linkManager
                            .getServiceByClass(RegistrarCallback.class)).getCallback();

                    // Registered before the search starts, so devices found by the search also
                    // arrive as serviceAdded events.
                    client.addRegistrarListener(regCb);
                    List<String> routes = client.getAvailableExplorers();
                    if (routes != null) {
                        // The tcomm route is left out of the search. A null route list becomes an
                        // empty one.
                        routes.remove("tcomm");
                    } else {
                        routes = new ArrayList<String>();
                    }
                    client.searchAll(null, routes, false);
                    // Reports the devices the registrar already knows at this point; devices that
                    // arrive later come through RegistrarCallback.
                    list = listVisibleDevices(client, discoverer);
                    if (list != null) {
                        for (Device device : list) {
                            try {
                                // These fresh players are not put in devicesById; only
                                // addStatusListener does that.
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
                connection.close();
            }
        }

    }

    /**
     * Uses the default service id; see startWithService.
     */
    public static final void start(Context context,
            PlayerDiscovery.DiscoveryListener listener_) {
        startWithService(context, "amzn.thin.pl", listener_);
    }

    /**
     * Resets the shared state for a new session (listener, service id, query and player map), then
     * binds. Results come later through the connection callback. Calling it again without shutdown
     * replaces the listener and clears the players.
     */
    public static final void startWithService(Context context, String service,
            PlayerDiscovery.DiscoveryListener listener_) {
        FlingDiscovery.listener = listener_;
        FlingDiscovery.serviceName = service;
        packageName = context.getPackageName();
        discoverer = new ServiceQuery(serviceName);
        devicesById.clear();

        PlatformConnector.bind(context, discoveryCallback);
    }

    /**
     * A device is visible only if it has routes and one of them is not "cloud". For example,
     * {cloud} is excluded, {cloud, x} is visible, and an empty map is excluded.
     */
    private static boolean isExcluded(Device device) {
        if (device.getRoutes() != null) {
            Map<String, ?> routes = device.getRoutes();
            String msg = "device=" + device.getUuid()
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
    static final RegistrarListener getRegistrationFor(Device device) {
        // A player already in devicesById has a callback registered, so a second registration for
        // that device id returns null instead of making a remote add.
        if (devicesById.containsKey(device.getUuid())) {
            return null;
        }
        return getRegistration();
    }

    /**
     * Every failure here, including an unreachable registrar, is swallowed so shutdown can
     * continue.
     */
    private static void unregisterService() {
        try {
            ServiceClientConnector<RegistryClient, RegistrarClient> connection = WhisperLinkUtil.openRegistrarConnection();
            try {
                RegistryClient client = connection.connect();

                if (linkManager != null) {
                    synchronized (routeLock) {
                        RegistrarListener regCb = ((BaseCallbackService) linkManager
                                .getServiceByClass(RegistrarCallback.class)).getCallback();

                        client.removeRegistrarListener(regCb);
                    }
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Acts only while a server exists, so a second shutdown does nothing here.
     */
    private static void release() {
        if (linkManager != null) {
            shutdownLinks();
            linkManager.stop();
            linkManager = null;
        }
    }

    /**
     * Status for a uuid with no registered player is dropped.
     */
    static final void onStatusChange(String deviceUid, SimplePlayerStatus status,  long timestamp) {
        FlingMediaPlayer player = devicesById.get(deviceUid);
        if (player != null) {
            player.notifyStatus(status, timestamp);
        }
    }

    /**
     * The listener is cleared first so that events arriving during teardown are not delivered.
     * ready is reset last so a later start waits again.
     */
    public static final void shutdown() {
        listener = null;
        release();
        PlatformConnector.unbind(discoveryCallback);
        ready = false;
    }

    /**
     * Called once a player's last status listener is gone.
     */
    static final void forgetDevice(Device device) {
        devicesById.remove(device.getUuid());
    }
}
