/*
 * Argument struct for registerService: a Service description as field 1 (a nested struct) and a
 * list of transport name strings as field 2. write emits each field only when it is non-null, then
 * a stop marker. read fills the matching fields and skips unknown ids or mismatched wire types, so
 * any field missing from the stream keeps its current value.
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

public final class RegisterServiceArgs implements Serializable {
  /**
   * Field 1, type 12 (TType.STRUCT), is encoded by the Service's own write.
   */
  private static final TField descriptionField = new TField("description", (byte) 12, (short) 1);
  /**
   * Field 2, type 15 (TType.LIST), holds elements of type 11, strings.
   */
  private static final TField internalTransportsSupportedField = new TField("internalTransportsSupported", (byte) 15, (short) 2);
  public Service description;
  public List<String> internalTransportsSupported;

  public RegisterServiceArgs() {
  }

  public RegisterServiceArgs(Service description, List<String> internalTransportsSupported) {
    this.description = description;
    this.internalTransportsSupported = internalTransportsSupported;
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
            // A fresh Service decodes itself from the stream and replaces any earlier description.
            description = new Service();
            description.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // Capacity follows the announced count; an empty list decodes to an empty, non-null
              // list.
              internalTransportsSupported = new ArrayList<String>(list.size);
              for (int i = 0; i < list.size; i++) {
                String element;
                element = iprot.readString();
                internalTransportsSupported.add(element);
              }
              iprot.readListEnd();
            }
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
    oprot.writeStructBegin(new TStruct("registerService_args"));
    if (description != null) {
      oprot.writeFieldBegin(descriptionField);
      description.write(oprot);
      oprot.writeFieldEnd();
    }
    if (internalTransportsSupported != null) {
      oprot.writeFieldBegin(internalTransportsSupportedField);
      {
        // Element type 11 is TType.STRING; the count comes from size() and the strings follow in
        // the list's iteration order.
        oprot.writeListBegin(new TList((byte) 11, internalTransportsSupported.size()));
        for (String transport : internalTransportsSupported) {
          oprot.writeString(transport);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
