/*
 * Carries a RegistrarListener struct as field 1 and a boolean as field 2 for registerUserListener.
 * The listener is written only when non-null and is read by delegating to a new RegistrarListener;
 * the boolean is sent on every write. issetFlags has one slot, raised by the two-argument
 * constructor or when read finds field 2 typed BOOL, because the primitive cannot show absence by
 * itself.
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
 * Arguments of registerUserListener: the listener struct at field 1 and a bool at field 2, which is
 * always written.
 */
public final class RegisterUserListenerArgs implements Serializable {
  private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);
  private static final TField FLAG_FIELD_DESC = new TField("flag", TType.BOOL, (short) 2);

  public RegistrarListener listener;
  public boolean flag;
  private boolean[] issetFlags = new boolean[1];

  public RegisterUserListenerArgs() {
  }

  public RegisterUserListenerArgs(RegistrarListener listener, boolean flag) {
    this.listener = listener;
    this.flag = flag;
    this.issetFlags[0] = true;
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
            listener = new RegistrarListener();
            listener.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.BOOL) {
            // If field 2 is missing or sent as another type, flag keeps its current value, false
            // for a fresh instance, and the set slot stays down.
            flag = iprot.readBool();
            issetFlags[0] = true;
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
    oprot.writeStructBegin(new TStruct("registerUserListener_args"));
    if (listener != null) {
      oprot.writeFieldBegin(LISTENER_FIELD_DESC);
      listener.write(oprot);
      oprot.writeFieldEnd();
    }
    // There is no presence check here, so a default instance sends flag as false.
    oprot.writeFieldBegin(FLAG_FIELD_DESC);
    oprot.writeBool(flag);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
