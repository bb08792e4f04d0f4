/*
 * Wraps the UserInfo reply of a Thrift call; read and write move it through the protocol as struct
 * field id 0, the success slot.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetCurrentUserInfoResult implements Serializable {
	private static final TField successField = new TField("success",
			TType.STRUCT, (short) 0);
	public UserInfo userInfo;

	public GetCurrentUserInfoResult() {
	}

	/**
	 * Scans fields until STOP, handing an id-0 STRUCT field to a new UserInfo's own read and
	 * skipping every other field, so userInfo stays null when the reply carries none.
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
					this.userInfo = new UserInfo();
					this.userInfo.read(_iprot);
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
		_oprot.writeStructBegin(new TStruct("getCurrentUserInfo_result"));
		// Nothing is written for a null userInfo, leaving only the stop marker.
		if (this.userInfo != null) {
			_oprot.writeFieldBegin(successField);
			this.userInfo.write(_oprot);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}
}
