/*
 * Carries one Thrift call, onStatusChanged, from a caller to a callback endpoint and back. Client
 * writes the call message holding an OnStatusChangedArgs struct, flushes it, then blocks reading
 * the reply. The reply carries no values and is skipped once its type and sequence id check out.
 * Processor, on the other end, reads the same args struct, hands its three fields to the handler
 * and answers with an empty result struct. For an unknown method name or a protocol error it
 * answers instead with an exception message on the caller's seqid.
 */
package com.amazon.whisperlink.service.fling.media;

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
 * Thrift client and processor of the status callback a simple player calls on each registered
 * callback when its status changes. Laid out like DiscoveryService.
 */
public class SimplePlayerStatusCallback {
    public static interface Iface {
        /**
         * deviceUuid is the player's device; timestamp is when the status changed (ms since the
         * epoch, the player's clock).
         */
        public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long timestamp) throws TException;
    }

    public static class Client extends TServiceClient implements Iface {
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol iprot) {
                // One protocol serves both directions, so the reply is read from the same object
                // the call was written to.
                return new Client(iprot, iprot);
            }
            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            // onStatusChanged writes and reads only through these two fields.
            inputProtocol = iprot;
            outputProtocol = oprot;
        }

        protected TProtocol inputProtocol;
        protected TProtocol outputProtocol;
        /**
         * Sequence id of the last call sent; it starts at 0, so the first call goes out as 1, and
         * each reply must echo the current value.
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
        public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long timestamp) throws TException
        {
            // The pre-increment makes the id written here the same one the reply is checked
            // against below.
            outputProtocol.writeMessageBegin(new TMessage("onStatusChanged", TMessageType.CALL, ++seqid));
            new OnStatusChangedArgs(deviceUuid, status, timestamp).write(outputProtocol);
            outputProtocol.writeMessageEnd();
            // Nothing reaches the peer until the flush; without it the read below would wait for
            // the reply to a call never sent.
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            // An EXCEPTION reply carries a TApplicationException instead of a result; it is read
            // and the message ended before throwing, so the stream is left at a message boundary.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            // A reply stamped with another seqid is refused; for example, after call 3 a reply
            // carrying 2 fails here.
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "onStatusChanged failed: out of sequence response");
            }
            // The result struct has no fields, so it is skipped whole rather than parsed.
            TProtocolUtil.skip(inputProtocol, TType.STRUCT);
            inputProtocol.readMessageEnd();
        }
    }

    /**
     * Server side: reads one call, runs it on the handler and writes the empty reply on the same
     * seqid.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface handler;

        public Processor(Iface handler) {
            this.handler = handler;
        }

        /**
         * Returns true after answering a known or unknown method, and false when a
         * TProtocolException is raised inside the try block; any other TException, including one
         * thrown by the handler, leaves without a reply.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            try {
                if (msg.name.equals("onStatusChanged")) {
                    OnStatusChangedArgs args = new OnStatusChangedArgs();
                    args.read(iprot);
                    // The whole request is read before the handler runs, so the input is at the
                    // end of the message whatever the handler does.
                    iprot.readMessageEnd();
                    handler.onStatusChanged(args.deviceUuid, args.status, args.timestamp);
                    // The reply reuses the caller's seqid so the Client's sequence check passes;
                    // its result struct holds only the stop field.
                    oprot.writeMessageBegin(new TMessage("onStatusChanged", TMessageType.REPLY, msg.seqid));
                    oprot.writeStructBegin(new TStruct("onStatusChanged_result"));
                    oprot.writeFieldStop();
                    oprot.writeStructEnd();
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's arguments are skipped as one struct, so the input reaches
                    // the end of the message before the error is written.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
            } catch (TProtocolException e) {
                // The error goes back on the caller's seqid, with the exception text as its
                // message.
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
     * Arguments of onStatusChanged: the device uuid (1), the status (2) and the timestamp (3).
     */
    static final class OnStatusChangedArgs implements Serializable {
        /**
         * Field ids and types here must match what read expects; a field with the right id but
         * another type is skipped, not read.
         */
        private static final TField DEVICE_UUID_FIELD_DESC = new TField("deviceUuid", TType.STRING, (short) 1);
        private static final TField STATUS_FIELD_DESC = new TField("status", TType.STRUCT, (short) 2);
        private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 3);

        String deviceUuid;
        SimplePlayerStatus status;
        long timestamp;

        OnStatusChangedArgs() {
        }

        OnStatusChangedArgs(String deviceUuid, SimplePlayerStatus status, long timestamp) {
            this.deviceUuid = deviceUuid;
            this.status = status;
            this.timestamp = timestamp;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    deviceUuid = iprot.readString();
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    status = new SimplePlayerStatus();
                    status.read(iprot);
                } else if (field.id == 3 && field.type == TType.I64) {
                    timestamp = iprot.readI64();
                } else {
                    // Unknown ids are skipped, as are known ids with an unexpected type, so a
                    // struct with extra fields still reads; the skipped field keeps its default,
                    // null or 0 for timestamp.
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("onStatusChanged_args"));
            // A null deviceUuid or status is left out of the struct, so the receiver sees null;
            // timestamp, a primitive, is always written, 0 included.
            if (deviceUuid != null) {
                oprot.writeFieldBegin(DEVICE_UUID_FIELD_DESC);
                oprot.writeString(deviceUuid);
                oprot.writeFieldEnd();
            }
            if (status != null) {
                oprot.writeFieldBegin(STATUS_FIELD_DESC);
                status.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oprot.writeI64(timestamp);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
