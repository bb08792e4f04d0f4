/*
 * Implements both ends of a two-method Thrift RPC for callbacks. The client writes arguments as a
 * CALL and blocks for a boolean reply, and the processor dispatches each incoming call by method
 * name to a handler. Each method has an argument struct and a result struct whose read and write
 * encode fields by numeric id. Client and Processor share these structs, so a change to a field id
 * or type must be made in both read and write. Each client call must have its reply read before
 * the next call is written, because the reply is matched by seqid as soon as the request is
 * flushed.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift client and processor for the callback service. Each client call writes a CALL message,
 * then blocks reading the reply on the same client.
 */
public class CallbackService {
    /**
     * Client implements the two operations as remote calls, and Processor dispatches incoming
     * calls to a handler that implements them. Each boolean return value travels as field 0 of the
     * matching result struct.
     */
    public static interface CallbackIface {
        public boolean refreshComplete(Map<String, String> filter) throws TException;
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) throws TException;
    }

    public static class Client extends TServiceClient implements CallbackIface {
        /**
         * The single-protocol overload uses one protocol object for both input and output.
         */
        public static class CallbackClientFactory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol iprot) {
                return new Client(iprot, iprot);
            }
            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * The protocols go to TServiceClient and are also kept in this class's own fields, which
         * both call methods read and write directly.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            inputProtocol = iprot;
            outputProtocol = oprot;
        }

        protected TProtocol inputProtocol;
        protected TProtocol outputProtocol;
        /**
         * Starts at 0 and is pre-incremented before each send, so the first call carries seqid 1
         * and the second carries 2.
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
        public boolean refreshComplete(Map<String, String> filter) throws TException
        {
            // The name written here is what Processor.process compares against when it dispatches
            // the call.
            outputProtocol.writeMessageBegin(new TMessage("refreshComplete", TMessageType.CALL, ++seqid));
            RefreshCompleteArgs args = new RefreshCompleteArgs(filter);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            // The request is flushed before reading so it actually leaves the transport buffer;
            // otherwise the read below could wait for a reply to a request that was never sent.
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            // An EXCEPTION reply carries a TApplicationException instead of a result struct. It is
            // read and its message ended so the input stays aligned, then it is thrown to the
            // caller.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            // If this call sent seqid 3 and the reply carries 2, the reply belongs to a different
            // call, so it is rejected rather than taken as this call's answer.
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshComplete failed: out of sequence response");
            }
            RefreshCompleteResult result = new RefreshCompleteResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            // The flag is set only when result.read found field 0 with type BOOL. An empty result
            // struct therefore raises MISSING_RESULT instead of silently returning the default
            // false.
            if (!result.isSetFlags[0]) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshComplete failed: unknown result");
            }
            return result.success;
        }

        @Override
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) throws TException
        {
            // This method takes the same steps as refreshComplete, with both arguments packed into
            // ServicesUpdateArgs and the name "servicesUpdate" used for dispatch.
            outputProtocol.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.CALL, ++seqid));
            ServicesUpdateArgs args = new ServicesUpdateArgs(filter, serviceEndpointList);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "servicesUpdate failed: out of sequence response");
            }
            ServicesUpdateResult result = new ServicesUpdateResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (!result.isSetFlags[0]) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "servicesUpdate failed: unknown result");
            }
            return result.success;
        }
    }

    /**
     * Server side of the callback service: reads one call, runs it on the handler and writes the
     * reply on the same seqid, like ServiceFilterProcessor.
     */
    public static class Processor<I extends CallbackIface> implements TProcessor {
        /**
         * Every call that process recognises by name is forwarded to this handler.
         */
        private CallbackIface handler;

        public Processor(CallbackIface handler) {
            this.handler = handler;
        }

        /**
         * Reads the message header and dispatches on its name. It returns true after any reply is
         * written, including the unknown-method exception. It returns false only when a
         * TProtocolException is raised inside the try, which is answered with a PROTOCOL_ERROR
         * reply. Other exceptions, such as a TException thrown by the handler, propagate and no
         * reply is written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            try {
                if (msg.name.equals("refreshComplete")) {
                    RefreshCompleteArgs args = new RefreshCompleteArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    RefreshCompleteResult result = new RefreshCompleteResult();
                    result.success = handler.refreshComplete(args.filter);
                    // Without this flag, result.write would omit field 0, and the client would
                    // throw MISSING_RESULT even though the handler returned a value.
                    result.isSetFlags[0] = true;
                    // The reply reuses the incoming seqid so that the client's sequence check
                    // matches.
                    oprot.writeMessageBegin(new TMessage("refreshComplete", TMessageType.REPLY, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("servicesUpdate")) {
                    ServicesUpdateArgs args = new ServicesUpdateArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    ServicesUpdateResult result = new ServicesUpdateResult();
                    result.success = handler.servicesUpdate(args.filter, args.serviceEndpointList);
                    result.isSetFlags[0] = true;
                    oprot.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.REPLY, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unread argument struct is skipped so the input reaches the message end.
                    // The reply is then an UNKNOWN_METHOD exception under the same name and seqid,
                    // which the client rethrows.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
            } catch (TProtocolException e) {
                // The incoming message is ended before the reply is written. The reply is an
                // EXCEPTION carrying the protocol error's text, with the original name and seqid.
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
     * Arguments of refreshComplete on the wire: field 1 holds the filter as a map from string to
     * string.
     */
    public static final class RefreshCompleteArgs implements Serializable {
        private static final TStruct STRUCT_DESC = new TStruct("refreshComplete_args");
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);

        public RefreshCompleteArgs() {
        }

        public RefreshCompleteArgs(Map<String, String> filter) {
            this.filter = filter;
        }

        /**
         * A null filter is left out on write. On read it stays null unless field 1 arrives with
         * type MAP.
         */
        public Map<String, String> filter;

        /**
         * Reads fields until STOP. Field 1 is read only when its type is MAP, and any other id or
         * type is skipped with TProtocolUtil.skip, so unknown or mistyped fields are passed over
         * without error.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                    if (field.id == 1 && field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // The capacity is twice the entry count. For 3 entries that is 6, which
                        // HashMap rounds up to 8 with a resize threshold of 6, so the entries fit
                        // without rehashing.
                        this.filter = new HashMap<String, String>(2 * map.size);
                        for (int i = 0; i < map.size; i++) {
                            String key = iprot.readString();
                            String value = iprot.readString();
                            this.filter.put(key, value);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * When filter is null, the struct holds only the STOP marker and the reader leaves filter
         * null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                {
                    // The header declares STRING keys and values and a count of filter.size().
                    // Keys and values are then written in alternation, which is the order the
                    // reader's loop consumes them.
                    oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, filter.size()));
                    for (Map.Entry<String, String> entry : filter.entrySet())
                    {
                        oprot.writeString(entry.getKey());
                        oprot.writeString(entry.getValue());
                    }
                    oprot.writeMapEnd();
                }
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of refreshComplete: field 0 is the boolean success value.
     */
    public static final class RefreshCompleteResult implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);

        public boolean success;

        /**
         * A primitive boolean cannot be null, so isSetFlags[0] records whether success was
         * actually read or assigned. Without it, false and absent would look the same.
         */
        private boolean[] isSetFlags = new boolean[1];

        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.BOOL) {
                    this.success = iprot.readBool();
                    isSetFlags[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Field 0 is written only when flagged. An unflagged result goes out as an empty struct,
         * and the client reports that as MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refreshComplete_result"));
            if (isSetFlags[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }


    /**
     * Arguments of servicesUpdate on the wire: field 1 is the string filter map, and field 2 is a
     * list of ServiceEndpoint structs.
     */
    public static final class ServicesUpdateArgs implements Serializable {
        private static final TStruct STRUCT_DESC = new TStruct("servicesUpdate_args");
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new TField("serviceEndpointList", TType.LIST, (short) 2);

        public ServicesUpdateArgs() {
        }

        public ServicesUpdateArgs(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) {
            this.filter = filter;
            this.serviceEndpointList = serviceEndpointList;
        }

        public Map<String, String> filter;
        public List<ServiceEndpoint> serviceEndpointList;

        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                    if (field.id == 1 && field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        this.filter = new HashMap<String, String>(2 * map.size);
                        for (int i = 0; i < map.size; i++) {
                            String key = iprot.readString();
                            String value = iprot.readString();
                            this.filter.put(key, value);
                        }
                        iprot.readMapEnd();
                    } else if (field.id == 2 && field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        this.serviceEndpointList = new ArrayList<ServiceEndpoint>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            ServiceEndpoint endpoint = new ServiceEndpoint();
                            endpoint.read(iprot);
                            this.serviceEndpointList.add(endpoint);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Each field is written only when non-null, so either argument can be omitted on its own
         * and the reader leaves it null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                {
                    oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, filter.size()));
                    for (Map.Entry<String, String> entry : filter.entrySet())
                    {
                        oprot.writeString(entry.getKey());
                        oprot.writeString(entry.getValue());
                    }
                    oprot.writeMapEnd();
                }
                oprot.writeFieldEnd();
            }
            if (this.serviceEndpointList != null) {
                oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
                {
                    // The header declares STRUCT elements and a count equal to the list size, and
                    // each endpoint then writes its own struct.
                    oprot.writeListBegin(new TList(TType.STRUCT, serviceEndpointList.size()));
                    for (ServiceEndpoint endpoint : serviceEndpointList)
                    {
                        endpoint.write(oprot);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of servicesUpdate: same layout as RefreshCompleteResult, with field 0 as the boolean
     * success value.
     */
    public static final class ServicesUpdateResult implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);

        public boolean success;

        /**
         * Records whether success was set, so that an absent field can be told apart from false.
         */
        private boolean[] isSetFlags = new boolean[1];

        /**
         * Field 0 is accepted only with type BOOL, which also sets the flag; every other field is
         * skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.BOOL) {
                    this.success = iprot.readBool();
                    isSetFlags[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Field 0 is emitted only when flagged; otherwise the struct holds just the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("servicesUpdate_result"));
            if (isSetFlags[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

}
