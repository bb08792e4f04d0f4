/*
 * Argument struct for getAppId carrying one string, sid, as field 1; write leaves the field out
 * when sid is null, and read skips anything else.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetAppIdArgs implements Serializable {
  /**
   * Field 1, type 11 (TType.STRING).
   */
  private static final TField sidField = new TField("sid", (byte) 11, (short) 1);
  public String sid;

  public GetAppIdArgs() {
  }

  public GetAppIdArgs(String sid) {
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
          // Only a STRING-typed field 1 fills sid; if it is absent, sid keeps its prior value,
          // null for a fresh instance.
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
    oprot.writeStructBegin(new TStruct("getAppId_args"));
    // A null sid produces a struct with only a stop marker.
    if (sid != null) {
      oprot.writeFieldBegin(sidField);
      oprot.writeString(sid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
