package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/**
 * Reply for removeServiceFilter; it has no value, so only an empty struct is written.
 */
public final class RemoveServiceFilterResult implements Serializable {

	public RemoveServiceFilterResult() {
	}

	public void write(TProtocol _oprot) throws TException {
		_oprot.writeStructBegin(new TStruct("removeServiceFilter_result"));
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
