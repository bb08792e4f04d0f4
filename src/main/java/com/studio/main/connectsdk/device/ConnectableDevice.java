/*
 * Groups the services that reach one receiver and tracks a connection attempt across all of them.
 * connect() starts each unconnected service, and every service reports back through the one shared
 * serviceListener. checkReady declares the device ready while isConnecting is still set and every
 * service is connected. A failure or disconnect from any service clears isConnecting. Every event
 * reaches the ConnectableDeviceListeners by a post to the main thread through Util.runOnUI, so
 * listeners run there, never inside the caller's stack.
 */
package com.studio.main.connectsdk.device;

import com.studio.main.connectsdk.core.Util;
import com.studio.main.connectsdk.service.DeviceService;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TV (or other receiver) at one address, reached through one or more DeviceServices. It is
 * ready once every service is connected; listeners hear about it on the main thread.
 */
public class ConnectableDevice {
    private String ipAddress;
    private String friendlyName;
    private String modelName;
    private List<DeviceService> services;
    /**
     * Copy-on-write, so the main-thread loops can iterate while other threads add or remove
     * listeners.
     */
    private CopyOnWriteArrayList<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * True from connect() until the device is ready, fails or disconnects.
     */
    public boolean isConnecting = false;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName, DeviceService... services) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        // With no services, isConnected() is true, so connect() reports the device ready at once.
        this.services = new ArrayList<>(Arrays.asList(services));
        for (DeviceService service : this.services) {
            // Every service shares one listener, so its callbacks re-check the whole device
            // instead of only the service that reported.
            service.setListener(serviceListener);
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Names of the services, joined with ", "; null when the device has none.
     */
    public String getConnectedServiceNames() {
        if (services.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (DeviceService service : services) {
            // Adds the separator before every name but the first: services A and B give "A, B".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(service.getServiceName());
        }
        return sb.toString();
    }

    public void addListener(ConnectableDeviceListener listener) {
        // Duplicates, judged by equals, are skipped, so a listener added twice is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        for (DeviceService service : services) {
            service.setPairingType(pairingType);
        }
    }

    /**
     * Connects every service that is not connected yet; onDeviceReady follows when all are.
     */
    public void connect() {
        // Set before the services start, so a service that reports success during connect()
        // reaches checkReady with the flag already on.
        isConnecting = true;
        for (DeviceService service : services) {
            // Services already connected are left alone; only their state counts in checkReady.
            if (!service.isConnected()) {
                service.connect();
            }
        }
        // Covers the case where every service was already connected and no success callback will
        // arrive.
        checkReady();
    }

    /**
     * Disconnects every service and tells the listeners it has now, on the main thread.
     */
    public void disconnect() {
        isConnecting = false;
        for (DeviceService service : services) {
            service.disconnect();
        }
        // Fixes the listeners to tell now, before the post runs, so one removed or added in
        // between does not change who hears of the disconnect.
        final List<ConnectableDeviceListener> told = new ArrayList<>(listeners);
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : told) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }

    public boolean isConnected() {
        // True only when every service is connected, and also true when there are no services.
        for (DeviceService service : services) {
            if (!service.isConnected()) {
                return false;
            }
        }
        return true;
    }

    public void sendPairingKey(String pairingKey) {
        for (DeviceService service : services) {
            service.sendPairingKey(pairingKey);
        }
    }

    public boolean hasCapability(String capability) {
        for (DeviceService service : services) {
            // One service having the capability is enough for the whole device.
            if (service.hasCapability(capability)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first service that implements the capability interface, or null.
     */
    public <T> T getCapability(Class<T> controllerClass) {
        for (DeviceService service : services) {
            // An isInstance test, so the service class must implement the interface; when several
            // do, the first in the list wins.
            if (controllerClass.isInstance(service)) {
                return controllerClass.cast(service);
            }
        }
        return null;
    }

    private void checkReady() {
        // Clearing isConnecting before the post keeps ready from firing twice: a later success
        // from another service finds the flag false.
        if (isConnecting && isConnected()) {
            isConnecting = false;
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Reads the live list when the post runs, unlike disconnect(), so a listener
                    // added in between is told as well.
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onDeviceReady(ConnectableDevice.this);
                    }
                }
            });
        }
    }

    private DeviceService.DeviceServiceListener serviceListener = new DeviceService.DeviceServiceListener() {
        @Override
        public void onConnectionSuccess(DeviceService service) {
            checkReady();
        }

        @Override
        public void onConnectionFailure(DeviceService service, final ServiceCommandError error) {
            // One failing service ends the attempt for the whole device, and later successes no
            // longer trigger ready.
            isConnecting = false;
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onConnectionFailed(ConnectableDevice.this, error);
                    }
                }
            });
        }

        @Override
        public void onDisconnect(DeviceService service, ServiceCommandError error) {
            // A disconnect from any single service is reported as the whole device disconnecting.
            isConnecting = false;
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onDeviceDisconnected(ConnectableDevice.this);
                    }
                }
            });
        }

        @Override
        public void onPairingRequired(final DeviceService service, final DeviceService.PairingType pairingType) {
            // Leaves isConnecting set, so a success that follows sendPairingKey can still complete
            // the attempt.
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onPairingRequired(ConnectableDevice.this, service, pairingType);
                    }
                }
            });
        }

        @Override
        public void onCapabilitiesUpdated(DeviceService service, final List<String> added, final List<String> removed) {
            // Forwarded to the listeners without touching isConnecting or the ready check.
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onCapabilityUpdated(ConnectableDevice.this, added, removed);
                    }
                }
            });
        }
    };
}
