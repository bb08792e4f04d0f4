/*
 * Sends DeviceService calls over a pair of Thrift protocols and blocks for each reply. Every
 * method follows one path. It writes a CALL message carrying the shared, pre-incremented
 * sequenceId and the method's Args struct, flushes the output transport, then reads the reply. An
 * EXCEPTION reply is read as a TApplicationException and thrown, and a reply whose seqid differs
 * is rejected; otherwise the method's Result struct is read. Methods with a return value hand back
 * its field when non-null and throw MISSING_RESULT when it is null. Void methods return once the
 * Result is read.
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
 * Blocking client for the device manager service (DeviceService), the counterpart of
 * DeviceServiceProcessor. Each call writes one CALL message and reads its reply before returning.
 */
public class DeviceManagerClient extends TServiceClient implements DeviceService {
  /**
   * Builds clients for code that takes a TServiceClientFactory. The one-argument form passes the
   * same protocol as both input and output, which suits a single two-way transport.
   */
  public static class Factory implements TServiceClientFactory<DeviceManagerClient> {
    @Override
    public DeviceManagerClient getClient(TProtocol prot) {
      return new DeviceManagerClient(prot, prot);
    }

    @Override
    public DeviceManagerClient getClient(TProtocol iprot, TProtocol oprot) {
      return new DeviceManagerClient(iprot, oprot);
    }
  }

