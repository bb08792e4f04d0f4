/*
 * Server-side dispatcher for ServiceFilter calls over Thrift. processMessage takes a supplied
 * header or reads one, routes by name to addServiceFilter, removeServiceFilter or refresh, decodes
 * that call's Args struct, calls the handler, and writes a REPLY with the same sequence id before
 * flushing. Unknown names get an unknown-method exception reply. A TProtocolException raised in
 * the try gets a protocol-error reply and a false return.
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

public class ServiceFilterProcessor<I extends ServiceFilter> implements TProcessor {
  private ServiceFilter handler;
  
  public ServiceFilterProcessor(ServiceFilter handler) {
    this.handler = handler;
  }
  
  /**
   * Returns true after a reply or an unknown-method exception is written, and false after a
   * protocol error; other TExceptions from the handler propagate before any reply is started.
   */
  public boolean processMessage(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
    TMessage msgBegin = (msg == null) ? iprot.readMessageBegin() : msg;
    int seqid = msgBegin.seqid;
    try {
      TTransport trans;
      if (msgBegin.name.equals("addServiceFilter")) {
        AddServiceFilterArgs args = new AddServiceFilterArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        AddServiceFilterResult result = new AddServiceFilterResult();
        // addServiceFilter returns nothing, so its result struct goes out with no value assigned
        // and only signals completion.
        handler.addServiceFilter(args.filters, args.callback);
        oprot.writeMessageBegin(new TMessage("addServiceFilter", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("removeServiceFilter")) {
        RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        RemoveServiceFilterResult result = new RemoveServiceFilterResult();
        // The handler receives the decoded map from the args' filter field.
        handler.removeServiceFilter(args.filter, args.callback);
        oprot.writeMessageBegin(new TMessage("removeServiceFilter", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else if (msgBegin.name.equals("refresh")) {
        // refresh decodes its arguments with RefreshArgs and passes the filters and
        // callback pair to the handler.
        RefreshArgs args = new RefreshArgs();
        args.read(iprot);
        iprot.readMessageEnd();
        RefreshResult result = new RefreshResult();
        result.success = handler.refresh(args.filters, args.callback);
        // The result is marked as set even when the handler returns false, since a primitive
        // boolean has no null to mark it absent.
        result.setSuccessIsSet(true);
        oprot.writeMessageBegin(new TMessage("refresh", (byte) 2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      } else {
        // Type 12 is TType.STRUCT: the unknown call's arguments are skipped whole so the stream
        // reaches the message end.
        TProtocolUtil.skip(iprot, (byte) 12);
        iprot.readMessageEnd();
        TApplicationException x = new TApplicationException(1, "Invalid method name: \'" + msgBegin.name + "\'");
        oprot.writeMessageBegin(new TMessage(msgBegin.name, (byte) 3, msgBegin.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        trans = oprot.getTransport();
        trans.flush();
      }
    } catch (TProtocolException e) {
      iprot.readMessageEnd();
      // Code 7 is PROTOCOL_ERROR, sent in a type 3 EXCEPTION message; the caller then gets false.
      TApplicationException x = new TApplicationException(7, e.getMessage());
      oprot.writeMessageBegin(new TMessage(msgBegin.name, (byte) 3, seqid));
      x.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      return false;
    }
    return true;
  }
  
  /**
   * Entry point used by Thrift servers; null makes processMessage read the header from iprot
   * itself.
   */
  public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
    return this.processMessage(iprot, oprot, null);
  }
  
}
