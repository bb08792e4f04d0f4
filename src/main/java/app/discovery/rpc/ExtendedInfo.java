/*
 * Holds six optional descriptive strings and an optional Dictionary of capabilities for a device,
 * and moves them to and from a Thrift protocol stream. read fills fields by matching each incoming
 * field id and type against ids 1 to 7. write emits only the non-null fields, in id order, so null
 * is how a field is marked absent on the wire. equals and hashCode both treat null as a distinct
 * value, which keeps them consistent for hash collections. The nested capabilities are handled by
 * Dictionary's own read, write, copy constructor, equals and hashCode.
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
 * Descriptive extras of a device; capabilities is the key/value Dictionary the device advertises.
 */
public final class ExtendedInfo implements Serializable {
  /**
   * Descriptors used by write. The id and type here must match the case labels and type checks in
   * read, because read switches on field.id and never looks at the name. Changing an id or type
   * would make a peer that uses the old one skip the field.
   */
  private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", TType.STRING, (short) 1);
  private static final TField MODEL_FIELD_DESC = new TField("model", TType.STRING, (short) 2);
  private static final TField OS_MAJOR_VERSION_FIELD_DESC = new TField("osMajorVersion", TType.STRING, (short) 3);
  private static final TField OS_MINOR_VERSION_FIELD_DESC = new TField("osMinorVersion", TType.STRING, (short) 4);
  private static final TField DEVICE_CLASS_FIELD_DESC = new TField("deviceClass", TType.STRING, (short) 5);
  private static final TField DEVICE_SUBCLASS_FIELD_DESC = new TField("deviceSubclass", TType.STRING, (short) 6);
  private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", TType.STRUCT, (short) 7);

  /**
   * These are public and mutable, with no set-flags, so null is the only marker of absence. write
   * turns a null into an omitted field, and read leaves the field untouched if it never arrives.
   */
  public String manufacturer;
  public String model;
  public String osMajorVersion;
  public String osMinorVersion;
  public String deviceClass;
  public String deviceSubclass;
  public Dictionary capabilities;

