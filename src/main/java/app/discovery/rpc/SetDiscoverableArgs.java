/*
 * Carries three Thrift call arguments, a boolean flag, an int timeout and a list of explorer id
 * strings, and moves them through a protocol as fields 1 to 3. Presence of the two primitive
 * fields is tracked in a flag array, since a primitive cannot be null; the list uses null for
 * absence.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class SetDiscoverableArgs implements Serializable {
	private static final TField isDiscoverableField = new TField(
			"isDiscoverable", TType.BOOL, (short) 1);
	private static final TField timeoutField = new TField("timeout",
			TType.I32, (short) 2);
	private static final TField explorerIdsField = new TField("explorerIds",
			TType.LIST, (short) 3);
	/**
	 * Index 0 marks isDiscoverable as set and index 1 marks timeout; both start false and are set
	 * by the full constructor or by read.
	 */
	private boolean[] __isset_vector = new boolean[2];
	public boolean isDiscoverable;
	public int timeout;
	public List<String> explorerIds;

	public SetDiscoverableArgs() {
	}

	public SetDiscoverableArgs(boolean isDiscoverable, int timeout,
			List<String> explorerIds) {
		this.isDiscoverable = isDiscoverable;
		this.__isset_vector[0] = true;
		this.timeout = timeout;
		this.__isset_vector[1] = true;
		this.explorerIds = explorerIds;
	}

	/**
	 * Fields are read until STOP in any order; a field with the expected id but a different type
	 * is skipped and its set flag stays false.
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
				if (_field.type == TType.BOOL) {
					this.isDiscoverable = _iprot.readBool();
					this.__isset_vector[0] = true;
				} else {
					TProtocolUtil.skip(_iprot, _field.type);
				}
				break;
			case 2:
				if (_field.type == TType.I32) {
					this.timeout = _iprot.readI32();
					this.__isset_vector[1] = true;
				} else {
					TProtocolUtil.skip(_iprot, _field.type);
				}
				break;
			case 3:
				if (_field.type == TType.LIST) {
					TList list = _iprot.readListBegin();
					// The list is presized from the announced count; for example a count of 3
					// reads exactly three strings in wire order.
					this.explorerIds = new ArrayList<String>(list.size);
					for (int i = 0; i < list.size; i++) {
						String element;
						element = _iprot.readString();
						this.explorerIds.add(element);
					}
					_iprot.readListEnd();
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
		_oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
		// Both primitive fields are written unconditionally, whatever their set flags say, so a
		// default-constructed instance sends false and 0.
		_oprot.writeFieldBegin(isDiscoverableField);
		_oprot.writeBool(this.isDiscoverable);
		_oprot.writeFieldEnd();
		_oprot.writeFieldBegin(timeoutField);
		_oprot.writeI32(this.timeout);
		_oprot.writeFieldEnd();
		if (this.explorerIds != null) {
			_oprot.writeFieldBegin(explorerIdsField);
			_oprot.writeListBegin(new TList(TType.STRING,
					this.explorerIds.size()));
			for (String explorerId : this.explorerIds) {
				_oprot.writeString(explorerId);
			}
			_oprot.writeListEnd();
			_oprot.writeFieldEnd();
		}
		_oprot.writeFieldStop();
		_oprot.writeStructEnd();
	}

}
