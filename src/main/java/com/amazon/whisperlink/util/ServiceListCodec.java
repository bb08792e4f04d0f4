package com.amazon.whisperlink.util;

import app.discovery.rpc.Service;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * A list of service descriptions as bytes (a Thrift list in the compact protocol), as the
 * services are kept in a store.
 */
public class ServiceListCodec {
    public static List<Service> decode(byte[] bytes) throws TException {
        TProtocol in = new TCompactProtocol(new TMemoryInputTransport(bytes));
        TList list = in.readListBegin();
        List<Service> services = new ArrayList<Service>(list.size);
        for (int i = 0; i < list.size; i++) {
            Service service = new Service();
            service.read(in);
            services.add(service);
        }
        in.readListEnd();
        return services;
    }

    public static byte[] encode(List<Service> services) throws TException {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        TProtocol out = new TCompactProtocol(buffer);
        out.writeListBegin(new TList(TType.STRUCT, services.size()));
        for (Service service : services) {
            service.write(out);
        }
        out.writeListEnd();
        byte[] bytes = new byte[buffer.length()];
        System.arraycopy(buffer.getArray(), 0, bytes, 0, buffer.length());
        return bytes;
    }
}
