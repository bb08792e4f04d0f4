package com.amazon.whisperlink.transport;

import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransport;

/**
 * Writes and reads the answer to a connection header: a response code (200 when the connection
 * is accepted) followed by a map of headers.
 */
public class ResponseHeaderProtocol extends ConnectionHeaderProtocol {
    public ResponseHeaderProtocol(TTransport transport) {
        super(transport);
    }

    public void writeResponse(int code, Map<String, String> headers) throws TException {
        // The code goes first and the header map second; readResponse reads them in the same
        // order.
        writeI32(code);
        writeHeaders(headers);
    }

    /**
     * Reads the headers into the given map and returns the response code.
     */
    public int readResponse(Map<String, String> headers) throws TException {
        int code = readI32();
        // Entries already in the given map are kept unless the response repeats their names.
        headers.putAll(readHeaders());
        return code;
    }
}
