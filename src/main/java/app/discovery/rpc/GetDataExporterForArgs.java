/*
 * Carries the dataProvider string argument for a Thrift call and converts it to and from a
 * protocol stream as field id 1.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDataExporterForArgs implements Serializable {
	private static final TField dataProviderField = new TField("dataProvider",
			TType.STRING, (short) 1);
	public String dataProvider;

	public GetDataExporterForArgs() {
	}

	public GetDataExporterForArgs(String dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Reads until the STOP field; dataProvider is set only from an id-1 STRING field, and other
	 * ids or a mistyped id 1 are skipped whole so later fields still parse.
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
					this.dataProvider = _iprot.readString();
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
		_oprot.writeStructBegin(new TStruct("getDataExporterFor_args"));
		// Omits the field when dataProvider is null, so the receiver's read leaves its own copy
		// null.
		if (this.dataProvider != null) {
			_oprot.writeFieldBegin(dataProviderField);
			_oprot.writeString(this.dataProvider);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
