/*
 * Pairs one Device with a list of Services as a Thrift struct with field ids 1 and 2. write sends
 * each field only when it is non-null, and read fills fields by id and skips any other, using the
 * Device and Service classes' own read and write for the nested values. The copy constructor,
 * equals and hashCode support duplicating and comparing these pairs.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A device together with the descriptions of the services it offers.
 */
public final class DeviceServices implements Serializable {
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
  private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short) 2);

  public Device device;
  public List<Service> services;

  public DeviceServices() {
  }

  /**
   * Stores the given device and list as they are, without copying, so later changes to the
   * caller's list show up in this object.
   */
  public DeviceServices(Device device, List<Service> services) {
    this.device = device;
    this.services = services;
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public DeviceServices(DeviceServices other) {
    if (other.device != null) {
      this.device = new Device(other.device);
    }
    // A null list stays null on copy, while an empty one becomes a new empty list, so source and
    // copy still compare equal.
    if (other.services != null) {
      List<Service> copyServices = new ArrayList<Service>();
      for (Service element : other.services) {
        copyServices.add(new Service(element));
      }
      this.services = copyServices;
    }
  }

  public DeviceServices deepCopy() {
    return new DeviceServices(this);
  }

  public Device getDevice() {
    return this.device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public List<Service> getServices() {
    return this.services;
  }

  public void setServices(List<Service> services) {
    this.services = services;
  }

  public boolean equals(Object that) {
    if (that instanceof DeviceServices) {
      return this.equals((DeviceServices) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(DeviceServices that) {
    if (that == null) {
      return false;
    }
    if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
      return false;
    }
    // List.equals is order-sensitive: the same services in another order make two values unequal.
    if (this.services == null ? that.services != null : !this.services.equals(that.services)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // The presence flags make a null field change the hash too, keeping it consistent with equals,
    // which tells null apart from non-null.
    builder.append(device != null);
    if (device != null) {
      builder.append(device);
    }
    builder.append(services != null);
    if (services != null) {
      builder.append(services);
    }
    return builder.toHashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("DeviceServices(");
    sb.append("device:").append(this.device);
    sb.append(", services:").append(this.services);
    sb.append(")");
    return sb.toString();
  }

  /**
   * A wrong type or unknown id is skipped by TProtocolUtil.skip. Fields not in the stream keep
   * their previous values, so reading into a reused object can mix old and new data.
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
            // The list is sized from the header count, and exactly that many Service structs are
            // read in order.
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
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * A null field writes nothing; with both fields null only STOP is sent, and read turns that into
   * an object whose fields are both null.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("DeviceServices"));
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (services != null) {
      oprot.writeFieldBegin(SERVICES_FIELD_DESC);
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
