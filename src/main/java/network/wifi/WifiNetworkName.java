package network.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.discovery.rpc.ConnectionInfo;

import com.amazon.whisperlink.util.NetworkNames;

/**
 * Holds a value derived from the Wi-Fi SSID at construction time.
 */
public class WifiNetworkName {
    private final String ssid;
    private final Context context;

    public WifiNetworkName(final ConnectionInfo connectionInfo, final Context context
    ) {
        this.context = context;
        // The context must be assigned first, because currentSsid() reads it.
        this.ssid = NetworkNames.of(connectionInfo, currentSsid());
    }

    /**
     * Get current ssid, or null when there is no connection info.
     */

    public String currentSsid() {
        final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiMgr.getConnectionInfo();
        // Returns null when the manager reports no connection info. The SSID is read again on
        // every call.
        return connectionInfo != null ? connectionInfo.getSSID() : null;
    }

    /**
     * Get ssid value.
     *
     * @return the value derived from the ssid when this object was created
     */
    public String getSsid() {
        // Fixed when the object is built, so later network changes are not reflected here.
        return this.ssid;
    }
}
