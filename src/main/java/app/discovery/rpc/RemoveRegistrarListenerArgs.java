/*
 * Holds the single RegistrarListener argument of removeRegistrarListener and serializes it through
 * a Thrift protocol. write nests the listener's own encoding under field id 1 when the listener is
 * non-null, then adds a stop marker. read builds a listener from a struct-typed field 1 and skips
 * all other fields until type code 0.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class RemoveRegistrarListenerArgs implements Serializable {
  private static final TField listenerField = new TField("listener", (byte) 12, (short) 1);
  
  public RegistrarListener listener;

  public RemoveRegistrarListenerArgs() {
  }

  public RemoveRegistrarListenerArgs(RegistrarListener listener) {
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
          // Each matching field creates a new listener, so if field 1 repeats, the last one
          // replaces earlier ones.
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
    TStruct tStruct = new TStruct("removeRegistrarListener_args");
    protocol.writeStructBegin(tStruct);
    // A null listener writes an empty struct, which reads back with listener still null.
    if (this.listener != null) {
      protocol.writeFieldBegin(listenerField);
      this.listener.write(protocol);
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
