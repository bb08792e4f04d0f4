/*
 * Models a Thrift reply struct that has no fields of its own, so writing yields just the stop
 * marker and reading keeps nothing.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class SearchResult implements Serializable {

	public SearchResult() {
	}

	public void read(TProtocol _iprot) throws TException {
		_iprot.readStructBegin();
		while (true) {
			TField _field = _iprot.readFieldBegin();
			if (_field.type == TType.STOP) {
				break;
			}
			// The switch has only a default branch, so every incoming field, whatever its id, is
			// skipped by type until STOP.
			switch (_field.id) {
			default:
				TProtocolUtil.skip(_iprot, _field.type);
			}
			_iprot.readFieldEnd();
		}
		_iprot.readStructEnd();
	}

	public void write(TProtocol _oprot) throws TException {
		_oprot.writeStructBegin(new TStruct("search_result"));
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}
}
