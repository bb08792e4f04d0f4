/*
 * Carries the list of Service structs returned by getFilteredServices over Thrift. write sends the
 * list with its element type and size, followed by each element's own write. read rebuilds it from
 * field 0 by reading that many Service structs in order. Other ids, and a field 0 that is not a
 * list, are skipped.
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
 * Result of getFilteredServices. The list travels in field 0, "success", and is held in services.
 */
public final class GetFilteredServicesResult implements Serializable {
  private static final TField SERVICES_FIELD_DESC = new TField("success", TType.LIST, (short) 0);

  /**
   * Null and empty differ on the wire. Null omits field 0, while an empty list writes field 0 with
   * size zero, and read turns that back into an empty ArrayList.
   */
  public List<Service> services;

  public GetFilteredServicesResult() {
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
            // The size from the list header sets the ArrayList's capacity and bounds the loop.
            // Elements are read as Service structs in stream order, so their order is preserved.
            services = new ArrayList<Service>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              Service element0;
              element0 = new Service();
              element0.read(iprot);
              services.add(element0);
            }
            iprot.readListEnd();
          } else {
            // A field 0 of another type is skipped whole, and services keeps its previous value.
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
    oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
    if (services != null) {
      oprot.writeFieldBegin(SERVICES_FIELD_DESC);
      // The size is written before the elements. The list must therefore not change while it is
      // being written, and every element must be non-null so that element0.write can be called.
      oprot.writeListBegin(new TList(TType.STRUCT, services.size()));
      for (Service element0 : services) {
        element0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
