/*
 * Frames a connection header as one binary-protocol map from string to string. writeHeaders sends
 * it and flushes, and readHeaders rebuilds it, so both ends must use this layout before any other
 * traffic.
 */
package com.amazon.whisperlink.transport;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TTransport;

/**
 * Writes and reads the header a connection starts with: a map of string names to string values
 * in the binary protocol.
 */
public class ConnectionHeaderProtocol extends TBinaryProtocol {
    public ConnectionHeaderProtocol(TTransport transport) {
        super(transport);
    }

    public void writeHeaders(Map<String, String> headers) throws TException {
        writeMapBegin(new TMap(TType.STRING, TType.STRING, headers.size()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            writeString(header.getKey());
            writeString(header.getValue());
        }
        writeMapEnd();
        // The flush sends the header at once, even if nothing else is written after it.
        getTransport().flush();
    }

    public Map<String, String> readHeaders() throws TException {
        TMap map = readMapBegin();
        // A capacity of twice the entry count keeps the map below its load factor; a duplicate
        // name keeps the last value read.
        Map<String, String> headers = new HashMap<String, String>(2 * map.size);
        for (int i = 0; i < map.size; i++) {
            String name = readString();
            headers.put(name, readString());
        }
        readMapEnd();
        return headers;
    }
}
