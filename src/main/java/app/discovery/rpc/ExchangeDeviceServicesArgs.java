/*
 * Serializes the two exchangeDeviceServices arguments to a Thrift protocol and rebuilds them from
 * one. write emits each non-null field in id order, followed by a stop marker. read loops until
 * type code 0, dispatches on field id and hands the struct field to DeviceServices.read. Fields
 * with an unknown id or a mismatched type code are skipped, which keeps the stream aligned on the
 * next field.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Arguments for exchangeDeviceServices: a DeviceServices struct at id 1 and an explorer id string
 * at id 2.
 */
public final class ExchangeDeviceServicesArgs implements Serializable {
  /**
   * Type code 12 marks a struct; the read path checks the same code before calling
   * DeviceServices.read.
   */
  private static final TField deviceServicesField = new TField("deviceServices", (byte) 12, (short) 1);
  
  /**
   * Type code 11 is Thrift's string type.
   */
  private static final TField explorerIdField = new TField("explorerId", (byte) 11, (short) 2);
  
  public DeviceServices deviceServices;
  public String explorerId;
  
  public ExchangeDeviceServicesArgs() { }
  
  public ExchangeDeviceServicesArgs(DeviceServices deviceServices, String explorerId) {
    this.deviceServices = deviceServices;
    this.explorerId = explorerId;
  }
  
  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      // Type code 0 is the stop marker; readStructEnd closes the struct before the method returns.
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (tField.id) {
      case 1:
        if (tField.type == 12) {
          this.deviceServices = new DeviceServices();
          this.deviceServices.read(protocol);
        } else {
          TProtocolUtil.skip(protocol, tField.type);
        } 
        break;
      case 2:
        if (tField.type == 11) {
          // This overwrites any earlier value, so if id 2 arrives twice the last string wins.
          this.explorerId = protocol.readString();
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
    TStruct tStruct = new TStruct("exchangeDeviceServices_args");
    protocol.writeStructBegin(tStruct);
    // Null fields are left out entirely, and read on the receiving side then leaves them null.
    if (this.deviceServices != null) {
      protocol.writeFieldBegin(deviceServicesField);
      this.deviceServices.write(protocol);
      protocol.writeFieldEnd();
    } 
    if (this.explorerId != null) {
      protocol.writeFieldBegin(explorerIdField);
      protocol.writeString(this.explorerId);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
