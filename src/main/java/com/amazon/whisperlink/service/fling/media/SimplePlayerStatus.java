/*
 * Reports a player's state, condition and optional duration and position, and moves them over a
 * Thrift protocol. The enum fields count as present when non-null; the two longs can't be null, so
 * a two-slot flag array records whether setDuration or setPosition was called, and write, read and
 * toString all consult it. read goes through the setters so a decoded value marks its flag, and
 * write emits only present fields, so absence survives a round trip.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The state of a simple player and how well it plays; duration and position (ms) only when the
 * player knows them.
 */
public final class SimplePlayerStatus implements Serializable {
  private static final TField STATE_FIELD_DESC = new TField("state", TType.I32, (short) 1);
  private static final TField CONDITION_FIELD_DESC = new TField("condition", TType.I32, (short) 2);
  private static final TField DURATION_FIELD_DESC = new TField("duration", TType.I64, (short) 3);
  private static final TField POSITION_FIELD_DESC = new TField("position", TType.I64, (short) 4);

  public SimplePlayerState state;
  public SimplePlayerCondition condition;
  public long duration;
  public long position;
  /**
   * Slot 0 is duration, slot 1 is position. Assigning the public fields directly leaves the flags
   * false, so write and toString ignore the value: status.duration = 5000 alone is never sent.
   */
  private boolean[] isSetFlags = new boolean[2];

  public SimplePlayerStatus() {
  }

  /**
   * Duration and position stay unset here until their setters are called.
   */
  public SimplePlayerStatus(SimplePlayerState state, SimplePlayerCondition condition) {
    this.state = state;
    this.condition = condition;
  }

  public SimplePlayerState getState() {
    return this.state;
  }

  public SimplePlayerCondition getCondition() {
    return this.condition;
  }

  public long getDuration() {
    return this.duration;
  }

  /**
   * Once set, no method in this class clears the flag again.
   */
  public void setDuration(long duration) {
    this.duration = duration;
    isSetFlags[0] = true;
  }

  public boolean isSetDuration() {
    return isSetFlags[0];
  }

  public long getPosition() {
    return this.position;
  }

  public void setPosition(long position) {
    this.position = position;
    isSetFlags[1] = true;
  }

  public boolean isSetPosition() {
    return isSetFlags[1];
  }

  public String toString() {
    return "SimplePlayerStatus(state:" + state + ", condition:" + condition
        + (isSetFlags[0] ? ", duration:" + duration : "") + (isSetFlags[1] ? ", position:" + position : "") + ")";
  }

  /**
   * An enum value this side does not know reads as null.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Each id must come with its expected type; state sent as I64, for example, is skipped and
      // stays null.
      if (field.id == 1 && field.type == TType.I32) {
        state = SimplePlayerState.findByValue(iprot.readI32());
      } else if (field.id == 2 && field.type == TType.I32) {
        condition = SimplePlayerCondition.findByValue(iprot.readI32());
      } else if (field.id == 3 && field.type == TType.I64) {
        // Using the setter rather than the field marks duration as present for a later write or
        // toString.
        setDuration(iprot.readI64());
      } else if (field.id == 4 && field.type == TType.I64) {
        setPosition(iprot.readI64());
      } else {
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("SimplePlayerStatus"));
    if (state != null) {
      oprot.writeFieldBegin(STATE_FIELD_DESC);
      oprot.writeI32(state.getValue());
      oprot.writeFieldEnd();
    }
    if (condition != null) {
      oprot.writeFieldBegin(CONDITION_FIELD_DESC);
      oprot.writeI32(condition.getValue());
      oprot.writeFieldEnd();
    }
    // Presence comes from the flag, not the value, so a duration set to 0 is still written.
    if (isSetFlags[0]) {
      oprot.writeFieldBegin(DURATION_FIELD_DESC);
      oprot.writeI64(duration);
      oprot.writeFieldEnd();
    }
    if (isSetFlags[1]) {
      oprot.writeFieldBegin(POSITION_FIELD_DESC);
      oprot.writeI64(position);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
