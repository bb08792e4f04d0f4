package app.net.util;

import app.discovery.rpc.ConnectionInfo;

/**
 * Builds the "inet" route of a device from the address and port it announced.
 */
public class ConnectionInfoFactory {
    public static ConnectionInfo create(String hostAddress, int port) {
        ConnectionInfo route = new ConnectionInfo();
        route.setIpv4(hostAddress);
        route.setUnsecurePort(port);
        return route;
    }
}
