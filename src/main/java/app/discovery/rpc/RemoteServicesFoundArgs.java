/*
 * Carries a Device, the list of Service structs found on it and an explorerId string for
 * remoteServicesFound. Each of the three is written only when non-null, in id order 1, 2, 3,
 * followed by STOP. read dispatches on id, so it accepts the fields in any order; it builds the
 * Device and each Service by delegation and sizes the service list from its header. Unknown ids
 * and wrong types are skipped, and fields that are not sent stay as they were, null on a fresh
 * instance.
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
 * Arguments of remoteServicesFound: the Device (1), its Service list (2) and the explorer id (3).
 */
public final class RemoteServicesFoundArgs implements Serializable {
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
  private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short) 2);
  private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);

  public Device device;
  public List<Service> services;
  public String explorerId;

  public RemoteServicesFoundArgs() {
  }

  public RemoteServicesFoundArgs(Device device, List<Service> services, String explorerId) {
    this.device = device;
    this.services = services;
    this.explorerId = explorerId;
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
            device = new Device();
            device.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list0 = iprot.readListBegin();
            // The header count is the only bound on the loop: a header announcing 2 elements makes
            // read consume two Service structs, no more, before readListEnd.
            services = new ArrayList<Service>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              Service element0;
              element0 = new Service();
              element0.read(iprot);
              services.add(element0);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            explorerId = iprot.readString();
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
    oprot.writeStructBegin(new TStruct("remoteServicesFound_args"));
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (services != null) {
      oprot.writeFieldBegin(SERVICES_FIELD_DESC);
      // The header carries element type STRUCT and the count taken before the loop; the reader
      // relies on that count, so the list must keep its size while it is written.
      oprot.writeListBegin(new TList(TType.STRUCT, services.size()));
      for (Service element0 : services) {
        element0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // An absent explorerId is sent by leaving field 3 out, and the reader then keeps its own null.
    if (explorerId != null) {
      oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
      oprot.writeString(explorerId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
