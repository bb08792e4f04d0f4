package com.amazon.whisperlink.service.fling.media;

import app.discovery.rpc.RegistrarListener;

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
 * Thrift client and processor of the simple media player service (sid "amzn.thin.pl"): a TV
 * plays one media source at a time, reports its state and pushes status changes to the
 * registered callbacks. Laid out like DiscoveryService.
 */
public class SimplePlayer {
    public static interface Iface {
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException;
        /**
         * Loads the media at source (metadata is its title); autoPlay starts it once loaded, and
         * forceRefresh loads it again even if it is the current source. extra is the caller's
         * description of itself (JSON).
         */
        public void setMediaSource(String source, String metadata, boolean forceRefresh, boolean autoPlay, String extra) throws SimplePlayerException, TException;
        public void seek(SimplePlayerSeekMode mode, long positionMillis) throws SimplePlayerException, TException;
        public void addStatusCallback(RegistrarListener callback) throws SimplePlayerException, TException;
        public void removeStatusCallback(RegistrarListener callback) throws SimplePlayerException, TException;
        public long getDuration() throws SimplePlayerException, TException;
        public long getPosition() throws SimplePlayerException, TException;
        public SimplePlayerStatus getStatus() throws SimplePlayerException, TException;
        public void play() throws SimplePlayerException, TException;
        public void pause() throws SimplePlayerException, TException;
        public void stop() throws SimplePlayerException, TException;
    }

    /**
     * seqid and both protocols are shared per instance, so one call must finish reading its reply
     * before another call starts writing.
     */
    public static class Client extends TServiceClient implements Iface {
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol iprot) {
                return new Client(iprot, iprot);
            }
            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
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

        private void send(String name, Struct args) throws TException {
            outputProtocol.writeMessageBegin(new TMessage(name, TMessageType.CALL, ++seqid));
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }

