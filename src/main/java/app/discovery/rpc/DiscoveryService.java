/*
 * Defines four notification calls that return nothing, along with both ends of them over Thrift.
 * DiscoveryClient sends a call as a CALL message holding an Args struct, flushes it, then blocks
 * until the reply and reads the empty Result struct. Processor reads the message name, decodes the
 * matching Args, runs the DiscoveryIface handler and writes back an empty Result under the
 * caller's seqid. Both sides must agree on method names and Args field ids, since the name picks
 * the branch in process and the ids pick the fields in each read.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift client and processor for the discovery callback service: the registrar tells a registered
 * listener about services added to or removed from a device, and about explorers that finished
 * making this device discoverable. Laid out like CallbackService.
 */
public class DiscoveryService {
    /**
     * On the client each method returns only once a reply has arrived; on the server the reply is
     * written only after the handler method returns.
     */
    public static interface DiscoveryIface {
        public void serviceAdded(Device device, Service service, String explorerId) throws TException;
        public void serviceRemoved(Device device, Service service, String explorerId) throws TException;
        public void discoverableComplete(String explorerId) throws TException;
        public void discoverableWritten(String explorerId) throws TException;
    }

    /**
     * Each call writes, flushes and then blocks reading its reply on shared protocols and a shared
     * seqid, so calls on one client must not overlap.
     */
    public static class DiscoveryClient extends TServiceClient implements DiscoveryIface {
        public static class DiscoveryClientFactory implements TServiceClientFactory<DiscoveryClient> {
            @Override
            public DiscoveryClient getClient(TProtocol iprot) {
                // One protocol serves both directions here, as over a single two-way transport.
                return new DiscoveryClient(iprot, iprot);
            }
            @Override
            public DiscoveryClient getClient(TProtocol iprot, TProtocol oprot) {
                return new DiscoveryClient(iprot, oprot);
            }
        }

        public DiscoveryClient(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            // Kept in this class's own fields, which every call below reads and the getters
            // return.
            inputProtocol = iprot;
            outputProtocol = oprot;
        }

        protected TProtocol inputProtocol;
        protected TProtocol outputProtocol;
        /**
         * Last seqid sent. It is raised before each call, so the first call sends 1, and each
         * reply is checked against it.
         */
        protected int seqid;

        @Override
        public TProtocol getInputProtocol() {
            return this.inputProtocol;
        }

        @Override
        public TProtocol getOutputProtocol() {
            return this.outputProtocol;
        }

