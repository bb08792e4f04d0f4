/*
 * Carries the single sid string of a getLocalService call across a Thrift protocol. write emits it
 * as field 1 only when it is non-null and then ends with a STOP marker. read walks fields until
 * STOP, keeps field 1 when it arrives as a string and skips everything else, so a null sid on one
 * side reads back as null on the other.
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
 * Arguments of getLocalService: the sid string in field 1.
 */
public final class GetLocalServiceArgs implements Serializable {
  /**
   * Field id 1 and type STRING must match the case in read, or a value written here is skipped on
   * the way back in.
   */
  private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);

  public String sid;

  public GetLocalServiceArgs() {
  }

  public GetLocalServiceArgs(String sid) {
    this.sid = sid;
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
            sid = iprot.readString();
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
    oprot.writeStructBegin(new TStruct("getLocalService_args"));
    if (sid != null) {
      oprot.writeFieldBegin(SID_FIELD_DESC);
      oprot.writeString(sid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
