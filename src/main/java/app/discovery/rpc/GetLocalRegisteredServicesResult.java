/*
 * Carries the list of Service structs returned by getLocalRegisteredServices over Thrift. write
 * declares the element type and size, then writes each Service in order. read creates a fresh
 * ArrayList and fills it with that many Service structs in stream order. Other ids, and a field 0
 * that is not a list, are skipped.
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
 * Result of getLocalRegisteredServices: a list of Service structs in field 0.
 */
public final class GetLocalRegisteredServicesResult implements Serializable {
  private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);

  /**
   * Null omits field 0 from the output, while an empty list writes field 0 with size zero and
   * reads back as an empty ArrayList.
   */
  public List<Service> success;

  public GetLocalRegisteredServicesResult() {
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
          if (field.type == TType.LIST) {
            TList list0 = iprot.readListBegin();
            // The header size sets both the ArrayList capacity and the loop bound; for example, a
            // size of 2 reads two Service structs, then readListEnd.
            success = new ArrayList<Service>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              Service element0;
              element0 = new Service();
              element0.read(iprot);
              success.add(element0);
            }
            iprot.readListEnd();
          } else {
            // A field 0 of another type is skipped whole, and success keeps its previous value.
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
    oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_result"));
    if (success != null) {
      oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
      // Because the size is written before the elements, the list must stay unchanged while it is
      // written, and each element must be non-null for element0.write.
      oprot.writeListBegin(new TList(TType.STRUCT, success.size()));
      for (Service element0 : success) {
        element0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
