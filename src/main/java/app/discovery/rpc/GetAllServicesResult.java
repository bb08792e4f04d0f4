/*
 * Encodes and decodes the reply struct for getAllServices. read walks the fields until STOP and
 * builds the list from nested DeviceServices reads; write mirrors this and emits the list only
 * when it is present.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of getAllServices. The return value travels as field 0, "success", a list of
 * DeviceServices structs (type 15).
 */
public final class GetAllServicesResult implements Serializable {
  private static final TField successField = new TField("success", (byte) 15, (short) 0);
  public List<DeviceServices> success;

  public GetAllServicesResult() {
  }

  /**
   * Only a LIST-typed field 0 fills success; if it is absent, success keeps its prior value, null
   * for a fresh instance.
   */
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
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // Each element is a fresh DeviceServices that decodes itself from the same stream,
              // in wire order.
              success = new ArrayList<DeviceServices>(list.size);
              for (int i = 0; i < list.size; i++) {
                DeviceServices element;
                element = new DeviceServices();
                element.read(iprot);
                success.add(element);
              }
              iprot.readListEnd();
            }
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
    oprot.writeStructBegin(new TStruct("getAllServices_result"));
    // A null success yields a struct with only a stop marker, which reads back as null; an empty
    // list is written with count 0 and reads back as an empty, non-null list.
    if (success != null) {
      oprot.writeFieldBegin(successField);
      {
        // Element type 12 is TType.STRUCT, matching the nested DeviceServices reads.
        oprot.writeListBegin(new TList((byte) 12, success.size()));
        for (DeviceServices element : success) {
          element.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
