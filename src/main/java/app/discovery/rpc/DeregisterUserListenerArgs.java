/*
 * Holds the single RegistrarListener argument of a deregisterUserListener call and moves it
 * through a Thrift protocol. When the listener is non-null, write nests the listener's own
 * serialization under field id 1. read builds a new listener from field 1 when that field is a
 * struct and skips everything else until the stop marker.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class DeregisterUserListenerArgs implements Serializable {
  private static final TField listenerField = new TField("listener", (byte) 12, (short) 1);
  
  public RegistrarListener listener;

  public DeregisterUserListenerArgs() {
  }

  public DeregisterUserListenerArgs(RegistrarListener listener) {
    this.listener = listener;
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
        if (tField.type == 12) {
          // A new instance is created for each matching field, so if field 1 repeats, only the
          // last one is kept.
          this.listener = new RegistrarListener();
          this.listener.read(protocol);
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
    TStruct tStruct = new TStruct("deregisterUserListener_args");
    protocol.writeStructBegin(tStruct);
    // A null listener produces an empty struct, and reading that back leaves the field null.
    if (this.listener != null) {
      protocol.writeFieldBegin(listenerField);
      this.listener.write(protocol);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
