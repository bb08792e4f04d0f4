/*
 * Wraps the string returned by getAppId for transfer over a Thrift protocol, stored in field id 0
 * under the name success. write leaves the field out when appId is null. read fills appId from a
 * string-typed field 0 and skips all other fields until the stop marker.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetAppIdResult implements Serializable {
  /**
   * Type code 11 is string; on the wire the field is named success even though the Java field is
   * appId.
   */
  private static final TField successField = new TField("success", (byte) 11, (short) 0);

  public String appId;

  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (tField.id) {
      case 0:
        // Any other type at id 0 is skipped, which leaves appId at its previous value, null for a
        // fresh instance.
        if (tField.type == 11) {
          this.appId = protocol.readString();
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
    TStruct tStruct = new TStruct("getAppId_result");
    protocol.writeStructBegin(tStruct);
    if (this.appId != null) {
      protocol.writeFieldBegin(successField);
      protocol.writeString(this.appId);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
