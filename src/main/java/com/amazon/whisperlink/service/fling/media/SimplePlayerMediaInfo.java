/*
 * Holds three optional strings describing a player's media and moves them over a Thrift protocol.
 * write emits each non-null string under ids 1 to 3 and then a stop marker; read loops until that
 * stop marker, assigning strings by id and skipping everything else. A struct read back therefore
 * has null for any field the sender left out.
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
 * What a simple player holds: the media source, the metadata given with it (its title) and the
 * extra data sent by the caller.
 */
public final class SimplePlayerMediaInfo implements Serializable {
  /**
   * Ids 1 to 3 and the string type must match what read checks for each field.
   */
  private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 1);
  private static final TField METADATA_FIELD_DESC = new TField("metadata", TType.STRING, (short) 2);
  private static final TField EXTRA_FIELD_DESC = new TField("extra", TType.STRING, (short) 3);

  public String source;
  public String metadata;
  public String extra;

  public SimplePlayerMediaInfo() {
  }

  public SimplePlayerMediaInfo(String source, String metadata, String extra) {
    this.source = source;
    this.metadata = metadata;
    this.extra = extra;
  }

  public String getSource() {
    return this.source;
  }

  public String getMetadata() {
    return this.metadata;
  }

  public String getExtra() {
    return this.extra;
  }

  /**
   * Unset fields print as null.
   */
  public String toString() {
    return "SimplePlayerMediaInfo(source:" + source + ", metadata:" + metadata + ", extra:" + extra + ")";
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // The type is checked before the id, so a non-string field is skipped whatever its id; an id
      // 1 sent as an integer leaves source null.
      if (field.type != TType.STRING) {
        TProtocolUtil.skip(iprot, field.type);
      } else if (field.id == 1) {
        source = iprot.readString();
      } else if (field.id == 2) {
        metadata = iprot.readString();
      } else if (field.id == 3) {
        extra = iprot.readString();
      } else {
        // A string field with an id outside 1 to 3 is skipped, so extra fields from the sender
        // don't stop the read.
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("SimplePlayerMediaInfo"));
    // Null strings are not written, which is how absence reaches the reader.
    if (source != null) {
      oprot.writeFieldBegin(SOURCE_FIELD_DESC);
      oprot.writeString(source);
      oprot.writeFieldEnd();
    }
    if (metadata != null) {
      oprot.writeFieldBegin(METADATA_FIELD_DESC);
      oprot.writeString(metadata);
      oprot.writeFieldEnd();
    }
    if (extra != null) {
      oprot.writeFieldBegin(EXTRA_FIELD_DESC);
      oprot.writeString(extra);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
