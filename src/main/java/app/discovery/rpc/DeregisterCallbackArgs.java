/*
 * Carries the single argument of deregisterCallback over Thrift: write nests the RegistrarListener
 * as struct field 1, and read builds a new listener from it, so the receiver gets its own object
 * rather than the sender's.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of deregisterCallback: the listener as struct field 1.
 */
public final class DeregisterCallbackArgs implements Serializable {
  private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);

  public RegistrarListener callback;

  public DeregisterCallbackArgs() {
  }

  public DeregisterCallbackArgs(RegistrarListener callback) {
    this.callback = callback;
  }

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
            // A fresh listener is made for each field 1 read and filled by its own read, which
            // must consume the nested struct up to its STOP.
            callback = new RegistrarListener();
            callback.read(iprot);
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

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("deregisterCallback_args"));
    // When callback is null no field is written, and the receiver sees null.
    if (callback != null) {
      oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
      callback.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
