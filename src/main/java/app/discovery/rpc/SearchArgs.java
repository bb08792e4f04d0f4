/*
 * Holds the Service and explorer-id-list arguments of search and converts them to and from a
 * Thrift protocol as ids 1 and 2. write sends each non-null field and then a stop marker. read
 * loops over fields until STOP, rebuilds sd through Service.read and the list from its header, and
 * skips unknown ids or mismatched types.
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

public final class SearchArgs implements Serializable {
	/**
	 * Type code 12 is struct; read tests the same value through TType.STRUCT.
	 */
	private static final TField sdField = new TField("sd", (byte) 12, (short) 1);
	
	/**
	 * Type code 15 is list; read tests it through TType.LIST.
	 */
	private static final TField explorerIdsField = new TField("explorerIds", (byte) 15, (short) 2);

	public Service sd;
	public List<String> explorerIds;
	
	public SearchArgs() {
	  }

	  public SearchArgs(Service sd, List<String> explorerIds) {
	    this.sd = sd;
	    this.explorerIds = explorerIds;
	  }

	  public void read(TProtocol iprot) throws TException {
	    iprot.readStructBegin();
	    while (true) {
	      TField field = iprot.readFieldBegin();
	      // Breaking out leaves the struct end to the readStructEnd after the loop.
	      if (field.type == TType.STOP) {
	        break;
	      }
	      switch (field.id) {
	      case 1:
	        if (field.type == TType.STRUCT) {
	          // A new Service is created for each field 1, replacing any earlier value.
	          this.sd = new Service();
	          this.sd.read(iprot);
	        } else {
	          TProtocolUtil.skip(iprot, field.type);
	        }
	        break;

	      case 2:
	        if (field.type == TType.LIST) {
	          TList explorerIdList = iprot.readListBegin();
	          // Capacity and the read count both come from the header, so a size of 3 reads three
	          // strings in order.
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

	      default:
	        TProtocolUtil.skip(iprot, field.type);
	        break;
	      }
	      iprot.readFieldEnd();
	    }
	    iprot.readStructEnd();

	  }

	  public void write(TProtocol oprot) throws TException {
	    TStruct struct = new TStruct("search_args");
	    oprot.writeStructBegin(struct);
	    if (this.sd != null) {
	      oprot.writeFieldBegin(sdField);
	      this.sd.write(oprot);
	      oprot.writeFieldEnd();
	    }
	    // A null list leaves field 2 out, while an empty list writes a zero-sized header that
	    // reads back as an empty list.
	    if (this.explorerIds != null) {
	      oprot.writeFieldBegin(explorerIdsField);
	      oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
	      for (String explorerId : this.explorerIds) {
	        oprot.writeString(explorerId);
	      }
	      oprot.writeListEnd();
	      oprot.writeFieldEnd();
	    }
	    oprot.writeFieldStop();
	    oprot.writeStructEnd();
	  }
}
