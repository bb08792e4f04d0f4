/*
 * Carries the two arguments of registerDataExporter: a Service struct as field 1 and a list of
 * strings as field 2. Each is written only when non-null; the list goes out as a header holding
 * element type STRING and the count, followed by the strings in order. read rebuilds the Service
 * by delegation and the list by reading exactly the header's count of strings. Fields of any other
 * id or type are skipped.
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
 * Arguments of registerDataExporter: the Service at field 1 and the explorer ids, a string list, at 2.
 */
public final class RegisterDataExporterArgs implements Serializable {
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
  private static final TField EXPORTER_FIELD_DESC = new TField("exporter", TType.LIST, (short) 2);

  public Service description;
  public List<String> exporter;

  public RegisterDataExporterArgs() {
  }

  public RegisterDataExporterArgs(Service description, List<String> exporter) {
    this.description = description;
    this.exporter = exporter;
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
            description = new Service();
            description.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list0 = iprot.readListBegin();
            // A fresh list replaces any earlier one. A header count of 0 yields an empty list,
            // which is different from the null left when field 2 is absent.
            exporter = new ArrayList<String>(list0.size);
            for (int i0 = 0; i0 < list0.size; i0++) {
              String element0;
              element0 = iprot.readString();
              exporter.add(element0);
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
    oprot.writeStructBegin(new TStruct("registerDataExporter_args"));
    if (description != null) {
      oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      description.write(oprot);
      oprot.writeFieldEnd();
    }
    if (exporter != null) {
      oprot.writeFieldBegin(EXPORTER_FIELD_DESC);
      // The header count comes from exporter.size() before the loop, so the list must not change
      // size while it is written, or the reader will consume a different number of strings than
      // were sent.
      oprot.writeListBegin(new TList(TType.STRING, exporter.size()));
      for (String element0 : exporter) {
        oprot.writeString(element0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
