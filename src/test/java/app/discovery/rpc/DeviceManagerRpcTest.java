/*
 * Starts a Thrift TSimpleServer on a free loopback port, serves MemoryDeviceManager through
 * DeviceServiceProcessor on a daemon thread, and calls it with a DeviceManagerClient over the
 * binary protocol. The test checks both sides of exchangeDeviceServices: what the server kept from
 * the caller and what the caller got back. It then checks two lookups by sid. Because the server
 * socket is bound before serve starts, the client can connect to its port straight away.
 */
package app.discovery.rpc;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/**
 * Device manager calls go through DeviceManagerClient over a loopback socket into
 * DeviceServiceProcessor and a small device manager that holds one local device.
 */
public class DeviceManagerRpcTest {

  /** One local device with one service; remembers the peer that exchanged services with it. */
  static class MemoryDeviceManager implements DeviceService {
    /**
     * Filled in by the constructor; every call answers with this same device instance.
     */
    final Device local = new Device();
    final List<Service> services = new ArrayList<Service>();
    /**
     * Set by exchangeDeviceServices and remoteServicesFound, and cleared to null by
     * remoteServicesLost; peerExplorer is only set by the exchange.
     */
    DeviceServices peer;
    String peerExplorer;

    MemoryDeviceManager() {
      local.setUuid("tv-1");
      local.setFriendlyName("Living room");
      ConnectionInfo inet = new ConnectionInfo();
      inet.setIpv4("127.0.0.1");
      inet.setUnsecurePort(4000);
      inet.setSecurePort(4001);
      // The secure port 4001 on this "inet" route is read back after the round trip, which shows
      // that the nested route map survives serialization.
      local.putToRoutes("inet", inet);
      // The only service; the test's lookups use its sid.
      services.add(new Service("amzn.thin.pl", "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1));
    }

    public DeviceServices exchangeDeviceServices(DeviceServices remote, String explorerId) {
      peer = remote;
      peerExplorer = explorerId;
      // Builds a new DeviceServices on each call, but it wraps the same device and list.
      return new DeviceServices(local, services);
    }
    public Device getFullDeviceInfo() { return local; }
    public DeviceServices getDeviceServices() { return new DeviceServices(local, services); }
    /**
     * Linear search by sid; returns null when no service matches.
     */
    public Service getLocalService(String sid) {
      for (Service s : services) {
        if (s.getSid().equals(sid)) {
          return s;
        }
      }
      return null;
    }
    public DeviceServices getDeviceServicesBySid(String sid) { return new DeviceServices(local, Arrays.asList(getLocalService(sid))); }
    public void remoteServicesFound(Device dev, List<Service> found, String explorerId) { peer = new DeviceServices(dev, found); }
    public void remoteServicesLost(Device dev, List<Service> lost, String explorerId) { peer = null; }
    public void registerUserListener(RegistrarListener listener, boolean singleton) { }
    public void deregisterUserListener(RegistrarListener listener) { }
    public UserInfo getCurrentUserInfo(boolean returnUserinfo) { return new UserInfo(); }
    /**
     * Pairs the local device with the service found by sid, which is null for an unknown sid.
     */
    public RegistrarListener getDataExporterFor(String sid) { return new RegistrarListener(local, getLocalService(sid)); }
  }

  @Test
  public void exchangeServicesThroughClient() throws Exception {
    MemoryDeviceManager manager = new MemoryDeviceManager();
    // Port 0 makes the system choose a free port; the socket is bound here, and its real port is
    // read later for the client.
    TServerSocket serverSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
    final TServer server = new TSimpleServer(new TServer.Args(serverSocket).processor(new DeviceServiceProcessor<DeviceService>(manager)));
    Thread serving = new Thread(new Runnable() {
      public void run() {
        server.serve();
      }
    });
    // Daemon thread, so a serve loop that is still running does not keep the JVM alive.
    serving.setDaemon(true);
    serving.start();
    TSocket socket = new TSocket("127.0.0.1", serverSocket.getServerSocket().getLocalPort());
    socket.open();
    try {
      DeviceManagerClient client = new DeviceManagerClient.Factory().getClient(new TBinaryProtocol(socket));

      Device phone = new Device();
      phone.setUuid("phone-1");
      phone.setDeviceType(DeviceType.DEFAULT.getValue());
      // The phone sends an empty service list and the explorer id "mdns"; the call is synchronous,
      // so the handler has set peer and peerExplorer by the time it returns.
      DeviceServices reply = client.exchangeDeviceServices(new DeviceServices(phone, new ArrayList<Service>()), "mdns");
      assertEquals("phone-1", manager.peer.getDevice().getUuid());
      assertEquals("mdns", manager.peerExplorer);
      assertEquals("tv-1", reply.getDevice().getUuid());
      assertEquals(4001, reply.getDevice().getRoutes().get("inet").getSecurePort());
      assertEquals("amzn.thin.pl", reply.getServices().get(0).getSid());

      assertEquals("Player", client.getLocalService("amzn.thin.pl").getFriendlyName());
      assertEquals("tv-1", client.getDataExporterFor("amzn.thin.pl").getDevice().getUuid());
    } finally {
      // The client socket is closed first, then the server loop is stopped.
      socket.close();
      server.stop();
    }
  }
}
