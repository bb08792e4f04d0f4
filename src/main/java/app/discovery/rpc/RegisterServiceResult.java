/*
 * Result struct for registerService holding the returned Service as field 0, success. write leaves
 * the field out when success is null, and read decodes a nested Service only when field 0 arrives
 * with struct type.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class RegisterServiceResult implements Serializable {
  /**
   * Field 0, type 12 (TType.STRUCT), is the slot Thrift uses for a call's return value.
   */
  private static final TField successField = new TField("success", (byte) 12, (short) 0);
  public Service success;

  public RegisterServiceResult() {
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
        case 0:
          // Any other wire type for field 0 is skipped, leaving success unchanged.
          if (field.type == TType.STRUCT) {
            success = new Service();
            success.read(iprot);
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
    oprot.writeStructBegin(new TStruct("registerService_result"));
    // A null success produces a struct with only a stop marker, which reads back as null.
    if (success != null) {
      oprot.writeFieldBegin(successField);
      success.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
