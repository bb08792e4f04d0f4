/*
 * Carries the single uuid argument of getDevice over Thrift, writing it as string field 1 and
 * reading it back from that id. Every other id is skipped on read.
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
 * Arguments of getDevice: the device uuid string in field 1.
 */
public final class GetDeviceArgs implements Serializable {
  private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);

  /**
   * Only null is checked before writing, so any non-null string is sent and null omits field 1
   * entirely.
   */
  public String uuid;

  public GetDeviceArgs() {
  }

  public GetDeviceArgs(String uuid) {
    this.uuid = uuid;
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
            uuid = iprot.readString();
          } else {
            // A field 1 that is not a string is skipped, which leaves uuid as it was: null on a
            // freshly constructed object.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped by type so the reader stays aligned.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("getDevice_args"));
    if (uuid != null) {
      oprot.writeFieldBegin(UUID_FIELD_DESC);
      oprot.writeString(uuid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
