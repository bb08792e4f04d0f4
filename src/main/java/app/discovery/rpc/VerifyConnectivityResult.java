/*
 * Serves as the reply struct for verifyConnectivity, and it carries no fields.
 * RegistrarClient.verifyConnectivity reads it only to consume the reply body: read skips every
 * field until stop, and write emits just the stop marker.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class VerifyConnectivityResult implements Serializable {

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Each skipped value is consumed whole, so nested structs or lists in an unexpected field do
      // not misalign the stream.
      TProtocolUtil.skip(iprot, field.type);
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("verifyConnectivity_result"));
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
