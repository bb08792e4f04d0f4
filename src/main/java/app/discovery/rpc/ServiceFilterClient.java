/*
 * Blocking client for the endpoint filter service. Each method writes a CALL message with the next
 * sequence id, flushes it and waits on the input protocol for the reply. An EXCEPTION reply is
 * rethrown as TApplicationException, and a reply whose id differs is refused. The void calls read
 * their result struct only to consume it, while refresh returns the boolean it carries.
 */
package app.discovery.rpc;

import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

/**
 * Blocking client for the endpoint filter service (ServiceFilter), the counterpart of
 * ServiceFilterProcessor. Each call writes one CALL message and reads its reply before returning.
 */
public class ServiceFilterClient extends TServiceClient implements ServiceFilter {
  /**
   * The one-argument form uses a single protocol for both directions, as over one duplex
   * transport.
   */
  public static class Factory implements TServiceClientFactory<ServiceFilterClient> {
    @Override
    public ServiceFilterClient getClient(TProtocol prot) {
      return new ServiceFilterClient(prot, prot);
    }

    @Override
    public ServiceFilterClient getClient(TProtocol iprot, TProtocol oprot) {
      return new ServiceFilterClient(iprot, oprot);
    }
  }

  /**
   * The superclass gets the same protocols, and they are also kept here for the call methods and
   * the getters.
   */
  public ServiceFilterClient(TProtocol iprot, TProtocol oprot) {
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

  @Override
  public TProtocol getInputProtocol() {
    return this.inputProtocol;
  }

  @Override
  public TProtocol getOutputProtocol() {
    return this.outputProtocol;
  }

  @Override
  public void removeServiceFilter(Map<String, String> filter, RegistrarListener callback) throws TException
  {
    // Write, then end the message, then flush: without the flush a buffered transport could hold
    // the request while the read below blocks forever.
    outputProtocol.writeMessageBegin(new TMessage("removeServiceFilter", TMessageType.CALL, ++sequenceId));
    new RemoveServiceFilterArgs(filter, callback).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    // The server reports a failure as an EXCEPTION message; its body is decoded and the message
    // end consumed before it is thrown.
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    // A reply with another id belongs to a different call, so it is refused before its body is
    // read.
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeServiceFilter failed: out of sequence response");
    }
    // removeServiceFilter returns nothing, so the result is read only to move the stream past this
    // reply.
    RemoveServiceFilterResult result = new RemoveServiceFilterResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  @Override
  public void addServiceFilter(Map<String, String> filters, RegistrarListener callback) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("addServiceFilter", TMessageType.CALL, ++sequenceId));
    new AddServiceFilterArgs(filters, callback).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addServiceFilter failed: out of sequence response");
    }
    AddServiceFilterResult result = new AddServiceFilterResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
  }

  @Override
  public boolean refresh(Map<String, String> filters, RegistrarListener callback) throws TException
  {
    outputProtocol.writeMessageBegin(new TMessage("refresh", TMessageType.CALL, ++sequenceId));
    new RefreshArgs(filters, callback).write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
    TMessage msg = inputProtocol.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != sequenceId) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refresh failed: out of sequence response");
    }
    RefreshResult result = new RefreshResult();
    result.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // A reply without a success field means the server sent no value; refresh then fails with
    // MISSING_RESULT instead of returning a default false.
    if (result.isSetSuccess()) {
      return result.success;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "refresh failed: unknown result");
  }

}
