/*
 * Serves as the empty argument struct for getDevicesAndAllExplorerRoutes. write sends only the
 * stop marker, and read skips any field up to stop, so extra fields from a peer are tolerated.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDevicesAndAllExplorerRoutesArgs implements Serializable {

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      TProtocolUtil.skip(iprot, field.type);
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    // The struct name given here is part of the written data; no field follows it.
    oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
