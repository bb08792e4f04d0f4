/*
 * Reads and writes the empty reply struct of setDiscoverable. read skips every field up to STOP,
 * so a reply with extra fields still decodes; write sends nothing but the frame and STOP.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of setDiscoverable, which returns nothing; only STOP is written.
 */
public final class SetDiscoverableResult implements Serializable {

  public SetDiscoverableResult() {
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        default:
          // No ids are declared, so each field is skipped by its wire type, which leaves the
          // stream on the next field header.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("setDiscoverable_result"));
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
