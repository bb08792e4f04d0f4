/*
 * Runs two loopback Thrift servers, one for the filter service and one for the app's callback, and
 * checks that filter calls made by the app come back to it as callback calls. For each call, the
 * filter service dials the listener's "inet" route on a new socket. So the callback server must be
 * listening before addServiceFilter is sent. Each callback finishes before the filter call
 * returns, so the recorder can be checked right after the client calls, in the order
 * servicesUpdate then refreshComplete.
 */
package app.discovery.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/**
 * An app adds a filter through ServiceFilterClient into ServiceFilterProcessor. The small filter
 * service answers over CallbackService.Client into the app's CallbackService.Processor, at the
 * "inet" route of the callback device.
 */
public class EndpointFilterRpcTest {

  /** Reports one matching endpoint for each filter, and refreshComplete on refresh. */
  static class MemoryFilterService implements ServiceFilter {
    /**
     * The device that every reported endpoint names.
     */
    final Device tv = new Device();

    MemoryFilterService() {
      tv.setUuid("tv-1");
    }

    /**
     * Opens one socket per call to the listener's "inet" IPv4 address and unsecure port, and
     * closes it afterwards. A listener with no "inet" route leaves route null, and the next line
     * throws a NullPointerException.
     */
    private void callBack(RegistrarListener callback, Map<String, String> filter, boolean refresh) throws TException {
      ConnectionInfo route = callback.getDevice().getRoutes().get("inet");
      TSocket socket = new TSocket(route.getIpv4(), route.getUnsecurePort());
      socket.open();
      try {
        CallbackService.Client client = new CallbackService.Client.CallbackClientFactory().getClient(new TBinaryProtocol(socket));
        // A refresh sends only refreshComplete. Otherwise the method sends one endpoint whose
        // service takes its sid from the filter's "sid" entry, and that sid is null when the entry
        // is absent.
        if (refresh) {
          client.refreshComplete(filter);
        } else {
          Service found = new Service(filter.get("sid"), "Player", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
          // The endpoint lists the single explorer "mdns".
          client.servicesUpdate(filter, Arrays.asList(new ServiceEndpoint(tv, found, Arrays.asList("mdns"))));
        }
      } finally {
        socket.close();
      }
    }

    public void addServiceFilter(Map<String, String> filters, RegistrarListener callback) throws TException {
      callBack(callback, filters, false);
    }
    public boolean refresh(Map<String, String> filters, RegistrarListener callback) throws TException {
      callBack(callback, filters, true);
      // Returns true once the callback has been sent; if the callback fails, its TException
      // propagates instead.
      return true;
    }
    public void removeServiceFilter(Map<String, String> filter, RegistrarListener callback) { }
  }

  /** The app side of the callback: records what arrives. */
  static class Recorder implements CallbackService.CallbackIface {
    /**
     * The methods are synchronized because they run on the callback server's thread, not the test
     * thread.
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * Holds only the list from the latest servicesUpdate.
     */
    List<ServiceEndpoint> endpoints;

    public synchronized boolean refreshComplete(Map<String, String> filter) {
      calls.add("refreshComplete " + filter);
      return true;
    }
    public synchronized boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> list) {
      calls.add("servicesUpdate " + filter);
      endpoints = list;
      return true;
    }
  }

  /**
   * Wraps an already bound socket in a TSimpleServer and serves it on a daemon thread. The server
   * is returned so the caller can stop it.
   */
  private static TServer serve(TServerSocket serverSocket, TProcessor processor) {
    final TServer server = new TSimpleServer(new TServer.Args(serverSocket).processor(processor));
    Thread serving = new Thread(new Runnable() {
      public void run() {
        server.serve();
      }
    });
    serving.setDaemon(true);
    serving.start();
    return server;
  }

  @Test
  public void filterReportsToCallback() throws Exception {
    Recorder recorder = new Recorder();
    TServerSocket callbackSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
    TServer callbackServer = serve(callbackSocket, new CallbackService.Processor<CallbackService.CallbackIface>(recorder));
    TServerSocket filterSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
    TServer filterServer = serve(filterSocket, new ServiceFilterProcessor<ServiceFilter>(new MemoryFilterService()));

    Device app = new Device();
    app.setUuid("phone-1");
    ConnectionInfo inet = new ConnectionInfo();
    inet.setIpv4("127.0.0.1");
    // The port is taken from the bound callback socket, so the filter service dials the recorder's
    // server.
    inet.setUnsecurePort(callbackSocket.getServerSocket().getLocalPort());
    app.putToRoutes("inet", inet);
    // The callback service is empty apart from its sid; the filter service shown here reads only
    // the device's routes.
    RegistrarListener callback = new RegistrarListener(app, new Service());
    callback.getCallbackService().setSid("wlink_cb_1_endpoint");

    TSocket socket = new TSocket("127.0.0.1", filterSocket.getServerSocket().getLocalPort());
    socket.open();
    try {
      ServiceFilterClient client = new ServiceFilterClient.Factory().getClient(new TBinaryProtocol(socket));
      Map<String, String> filter = new HashMap<String, String>();
      filter.put("sid", "amzn.thin.pl");

      client.addServiceFilter(filter, callback);
      assertTrue(client.refresh(filter, callback));

      // A single-entry HashMap prints as "{sid=amzn.thin.pl}". The order shows that the add was
      // answered before the refresh.
      assertEquals(Arrays.asList("servicesUpdate {sid=amzn.thin.pl}", "refreshComplete {sid=amzn.thin.pl}"), recorder.calls);
      assertEquals(1, recorder.endpoints.size());
      assertEquals("tv-1", recorder.endpoints.get(0).getDevice().getUuid());
      assertEquals("amzn.thin.pl", recorder.endpoints.get(0).getService().getSid());
      assertEquals(Arrays.asList("mdns"), recorder.endpoints.get(0).getExplorers());
    } finally {
      // The client socket is closed first, then both servers are stopped.
      socket.close();
      filterServer.stop();
      callbackServer.stop();
    }
  }
}
