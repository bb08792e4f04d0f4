/*
 * Empty result for removeRegistrarListener. write emits only a stop marker, and read discards
 * every incoming field by type until the stop marker, so no value comes back.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class RemoveRegistrarListenerResult implements Serializable {
  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      // A switch with only a default branch skips every id; type code 0 above is the only exit.
      switch (tField.id) {
      default:
        TProtocolUtil.skip(protocol, tField.type);
        break;
      }
      protocol.readFieldEnd();
    } 
  }
  
  public void write(TProtocol protocol) throws TException {
    TStruct tStruct = new TStruct("removeRegistrarListener_result");
    protocol.writeStructBegin(tStruct);
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
