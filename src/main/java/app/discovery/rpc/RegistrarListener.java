/*
 * Describes where a callback can be reached: a Device, the Service that takes the callback and a
 * channel id string. Besides Thrift read and write, it offers a copying constructor, accessors,
 * value equality and a matching hashCode, so instances can be compared and kept in hash-based
 * collections. write sends only the non-null fields, each under its own id. read rebuilds the
 * nested Device and Service by delegation and leaves fields that are not sent untouched.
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
 * Where a callback lives: the device that hosts it, the description of its callback service and the
 * channel to reach it on.
 */
public final class RegistrarListener implements Serializable {
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
  private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", TType.STRUCT, (short) 2);
  private static final TField CHANNEL_ID_FIELD_DESC = new TField("channelId", TType.STRING, (short) 3);

  public Device device;
  public Service callbackService;
  public String channelId;

  public RegistrarListener() {
  }

  /**
   * Leaves channelId null, so write omits field 3 until setChannelId is called.
   */
  public RegistrarListener(Device device, Service callbackService) {
    this.device = device;
    this.callbackService = callbackService;
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public RegistrarListener(RegistrarListener other) {
    if (other.device != null) {
      this.device = new Device(other.device);
    }
    if (other.callbackService != null) {
      this.callbackService = new Service(other.callbackService);
    }
    this.channelId = other.channelId;
  }

  /**
   * Delegates to the copying constructor, which builds new Device and Service objects from this
   * one's instead of sharing them.
   */
  public RegistrarListener deepCopy() {
    return new RegistrarListener(this);
  }

  public Device getDevice() {
    return this.device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public Service getCallbackService() {
    return this.callbackService;
  }

  public void setCallbackService(Service callbackService) {
    this.callbackService = callbackService;
  }

  public String getChannelId() {
    return this.channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  /**
   * Anything that is not a RegistrarListener is unequal, null included, since instanceof is false
   * for null.
   */
  public boolean equals(Object that) {
    if (that instanceof RegistrarListener) {
      return this.equals((RegistrarListener) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(RegistrarListener that) {
    if (that == null) {
      return false;
    }
    // Fields are compared in declaration order and the first difference returns false; comparing
    // the nested Device and Service is left to their own equals.
    if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
      return false;
    }
    if (this.callbackService == null ? that.callbackService != null : !this.callbackService.equals(that.callbackService)) {
      return false;
    }
    if (this.channelId == null ? that.channelId != null : !this.channelId.equals(that.channelId)) {
      return false;
    }
    return true;
  }

  /**
   * Each field contributes a presence boolean and, when present, its value, in the same order
   * equals checks them; given that the nested types' hashCode agrees with their equals, equal
   * listeners feed the builder the same sequence. With all three fields null, the builder receives
   * false, false, false and nothing else.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(device != null);
    if (device != null) {
      builder.append(device);
    }
    builder.append(callbackService != null);
    if (callbackService != null) {
      builder.append(callbackService);
    }
    builder.append(channelId != null);
    if (channelId != null) {
      builder.append(channelId);
    }
    return builder.toHashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("RegistrarListener(");
    // StringBuilder.append prints a null field as "null", and nested structs print through their
    // own toString.
    sb.append("device:").append(this.device);
    sb.append(", callbackService:").append(this.callbackService);
    sb.append(", channelId:").append(this.channelId);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Unknown ids and wrongly typed fields are skipped, and fields that are not sent keep whatever
   * value the instance already holds, so reading into a reused instance can mix old and new
   * values.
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
          if (field.type == TType.STRUCT) {
            callbackService = new Service();
            callbackService.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            channelId = iprot.readString();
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
    // The struct name given here is DeviceCallback rather than the class name; read ignores
    // whatever readStructBegin returns, so it is never checked on the way in.
    oprot.writeStructBegin(new TStruct("DeviceCallback"));
    if (device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (callbackService != null) {
      oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
      callbackService.write(oprot);
      oprot.writeFieldEnd();
    }
    if (channelId != null) {
      oprot.writeFieldBegin(CHANNEL_ID_FIELD_DESC);
      oprot.writeString(channelId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
