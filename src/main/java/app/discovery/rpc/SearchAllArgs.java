/*
 * Holds the three searchAll arguments, a Service to match, a list of explorer ids and an
 * accountOnly flag, and moves them through a Thrift protocol under ids 1 to 3. write emits sd and
 * explorerIds only when they are non-null, always emits accountOnly, and then adds a stop marker.
 * read dispatches on field id, hands the struct to Service.read and rebuilds the list from its
 * header count. A one-element flag array records whether accountOnly was supplied, either by the
 * full constructor or by read.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class SearchAllArgs implements Serializable {
  private static final TField sdField = new TField("sd",
      (byte) 12, (short) 1);

  private static final TField explorerIdsField = new TField("explorerIds",
      (byte) 15, (short) 2);
  
  /**
   * Type code 2 is bool, and a boolean has no null state, so write sends this field every time.
   */
  private static final TField accountOnlyField = new TField("accountOnly",
      (byte) 2, (short) 3);
  
  public Service sd;
  public List<String> explorerIds;
  public boolean accountOnly;

  // set flag for accountOnly
  private boolean[] setFlags = new boolean[1];
  
  public SearchAllArgs() {
  }

  public SearchAllArgs(Service sd, List<String> explorerIds, boolean accountOnly) {
    this.sd = sd;
    this.explorerIds = explorerIds;
    this.accountOnly = accountOnly;
    this.setFlags[0] = true;
  }

  public void read(TProtocol iprot)
      throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
      case 1:
        // Service.read must consume the whole nested struct so that the next readFieldBegin starts
        // at this struct's next field.
        if (field.type == TType.STRUCT) {
          this.sd = new Service();
          this.sd.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;

      case 2:
        if (field.type == TType.LIST) {
          TList explorerIdList = iprot.readListBegin();
          // The header count drives both capacity and loop length, so a header of 2 reads two
          // strings; an empty list still gives a non-null empty list.
          this.explorerIds = new ArrayList<String>(explorerIdList.size);
          for (int i = 0; i < explorerIdList.size; i++) {
            String explorerIds;
            explorerIds = iprot.readString();
            this.explorerIds.add(explorerIds);
          }
          iprot.readListEnd();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
        
      case 3:
        if (field.type == TType.BOOL) {
          this.accountOnly = iprot.readBool();
          // The flag separates a received false from a field 3 that never arrived.
          this.setFlags[0] = true;
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;

      default:
        TProtocolUtil.skip(iprot, field.type);
        break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    TStruct struct = new TStruct("searchAll_args");
    oprot.writeStructBegin(struct);
    if (this.sd != null) {
      oprot.writeFieldBegin(sdField);
      this.sd.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.explorerIds != null) {
      oprot.writeFieldBegin(explorerIdsField);
      // Element type is declared as string, with the current size, so the reader's loop runs
      // exactly that many times.
      oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
      for (String explorerId : this.explorerIds) {
        oprot.writeString(explorerId);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // This is written regardless of the set flag, so a default-constructed instance sends false.
    oprot.writeFieldBegin(accountOnlyField);
    oprot.writeBool(this.accountOnly);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
