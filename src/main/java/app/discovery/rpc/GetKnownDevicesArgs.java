/*
 * Carries the DescriptionQuery argument of getKnownDevices over Thrift. write emits it as struct
 * field 1 when it is set, and read rebuilds it from that id and skips everything else.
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
 * Arguments of getKnownDevices: the DescriptionQuery as struct field 1.
 */
public final class GetKnownDevicesArgs implements Serializable {
  private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);

  /**
   * Null omits field 1 entirely. A receiver then keeps whatever filter its own object held, which
   * is null for a freshly constructed one.
   */
  public DescriptionQuery filter;

  public GetKnownDevicesArgs() {
  }

  public GetKnownDevicesArgs(DescriptionQuery filter) {
    this.filter = filter;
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
            // A fresh DescriptionQuery is built for each occurrence, so the nested read never
            // fills an object passed in through the constructor.
            filter = new DescriptionQuery();
            filter.read(iprot);
          } else {
            // A field 1 that is not a struct is consumed without assignment.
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
    oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
    if (filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      filter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
