/*
 * Carries a simple player's error code and message across a Thrift protocol. write emits each
 * non-null field under ids 1 and 2 and then a stop marker; read loops until that stop marker,
 * fills the fields whose id and type match, and skips all others. The two methods share the ids
 * and types below, so changing one descriptor means changing the checks in read too.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A call the simple player rejected or failed, with the reason and a message; sent back in the
 * call's result.
 */
public class SimplePlayerException extends TException {
  /**
   * The ids and types are the wire contract with the other side; reading fails to match a field if
   * either differs.
   */
  private static final TField ERROR_FIELD_DESC = new TField("error", TType.I32, (short) 1);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);

  public SimplePlayerError error;
  public String message;

  public SimplePlayerException() {
  }

  public SimplePlayerException(SimplePlayerError error, String message) {
    this.error = error;
    this.message = message;
  }

  public SimplePlayerError getError() {
    return this.error;
  }

  /**
   * Neither constructor passes the message to the superclass, so this override is what makes the
   * message field visible through Throwable.
   */
  @Override
  public String getMessage() {
    return this.message;
  }

  /**
   * Fields may arrive in any order. An error code with no matching constant, such as 9, leaves
   * error null rather than failing.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      if (field.id == 1 && field.type == TType.I32) {
        error = SimplePlayerError.findByValue(iprot.readI32());
      } else if (field.id == 2 && field.type == TType.STRING) {
        message = iprot.readString();
      } else {
        // Skipping an unknown or mistyped field keeps the protocol positioned at the next field
        // header.
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("SimplePlayerException"));
    // Null fields are left out entirely, so the reader keeps its default of null for them.
    if (error != null) {
      oprot.writeFieldBegin(ERROR_FIELD_DESC);
      oprot.writeI32(error.getValue());
      oprot.writeFieldEnd();
    }
    if (message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(message);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the read loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
