/*
 * Pushes the local device record and its locally registered services to a remote device over a
 * named channel. sendToDevice maps the channel to a transport name and then gets the local data
 * from buildDeviceInfo, which asks the registrar. It then opens a device-manager client on the
 * destination and calls exchangeDeviceServices. Both methods close their connection in a finally
 * block and turn a TException into false or null.
 */
package com.amazon.whisperlink.util;

import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistrarClient;
import app.discovery.rpc.Service;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

public class DeviceNotifier {
    /**
     * Set once in the static block to ten seconds in milliseconds, which is 10000.
     */
    private static final long timeoutMillis;

    /**
     * Returns false for a null device, a blank channel, a channel with no transport name, missing
     * local data or a TException. It returns true only after exchangeDeviceServices returns.
     */
    public static boolean sendToDevice(Device dstDevice, String channel) {
        if (dstDevice != null && !StringUtil.isBlank(channel)) {
            String transport = TransportNames.toTransportName(channel);

            if (StringUtil.isBlank(transport)) {
                return false;
            }

            DeviceServices deviceInfo = buildDeviceInfo();
            if (deviceInfo == null) {
                return false;
            }

            Service description = WhisperLinkUtil.createDeviceManagerDescriptor();


            ServiceClientConnector conn = new ServiceClientConnector<>(dstDevice, description, new DeviceManagerClient.Factory());

            try {
                DeviceService client = (DeviceService) conn.connect((int) timeoutMillis);
                client.exchangeDeviceServices(deviceInfo, transport);
            } catch (TException e) {
                return false;
            } finally {
                // Runs on success and on failure, so the connector's transport and cached client
                // are released either way.
                conn.close();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no local services are registered, when the registrar has no record for the
     * local id, or when any registrar call throws a TException.
     */
    private static DeviceServices buildDeviceInfo() {
        ServiceClientConnector<RegistryClient, RegistrarClient> conn = null;

        try {
            conn = WhisperLinkUtil.openRegistrarConnection();
            RegistryClient registrar = conn.getClient();
            List<Service> servicesLocal = registrar.getLocalRegisteredServices();
            if (servicesLocal == null || servicesLocal.isEmpty()) {
                return null;
            }

            Device localDeviceInfo = registrar.getDevice(WhisperLinkUtil.getLocalId());
            if (localDeviceInfo == null) {
                return null;
            }

            return new DeviceServices(localDeviceInfo, servicesLocal);
        } catch (TException e) {
            return null;
        } finally {
            // conn is still null if openRegistrarConnection threw, so close is only called on a
            // connector that was actually obtained.
            if (conn != null) {
                conn.close();
            }

        }
    }

    static {
        // TimeUnit converts 10 seconds to 10000 milliseconds.
        timeoutMillis = TimeUnit.SECONDS.toMillis(10L);
    }
}