        /**
         * Reads the reply into result; the player's own exception, when the reply carries one, is
         * thrown.
         */
        private void receive(String name, Result result) throws TException {
            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
            }
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ex != null) {
                throw result.ex;
            }
        }

        private Object call(String name, Struct args, Result result) throws TException {
            send(name, args);
            receive(name, result);
            if (result.expectsSuccess && result.success == null) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, name + " failed: unknown result");
            }
            return result.success;
        }

        @Override
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException {
            return (SimplePlayerMediaInfo) call("getMediaInfo", new NoArgs("getMediaInfo_args"), new Result(SimplePlayerMediaInfo.class));
        }

        @Override
        public void setMediaSource(String source, String metadata, boolean forceRefresh, boolean autoPlay, String extra) throws SimplePlayerException, TException {
            call("setMediaSource", new SetMediaSourceArgs(source, metadata, forceRefresh, autoPlay, extra), new Result(Void.class));
        }

        @Override
        public void seek(SimplePlayerSeekMode mode, long positionMillis) throws SimplePlayerException, TException {
            call("seek", new SeekArgs(mode, positionMillis), new Result(Void.class));
        }

        @Override
        public void addStatusCallback(RegistrarListener callback) throws SimplePlayerException, TException {
            call("addStatusCallback", new StatusCallbackArgs(callback), new Result(Void.class));
        }

        @Override
        public void removeStatusCallback(RegistrarListener callback) throws SimplePlayerException, TException {
            call("removeStatusCallback", new StatusCallbackArgs(callback), new Result(Void.class));
        }

        @Override
        public long getDuration() throws SimplePlayerException, TException {
            return (Long) call("getDuration", new NoArgs("getDuration_args"), new Result(Long.class));
        }

        @Override
        public long getPosition() throws SimplePlayerException, TException {
            return (Long) call("getPosition", new NoArgs("getPosition_args"), new Result(Long.class));
        }

        @Override
        public SimplePlayerStatus getStatus() throws SimplePlayerException, TException {
            return (SimplePlayerStatus) call("getStatus", new NoArgs("getStatus_args"), new Result(SimplePlayerStatus.class));
        }

        @Override
        public void play() throws SimplePlayerException, TException {
            call("play", new NoArgs("play_args"), new Result(Void.class));
        }

        @Override
        public void pause() throws SimplePlayerException, TException {
            call("pause", new NoArgs("pause_args"), new Result(Void.class));
        }

        @Override
        public void stop() throws SimplePlayerException, TException {
            call("stop", new NoArgs("stop_args"), new Result(Void.class));
        }
    }

    /**
     * Server side: reads one call, runs it on the handler and writes the reply on the same seqid.
     * A SimplePlayerException from the handler goes back in the result.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface handler;

        public Processor(Iface handler) {
            this.handler = handler;
        }

        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            try {
                Result result;
                if (msg.name.equals("setMediaSource")) {
                    SetMediaSourceArgs args = new SetMediaSourceArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    result = new Result(Void.class);
                    try {
                        handler.setMediaSource(args.source, args.metadata, args.forceRefresh, args.autoPlay, args.extra);
                    } catch (SimplePlayerException e) {
                        result.ex = e;
                    }
                } else if (msg.name.equals("seek")) {
                    SeekArgs args = new SeekArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    result = new Result(Void.class);
                    try {
                        handler.seek(args.mode, args.positionMillis);
                    } catch (SimplePlayerException e) {
                        result.ex = e;
                    }
                } else if (msg.name.equals("addStatusCallback") || msg.name.equals("removeStatusCallback")) {
                    StatusCallbackArgs args = new StatusCallbackArgs();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    result = new Result(Void.class);
                    try {
                        if (msg.name.equals("addStatusCallback")) {
                            handler.addStatusCallback(args.callback);
                        } else {
                            handler.removeStatusCallback(args.callback);
                        }
                    } catch (SimplePlayerException e) {
                        result.ex = e;
                    }
                } else if (NoArgs.METHODS.contains("," + msg.name + ",")) {
                    new NoArgs(msg.name + "_args").read(iprot);
                    iprot.readMessageEnd();
                    result = callWithoutArgs(msg.name);
                } else {
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } catch (TProtocolException e) {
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

        private Result callWithoutArgs(String name) throws TException {
            Result result;
            try {
                if (name.equals("getMediaInfo")) {
                    result = new Result(SimplePlayerMediaInfo.class);
                    result.success = handler.getMediaInfo();
                } else if (name.equals("getDuration")) {
                    result = new Result(Long.class);
                    result.success = handler.getDuration();
                } else if (name.equals("getPosition")) {
                    result = new Result(Long.class);
                    result.success = handler.getPosition();
                } else if (name.equals("getStatus")) {
                    result = new Result(SimplePlayerStatus.class);
                    result.success = handler.getStatus();
                } else {
                    result = new Result(Void.class);
                    if (name.equals("play")) {
                        handler.play();
                    } else if (name.equals("pause")) {
                        handler.pause();
                    } else {
                        handler.stop();
                    }
                }
            } catch (SimplePlayerException e) {
                result = new Result(Void.class);
                result.ex = e;
            }
            return result;
        }
    }

    private interface Struct {
        void read(TProtocol iprot) throws TException;
        void write(TProtocol oprot) throws TException;
    }

    /**
     * The arguments of the calls that take none: an empty struct.
     */
    static final class NoArgs implements Struct, Serializable {
        static final String METHODS = ",getMediaInfo,getDuration,getPosition,getStatus,play,pause,stop,";
        private final String structName;

        NoArgs(String structName) {
            this.structName = structName;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct(structName));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of setMediaSource: source (1), metadata (2), forceRefresh (3), autoPlay (4),
     * extra (5).
     */
    static final class SetMediaSourceArgs implements Struct, Serializable {
        private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 1);
        private static final TField METADATA_FIELD_DESC = new TField("metadata", TType.STRING, (short) 2);
        private static final TField FORCE_REFRESH_FIELD_DESC = new TField("forceRefresh", TType.BOOL, (short) 3);
        private static final TField AUTO_PLAY_FIELD_DESC = new TField("autoPlay", TType.BOOL, (short) 4);
        private static final TField EXTRA_FIELD_DESC = new TField("extra", TType.STRING, (short) 5);

        String source;
        String metadata;
        boolean forceRefresh;
        boolean autoPlay;
        String extra;

        SetMediaSourceArgs() {
        }

        SetMediaSourceArgs(String source, String metadata, boolean forceRefresh, boolean autoPlay, String extra) {
            this.source = source;
            this.metadata = metadata;
            this.forceRefresh = forceRefresh;
            this.autoPlay = autoPlay;
            this.extra = extra;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    source = iprot.readString();
                } else if (field.id == 2 && field.type == TType.STRING) {
                    metadata = iprot.readString();
                } else if (field.id == 3 && field.type == TType.BOOL) {
                    forceRefresh = iprot.readBool();
                } else if (field.id == 4 && field.type == TType.BOOL) {
                    autoPlay = iprot.readBool();
                } else if (field.id == 5 && field.type == TType.STRING) {
                    extra = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMediaSource_args"));
            if (source != null) {
                oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                oprot.writeString(source);
                oprot.writeFieldEnd();
            }
            if (metadata != null) {
                oprot.writeFieldBegin(METADATA_FIELD_DESC);
                oprot.writeString(metadata);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(FORCE_REFRESH_FIELD_DESC);
            oprot.writeBool(forceRefresh);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
            oprot.writeBool(autoPlay);
            oprot.writeFieldEnd();
            if (extra != null) {
                oprot.writeFieldBegin(EXTRA_FIELD_DESC);
                oprot.writeString(extra);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of seek: the mode (1) and the position in ms (2).
     */
    static final class SeekArgs implements Struct, Serializable {
        private static final TField MODE_FIELD_DESC = new TField("mode", TType.I32, (short) 1);
        private static final TField POSITION_FIELD_DESC = new TField("positionMillis", TType.I64, (short) 2);

        SimplePlayerSeekMode mode;
        long positionMillis;

        SeekArgs() {
        }

        SeekArgs(SimplePlayerSeekMode mode, long positionMillis) {
            this.mode = mode;
            this.positionMillis = positionMillis;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.I32) {
                    mode = SimplePlayerSeekMode.findByValue(iprot.readI32());
                } else if (field.id == 2 && field.type == TType.I64) {
                    positionMillis = iprot.readI64();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seek_args"));
            if (mode != null) {
                oprot.writeFieldBegin(MODE_FIELD_DESC);
                oprot.writeI32(mode.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(POSITION_FIELD_DESC);
            oprot.writeI64(positionMillis);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of addStatusCallback and removeStatusCallback: the callback (1).
     */
    static final class StatusCallbackArgs implements Struct, Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);

        RegistrarListener callback;

        StatusCallbackArgs() {
        }

        StatusCallbackArgs(RegistrarListener callback) {
            this.callback = callback;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRUCT) {
                    callback = new RegistrarListener();
                    callback.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("statusCallback_args"));
            if (callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of a call: its value (0) of the type the call returns (Void for none) or the
     * player's exception (1).
     */
    static final class Result implements Struct, Serializable {
        private static final TField EX_FIELD_DESC = new TField("ex", TType.STRUCT, (short) 1);

        private final Class<?> kind;
        final boolean expectsSuccess;
        Object success;
        SimplePlayerException ex;

        Result(Class<?> kind) {
            this.kind = kind;
            this.expectsSuccess = kind != Void.class;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && kind == Long.class && field.type == TType.I64) {
                    success = iprot.readI64();
                } else if (field.id == 0 && kind == SimplePlayerMediaInfo.class && field.type == TType.STRUCT) {
                    SimplePlayerMediaInfo info = new SimplePlayerMediaInfo();
                    info.read(iprot);
                    success = info;
                } else if (field.id == 0 && kind == SimplePlayerStatus.class && field.type == TType.STRUCT) {
                    SimplePlayerStatus status = new SimplePlayerStatus();
                    status.read(iprot);
                    success = status;
                } else if (field.id == 1 && field.type == TType.STRUCT) {
                    ex = new SimplePlayerException();
                    ex.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("result"));
            if (success instanceof Long) {
                oprot.writeFieldBegin(new TField("success", TType.I64, (short) 0));
                oprot.writeI64((Long) success);
                oprot.writeFieldEnd();
            } else if (success instanceof SimplePlayerMediaInfo) {
                oprot.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                ((SimplePlayerMediaInfo) success).write(oprot);
                oprot.writeFieldEnd();
            } else if (success instanceof SimplePlayerStatus) {
                oprot.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                ((SimplePlayerStatus) success).write(oprot);
                oprot.writeFieldEnd();
            }
            if (ex != null) {
                oprot.writeFieldBegin(EX_FIELD_DESC);
                ex.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
