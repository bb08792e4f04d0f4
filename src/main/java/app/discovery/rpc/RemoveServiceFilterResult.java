/*
 * Represents a Thrift reply with no fields: write emits an empty struct and read discards whatever
 * fields it finds.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public final class RemoveServiceFilterResult implements Serializable {

	public RemoveServiceFilterResult() {
	}

	public void write(TProtocol _oprot) throws TException {
		_oprot.writeStructBegin(new TStruct("removeServiceFilter_result"));
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

	/**
	 * Every field up to STOP is skipped by its type so the stream is left positioned after this
	 * struct's end.
	 */
	public void read(TProtocol _iprot) throws TException {
		_iprot.readStructBegin();
		while (true) {
			TField _field = _iprot.readFieldBegin();
			if (_field.type == TType.STOP) {
				break;
			}
			TProtocolUtil.skip(_iprot, _field.type);
			_iprot.readFieldEnd();
		}
		_iprot.readStructEnd();
	}
}
