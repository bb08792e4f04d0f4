/*
 * Carries the optional fields of a lookup for service descriptions, and each field is serialized
 * only when it is non-null. Callers build it with a constructor or the setters, copy it through
 * the copy constructor or deepCopy, and send it with write. The peer fills a fresh instance
 * through read, which takes fields 1 to 3 by id and type and skips the rest. equals and hashCode
 * use the same three fields, so instances work as hash keys as long as they are not changed while
 * stored.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Query for service descriptions: a sid, the device to look on, and a sid filter for device
 * lookups. Absent fields stay null.
 */
public class DescriptionQuery implements Serializable {
  /**
   * Each descriptor pairs a wire name with a type and an id. read matches incoming fields on id
   * and type only, so these ids must stay in step with the peer.
   */
  private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 2);
  private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRING, (short) 3);

  public String sid;
  public Device device;
  public String filter;

  public DescriptionQuery() {
  }

  /**
   * Leaves filter null, so write omits field 3 for queries built this way.
   */
  public DescriptionQuery(String sid, Device device) {
    this.sid = sid;
    this.device = device;
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public DescriptionQuery(DescriptionQuery other) {
    this.sid = other.sid;
    if (other.device != null) {
      this.device = new Device(other.device);
    }
    this.filter = other.filter;
  }

  /**
   * Returns a new instance through the copy constructor, so changing the copy's device object does
   * not touch this query's device.
   */
  public DescriptionQuery deepCopy() {
    return new DescriptionQuery(this);
  }

  public String getSid() {
    return this.sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public boolean isSetSid() {
    return this.sid != null;
  }

  public Device getDevice() {
    return this.device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public String getFilter() {
    return this.filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public boolean isSetFilter() {
    return this.filter != null;
  }

  public boolean equals(Object that) {
    if (that instanceof DescriptionQuery) {
      return this.equals((DescriptionQuery) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(DescriptionQuery that) {
    if (that == null) {
      return false;
    }
    if (this.sid == null ? that.sid != null : !this.sid.equals(that.sid)) {
      return false;
    }
    if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
      return false;
    }
    if (this.filter == null ? that.filter != null : !this.filter.equals(that.filter)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // A presence flag goes in before each value, so a null field and a present field feed
    // different inputs. Equal queries still hash alike because equals checks the same fields.
    builder.append(sid != null);
    if (sid != null) {
      builder.append(sid);
    }
    builder.append(device != null);
    if (device != null) {
      builder.append(device);
    }
    builder.append(filter != null);
    if (filter != null) {
      builder.append(filter);
    }
    return builder.toHashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("DescriptionQuery(");
    sb.append("sid:").append(this.sid);
    sb.append(", device:").append(this.device);
    sb.append(", filter:").append(this.filter);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Fields absent from the stream are not reset, so reading into a used instance keeps its old
   * values for them. Reading into a fresh instance leaves absent fields null.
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
          if (field.type == TType.STRING) {
            sid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            device = new Device();
            device.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            filter = iprot.readString();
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
   * Null fields are left out entirely. For example, a query with only sid set writes field 1 and
   * then STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("DescriptionQuery"));
    if (sid != null) {
      oprot.writeFieldBegin(SID_FIELD_DESC);
      oprot.writeString(sid);
      oprot.writeFieldEnd();
    }
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      oprot.writeString(filter);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
