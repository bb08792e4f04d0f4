/*
 * Holds the uuid string argument of getConnectionInfo2 and converts it to and from a Thrift
 * protocol as field id 1. write emits the field only when it is non-null, then a stop marker. read
 * takes a string-typed field 1 into uuid and skips anything else until type code 0.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetConnectionInfo2Args implements Serializable {
  private static final TField uuidField = new TField("uuid", (byte) 11, (short) 1);
  
  public String uuid;
  
  public GetConnectionInfo2Args() { }
  
  public GetConnectionInfo2Args(String uuid) {
    this.uuid = uuid;
  }
  
  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (tField.id) {
      case 1:
        // A field 1 of any other type is skipped, so uuid stays null on a fresh instance.
        if (tField.type == 11) {
          this.uuid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, tField.type);
        } 
        break;
      default:
        TProtocolUtil.skip(protocol, tField.type);
        break;
      } 
      protocol.readFieldEnd();
    } 
  }
  
  public void write(TProtocol protocol) throws TException {
    TStruct tStruct = new TStruct("getConnectionInfo2_args");
    protocol.writeStructBegin(tStruct);
    // Leaving out a null uuid means the receiver also sees null rather than an empty string.
    if (this.uuid != null) {
      protocol.writeFieldBegin(uuidField);
      protocol.writeString(this.uuid);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
