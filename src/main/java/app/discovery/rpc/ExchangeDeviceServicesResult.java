/*
 * Carries the DeviceServices value returned by exchangeDeviceServices across a Thrift protocol.
 * write places it under field id 0 when it is non-null. read rebuilds it from field 0 when that
 * field is a struct and skips all other fields until the stop marker.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Result of exchangeDeviceServices. The returned DeviceServices is in field id 0.
 */
public final class ExchangeDeviceServicesResult implements Serializable {
  /**
   * Id 0 with type code 12 (struct) is the slot that read checks in its case 0 branch.
   */
  private static final TField successField = new TField("success", (byte) 12, (short) 0);
  
  public DeviceServices success;
  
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
        // A field 0 that is not a struct is skipped rather than read, which leaves success null on
        // a fresh instance.
        if (tField.type == 12) {
          this.success = new DeviceServices();
          this.success.read(protocol);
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
    TStruct tStruct = new TStruct("exchangeDeviceServices_result");
    protocol.writeStructBegin(tStruct);
    // When success is null the result is an empty struct, which the reader sees as no returned
    // value.
    if (this.success != null) {
      protocol.writeFieldBegin(successField);
      this.success.write(protocol);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
