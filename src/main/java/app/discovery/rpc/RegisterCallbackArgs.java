/*
 * Carries the five arguments of registerCallback. The two strings are written only when non-null,
 * while the three primitives are written on every call, so a default-constructed instance sends 0
 * for each. read accepts a field only when its wire type matches the declared type; a mismatch is
 * skipped and leaves the field at its previous value. issetFlags records whether each primitive
 * was given to the constructor or read from the stream: index 0 is security, 1 is flags and 2 is
 * version.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of registerCallback: two strings (ids 1, 2), an i32 (3), an i16 (4) and an i32 (5), in
 * the order RegistrarClient passes them. The primitives are always written.
 */
public final class RegisterCallbackArgs implements Serializable {
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRING, (short) 1);
  private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.STRING, (short) 2);
  private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 3);
  private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I16, (short) 4);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I32, (short) 5);

  public String description;
  public String accessLevel;
  public int security;
  public short flags;
  public int version;
  /**
   * Has three slots, one per primitive, because a primitive cannot be null and so its presence has
   * to be tracked apart from its value.
   */
  private boolean[] issetFlags = new boolean[3];

  public RegisterCallbackArgs() {
  }

  public RegisterCallbackArgs(String description, String accessLevel, int security, short flags, int version) {
    this.description = description;
    this.accessLevel = accessLevel;
    this.security = security;
    this.issetFlags[0] = true;
    this.flags = flags;
    this.issetFlags[1] = true;
    this.version = version;
    this.issetFlags[2] = true;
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
          if (field.type == TType.STRING) {
            description = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            accessLevel = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // The set flag is raised only after a successful I32 read; a field 3 sent as another
            // type leaves both the value and the flag untouched.
            security = iprot.readI32();
            issetFlags[0] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I16) {
            // flags travels as I16, so a field 4 sent as I32 does not match; it is skipped and
            // flags stays as it was.
            flags = iprot.readI16();
            issetFlags[1] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            version = iprot.readI32();
            issetFlags[2] = true;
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
    oprot.writeStructBegin(new TStruct("registerCallback_args"));
    if (description != null) {
      oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      oprot.writeString(description);
      oprot.writeFieldEnd();
    }
    if (accessLevel != null) {
      oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
      oprot.writeString(accessLevel);
      oprot.writeFieldEnd();
    }
    // Written without a null check or set-flag check, so an instance built by the no-argument
    // constructor still sends security, flags and version as 0.
    oprot.writeFieldBegin(SECURITY_FIELD_DESC);
    oprot.writeI32(security);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FLAGS_FIELD_DESC);
    oprot.writeI16(flags);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(VERSION_FIELD_DESC);
    oprot.writeI32(version);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
