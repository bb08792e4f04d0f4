/*
 * Pairs a device with a service on it and the ids of the explorers that reported it, and moves the
 * three to and from the Thrift wire. read builds a fresh Device and Service for fields 1 and 2 and
 * lets each decode its own nested struct. write nests them the same way and sends explorers as a
 * string list. Fields left null are omitted on write and stay null on read.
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
 * A service found on a device, with the ids of the explorers that found it.
 */
public final class ServiceEndpoint implements Serializable {
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
  private static final TField SERVICE_FIELD_DESC = new TField("service", TType.STRUCT, (short) 2);
  private static final TField EXPLORERS_FIELD_DESC = new TField("explorers", TType.LIST, (short) 3);

  public Device device;
  public Service service;
  public List<String> explorers;

  public ServiceEndpoint() {
  }

  /**
   * Stores the given references as they are; later changes to the list passed in show through this
   * endpoint.
   */
  public ServiceEndpoint(Device device, Service service, List<String> explorers) {
    this.device = device;
    this.service = service;
    this.explorers = explorers;
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public ServiceEndpoint(ServiceEndpoint other) {
    // Each nested struct is rebuilt through its own copy constructor, and a null field stays null
    // instead of failing.
    if (other.device != null) {
      this.device = new Device(other.device);
    }
    if (other.service != null) {
      this.service = new Service(other.service);
    }
    if (other.explorers != null) {
      // A new list with the same strings, so adding to or removing from one endpoint's explorers
      // leaves the other unchanged.
      List<String> copyExplorers = new ArrayList<String>();
      for (String element : other.explorers) {
        copyExplorers.add(element);
      }
      this.explorers = copyExplorers;
    }
  }

  public ServiceEndpoint deepCopy() {
    return new ServiceEndpoint(this);
  }

  public Device getDevice() {
    return this.device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public Service getService() {
    return this.service;
  }

  public void setService(Service service) {
    this.service = service;
  }

  public List<String> getExplorers() {
    return this.explorers;
  }

  public void setExplorers(List<String> explorers) {
    this.explorers = explorers;
  }

  public boolean equals(Object that) {
    if (that instanceof ServiceEndpoint) {
      return this.equals((ServiceEndpoint) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(ServiceEndpoint that) {
    if (that == null) {
      return false;
    }
    if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
      return false;
    }
    if (this.service == null ? that.service != null : !this.service.equals(that.service)) {
      return false;
    }
    // List equality depends on order, so ["a","b"] and ["b","a"] make two endpoints unequal.
    if (this.explorers == null ? that.explorers != null : !this.explorers.equals(that.explorers)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // As in Service, a presence flag comes before each field so that null fields hash consistently
    // with equals.
    builder.append(device != null);
    if (device != null) {
      builder.append(device);
    }
    builder.append(service != null);
    if (service != null) {
      builder.append(service);
    }
    builder.append(explorers != null);
    if (explorers != null) {
      builder.append(explorers);
    }
    return builder.toHashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("ServiceEndpoint(");
    sb.append("device:").append(this.device);
    sb.append(", service:").append(this.service);
    sb.append(", explorers:").append(this.explorers);
    sb.append(")");
    return sb.toString();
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
          if (field.type == TType.STRUCT) {
            service = new Service();
            service.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.LIST) {
            // The list header gives the element count, which is also used as the ArrayList's
            // initial capacity; the loop then reads exactly that many strings.
            TList list0 = iprot.readListBegin();
            explorers = new ArrayList<String>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              String element0;
              element0 = iprot.readString();
              explorers.add(element0);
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
    oprot.writeStructBegin(new TStruct("ServiceEndpoint"));
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (service != null) {
      oprot.writeFieldBegin(SERVICE_FIELD_DESC);
      service.write(oprot);
      oprot.writeFieldEnd();
    }
    if (explorers != null) {
      oprot.writeFieldBegin(EXPLORERS_FIELD_DESC);
      // The header states the element type and count, e.g. two explorers give TList(STRING, 2)
      // followed by two strings; an empty list still writes a header with size 0.
      oprot.writeListBegin(new TList(TType.STRING, explorers.size()));
      for (String element0 : explorers) {
        oprot.writeString(element0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
