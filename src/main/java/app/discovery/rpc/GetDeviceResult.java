/*
 * Decodes and encodes the reply to a getDevice call, which holds at most one Device in field 0.
 * RegistrarClient.getDevice reads it after the message header and treats a null success as a
 * missing result.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceResult implements Serializable {
  /**
   * Stays null unless the reply held field 0 with struct type; write leaves the field out when it
   * is null.
   */
  public Device success;

  private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Id and type must both match, so a field 0 of another type is skipped and success stays
      // null.
      if (field.id == 0 && field.type == TType.STRUCT) {
        success = new Device();
        success.read(iprot);

      } else {
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("getDevice_result"));
    if (this.success != null)
    {
      oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
      success.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
