/*
 * Holds the boolean returnUserinfo argument of getCurrentUserInfo and moves it through a Thrift
 * protocol as field id 1. A one-element flag array records whether the value was supplied. The
 * boolean constructor sets that flag, and so does read when a bool field 1 arrives.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetCurrentUserInfoArgs implements Serializable {
	/**
	 * Type code 2 is Thrift's bool type.
	 */
	private static final TField returnUserinfoField = new TField("returnUserinfo", (byte) 2, (short) 1);

	public boolean returnUserinfo;
	// set flag for returnUserinfo
	private boolean[] setFlags = new boolean[1];
	
	public GetCurrentUserInfoArgs() {
	  }

	  public GetCurrentUserInfoArgs(boolean returnUserinfo) {
	    this.returnUserinfo = returnUserinfo;
	    this.setFlags[0] = true;
	  }

	  public void read(TProtocol iprot) throws TException {
	    iprot.readStructBegin();
	    while (true) {
	      TField field = iprot.readFieldBegin();
	      // Breaking here leaves the struct end to the readStructEnd after the loop.
	      if (field.type == TType.STOP) {
	        break;
	      }
	      switch (field.id) {
	      case 1:
	        if (field.type == TType.BOOL) {
	        	this.returnUserinfo = iprot.readBool();
	          // The flag separates a received false from a field 1 that never arrived.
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
	    TStruct struct = new TStruct("getCurrentUserInfo_args");
	    oprot.writeStructBegin(struct);
	    // The field is written every time, whatever the flag holds, so an instance from the
	    // no-argument constructor sends false.
	    oprot.writeFieldBegin(returnUserinfoField);
	    oprot.writeBool(this.returnUserinfo);
	    oprot.writeFieldEnd();
	    oprot.writeFieldStop();
	    oprot.writeStructEnd();
	  }
}
