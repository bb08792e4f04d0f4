/*
 * Carries the arguments of a refresh call, a map of string filters and a RegistrarListener
 * callback, across a Thrift protocol. write sends the non-null fields as ids 1 and 2, followed by
 * a stop marker. read walks the fields until type code 0, rebuilds the map entry by entry and
 * hands the callback struct to RegistrarListener.read. Unknown ids and mismatched types are
 * skipped so the remaining fields still line up.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class RefreshArgs implements Serializable {
  /**
   * Id 1 with type code 13, Thrift's map type; read accepts field 1 only with this code.
   */
  private static final TField filterField = new TField("filter",
	      (byte) 13, (short) 1);

  /**
   * Id 2 with type code 12, a nested struct.
   */
  private static final TField callbackField = new TField("callback",
	      (byte) 12, (short) 2);
  
  public Map<String, String> filters;
  public RegistrarListener callback;

  public RefreshArgs() {
  }

  public RefreshArgs(Map<String, String> filters, RegistrarListener callback) {
    this.filters = filters;
    this.callback = callback;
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
        if (tField.type == 13) {
          TMap tMap = protocol.readMapBegin();
          // The map is sized at twice the header count, so a header of 5 gives capacity 10; a
          // repeated key keeps the last value read.
          this.filters = new HashMap<String,String>(2 * tMap.size);
          for (int i = 0; i < tMap.size; i++) {
        	// Key and value are read as strings in turn, matching the order in which write emits
        	// them.
        	String key = protocol.readString();
            String value = protocol.readString();
            this.filters.put(key, value);
          } 
          protocol.readMapEnd();
        } else {
          // A mismatched field 1 is consumed whole, so filters stays null and the following field
          // is still read correctly.
          TProtocolUtil.skip(protocol, tField.type);
        } 
        break;
      case 2:
	    if (tField.type == 12) {
	      this.callback = new RegistrarListener();
	      this.callback.read(protocol);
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
    TStruct tStruct = new TStruct("refresh_args");
    protocol.writeStructBegin(tStruct);
    if (this.filters != null) {
      protocol.writeFieldBegin(filterField);
      // The map header declares string keys and values (code 11) and the live entry count.
      protocol.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filters.size()));
      for (Map.Entry<String, String> entry : this.filters.entrySet()) {
        protocol.writeString(entry.getKey());
        protocol.writeString(entry.getValue());
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    // A null callback leaves field 2 out, and the reader then keeps callback null.
    if (this.callback != null) {
      protocol.writeFieldBegin(callbackField);
      this.callback.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
