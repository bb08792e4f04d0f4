/*
 * Holds the RegistrarListener returned by a Thrift call and moves it through a protocol as the
 * id-0 success struct.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDataExporterForResult implements Serializable {
	private static final TField successField = new TField("success",
			TType.STRUCT, (short) 0);
	public RegistrarListener dataExporter;

	public GetDataExporterForResult() {
	}

	/**
	 * Loops to the STOP marker, handing an id-0 STRUCT field to a fresh RegistrarListener's read
	 * and skipping all other fields; dataExporter stays null if no such field arrives, and a
	 * repeated id-0 field replaces the earlier value.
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
					this.dataExporter = new RegistrarListener();
					this.dataExporter.read(_iprot);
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
		_oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
		// A null dataExporter yields an empty struct holding only the stop marker.
		if (this.dataExporter != null) {
			_oprot.writeFieldBegin(successField);
			this.dataExporter.write(_oprot);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
