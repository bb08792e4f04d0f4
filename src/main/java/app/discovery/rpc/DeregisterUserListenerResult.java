/*
 * Empty result for deregisterUserListener. write sends only a stop marker, and read drains any
 * incoming fields by skipping them, so nothing is returned to the caller.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class DeregisterUserListenerResult implements Serializable {
  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      // The switch has only a default branch, so every field id is skipped by type until type code
      // 0 ends the struct.
      switch (tField.id) {
      default:
        TProtocolUtil.skip(protocol, tField.type);
        break;
      }
      protocol.readFieldEnd();
    } 
  }
  
  public void write(TProtocol protocol) throws TException {
    TStruct tStruct = new TStruct("deregisterUserListener_result");
    protocol.writeStructBegin(tStruct);
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
