/*
 * Carries the arguments of an addServiceFilter call, a string-to-string filter map and a
 * RegistrarListener callback, and converts them to and from a Thrift protocol stream. write emits
 * each non-null field under its id and then a stop marker. read loops over incoming fields until
 * that stop marker, fills the matching public field and skips anything with an unknown id or an
 * unexpected type. Both methods depend on the ids and type codes held in the two static field
 * descriptors.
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

public final class AddServiceFilterArgs implements Serializable {
  /**
   * Field id 1 with Thrift type code 13 (map); read accepts field 1 only when it carries this same
   * code.
   */
  private static final TField filterField = new TField("filter",
	      (byte) 13, (short) 1);

  /**
   * Field id 2 with type code 12, a nested struct whose body is written and read by
   * RegistrarListener.
   */
  private static final TField callbackField = new TField("callback",
	      (byte) 12, (short) 2);
  
  /**
   * A null map means the filter field is left out on write; read replaces the whole map rather
   * than merging into it.
   */
  public Map<String, String> filters;
  public RegistrarListener callback;

  public AddServiceFilterArgs() {
  }

  public AddServiceFilterArgs(Map<String, String> filters, RegistrarListener callback) {
    this.filters = filters;
    this.callback = callback;
  }

  public void read(TProtocol protocol) throws TException {
    protocol.readStructBegin();
    while (true) {
      TField tField = protocol.readFieldBegin();
      // Type code 0 is Thrift's stop marker, so the struct ends here and no field end is read for
      // it.
      if (tField.type == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (tField.id) {
      case 1:
        if (tField.type == 13) {
          TMap tMap = protocol.readMapBegin();
          // Capacity is twice the announced entry count, so 3 entries start a map of capacity 6; a
          // repeated key keeps the last value read.
          this.filters = new HashMap<String,String>(2 * tMap.size);
          for (int i = 0; i < tMap.size; i++) {
        	String key = protocol.readString();
            String value = protocol.readString();
            this.filters.put(key, value);
          } 
          protocol.readMapEnd();
        } else {
          // A field 1 of the wrong type is consumed and discarded so that the next readFieldBegin
          // starts at the following field.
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
    TStruct tStruct = new TStruct("addServiceFilter_args");
    protocol.writeStructBegin(tStruct);
    if (this.filters != null) {
      protocol.writeFieldBegin(filterField);
      // Keys and values are both declared as type code 11 (string), and the count is the map's
      // current size.
      protocol.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filters.size()));
      for (Map.Entry<String, String> entry : this.filters.entrySet()) {
        protocol.writeString(entry.getKey());
        protocol.writeString(entry.getValue());
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    if (this.callback != null) {
      protocol.writeFieldBegin(callbackField);
      this.callback.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
