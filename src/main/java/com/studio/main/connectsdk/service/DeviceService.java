package com.studio.main.connectsdk.service;

import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of talking to a device (a protocol back-end extends this). A service also implements
 * the capability interfaces it offers (MediaPlayer, MediaControl, VolumeControl), which
 * ConnectableDevice.getCapability finds by type, and lists capability names such as
 * "MediaControl.Seek" for hasCapability.
 * The back-end reports through listener: onConnectionSuccess when connected (and paired),
 * onConnectionFailure, onPairingRequired, and onDisconnect when the link drops on its own.
 */
public abstract class DeviceService {

    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE, MIXED
    }

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onConnectionFailure(DeviceService service, ServiceCommandError error);

        void onDisconnect(DeviceService service, ServiceCommandError error);

        void onPairingRequired(DeviceService service, PairingType pairingType);

        void onCapabilitiesUpdated(DeviceService service, List<String> added, List<String> removed);
    }

    private String serviceName;
    private List<String> capabilities = new ArrayList<>();
    /**
     * Pairing the user asked for; null leaves the choice to the service.
     */
    protected PairingType pairingType;
    /**
     * Must be set before connect, because back-ends such as FireTVService call it without a null
     * check.
     */
    protected DeviceServiceListener listener;

    protected DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public void setPairingType(PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /**
     * Replaces the capability names and tells the listener which were added and removed.
     */
    protected void setCapabilities(List<String> newCapabilities) {
        // added is new minus old and removed is old minus new. For example, old [A, B] and new [B,
        // C] give added [C] and removed [A].
        List<String> added = new ArrayList<>(newCapabilities);
        added.removeAll(capabilities);
        List<String> removed = new ArrayList<>(capabilities);
        removed.removeAll(newCapabilities);
        // A copy is kept, so later changes to the caller's list do not reach hasCapability.
        capabilities = new ArrayList<>(newCapabilities);
        // There is no callback when nothing changed or before setListener, so FireTVService's
        // constructor call reaches no listener.
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onCapabilitiesUpdated(this, added, removed);
        }
    }

    public abstract void connect();

    /**
     * Closes the link. ConnectableDevice.disconnect already tells its listeners, so this need not
     * report onDisconnect.
     */
    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void sendPairingKey(String pairingKey);
}
