/*
 * Empty result struct for addServiceFilter: write emits only a stop marker, and read consumes and
 * discards every field until the stop marker, so the call carries no return value.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolUtil;

public final class AddServiceFilterResult implements Serializable {

  public void write(TProtocol protocol) throws TException {
    TStruct tStruct = new TStruct("addServiceFilter_result");
    protocol.writeStructBegin(tStruct);
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      // Every field, whatever its id, is skipped according to its declared type.
      TProtocolUtil.skip(protocol, tField.type);
      protocol.readFieldEnd();
    }
  }
}
