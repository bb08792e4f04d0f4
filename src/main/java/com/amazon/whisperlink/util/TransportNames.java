/*
 * Maps connection protocol names onto transport names: "inet" becomes "mdns", "cloud" becomes
 * "tcomm", and "bt", "dial" and "ssdp" keep their names, while empty or unknown names yield null.
 */
package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransportNames {
    public static String toTransportName(String connProtocol) {
        if (StringUtil.isEmpty(connProtocol)) {
            return null;
        }
        if ("inet".equals(connProtocol)) {
            return "mdns";
        }
        if ("cloud".equals(connProtocol)) {
            return "tcomm";
        }
        if ("bt".equals(connProtocol)) {
            return "bt";
        }
        if ("dial".equals(connProtocol)) {
            return "dial";
        }
        if ("ssdp".equals(connProtocol)) {
            return "ssdp";
        }
        return null;
    }

    public static List<String> toTransportNames(List<String> connProtocols) {
        if (connProtocols == null || connProtocols.isEmpty()) {
            return Collections.emptyList();
        }
        // The output keeps the input's order and length; an unknown protocol leaves a null at its
        // position rather than being dropped.
        List<String> transports = new ArrayList<>(connProtocols.size());
        for (String connProtocol : connProtocols) {
            transports.add(toTransportName(connProtocol));
        }
        return transports;
    }
}
