/*
 * Holds one nested DeviceResponse and moves it across a Thrift protocol: read rebuilds it from the
 * incoming struct, and write emits it under the success descriptor, so a value written here reads
 * back into the same field.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Reply for getConnectionInfo2; the DeviceResponse result is field id 0, "success".
 */
public final class GetConnectionInfo2Result implements Serializable {
	private static final TField successField = new TField("success",
			TType.STRUCT, (short) 0);
	public DeviceResponse connectionInfo;

	public GetConnectionInfo2Result() {
	}

	/**
	 * Loops over fields until the STOP marker; an id-0 field whose type is not STRUCT, and any
	 * unknown id, is skipped so the stream stays aligned for the next field.
	 */
	public void read(TProtocol _iprot) throws TException {
		_iprot.readStructBegin();
		while (true) {
			TField _field = _iprot.readFieldBegin();
			if (_field.type == TType.STOP) {
				break;
			}
			switch (_field.id) {
			case 0:
				if (_field.type == TType.STRUCT) {
					this.connectionInfo = new DeviceResponse();
					this.connectionInfo.read(_iprot);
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
		_oprot.writeStructBegin(new TStruct("getConnectionInfo2_result"));
		// A null result writes an empty struct holding only the stop marker, and reading that back
		// leaves connectionInfo null.
		if (this.connectionInfo != null) {
			_oprot.writeFieldBegin(successField);
			this.connectionInfo.write(_oprot);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
