/*
 * Declares the registry's remote calls as a Java interface, so callers can depend on it instead of
 * on a concrete client. Parameter names here differ from those in RegistrarClient, for example
 * destinationExplorers against explorerIds; only types and order bind the implementation.
 */
package app.discovery.rpc;

import java.util.List;

import org.apache.thrift.TException;

/**
 * Operations of the registry service. Any method can throw TException for transport, protocol or
 * server errors. RegistrarClient implements this over Thrift.
 */
@SuppressWarnings("all")
public interface RegistryClient {

  /**
   * In RegistrarClient, every value-returning method either returns a non-null result or throws
   * TApplicationException MISSING_RESULT.
   */
  public DeviceResponse getConnectionInfo(String connectionInfoId)
      throws TException;

  /**
   * RegistrarClient returns the Service decoded from the reply, not serviceInfo itself.
   */
  public Service registerService(Service serviceInfo,
      List<String> destinationExplorers) throws TException;

  public void deregisterService(Service serviceInfo) throws TException;

  /**
   * The returned listener has the type that deregisterCallback, addRegistrarListener and
   * removeRegistrarListener accept.
   */
  public RegistrarListener registerCallback(String appName, String callbackServiceId,
      int accessLevel, short version, int security) throws TException;

  public void clearDiscoveredCache() throws TException;

  public void cancelSearch(List<String> destinationExplorers) throws TException;

  public void verifyConnectivity(List<Device> destinations) throws TException;

  public void deregisterDataExporter(Service serviceInfo) throws TException;

  public Device getDevice(String deviceId) throws TException;

  public void searchAll(Service serviceInfo, List<String> destinationExplorers,
      boolean isForAccountDiscovery) throws TException;

  public void addRegistrarListener(RegistrarListener listener)
      throws TException;

  /**
   * Shares getConnectionInfo's argument and return types, but is a separate remote call with its
   * own message name.
   */
  public DeviceResponse getConnectionInfo2(String connectionInfoId)
      throws TException;

  public String getAppId(String connectionInfoId) throws TException;

  public void whisperlinkConsumerInit(String whisperConsumer)
      throws TException;

  /**
   * RegistrarClient passes these values to the server unchanged, with no range or null check.
   */
  public void setDiscoverable(boolean isDiscoverable, int timeout,
      List<String> explorers) throws TException;

  public List<Service> getServicesByDevice(Device dev) throws TException;

  public List<Device> getKnownDevices(DescriptionQuery descriptionQuery)
      throws TException;

  /**
   * Takes no arguments; RegistrarClient sends an empty args struct.
   */
  public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException;

  public void registerDataExporter(Service info,
      List<String> destinationExplorers) throws TException;

  public void deregisterCallback(RegistrarListener listener) throws TException;

  public List<Service> getLocalRegisteredServices() throws TException;

  /**
   * search and searchAll return nothing. RegistrarClient only waits for the reply and discards its
   * body.
   */
  public void search(Service serviceInfo, List<String> destinationExplorers)
      throws TException;

  public List<DeviceServices> getAllServices() throws TException;

  public List<String> getAvailableExplorers() throws TException;

  public List<Service> getFilteredServices(DescriptionQuery descriptionQuery)
      throws TException;

  public void removeRegistrarListener(RegistrarListener listener)
      throws TException;

}
