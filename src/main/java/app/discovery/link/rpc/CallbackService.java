package app.discovery.link.rpc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift client stubs for the callback service. Each call writes a CALL message, then blocks
 * reading the reply on the same client.
 */
public class CallbackService {
    public static interface CallbackIface {
        public boolean refreshComplete(Map<String, String> filter) throws TException;
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) throws TException;
    }

    /**
     * seqid and both protocols are shared per instance, so one call must finish reading its reply
     * before another call starts writing.
     */
    public static class CallbackClient implements TServiceClient, CallbackIface {
        public static class CallbackClientFactory implements TServiceClientFactory<CallbackClient> {
            @Override
            public CallbackClient getClient(TProtocol iprot) {
                // The single-protocol form uses the same protocol for both requests and replies.
                return new CallbackClient(iprot, iprot);
            }
            @Override
            public CallbackClient getClient(TProtocol iprot, TProtocol oprot) {
                return new CallbackClient(iprot, oprot);
            }
        }

        public CallbackClient(TProtocol iprot, TProtocol oprot) {
            inputProtocol = iprot;
            outputProtocol = oprot;
        }

        protected TProtocol inputProtocol;
        protected TProtocol outputProtocol;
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
            // Pre-incremented, so the first call sends seqid 1. The reply's seqid is checked
            // against this value below.
            outputProtocol.writeMessageBegin(new TMessage("refreshComplete", TMessageType.CALL, ++seqid));
            RefreshCompleteArgs args = new RefreshCompleteArgs(filter);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            // Flush before reading. Otherwise a buffered request may never be sent while this
            // thread blocks waiting for the reply.
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            // A server-side failure arrives as an EXCEPTION message. It is read to the message end
            // before throwing, so the stream stays at a message boundary.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            // A reply carrying another call's seqid means the stream is out of step. Fail rather
            // than decode the wrong result.
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshComplete failed: out of sequence response");
            }
            RefreshCompleteResult result = new RefreshCompleteResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            // A reply without field 0 would leave success at its default false. That case is
            // treated as an error instead of being returned as false.
            if (!result.isSetFlags[0]) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshComplete failed: unknown result");
            }
            return result.success;
        }

        @Override
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) throws TException
        {
            // Same write, flush, read and check sequence as refreshComplete.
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
     * Argument struct for refreshComplete. Field id 1 and the string-to-string map types must
     * match what the server reads.
     */
    public static final class RefreshCompleteArgs implements Serializable {
        private static final TStruct STRUCT_DESC = new TStruct("refreshComplete_args");
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);

        public RefreshCompleteArgs(Map<String, String> filter) {
            this.filter = filter;
        }

        public Map<String, String> filter;

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            // A null filter is left off the wire entirely. An empty map is still sent, with size
            // 0.
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                {
                    // The declared size must equal the number of key/value pairs written after it.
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
            // The stop marker ends the struct. Readers loop until they see it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Only field 0 of type BOOL is kept. Any other field is skipped, so replies carrying extra
     * fields still decode.
     */
    public static final class RefreshCompleteResult implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);

        public boolean success;

        /**
         * Slot 0 records whether success was actually received, since false is also its default.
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
                    // Skipping keeps the reader positioned at the next field header.
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }
    }


    public static final class ServicesUpdateArgs implements Serializable {
        private static final TStruct STRUCT_DESC = new TStruct("servicesUpdate_args");
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new TField("serviceEndpointList", TType.LIST, (short) 2);

        public ServicesUpdateArgs(Map<String, String> filter, List<ServiceEndpoint> serviceEndpointList) {
            this.filter = filter;
            this.serviceEndpointList = serviceEndpointList;
        }

        public Map<String, String> filter;
        public List<ServiceEndpoint> serviceEndpointList;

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
            // A null list is omitted like the filter. Each element writes itself as a nested
            // struct, so elements must be non-null.
            if (this.serviceEndpointList != null) {
                oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
                {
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
     * Decoded with the same rules as RefreshCompleteResult.
     */
    public static final class ServicesUpdateResult implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);

        public boolean success;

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
    }

}
