/*
 * Wraps the DeviceServices returned by getDeviceServicesBySid for Thrift transport. write emits it
 * as struct field 0 only when it is set, and read rebuilds it from field 0 and skips other ids.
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
 * Result of getDeviceServicesBySid: the DeviceServices struct in field 0.
 */
public final class GetDeviceServicesBySidResult implements Serializable {
  private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

  /**
   * Null means no result is carried, and write then sends only the struct frame and a STOP.
   */
  public DeviceServices success;

  public GetDeviceServicesBySidResult() {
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
          if (field.type == TType.STRUCT) {
            // A new DeviceServices is built for each occurrence of field 0, so a repeated field
            // replaces the earlier object.
            success = new DeviceServices();
            success.read(iprot);
          } else {
            // A field 0 of a non-struct type is skipped, and success keeps its previous value.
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
    oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
    if (success != null) {
      oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
      success.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