  public ExtendedInfo() {
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public ExtendedInfo(ExtendedInfo other) {
    this.manufacturer = other.manufacturer;
    this.model = other.model;
    this.osMajorVersion = other.osMajorVersion;
    this.osMinorVersion = other.osMinorVersion;
    this.deviceClass = other.deviceClass;
    this.deviceSubclass = other.deviceSubclass;
    // Only capabilities needs a null guard, since copying it calls a Dictionary constructor; the
    // string fields can be assigned directly because null copies as null.
    if (other.capabilities != null) {
      this.capabilities = new Dictionary(other.capabilities);
    }
  }

  /**
   * Gives the same result as the copy constructor, for callers that want a no-argument clone.
   */
  public ExtendedInfo deepCopy() {
    return new ExtendedInfo(this);
  }

  public String getManufacturer() {
    return this.manufacturer;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public String getModel() {
    return this.model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getOsMajorVersion() {
    return this.osMajorVersion;
  }

  public void setOsMajorVersion(String osMajorVersion) {
    this.osMajorVersion = osMajorVersion;
  }

  public String getOsMinorVersion() {
    return this.osMinorVersion;
  }

  public void setOsMinorVersion(String osMinorVersion) {
    this.osMinorVersion = osMinorVersion;
  }

  public String getDeviceClass() {
    return this.deviceClass;
  }

  public void setDeviceClass(String deviceClass) {
    this.deviceClass = deviceClass;
  }

  public String getDeviceSubclass() {
    return this.deviceSubclass;
  }

  public void setDeviceSubclass(String deviceSubclass) {
    this.deviceSubclass = deviceSubclass;
  }

  /**
   * Returns the held Dictionary itself, so changes made through it change this object too, unlike
   * deepCopy, which builds a new Dictionary.
   */
  public Dictionary getCapabilities() {
    return this.capabilities;
  }

  /**
   * Stores the reference as given, so later changes the caller makes to that same Dictionary show
   * up here. Passing null clears the field, and write then omits it.
   */
  public void setCapabilities(Dictionary capabilities) {
    this.capabilities = capabilities;
  }

  /**
   * Any argument that is not an ExtendedInfo compares unequal, including null, since instanceof is
   * false for null. Otherwise the typed overload decides.
   */
  public boolean equals(Object that) {
    if (that instanceof ExtendedInfo) {
      return this.equals((ExtendedInfo) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(ExtendedInfo that) {
    if (that == null) {
      return false;
    }
    // Each field follows this pattern. For example, manufacturer "a" against "a" passes, "a"
    // against null fails here, and null against null moves on to the next field.
    if (this.manufacturer == null ? that.manufacturer != null : !this.manufacturer.equals(that.manufacturer)) {
      return false;
    }
    if (this.model == null ? that.model != null : !this.model.equals(that.model)) {
      return false;
    }
    if (this.osMajorVersion == null ? that.osMajorVersion != null : !this.osMajorVersion.equals(that.osMajorVersion)) {
      return false;
    }
    if (this.osMinorVersion == null ? that.osMinorVersion != null : !this.osMinorVersion.equals(that.osMinorVersion)) {
      return false;
    }
    if (this.deviceClass == null ? that.deviceClass != null : !this.deviceClass.equals(that.deviceClass)) {
      return false;
    }
    if (this.deviceSubclass == null ? that.deviceSubclass != null : !this.deviceSubclass.equals(that.deviceSubclass)) {
      return false;
    }
    // Equality of capabilities is whatever Dictionary.equals defines; only the null check is done
    // here.
    if (this.capabilities == null ? that.capabilities != null : !this.capabilities.equals(that.capabilities)) {
      return false;
    }
    return true;
  }

  /**
   * Feeds a presence flag and then each non-null value, in the same field order as equals. Two
   * objects that equals accepts therefore give the builder identical sequences and get the same
   * hash.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // The flag records which fields are set. So manufacturer "x" with model null and manufacturer
    // null with model "x" feed different sequences, instead of the same lone value.
    builder.append(manufacturer != null);
    if (manufacturer != null) {
      builder.append(manufacturer);
    }
    builder.append(model != null);
    if (model != null) {
      builder.append(model);
    }
    builder.append(osMajorVersion != null);
    if (osMajorVersion != null) {
      builder.append(osMajorVersion);
    }
    builder.append(osMinorVersion != null);
    if (osMinorVersion != null) {
      builder.append(osMinorVersion);
    }
    builder.append(deviceClass != null);
    if (deviceClass != null) {
      builder.append(deviceClass);
    }
    builder.append(deviceSubclass != null);
    if (deviceSubclass != null) {
      builder.append(deviceSubclass);
    }
    builder.append(capabilities != null);
    if (capabilities != null) {
      // capabilities contributes through its own hashCode, which HashCodeBuilder.append(Object)
      // calls.
      builder.append(capabilities);
    }
    return builder.toHashCode();
  }

  /**
   * Prints every field in declaration order. StringBuilder prints null fields as the text null,
   * and capabilities prints through its own toString.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("ExtendedInfo(");
    sb.append("manufacturer:").append(this.manufacturer);
    sb.append(", model:").append(this.model);
    sb.append(", osMajorVersion:").append(this.osMajorVersion);
    sb.append(", osMinorVersion:").append(this.osMinorVersion);
    sb.append(", deviceClass:").append(this.deviceClass);
    sb.append(", deviceSubclass:").append(this.deviceSubclass);
    sb.append(", capabilities:").append(this.capabilities);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Reads fields in any order until STOP. A recognised id with the expected type is assigned, and
   * anything else is skipped. Fields absent from the stream keep the value this object already
   * had, and a repeated id overwrites the earlier value.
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
            manufacturer = iprot.readString();
          } else {
            // A known id that arrives with a different type is consumed with skip rather than
            // read. This leaves manufacturer unchanged and keeps the stream aligned for the next
            // field header.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            model = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            osMajorVersion = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            osMinorVersion = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            deviceClass = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            deviceSubclass = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.STRUCT) {
            // A fresh Dictionary is created for each occurrence. The nested read therefore never
            // writes into a Dictionary that someone else holds through getCapabilities or
            // setCapabilities.
            capabilities = new Dictionary();
            capabilities.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped by their declared type, so the rest of the struct still parses.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Each field, known or skipped, must be closed before the next readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes the set fields in ascending id order, 1 through 7, with no validation. An instance with
   * every field null writes just the struct begin, a STOP and the struct end.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("ExtendedInfo"));
    if (manufacturer != null) {
      oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
      oprot.writeString(manufacturer);
      oprot.writeFieldEnd();
    }
    if (model != null) {
      oprot.writeFieldBegin(MODEL_FIELD_DESC);
      oprot.writeString(model);
      oprot.writeFieldEnd();
    }
    if (osMajorVersion != null) {
      oprot.writeFieldBegin(OS_MAJOR_VERSION_FIELD_DESC);
      oprot.writeString(osMajorVersion);
      oprot.writeFieldEnd();
    }
    if (osMinorVersion != null) {
      oprot.writeFieldBegin(OS_MINOR_VERSION_FIELD_DESC);
      oprot.writeString(osMinorVersion);
      oprot.writeFieldEnd();
    }
    if (deviceClass != null) {
      oprot.writeFieldBegin(DEVICE_CLASS_FIELD_DESC);
      oprot.writeString(deviceClass);
      oprot.writeFieldEnd();
    }
    if (deviceSubclass != null) {
      oprot.writeFieldBegin(DEVICE_SUBCLASS_FIELD_DESC);
      oprot.writeString(deviceSubclass);
      oprot.writeFieldEnd();
    }
    // capabilities serialises itself inside the field frame opened here, and read mirrors this by
    // calling Dictionary.read at id 7.
    if (capabilities != null) {
      oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
      capabilities.write(oprot);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the while loop in read; without it the reader would take the
    // following data as more fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