  /**
   * Keeps its own references to both protocols, which every call and both getters use.
   */
  public DeviceManagerClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
    inputProtocol = iprot;
    outputProtocol = oprot;
  }

  protected TProtocol inputProtocol;
  protected TProtocol outputProtocol;

  /**
   * Pre-incremented by every call and matched against the reply; not synchronized, so an
   * instance carries one call at a time.
   */
  protected int sequenceId;

  /**
   * Overrides the TServiceClient getters so they return the protocols stored by this class's
   * constructor.
   */
  @Override
  public TProtocol getInputProtocol() {
    return this.inputProtocol;
  }

  @Override
  public TProtocol getOutputProtocol() {
    return this.outputProtocol;
  }

  @Override
  public void registerUserListener(RegistrarListener listener, boolean singleton) throws TException
  {
    // Because of the pre-increment, a fresh client sends id 1 on its first call and 2 on the next.
    // The reply check below compares against this same value.
    outputProtocol.writeMessageBegin(new TMessage("registerUserListener", TMessageType.CALL, ++sequenceId));
    new RegisterUserListenerArgs(listener, singleton).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    // Flushing pushes the request out before the blocking read. Without it, a buffering transport
    // could hold the request while this thread waits for its reply.
    outputProtocol.getTransport().flush();
    // Blocks until the peer answers. The message header gives the reply type and the seqid used
    // below.
    TMessage msg = inputProtocol.readMessageBegin();
    // An EXCEPTION reply carries a TApplicationException instead of a Result. Its message end is
    // read before throwing, so the input stream sits at the next message.
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    // Checked only after the exception case, so an exception reply is thrown whatever its seqid.
    // For example, with sequenceId at 5, a normal reply with seqid 4 raises BAD_SEQUENCE_ID.
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerUserListener failed: out of sequence response");
    }
    // The Result is read only to consume the reply body. None of its fields is inspected, so this
    // void call returns normally.
    RegisterUserListenerResult result = new RegisterUserListenerResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  @Override
  public UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException
  {
    // Sends the returnUserinfo flag in the Args struct; the reply's value comes from the Result's
    // userInfo field.
    outputProtocol.writeMessageBegin(new TMessage("getCurrentUserInfo", TMessageType.CALL, ++sequenceId));
    new GetCurrentUserInfoArgs(returnUserinfo).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCurrentUserInfo failed: out of sequence response");
    }
    GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // A null userInfo after read is reported as MISSING_RESULT, so this method never returns null.
    if (result.userInfo != null) {
      return result.userInfo;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCurrentUserInfo failed: unknown result");
  }

  @Override
  public DeviceServices getDeviceServices() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getDeviceServices", TMessageType.CALL, ++sequenceId));
    // Built with no arguments but still written, so the CALL message carries an args struct for
    // the peer to read.
    new GetDeviceServicesArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServices failed: out of sequence response");
    }
    GetDeviceServicesResult result = new GetDeviceServicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // Here the value is read from a field named result, not from the success field that
    // getLocalService uses. A null value becomes MISSING_RESULT.
    if (result.result != null) {
      return result.result;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServices failed: unknown result");
  }

  @Override
  public void remoteServicesFound(Device dev, List<Service> service, String for_id) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("remoteServicesFound", TMessageType.CALL, ++sequenceId));
    // Sends the device, its service list and for_id in one message. The method returns only after
    // the reply has been read, so the caller blocks until the peer answers.
    new RemoteServicesFoundArgs(dev, service, for_id).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesFound failed: out of sequence response");
    }
    RemoteServicesFoundResult result = new RemoteServicesFoundResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * A null success is thrown as MISSING_RESULT, so callers get an exception, never null, when the
   * reply holds no service.
   */
  @Override
  public Service getLocalService(String sid) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getLocalService", TMessageType.CALL, ++sequenceId));
    new GetLocalServiceArgs(sid).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalService failed: out of sequence response");
    }
    GetLocalServiceResult result = new GetLocalServiceResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalService failed: unknown result");
  }

  @Override
  public DeviceServices getDeviceServicesBySid(String sid) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getDeviceServicesBySid", TMessageType.CALL, ++sequenceId));
    // Like getLocalService, this sends just a sid, but the answer is a whole DeviceServices rather
    // than one Service.
    new GetDeviceServicesBySidArgs(sid).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServicesBySid failed: out of sequence response");
    }
    GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServicesBySid failed: unknown result");
  }

  /**
   * Sends this side's DeviceServices together with for_id and returns the DeviceServices taken
   * from the reply, all in one blocking round trip.
   */
  @Override
  public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String for_id) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("exchangeDeviceServices", TMessageType.CALL, ++sequenceId));
    new ExchangeDeviceServicesArgs(deviceServices, for_id).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "exchangeDeviceServices failed: out of sequence response");
    }
    ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "exchangeDeviceServices failed: unknown result");
  }

  /**
   * Takes the same arguments as remoteServicesFound but uses the lost Args and Result types. It
   * follows the same order of write, flush and read.
   */
  @Override
  public void remoteServicesLost(Device dev, List<Service> service, String for_id) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("remoteServicesLost", TMessageType.CALL, ++sequenceId));
    new RemoteServicesLostArgs(dev, service, for_id).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesLost failed: out of sequence response");
    }
    RemoteServicesLostResult result = new RemoteServicesLostResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * Takes only the listener, unlike registerUserListener, which also sends the singleton flag.
   */
  @Override
  public void deregisterUserListener(RegistrarListener listener) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("deregisterUserListener", TMessageType.CALL, ++sequenceId));
    new DeregisterUserListenerArgs(listener).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterUserListener failed: out of sequence response");
    }
    DeregisterUserListenerResult result = new DeregisterUserListenerResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  /**
   * The returned listener comes from the Result's dataExporter field, and a null one becomes
   * MISSING_RESULT.
   */
  @Override
  public RegistrarListener getDataExporterFor(String sid) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getDataExporterFor", TMessageType.CALL, ++sequenceId));
    new GetDataExporterForArgs(sid).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDataExporterFor failed: out of sequence response");
    }
    GetDataExporterForResult result = new GetDataExporterForResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.dataExporter != null) {
      return result.dataExporter;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDataExporterFor failed: unknown result");
  }

  /**
   * Takes no arguments and returns the Device from the success field of the reply, or throws
   * MISSING_RESULT when that field is null.
   */
  @Override
  public Device getFullDeviceInfo() throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("getFullDeviceInfo", TMessageType.CALL, ++sequenceId));
    new GetFullDeviceInfoArgs().write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFullDeviceInfo failed: out of sequence response");
    }
    GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFullDeviceInfo failed: unknown result");
  }

}
