/*
 * The constructor binds a free loopback port, records it as the device's "inet" route and starts
 * listening. A daemon accept thread then hands each incoming connection to its own thread, which
 * runs a DeviceServiceProcessor over this object until the processor stops or throws. close sets
 * the shared closed flag before closing the server socket, so the accept loop ends on the
 * resulting exception. exchangeDeviceServices records what callers send in received and replies
 * with this peer's own device and services; connect works the other way, opening a device manager
 * client to another platform's router.
 */
package app.discovery2;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManagerClient;
import app.discovery.rpc.DeviceService;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.DeviceServiceProcessor;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;
import app.discovery.rpc.UserInfo;

import com.amazon.whisperlink.transport.HeaderedTransport;
import com.amazon.whisperlink.transport.HeaderedServerTransport;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * A remote device on a loopback port: its device manager answers WhisperLink connections with
 * its own device and services, and it connects to another device's router as that device.
 */
public class TestPeer implements DeviceService {
    /**
     * Filled in by the constructor; getFullDeviceInfo returns this same object, so later changes
     * to it show in later answers.
     */
    public final Device device = new Device();
    public final List<Service> services;
    /**
     * Appended to only inside the synchronized exchangeDeviceServices, so connection threads add
     * one at a time.
     */
    public final List<DeviceServices> received = new ArrayList<DeviceServices>();
    private final HeaderedServerTransport server;
    /**
     * Volatile so the accept thread sees the write made by close on another thread.
     */
    private volatile boolean closed;

    public TestPeer(String uuid, Service... services) throws Exception {
        // Copies the varargs into a mutable list, which getDeviceServices later wraps in each
        // reply.
        this.services = new ArrayList<Service>(Arrays.asList(services));
        // Port 0 lets the operating system pick a free port; the chosen port is read back from the
        // socket for the route.
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        server = new HeaderedServerTransport(socket, "inet");
        device.setUuid(uuid);
        device.setFriendlyName("Peer " + uuid);
        ConnectionInfo route = new ConnectionInfo();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(socket.getServerSocket().getLocalPort());
        device.putToRoutes("inet", route);
        // Listening starts before the accept thread does, so its first accept call has a bound
        // server.
        server.listen();
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!closed) {
                    try {
                        // A server built on HeaderedServerTransport yields HeaderedTransport
                        // clients, which serve needs for getConnectionProtocol.
                        final HeaderedTransport client = (HeaderedTransport) server.accept();
                        // Each connection gets its own thread, so a long-lived caller never holds
                        // up later accepts.
                        new Thread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (Exception e) {
                        // closed or a bad connection
                    }
                }
            }
        });
        // Daemon, so a peer that is never closed does not keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(HeaderedTransport client) {
        try {
            client.f();
            DeviceServiceProcessor<TestPeer> processor = new DeviceServiceProcessor<TestPeer>(this);
            // The same connection protocol serves as input and output; the loop ends when process
            // returns false or throws, and finally closes the transport in both cases.
            while (processor.process(client.getConnectionProtocol(), client.getConnectionProtocol())) {
            }
        } catch (TException e) {
            // the caller closed the connection
        } finally {
            client.close();
        }
    }

    /** The device manager of the device whose router listens on the port, called as this peer. */
    public DeviceManagerClient connect(int routerPort) throws TException {
        // Passes this peer's own device to the transport, so the router on routerPort sees the
        // call as coming from this peer; the target service is "amzn.dmgr" over "inet".
        TTransport transport = new HeaderedTransport(new TSocket("127.0.0.1", routerPort), "amzn.dmgr", "inet", true,
                null, device, "peer.app", "bp", true);
        transport.open();
        // The client is built on the opened transport's protocol; nothing in this method closes
        // that transport.
        return new DeviceManagerClient.Factory().getClient(((HeaderedTransport) transport).getConnectionProtocol());
    }

    public void close() {
        // The flag is set before the socket closes, so the accept failure this causes is taken as
        // the end of the loop.
        closed = true;
        server.close();
    }

    /**
     * Keeps the caller's services in received and answers with this peer's device and its current
     * services, whatever the explorerId.
     */
    public synchronized DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) {
        received.add(deviceServices);
        return getDeviceServices();
    }

    public DeviceServices getDeviceServices() {
        return new DeviceServices(device, services);
    }

    public Device getFullDeviceInfo() {
        return device;
    }

    /**
     * Linear search that returns the first service with an equal sid, or null if there is none.
     */
    public Service getLocalService(String sid) {
        for (Service service : services) {
            if (service.getSid().equals(sid)) {
                return service;
            }
        }
        return null;
    }

    public DeviceServices getDeviceServicesBySid(String sid) {
        Service service = getLocalService(sid);
        // With no matching service, the answer still carries the device, with an empty service
        // list.
        return new DeviceServices(device, service == null ? new ArrayList<Service>() : Arrays.asList(service));
    }

    public void remoteServicesFound(Device dev, List<Service> found, String explorerId) {
    }

    public void remoteServicesLost(Device dev, List<Service> lost, String explorerId) {
    }

    public void registerUserListener(RegistrarListener listener, boolean singleton) {
    }

    public void deregisterUserListener(RegistrarListener listener) {
    }

    public UserInfo getCurrentUserInfo(boolean refresh) {
        return new UserInfo();
    }

    public RegistrarListener getDataExporterFor(String sid) {
        // Answers every sid with a listener that holds this device and a null second value.
        return new RegistrarListener(device, null);
    }
}
