/*
 * Carries the Service given to deregisterDataExporter through Thrift: write nests it as struct
 * field 1, read creates a Service and lets it decode itself, and a null description travels as an
 * absent field.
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
 * Arguments of deregisterDataExporter: the Service as struct field 1.
 */
public final class DeregisterDataExporterArgs implements Serializable {
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);

  public Service description;

  public DeregisterDataExporterArgs() {
  }

  public DeregisterDataExporterArgs(Service description) {
    this.description = description;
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
          // A field 1 with another wire type is skipped, leaving description as it was, which is
          // null on a new instance.
          if (field.type == TType.STRUCT) {
            // The new Service replaces any earlier value, so a repeated field 1 leaves the last
            // one read.
            description = new Service();
            description.read(iprot);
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
    oprot.writeStructBegin(new TStruct("deregisterDataExporter_args"));
    if (description != null) {
      oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      description.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
