package com.amazon.whisperlink.util;

import app.discovery.rpc.ConnectionInfo;

/**
 * The name of the network a device is on.
 */
public class NetworkNames {
    /**
     * The SSID without the quotes Android puts around it; when the SSID is unknown, the IPv4
     * address of the device's route on that network, or null.
     */
    public static String of(ConnectionInfo route, String ssid) {
        if (!StringUtil.isBlank(ssid) && !"<unknown ssid>".equals(ssid)) {
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                return ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
        return route != null ? route.getIpv4() : null;
    }
}
