/*
 * Carries the single uuid string argument of a Thrift call and serializes it to and from a
 * protocol under field id 1.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetConnectionInfoArgs implements Serializable {
	private static final TField uuidField = new TField("uuid", TType.STRING,
			(short) 1);
	public String uuid;

	public GetConnectionInfoArgs() {
	}

	public GetConnectionInfoArgs(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Reads fields until STOP; only an id-1 field of STRING type sets uuid, while a mistyped id 1
	 * or any other id is skipped, so uuid stays null if absent.
	 */
	public void read(TProtocol _iprot) throws TException {
		_iprot.readStructBegin();
		while (true) {
			TField _field = _iprot.readFieldBegin();
			if (_field.type == TType.STOP) {
				break;
			}
			switch (_field.id) {
			case 1:
				if (_field.type == TType.STRING) {
					this.uuid = _iprot.readString();
				} else {
					TProtocolUtil.skip(_iprot, _field.type);
				}
				break;
			default:
				TProtocolUtil.skip(_iprot, _field.type);
			}
			_iprot.readFieldEnd();
		}
		_iprot.readStructEnd();
	}

	public void write(TProtocol _oprot) throws TException {

		_oprot.writeStructBegin(new TStruct("getConnectionInfo_args"));
		// A null uuid is left out of the struct rather than written as an empty string.
		if (this.uuid != null) {
			_oprot.writeFieldBegin(uuidField);
			_oprot.writeString(this.uuid);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
