/*
 * Carries the devices for verifyConnectivity as list field 1. read rebuilds the list with a new
 * Device for each element and lets that Device decode itself, while write sends the list header
 * and then each Device struct.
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
 * Arguments of verifyConnectivity: the devices to check, a struct list in field 1.
 */
public final class VerifyConnectivityArgs implements Serializable {
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.LIST, (short) 1);

  public List<Device> device;

  public VerifyConnectivityArgs() {
  }

  public VerifyConnectivityArgs(List<Device> device) {
    this.device = device;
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
          if (field.type == TType.LIST) {
            TList list0 = iprot.readListBegin();
            // The header count sets both the capacity and the number of elements read; a list of
            // size 0 yields an empty list, not null.
            device = new ArrayList<Device>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              Device element0;
              element0 = new Device();
              element0.read(iprot);
              device.add(element0);
            }
            iprot.readListEnd();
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
    oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
    // A null list leaves field 1 off the wire and the reader keeps null, while an empty list is
    // sent with size 0 and arrives as an empty list.
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, device.size()));
      for (Device element0 : device) {
        element0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
