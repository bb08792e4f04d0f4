package com.amazon.whisperlink.util;

/**
 * State of the device's networks, passed to the platform when it changes.
 */
public class NetworkState {
    private boolean bluetoothOn;
    private boolean mobileAllowed;
    private boolean wifiOrEthernet;
    private boolean connected;

    public NetworkState() {
    }

    public NetworkState(NetworkState other) {
        this.bluetoothOn = other.bluetoothOn;
        this.mobileAllowed = other.mobileAllowed;
        this.wifiOrEthernet = other.wifiOrEthernet;
        this.connected = other.connected;
    }

    /** Mobile data may be used. */
    public boolean b() {
        return mobileAllowed;
    }

    /**
     * Whether the given channel can be used in this state: "inet" needs a connected Wi-Fi or
     * Ethernet network (or mobile data when allowed), "bt" needs Bluetooth, any other channel a
     * connection.
     */
    public boolean c(String channel) {
        if ("inet".equals(channel)) {
            return connected && (wifiOrEthernet || mobileAllowed);
        }
        if ("bt".equals(channel)) {
            return bluetoothOn;
        }
        return connected;
    }

    /** A network is connected. */
    public boolean d() {
        return connected;
    }

    public void f(boolean bluetoothOn) {
        this.bluetoothOn = bluetoothOn;
    }

    public void g(boolean mobileAllowed) {
        this.mobileAllowed = mobileAllowed;
    }

    public void h(boolean wifiOrEthernet) {
        this.wifiOrEthernet = wifiOrEthernet;
    }

    public void i(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return "NetworkState[connected=" + connected + ", wifiOrEthernet=" + wifiOrEthernet
                + ", mobileAllowed=" + mobileAllowed + ", bluetooth=" + bluetoothOn + "]";
    }
}
