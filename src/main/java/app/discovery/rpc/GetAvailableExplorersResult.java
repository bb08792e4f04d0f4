/*
 * Carries the list of strings returned by getAvailableExplorers over a Thrift protocol, as field
 * id 0 named success. write sends a list header with element type string and the current size,
 * then each element in iteration order. read allocates a list sized from that header and appends
 * exactly that many strings. Fields other than a list-typed id 0 are skipped until the stop
 * marker.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetAvailableExplorersResult implements Serializable {
  /**
   * Type code 15 is Thrift's list type.
   */
  private static final TField successField = new TField("success", (byte) 15, (short) 0);
  
  public List<String> success;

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
        if (tField.type == 15) {
          TList tList = protocol.readListBegin();
          // The header count sets both the initial capacity and the number of strings read, so a
          // header of 4 reads exactly 4 strings.
          this.success = new ArrayList<String>(tList.size);
          for (int i = 0; i < tList.size; i++) {
        	String str;
            str = protocol.readString();
            this.success.add(str);
          } 
          protocol.readListEnd();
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
    TStruct tStruct = new TStruct("getAvailableExplorers_result");
    protocol.writeStructBegin(tStruct);
    // A null list leaves the field out, while an empty list writes a header of size 0 and reads
    // back as an empty list.
    if (this.success != null) {
      protocol.writeFieldBegin(successField);
      protocol.writeListBegin(new TList((byte) 11, this.success.size()));
      for (Iterator<String> iterator = this.success.iterator(); iterator.hasNext();) {
    	String str = iterator.next();
        protocol.writeString(str);
      } 
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    } 
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
