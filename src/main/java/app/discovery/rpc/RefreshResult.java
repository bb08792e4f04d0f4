/*
 * Carries the boolean returned by refresh over a Thrift protocol as field id 0. A one-element flag
 * array tracks whether success holds a real value. Code that builds a result must call
 * setSuccessIsSet(true), and read sets the flag itself when a bool field 0 arrives. isSetSuccess
 * lets a receiver tell a false that was sent from a field that never arrived.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public final class RefreshResult implements Serializable {
  /**
   * Type code 2 is bool, at id 0, which is the return slot.
   */
  private static final TField successField = new TField("success", (byte) 2, (short) 0);

  // set flag for success; the field is only written when set
  boolean[] setFlags = new boolean[1];
  public boolean success;

  public void write(TProtocol oprot) throws TException {
    TStruct struct = new TStruct("refresh_result");
    oprot.writeStructBegin(struct);
    if (this.setFlags[0]) {   
      oprot.writeFieldBegin(successField);
      oprot.writeBool(this.success);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void setSuccessIsSet(boolean value) {
    this.setFlags[0] = value;
  }

  public boolean isSetSuccess() {
    return this.setFlags[0];
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Only a bool at id 0 is taken; any other field is skipped and leaves the flag unchanged.
      if (field.id == 0 && field.type == TType.BOOL) {
        this.success = iprot.readBool();
        this.setFlags[0] = true;
      } else {
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
}
