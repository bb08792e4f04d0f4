/*
 * Holds one service description and moves it to and from the Thrift wire. read fills the fields
 * from a struct by id, and write emits them in id order. equals, hashCode and toString compare,
 * hash and print all seven fields. The copy constructor and deepCopy give an independent instance,
 * because every field is a string or a primitive.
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
 * Description of a service: its sid (the service id), a friendly name, the access level, security
 * and flag bits (AccessLevel, Security, ServiceFlag values) and the version range it speaks. The
 * primitives are always written; strings are left off the wire when null.
 */
public class Service implements Serializable {
  /**
   * read matches fields by these ids and wire types, not by name, so changing an id or type makes
   * peers skip the field instead of reading it.
   */
  private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 2);
  private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
  private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 4);
  private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I32, (short) 5);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 6);
  private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", TType.I16, (short) 7);

  public String sid;
  public String friendlyName;
  /**
   * Plain ints with no check against the enums; flags holds ServiceFlag bits OR-ed together, e.g.
   * HIDDEN (1) | PRIORITY_HIGH (16) gives 17.
   */
  public int accessLevel;
  public int security;
  public int flags;
  /**
   * Both travel as I16; minSupportedVersion is field 7 and is read and written like version.
   */
  public short version;
  public short minSupportedVersion;

  public Service() {
  }

  /**
   * minSupportedVersion is not a parameter and keeps its default of 0 until setMinSupportedVersion
   * is called.
   */
  public Service(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
    this.sid = sid;
    this.friendlyName = friendlyName;
    this.accessLevel = accessLevel;
    this.security = security;
    this.flags = flags;
    this.version = version;
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public Service(Service other) {
    // Strings are immutable, so sharing them and copying the primitives leaves nothing mutable in
    // common with other.
    this.sid = other.sid;
    this.friendlyName = other.friendlyName;
    this.accessLevel = other.accessLevel;
    this.security = other.security;
    this.flags = other.flags;
    this.version = other.version;
    this.minSupportedVersion = other.minSupportedVersion;
  }

  public Service deepCopy() {
    return new Service(this);
  }

  public String getSid() {
    return this.sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public int getAccessLevel() {
    return this.accessLevel;
  }

  public void setAccessLevel(int accessLevel) {
    this.accessLevel = accessLevel;
  }

  public int getSecurity() {
    return this.security;
  }

  public void setSecurity(int security) {
    this.security = security;
  }

  public int getFlags() {
    return this.flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public short getVersion() {
    return this.version;
  }

  public void setVersion(short version) {
    this.version = version;
  }

  public short getMinSupportedVersion() {
    return this.minSupportedVersion;
  }

  public void setMinSupportedVersion(short minSupportedVersion) {
    this.minSupportedVersion = minSupportedVersion;
  }

  /**
   * A null argument or a non-Service object fails the instanceof test and yields false.
   */
  public boolean equals(Object that) {
    if (that instanceof Service) {
      return this.equals((Service) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(Service that) {
    if (that == null) {
      return false;
    }
    if (this.sid == null ? that.sid != null : !this.sid.equals(that.sid)) {
      return false;
    }
    if (this.friendlyName == null ? that.friendlyName != null : !this.friendlyName.equals(that.friendlyName)) {
      return false;
    }
    if (this.accessLevel != that.accessLevel) {
      return false;
    }
    if (this.security != that.security) {
      return false;
    }
    if (this.flags != that.flags) {
      return false;
    }
    if (this.version != that.version) {
      return false;
    }
    if (this.minSupportedVersion != that.minSupportedVersion) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // A presence flag goes in before each string, so hashing stays null-safe and agrees with
    // equals: equal objects have the same fields and thus the same hash.
    builder.append(sid != null);
    if (sid != null) {
      builder.append(sid);
    }
    builder.append(friendlyName != null);
    if (friendlyName != null) {
      builder.append(friendlyName);
    }
    builder.append(accessLevel);
    builder.append(security);
    builder.append(flags);
    builder.append(version);
    builder.append(minSupportedVersion);
    return builder.toHashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Service(");
    sb.append("sid:").append(this.sid);
    sb.append(", friendlyName:").append(this.friendlyName);
    sb.append(", accessLevel:").append(this.accessLevel);
    sb.append(", security:").append(this.security);
    sb.append(", flags:").append(this.flags);
    sb.append(", version:").append(this.version);
    sb.append(", minSupportedVersion:").append(this.minSupportedVersion);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Fields absent from the stream keep their current values, so reading into a reused instance can
   * leave old values behind; a fresh instance has null strings and zero numbers.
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
          // A known id with an unexpected wire type is skipped rather than misread, and the field
          // keeps its prior value.
          if (field.type == TType.STRING) {
            sid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            friendlyName = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            accessLevel = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            security = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            flags = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.I16) {
            version = iprot.readI16();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.I16) {
            minSupportedVersion = iprot.readI16();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids above 7 come from peers with newer fields; skipping them keeps this reader
        // compatible.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * The five primitives go out even when 0, so a reader cannot tell an unset number from an
   * explicit 0.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("Description"));
    if (sid != null) {
      oprot.writeFieldBegin(SID_FIELD_DESC);
      oprot.writeString(sid);
      oprot.writeFieldEnd();
    }
    if (friendlyName != null) {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
      oprot.writeString(friendlyName);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
    oprot.writeI32(accessLevel);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SECURITY_FIELD_DESC);
    oprot.writeI32(security);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FLAGS_FIELD_DESC);
    oprot.writeI32(flags);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(VERSION_FIELD_DESC);
    oprot.writeI16(version);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
    oprot.writeI16(minSupportedVersion);
    oprot.writeFieldEnd();
    // STOP is the marker that ends the read loop on the other side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
