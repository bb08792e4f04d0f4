/*
 * Empty argument struct for getAvailableExplorers. write emits only a stop marker, and read skips
 * every incoming field until type code 0 breaks the loop, then closes the struct.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetAvailableExplorersArgs
  implements Serializable
{
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == 0) {
        // Breaking out instead of returning lets the single readStructEnd after the loop close the
        // struct.
        break;
      }
      TProtocolUtil.skip(protocol, field.type);
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(new TStruct("getAvailableExplorers_args"));
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
