/*
 * Carries the argument list of cancelSearch across a Thrift protocol: write puts the filter list
 * into field 1 and read rebuilds it, so both sides must agree on id 1 and type LIST.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of cancelSearch: the explorer ids as a string list in field 1.
 */
public final class CancelSearchArgs implements Serializable {
  /**
   * Read's switch matches on this id and wire type; both must stay as they are for the other side
   * to decode the filter.
   */
  private static final TField FILTER_FIELD_DESC = new TField("filter", TType.LIST, (short) 1);

  public List<String> filter;

  public CancelSearchArgs() {
  }

  public CancelSearchArgs(List<String> filter) {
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
          // A field 1 of another type is skipped, and filter keeps its earlier value, which is
          // null on a new instance.
          if (field.type == TType.LIST) {
            TList list0 = iprot.readListBegin();
            // The list is sized from the header count, so an empty list on the wire yields an
            // empty, not null, filter.
            filter = new ArrayList<String>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              String element0;
              element0 = iprot.readString();
              filter.add(element0);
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
    oprot.writeStructBegin(new TStruct("cancelSearch_args"));
    // A null filter writes no field and the reader ends with null, while an empty list is written
    // as a zero-length list.
    if (filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, filter.size()));
      for (String element0 : filter) {
        oprot.writeString(element0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
