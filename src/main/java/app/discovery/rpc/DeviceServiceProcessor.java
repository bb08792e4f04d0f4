/*
 * Server-side dispatcher for DeviceService over Thrift. processMessage takes a message header,
 * matches its name against the eleven method names, decodes that call's Args struct from iprot,
 * calls the handler, writes a REPLY message holding the Result struct with the request's sequence
 * id, and flushes oprot's transport. An unknown name gets an EXCEPTION message carrying an
 * unknown-method TApplicationException. A TProtocolException raised anywhere in the try gets a
 * protocol-error reply and makes the call return false.
 */
package app.discovery.rpc;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.transport.TTransport;

public class DeviceServiceProcessor<I extends DeviceService> implements TProcessor {
  /**
   * A single handler receives every decoded call; the processor keeps no other state between
   * messages.
   */
  private DeviceService handler;
  
  public DeviceServiceProcessor(DeviceService handler) {
    this.handler = handler;
  }
  
  /**
   * Returns true once a reply or an unknown-method exception has been written, and false only
   * after a protocol error was reported. Any other TException from the handler propagates out; in
   * that case no reply has been started, because the handler runs before writeMessageBegin.
   */
  public boolean processMessage(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
    // A caller that has already consumed the header, for instance to route by name, passes it in;
    // with null the header is read here, as process does.
    TMessage msgBegin = (msg == null) ? iprot.readMessageBegin() : msg;
    // The sequence id is echoed in the reply so the client can match the response to its request.
    int seqid = msgBegin.seqid;
    try {
      TTransport trans;
      if (msgBegin.name.equals("getFullDeviceInfo")) {
        GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
        args.read(iprot);
        // The args struct and the message end are consumed before the handler runs, so the whole
        // request is off the input stream before any reply is written.
        iprot.readMessageEnd();
        GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
        result.success = handler.getFullDeviceInfo();
        // Message type 2 is Thrift's REPLY; the result struct goes inside this envelope.
        oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        // Flushing sends the buffered reply; without it a buffered transport could hold the
        // response while the client waits.
        trans.flush();
      } else if (msgBegin.name.equals("registerUserListener")) {
        RegisterUserListenerArgs args = new RegisterUserListenerArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        RegisterUserListenerResult result = new RegisterUserListenerResult();
        // The handler returns void, so the reply carries a fresh result struct with nothing
        // assigned; it still tells the client the call finished.
        handler.registerUserListener(args.listener, args.flag);
        oprot.writeMessageBegin(new TMessage("registerUserListener", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("deregisterUserListener")) {
        DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        DeregisterUserListenerResult result = new DeregisterUserListenerResult();
        handler.deregisterUserListener(args.listener);
        oprot.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("getCurrentUserInfo")) {
        GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
        result.userInfo = handler.getCurrentUserInfo(args.returnUserinfo);
        oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("getLocalService")) {
        GetLocalServiceArgs args = new GetLocalServiceArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        GetLocalServiceResult result = new GetLocalServiceResult();
        result.success = handler.getLocalService(args.sid);
        oprot.writeMessageBegin(new TMessage("getLocalService", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("getDeviceServices")) {
        GetDeviceServicesArgs args = new GetDeviceServicesArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        GetDeviceServicesResult result = new GetDeviceServicesResult();
        result.result = handler.getDeviceServices();
        oprot.writeMessageBegin(new TMessage("getDeviceServices", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("exchangeDeviceServices")) {
        ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
        // The decoded explorerId argument is what the handler receives as for_id.
        result.success = handler.exchangeDeviceServices(args.deviceServices, args.explorerId);
        oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("getDeviceServicesBySid")) {
        GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
        result.success = handler.getDeviceServicesBySid(args.sid);
        oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("remoteServicesFound")) {
        RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        RemoteServicesFoundResult result = new RemoteServicesFoundResult();
        // As with exchangeDeviceServices, explorerId is passed as the handler's for_id.
        handler.remoteServicesFound(args.device, args.services, args.explorerId);
        oprot.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("remoteServicesLost")) {
        RemoteServicesLostArgs args = new RemoteServicesLostArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        RemoteServicesLostResult result = new RemoteServicesLostResult();
        handler.remoteServicesLost(args.device, args.services, args.explorerId);
        oprot.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("getDataExporterFor")) {
        GetDataExporterForArgs args = new GetDataExporterForArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        GetDataExporterForResult result = new GetDataExporterForResult();
        // The decoded dataProvider argument is what the handler receives as sid.
        result.dataExporter = handler.getDataExporterFor(args.dataProvider);
        oprot.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else {
        // Type 12 is TType.STRUCT: the unknown call's whole argument struct is skipped, so the
        // stream reaches the message end and stays aligned for the next message.
        TProtocolUtil.skip(iprot, (byte) 12);
        iprot.readMessageEnd();
        // Code 1 is TApplicationException.UNKNOWN_METHOD; message type 3 below is Thrift's
        // EXCEPTION, which the client raises as an application error.
        TApplicationException x = new TApplicationException(1, "Invalid method name: \'" + msgBegin.name + "\'");
        oprot.writeMessageBegin(new TMessage(msgBegin.name, (byte) 3, msgBegin.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      }
    } catch (TProtocolException e) {
      iprot.readMessageEnd();
      // Code 7 is PROTOCOL_ERROR; the exception's text is sent back to the client as the error
      // message.
      TApplicationException x = new TApplicationException(7, e.getMessage());
      oprot.writeMessageBegin(new TMessage(msgBegin.name, (byte) 3, seqid));
      x.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      // False tells the caller that this message failed to decode or encode cleanly.
      return false;
    }
    return true;
  }
  
  /**
   * Entry point used by Thrift servers; passing null makes processMessage read the header from
   * iprot itself.
   */
  public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
    return this.processMessage(iprot, oprot, null);
  }
  
}
