/*
 * Serves MemoryRegistrar through RegistrarProcessor on a loopback TSimpleServer and calls it with
 * RegistrarClient over the binary protocol. The registrar appends the explorer list to each stored
 * copy's friendly name, which shows that the arguments crossed the wire. The listing, filter and
 * connection-info calls all read the same services list, so registerService must run first for
 * them to find one entry. Many interface methods are stubs that return null or empty lists, or do
 * nothing.
 */
package app.discovery.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/**
 * Registrar calls go through RegistrarClient over a loopback socket into RegistrarProcessor and a small
 * in-memory registrar.
 */
public class RegistrarRpcTest {

  /** Keeps registered services in a list; records what setDiscoverable received. */
  static class MemoryRegistrar implements RegistryClient {
    /**
     * Shared by registration, removal, listing, filtering, getServicesByDevice and
     * getConnectionInfo2; the list itself is returned, not a copy.
     */
    final List<Service> services = new ArrayList<Service>();
    /**
     * Joins the setDiscoverable arguments with "/"; for example, true, 30 and [mdns] give
     * "true/30/[mdns]".
     */
    String discoverable;

    public Service registerService(Service s, List<String> explorers) {
      // The copy is changed, so the incoming object stays as it was; the copy is what gets stored
      // and returned.
      Service stored = s.deepCopy();
      // For example, "Player" with [inet, cache] becomes "Player via [inet, cache]".
      stored.setFriendlyName(s.getFriendlyName() + " via " + explorers);
      services.add(stored);
      return stored;
    }
    /**
     * Removes the first stored element that equals s.
     */
    public void deregisterService(Service s) { services.remove(s); }
    public List<Service> getLocalRegisteredServices() { return services; }
    public void setDiscoverable(boolean on, int timeout, List<String> explorers) { discoverable = on + "/" + timeout + "/" + explorers; }
    public String getAppId(String sid) { return "app-of-" + sid; }
    /**
     * Gives the same answer as getConnectionInfo2.
     */
    public DeviceResponse getConnectionInfo(String uuid) { return getConnectionInfo2(uuid); }
    public DeviceResponse getConnectionInfo2(String uuid) {
      Device device = new Device();
      device.setUuid(uuid);
      DeviceResponse response = new DeviceResponse();
      // The sequence number is the count of registered services, so it is 1 after the single
      // registration in the test.
      response.setSequenceNumber(services.size());
      response.setDevice(device);
      response.setServices(services);
      return response;
    }
    public RegistrarListener registerCallback(String a, String b, int c, short d, int e) { return null; }
    public void clearDiscoveredCache() { }
    public void cancelSearch(List<String> e) { }
    public void verifyConnectivity(List<Device> d) { }
    public void deregisterDataExporter(Service s) { }
    public Device getDevice(String id) { return null; }
    public void searchAll(Service s, List<String> e, boolean a) { }
    public void addRegistrarListener(RegistrarListener l) { }
    public void whisperlinkConsumerInit(String c) { }
    public List<Service> getServicesByDevice(Device d) { return services; }
    public List<Device> getKnownDevices(DescriptionQuery q) { return Collections.emptyList(); }
    public List<DeviceServices> getDevicesAndAllExplorerRoutes() { return Collections.emptyList(); }
    public void registerDataExporter(Service s, List<String> e) { }
    public void deregisterCallback(RegistrarListener l) { }
    public void search(Service s, List<String> e) { }
    public List<DeviceServices> getAllServices() { return Collections.emptyList(); }
    public List<String> getAvailableExplorers() { return Arrays.asList("mdns"); }
    /**
     * Keeps services whose sid exactly equals the query's sid; the query's device is not looked
     * at.
     */
    public List<Service> getFilteredServices(DescriptionQuery q) {
      List<Service> found = new ArrayList<Service>();
      for (Service s : services) {
        if (s.getSid().equals(q.getSid())) {
          found.add(s);
        }
      }
      return found;
    }
    public void removeRegistrarListener(RegistrarListener l) { }
  }

  @Test
  public void registerListAndQueryThroughClient() throws Exception {
    MemoryRegistrar registrar = new MemoryRegistrar();
    TServerSocket serverSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
    final TServer server = new TSimpleServer(new TServer.Args(serverSocket).processor(new RegistrarProcessor<RegistryClient>(registrar)));
    Thread serving = new Thread(new Runnable() {
      public void run() {
        server.serve();
      }
    });
    // Daemon thread, so a serve loop left running does not hold the JVM open.
    serving.setDaemon(true);
    serving.start();
    TSocket socket = new TSocket("127.0.0.1", serverSocket.getServerSocket().getLocalPort());
    socket.open();
    try {
      TBinaryProtocol protocol = new TBinaryProtocol(socket);
      RegistrarClient client = new RegistrarClient.Factory().getClient(protocol);

      // Version 2, with the minimum supported version set separately to 1, so the asserts below
      // check that both shorts survive the round trip.
      Service player = new Service("amzn.thin.pl", "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 2);
      player.setMinSupportedVersion((short) 1);
      Service registered = client.registerService(player, Arrays.asList("inet", "cache"));
      assertEquals("Player via [inet, cache]", registered.getFriendlyName());
      assertEquals((short) 2, registered.getVersion());
      assertEquals((short) 1, registered.getMinSupportedVersion());

      List<Service> listed = client.getLocalRegisteredServices();
      assertEquals(1, listed.size());
      // Both objects come from the same stored copy, so equality holds field by field after
      // deserialization.
      assertEquals(registered, listed.get(0));
      assertEquals(1, client.getFilteredServices(new DescriptionQuery("amzn.thin.pl", null)).size());
      // No stored sid matches, so the result is an empty list rather than null.
      assertTrue(client.getFilteredServices(new DescriptionQuery("amzn.other", null)).isEmpty());

      client.setDiscoverable(true, 30, Arrays.asList("mdns"));
      assertEquals("true/30/[mdns]", registrar.discoverable);
      DeviceResponse info = client.getConnectionInfo2("tv-01");
      assertEquals("tv-01", info.getDevice().getUuid());
      // 1 because exactly one service was registered above.
      assertEquals(1, info.getSequenceNumber());
      assertEquals("amzn.thin.pl", info.getServices().get(0).getSid());
      assertEquals(Arrays.asList("mdns"), client.getAvailableExplorers());
    } finally {
      // The client socket is closed first, then the server is stopped.
      socket.close();
      server.stop();
    }
  }
}
