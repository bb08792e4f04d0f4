/*
 * Issues blocking calls to a remote registry over Thrift. Each method numbers its call with the
 * shared sequenceId, writes the method name and an args struct to outputProtocol, flushes, and
 * then reads one reply from inputProtocol. An EXCEPTION reply is decoded and thrown, a reply whose
 * id differs from the one just sent raises BAD_SEQUENCE_ID, and otherwise the matching result
 * struct is read. Methods that return a value hand back the decoded field, or raise MISSING_RESULT
 * when it is null. Each call waits for its own reply on the shared protocols, so calls on one
 * instance have to run one at a time.
 */
package app.discovery.rpc;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds clients through the library's TServiceClientFactory interface, for code that holds only
 * protocols.
 */
@SuppressWarnings("all")
public class RegistrarClient extends TServiceClient implements RegistryClient {
  public static class Factory implements TServiceClientFactory<RegistrarClient> {
    @Override
    public RegistrarClient getClient(TProtocol prot) {
      // One protocol serves both directions here, so requests and replies share a single
      // transport.
      return new RegistrarClient(prot, prot);
    }

    @Override
    public RegistrarClient getClient(TProtocol iprot, TProtocol oprot) {
      return new RegistrarClient(iprot, oprot);
    }
  }

  /**
   * super also receives the pair, but every call in this class goes through the copies stored
   * below.
   */
  public RegistrarClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
    inputProtocol = iprot;
    outputProtocol = oprot;
  }

  /**
   * Set once by the constructor. All requests go out on outputProtocol and all replies are read
   * from inputProtocol.
   */
  protected TProtocol inputProtocol;
  protected TProtocol outputProtocol;

  /**
   * Starts at 0 and is pre-incremented for each call, so the first request carries 1. After
   * Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, and the reply check still compares against
   * that same wrapped value.
   */
  protected int sequenceId;
  
  /**
   * These overrides return this class's own fields, which are the protocols every call here uses.
   */
  @Override
  public TProtocol getInputProtocol() {
    return this.inputProtocol;
  }
  
  @Override
  public TProtocol getOutputProtocol() {
    return this.outputProtocol;
  }

  /**
   * Sends service and explorerIds and returns nothing. The result struct is still read, so the
   * whole reply is consumed before the next call reads its header.
   */
  @Override
  public void search(Service service,  List<String> explorerIds) throws TException
  {
    // The id is stored in the field before writing, because the reply check below compares against
    // it after the round trip.
    outputProtocol.writeMessageBegin(new TMessage("search", TMessageType.CALL, ++sequenceId));
    new SearchArgs(service, explorerIds).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    // Without the flush, a buffered transport may keep holding the request, and readMessageBegin
    // would block waiting for a reply to a request that was never sent.
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    // The exception check runs before the sequence check, so a server error is thrown even when
    // its id does not match.
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      // Ending the message before throwing leaves inputProtocol at a message boundary for the next
      // call.
      inputProtocol.readMessageEnd();
      throw x;
    }
    // A mismatch means the reply belongs to another request. Its body is left unread and
    // BAD_SEQUENCE_ID is thrown.
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "search failed: out of sequence response");
    }
    SearchResult result = new SearchResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Same round trip as search, with isAccountDiscovery added as a third argument; no value comes
   * back.
   */
  @Override
  public void searchAll(Service service,  List<String> explorerIds,  boolean isAccountDiscovery) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("searchAll", TMessageType.CALL, ++sequenceId));
    new SearchAllArgs(service, explorerIds, isAccountDiscovery).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchAll failed: out of sequence response");
    }
    SearchAllResult result = new SearchAllResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Sends only the explorer id list. A reply without an exception is the only sign that the call
   * succeeded.
   */
  @Override
  public void cancelSearch( List<String> explorerIds) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("cancelSearch", TMessageType.CALL, ++sequenceId));
    new CancelSearchArgs(explorerIds).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSearch failed: out of sequence response");
    }
    CancelSearchResult result = new CancelSearchResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Returns the list from the result's services field. A reply that left it null ends in
   * MISSING_RESULT instead of a null return.
   */
  @Override
  public List<Service> getFilteredServices( DescriptionQuery descQuery) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.CALL, ++sequenceId));
    new GetFilteredServicesArgs(descQuery).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFilteredServices failed: out of sequence response");
    }
    GetFilteredServicesResult result = new GetFilteredServicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // An empty list is not null and is returned as is; only an absent field counts as a failure.
    if (result.services != null) {
      return result.services;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredServices failed: unknown result");
  }

  /**
   * Sends an args struct with no values and returns the list decoded into success.
   */
  @Override
  public List<DeviceServices> getAllServices() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getAllServices", TMessageType.CALL, ++sequenceId));
    new GetAllServicesArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAllServices failed: out of sequence response");
    }
    GetAllServicesResult result = new GetAllServicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAllServices failed: unknown result");
  }

  /**
   * Sends the device and returns the services listed in the reply's success field.
   */
  @Override
  public List<Service> getServicesByDevice( Device device) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.CALL, ++sequenceId));
    new GetServicesByDeviceArgs(device).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getServicesByDevice failed: out of sequence response");
    }
    GetServicesByDeviceResult result = new GetServicesByDeviceResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getServicesByDevice failed: unknown result");
  }

  /**
   * The returned Service is the one decoded from the reply's success field, not the service
   * argument that was passed in.
   */
  @Override
  public Service registerService( Service service,  List<String> explorerIds) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("registerService", TMessageType.CALL, ++sequenceId));
    new RegisterServiceArgs(service, explorerIds).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerService failed: out of sequence response");
    }
    RegisterServiceResult result = new RegisterServiceResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerService failed: unknown result");
  }

  /**
   * Void call: the reply is read only to consume it, so success is known only from the absence of
   * an exception.
   */
  @Override
  public void deregisterService( Service service) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("deregisterService", TMessageType.CALL, ++sequenceId));
    new DeregisterServiceArgs(service).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterService failed: out of sequence response");
    }
    DeregisterServiceResult result = new DeregisterServiceResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * VerifyConnectivityResult reads no fields and skips whatever the server sends, so this returns
   * as soon as any non-exception reply with the right id arrives.
   */
  @Override
  public void verifyConnectivity(List<Device> destinations) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.CALL, ++sequenceId));
    new VerifyConnectivityArgs(destinations).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyConnectivity failed: out of sequence response");
    }
    VerifyConnectivityResult result = new VerifyConnectivityResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Returns the DeviceResponse decoded from the reply. An absent result raises MISSING_RESULT.
   */
  @Override
  public DeviceResponse getConnectionInfo( String connInfoId) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.CALL, ++sequenceId));
    new GetConnectionInfoArgs(connInfoId).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo failed: out of sequence response");
    }
    GetConnectionInfoResult result = new GetConnectionInfoResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // The value is taken from success here, while getConnectionInfo2 reads a field named
    // connectionInfo from its own result type.
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo failed: unknown result");
  }

  /**
   * Sends the consumer name as the only argument; no value comes back.
   */
  @Override
  public void whisperlinkConsumerInit( String whisperlinkConsumerName) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.CALL, ++sequenceId));
    new WhisperlinkConsumerInitArgs(whisperlinkConsumerName).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "whisperlinkConsumerInit failed: out of sequence response");
    }
    WhisperlinkConsumerInitResult result = new WhisperlinkConsumerInitResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Adding and removing a listener use separate message names, so the server tells the two apart
   * by name alone.
   */
  @Override
  public void addRegistrarListener(RegistrarListener listener) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.CALL, ++sequenceId));
    new AddRegistrarListenerArgs(listener).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addRegistrarListener failed: out of sequence response");
    }
    AddRegistrarListenerResult result = new AddRegistrarListenerResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  @Override
  public void removeRegistrarListener(RegistrarListener listener) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.CALL, ++sequenceId));
    new RemoveRegistrarListenerArgs(listener).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeRegistrarListener failed: out of sequence response");
    }
    RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * The three values go to SetDiscoverableArgs by position as (isDisc, expiry, explorerIds); no
   * value comes back.
   */
  @Override
  public void setDiscoverable( boolean isDisc,  int expiry,  List<String> explorerIds) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.CALL, ++sequenceId));
    new SetDiscoverableArgs(isDisc, expiry, explorerIds).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setDiscoverable failed: out of sequence response");
    }
    SetDiscoverableResult result = new SetDiscoverableResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * This call and removeRegistrarListener both take a RegistrarListener but send different message
   * names, so the server handles them as separate operations.
   */
  @Override
  public void deregisterCallback( RegistrarListener listener) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.CALL, ++sequenceId));
    new DeregisterCallbackArgs(listener).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterCallback failed: out of sequence response");
    }
    DeregisterCallbackResult result = new DeregisterCallbackResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * The five values are passed to RegisterCallbackArgs in parameter order. The listener returned
   * comes from the reply's success field and has the type that deregisterCallback accepts.
   */
  @Override
  public RegistrarListener registerCallback( String appName,  String callbackServiceId,  int accessLevel,  short version,  int security) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("registerCallback", TMessageType.CALL, ++sequenceId));
    new RegisterCallbackArgs(appName, callbackServiceId, accessLevel, version, security).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerCallback failed: out of sequence response");
    }
    RegisterCallbackResult result = new RegisterCallbackResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerCallback failed: unknown result");
  }

  /**
   * Returns the reply's appId field; a null appId raises MISSING_RESULT.
   */
  @Override
  public String getAppId( String connInfoId) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getAppId", TMessageType.CALL, ++sequenceId));
    new GetAppIdArgs(connInfoId).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAppId failed: out of sequence response");
    }
    GetAppIdResult result = new GetAppIdResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.appId != null) {
      return result.appId;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAppId failed: unknown result");
  }

  /**
   * Takes the same connInfoId as getConnectionInfo, but uses its own message name and reads its
   * result from a field named connectionInfo.
   */
  @Override
  public DeviceResponse getConnectionInfo2( String connInfoId) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.CALL, ++sequenceId));
    new GetConnectionInfo2Args(connInfoId).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo2 failed: out of sequence response");
    }
    GetConnectionInfo2Result result = new GetConnectionInfo2Result();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.connectionInfo != null) {
      return result.connectionInfo;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo2 failed: unknown result");
  }

  /**
   * Sends an empty args struct and only waits for the acknowledgement; no value comes back.
   */
  @Override
  public void clearDiscoveredCache() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.CALL, ++sequenceId));
    new ClearDiscoveredCacheArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "clearDiscoveredCache failed: out of sequence response");
    }
    ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * GetDevicesAndAllExplorerRoutesArgs writes no fields, so the request is just the message name
   * and id. The list comes from the devicesAndRoutes field.
   */
  @Override
  public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.CALL, ++sequenceId));
    new GetDevicesAndAllExplorerRoutesArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
    }
    GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.devicesAndRoutes != null) {
      return result.devicesAndRoutes;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevicesAndAllExplorerRoutes failed: unknown result");
  }

  /**
   * Takes no arguments and returns the explorer id list decoded into success.
   */
  @Override
  public List<String> getAvailableExplorers() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.CALL, ++sequenceId));
    new GetAvailableExplorersArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAvailableExplorers failed: out of sequence response");
    }
    GetAvailableExplorersResult result = new GetAvailableExplorersResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAvailableExplorers failed: unknown result");
  }

  /**
   * info and explorerList are sent together in one args struct; no value comes back.
   */
  @Override
  public void registerDataExporter( Service info,  List<String> explorerList) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.CALL, ++sequenceId));
    new RegisterDataExporterArgs(info, explorerList).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerDataExporter failed: out of sequence response");
    }
    RegisterDataExporterResult result = new RegisterDataExporterResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Sends only the Service; the reply body is read and discarded.
   */
  @Override
  public void deregisterDataExporter( Service info) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.CALL, ++sequenceId));
    new DeregisterDataExporterArgs(info).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterDataExporter failed: out of sequence response");
    }
    DeregisterDataExporterResult result = new DeregisterDataExporterResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Takes no arguments; the list comes from success or the call raises MISSING_RESULT.
   */
  @Override
  public List<Service> getLocalRegisteredServices() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.CALL, ++sequenceId));
    new GetLocalRegisteredServicesArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalRegisteredServices failed: out of sequence response");
    }
    GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalRegisteredServices failed: unknown result");
  }

  /**
   * GetDeviceResult sets success only for field 0 of struct type, so a reply carrying anything
   * else leads to MISSING_RESULT here.
   */
  @Override
  public Device getDevice( String deviceId) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getDevice", TMessageType.CALL, ++sequenceId));
    new GetDeviceArgs(deviceId).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevice failed: out of sequence response");
    }
    GetDeviceResult result = new GetDeviceResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevice failed: unknown result");
  }

  /**
   * The query is sent as the only argument, and the device list comes from success.
   */
  @Override
  public List<Device> getKnownDevices(DescriptionQuery query) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.CALL, ++sequenceId));
    new GetKnownDevicesArgs(query).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getKnownDevices failed: out of sequence response");
    }
    GetKnownDevicesResult result = new GetKnownDevicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKnownDevices failed: unknown result");
  }

}
