/*
 * Carries two Thrift call arguments, a string-to-string filter map under id 1 and a
 * RegistrarListener callback under id 2, and reads or writes them through a protocol. Each is
 * optional on the wire: write skips a null one and read leaves a missing one null.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.protocol.TStruct;

public final class RemoveServiceFilterArgs implements Serializable {
	private static final TField filterField = new TField("filter",
			TType.MAP, (short) 1);
	private static final TField callbackField = new TField("callback",
			TType.STRUCT, (short) 2);
	public RegistrarListener callback;
	public Map<String, String> filter;

	public RemoveServiceFilterArgs() {
	}

	public RemoveServiceFilterArgs(Map<String, String> filter, RegistrarListener callback) {
		this.filter = filter;
		this.callback = callback;
	}

	/**
	 * Reads fields in whatever order they arrive until STOP; a field with a known id but the wrong
	 * type is skipped like an unknown one.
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
				if (_field.type == TType.MAP) {
					TMap map = _iprot.readMapBegin();
					// The map is sized at twice the announced entry count so that, with the
					// default load factor, it takes all entries without resizing; a duplicate key
					// keeps the last value read.
					this.filter = new HashMap<String, String>(2 * map.size);
					for (int i = 0; i < map.size; i++) {
						// Each entry is a key string followed by its value string, matching the
						// order write emits them.
						String key = _iprot.readString();
						String value = _iprot.readString();
						this.filter.put(key, value);
					}
					_iprot.readMapEnd();
				} else {
					TProtocolUtil.skip(_iprot, _field.type);
				}
				break;
			case 2:
				if (_field.type == TType.STRUCT) {
					this.callback = new RegistrarListener();
					this.callback.read(_iprot);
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
		_oprot.writeStructBegin(new TStruct("removeServiceFilter_args"));
		if (this.filter != null) {
			_oprot.writeFieldBegin(filterField);
			_oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
			for (Map.Entry<String, String> entry : this.filter.entrySet()) {
				_oprot.writeString(entry.getKey());
				_oprot.writeString(entry.getValue());
			}
			_oprot.writeMapEnd();
			_oprot.writeFieldEnd();
		}
		if (this.callback != null) {
			_oprot.writeFieldBegin(callbackField);
			this.callback.write(_oprot);
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}
}