        @Override
        public void serviceAdded(Device device, Service service, String explorerId) throws TException
        {
            // Pre-increment: the message carries the new value and the check further down compares
            // against that same value.
            outputProtocol.writeMessageBegin(new TMessage("serviceAdded", TMessageType.CALL, ++seqid));
            new ServiceAddedArgs(device, service, explorerId).write(outputProtocol);
            outputProtocol.writeMessageEnd();
            // Flushing pushes the request out of any buffering before the client blocks waiting
            // for the reply.
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            // An EXCEPTION reply is read as TApplicationException, and the message is ended before
            // the throw so the input is at the next message. This test comes before the seqid
            // check, so such a reply is thrown whatever its seqid.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            // Example: after two calls seqid is 2, so a reply carrying 1 throws BAD_SEQUENCE_ID
            // and its body is left unread.
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "serviceAdded failed: out of sequence response");
            }
            // The result has no fields, but it is still read up to STOP so the input stays aligned
            // with the next message.
            new ServiceAddedResult().read(inputProtocol);
            inputProtocol.readMessageEnd();
        }

        @Override
        public void serviceRemoved(Device device, Service service, String explorerId) throws TException
        {
            // Same write, flush and read sequence as serviceAdded, under the name serviceRemoved,
            // which the Processor matches on to choose ServiceRemovedArgs.
            outputProtocol.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.CALL, ++seqid));
            new ServiceRemovedArgs(device, service, explorerId).write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "serviceRemoved failed: out of sequence response");
            }
            new ServiceRemovedResult().read(inputProtocol);
            inputProtocol.readMessageEnd();
        }

        @Override
        public void discoverableComplete(String explorerId) throws TException
        {
            // Only the explorer id is sent, in DiscoverableCompleteArgs; the reply handling
            // matches the other calls.
            outputProtocol.writeMessageBegin(new TMessage("discoverableComplete", TMessageType.CALL, ++seqid));
            new DiscoverableCompleteArgs(explorerId).write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "discoverableComplete failed: out of sequence response");
            }
            new DiscoverableCompleteResult().read(inputProtocol);
            inputProtocol.readMessageEnd();
        }

        @Override
        public void discoverableWritten(String explorerId) throws TException
        {
            // Same shape as discoverableComplete, under the name discoverableWritten, which the
            // Processor routes to its own branch.
            outputProtocol.writeMessageBegin(new TMessage("discoverableWritten", TMessageType.CALL, ++seqid));
            new DiscoverableWrittenArgs(explorerId).write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "discoverableWritten failed: out of sequence response");
            }
            new DiscoverableWrittenResult().read(inputProtocol);
            inputProtocol.readMessageEnd();
        }
    }

    /**
     * Server side: reads one call, runs it on the handler and writes the reply on the same seqid.
     */
    public static class Processor<I extends DiscoveryIface> implements TProcessor {
        /**
         * A single handler serves every message this processor handles.
         */
        private DiscoveryIface handler;

        public Processor(DiscoveryIface handler) {
            this.handler = handler;
        }

        /**
         * Handles exactly one message per call. It returns true after a normal reply or an
         * UNKNOWN_METHOD reply, and false after a protocol error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            try {
                // The name picks the branch. Args are read fully and the message ended before the
                // handler runs, and any argument field missing from the stream reaches the handler
                // as null.
                if (msg.name.equals("serviceAdded")) {
                    ServiceAddedArgs args = new ServiceAddedArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    handler.serviceAdded(args.device, args.service, args.explorerId);
                    // The reply reuses msg.seqid, so the client's sequence check passes.
                    oprot.writeMessageBegin(new TMessage("serviceAdded", TMessageType.REPLY, msg.seqid));
                    new ServiceAddedResult().write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("serviceRemoved")) {
                    ServiceRemovedArgs args = new ServiceRemovedArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // The handler is called with the three decoded fields in Args order: device,
                    // service, explorer id.
                    handler.serviceRemoved(args.device, args.service, args.explorerId);
                    oprot.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.REPLY, msg.seqid));
                    new ServiceRemovedResult().write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("discoverableComplete")) {
                    DiscoverableCompleteArgs args = new DiscoverableCompleteArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // Only the explorer id reaches the handler for this call and for
                    // discoverableWritten.
                    handler.discoverableComplete(args.explorerId);
                    oprot.writeMessageBegin(new TMessage("discoverableComplete", TMessageType.REPLY, msg.seqid));
                    new DiscoverableCompleteResult().write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("discoverableWritten")) {
                    DiscoverableWrittenArgs args = new DiscoverableWrittenArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    handler.discoverableWritten(args.explorerId);
                    oprot.writeMessageBegin(new TMessage("discoverableWritten", TMessageType.REPLY, msg.seqid));
                    new DiscoverableWrittenResult().write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's arguments are skipped as one struct so the input reaches
                    // the message end. The caller then gets an EXCEPTION reply with UNKNOWN_METHOD
                    // under its seqid, and process still returns true.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
            } catch (TProtocolException e) {
                // Only TProtocolException is handled here: it is answered with a PROTOCOL_ERROR
                // exception under the request's name and seqid, and process returns false. Any
                // other TException, including one thrown by the handler, leaves process with no
                // reply written.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
            return true;
        }
    }

    /**
     * Arguments of serviceAdded: the Device (1), the Service (2) and the explorer id (3).
     */
    public static final class ServiceAddedArgs implements Serializable {
      /**
       * The client writes and the Processor reads with this same class, so both sides agree on ids
       * 1 to 3 and their types.
       */
      private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
      private static final TField SERVICE_FIELD_DESC = new TField("service", TType.STRUCT, (short) 2);
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);

      public Device device;
      public Service service;
      public String explorerId;

      public ServiceAddedArgs() {
      }

      /**
       * Stores the given references without copying them.
       */
      public ServiceAddedArgs(Device device, Service service, String explorerId) {
        this.device = device;
        this.service = service;
        this.explorerId = explorerId;
      }

      /**
       * Unknown ids and wrong types are skipped; an argument not in the stream stays null.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == TType.STRUCT) {
                device = new Device();
                device.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                service = new Service();
                service.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 3:
              if (field.type == TType.STRING) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Null fields are left out. Example: serviceAdded(device, service, null) sends only fields 1
       * and 2, and the handler receives a null explorer id.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("serviceAdded_args"));
        if (device != null) {
          oprot.writeFieldBegin(DEVICE_FIELD_DESC);
          device.write(oprot);
          oprot.writeFieldEnd();
        }
        if (service != null) {
          oprot.writeFieldBegin(SERVICE_FIELD_DESC);
          service.write(oprot);
          oprot.writeFieldEnd();
        }
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Result of serviceAdded, which returns nothing.
     */
    public static final class ServiceAddedResult implements Serializable {

      /**
       * Serves only to consume and produce the empty reply body of serviceAdded.
       */
      public ServiceAddedResult() {
      }

      /**
       * Every field is skipped up to STOP, so a reply carrying unexpected fields is still consumed
       * fully.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * The body is just STOP, which is all the client's read expects.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("serviceAdded_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Arguments of serviceRemoved: the Device (1), the Service (2) and the explorer id (3).
     */
    public static final class ServiceRemovedArgs implements Serializable {
      /**
       * Same ids and types as ServiceAddedArgs; only the struct name differs.
       */
      private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
      private static final TField SERVICE_FIELD_DESC = new TField("service", TType.STRUCT, (short) 2);
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);

      public Device device;
      public Service service;
      public String explorerId;

      public ServiceRemovedArgs() {
      }

      public ServiceRemovedArgs(Device device, Service service, String explorerId) {
        this.device = device;
        this.service = service;
        this.explorerId = explorerId;
      }

      /**
       * Unknown ids and wrong types are skipped; a missing argument stays null for the handler.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == TType.STRUCT) {
                device = new Device();
                device.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                service = new Service();
                service.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 3:
              if (field.type == TType.STRING) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Each null field is left out, so the handler then receives null for it.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("serviceRemoved_args"));
        if (device != null) {
          oprot.writeFieldBegin(DEVICE_FIELD_DESC);
          device.write(oprot);
          oprot.writeFieldEnd();
        }
        if (service != null) {
          oprot.writeFieldBegin(SERVICE_FIELD_DESC);
          service.write(oprot);
          oprot.writeFieldEnd();
        }
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Result of serviceRemoved, which returns nothing.
     */
    public static final class ServiceRemovedResult implements Serializable {

      /**
       * Empty reply body of serviceRemoved.
       */
      public ServiceRemovedResult() {
      }

      /**
       * Skips every field up to STOP so the input ends at the message end.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Writes only STOP.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("serviceRemoved_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Arguments of discoverableComplete: the explorer id in field 1.
     */
    public static final class DiscoverableCompleteArgs implements Serializable {
      /**
       * The explorer id is the sole field, with id 1, unlike the Args of the service calls where
       * it is id 3.
       */
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);

      public String explorerId;

      public DiscoverableCompleteArgs() {
      }

      public DiscoverableCompleteArgs(String explorerId) {
        this.explorerId = explorerId;
      }

      /**
       * A field 1 of another type is skipped, leaving explorerId null.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == TType.STRING) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * A null explorer id sends an empty struct, which reads back as null.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("discoverableComplete_args"));
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Result of discoverableComplete, which returns nothing.
     */
    public static final class DiscoverableCompleteResult implements Serializable {

      /**
       * Empty reply body of discoverableComplete.
       */
      public DiscoverableCompleteResult() {
      }

      /**
       * Consumes and drops every field up to STOP.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Writes only STOP.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("discoverableComplete_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Arguments of discoverableWritten: the explorer id in field 1.
     */
    public static final class DiscoverableWrittenArgs implements Serializable {
      /**
       * Same layout as DiscoverableCompleteArgs: explorer id as string field 1.
       */
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);

      public String explorerId;

      public DiscoverableWrittenArgs() {
      }

      public DiscoverableWrittenArgs(String explorerId) {
        this.explorerId = explorerId;
      }

      /**
       * A mistyped or unknown field is skipped; explorerId stays null if field 1 is absent.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == TType.STRING) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Omits a null explorer id, which the Processor then passes on as null.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("discoverableWritten_args"));
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }

    /**
     * Result of discoverableWritten, which returns nothing.
     */
    public static final class DiscoverableWrittenResult implements Serializable {

      /**
       * Empty reply body of discoverableWritten.
       */
      public DiscoverableWrittenResult() {
      }

      /**
       * Consumes and drops every field up to STOP.
       */
      public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
            break;
          }
          switch (field.id) {
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Writes only STOP.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("discoverableWritten_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }

    }
}
