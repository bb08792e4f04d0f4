package com.amazon.whisperlink.transport;

import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.Device;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A WhisperLink connection. The client writes a connection header (target service, its own
 * device, connection id, channel, protocol) when it opens, and the server answers with a response
 * code and response headers before any call is made. Code 200 accepts the connection; any other
 * code refuses it.
 */
public class HeaderedTransport extends LayeredTransport {
    public static final String HEADER_SERVICE_ID = "x-amzn-sid";
    public static final String HEADER_UUID = "x-amzn-uuid";
    public static final String HEADER_NAME = "x-amzn-name";
    public static final String HEADER_IP = "x-amzn-ip";
    public static final String HEADER_PORT = "x-amzn-port";
    public static final String HEADER_CHANNEL = "x-amzn-channel";
    public static final String HEADER_CONNECTION_ID = "x-amzn-conn";
    public static final String HEADER_PROTOCOL = "x-amzn-prot";
    public static final String HEADER_APP_ID = "x-amzn-app";
    public static final String HEADER_DIRECT = "x-amzn-direct";
    public static final String HEADER_ASSOCIATED = "x-amzn-assoc";
    public static final String HEADER_DIRECT_CONNECTION = "x-amzn-direct-conn";

    private final boolean client;
    private final boolean readResponse;
    private final Map<String, String> request = new HashMap<String, String>();
    private final Map<String, String> response = new HashMap<String, String>();
    private int responseCode = -1;
    private boolean responseSent;
    private TProtocol protocol;

    /**
     * A client connection to serviceId over the given transport. source is the calling device;
     * its route on the channel tells the server how to reach it. With readResponse the server's
     * answer is read when the connection opens. Null values are left out of the header and may be
     * copied from another connection with P before opening.
     */
    public HeaderedTransport(TTransport delegate, String serviceId, String channel, boolean client,
            String connectionId, Device source, String appId, String protocol, boolean readResponse) {
        super(delegate);
        this.client = client;
        this.readResponse = readResponse;
        // putHeader drops null values, so the header map never holds a null. writeHeaders can
        // write every entry as a string.
        putHeader(HEADER_SERVICE_ID, serviceId);
        putHeader(HEADER_CHANNEL, channel);
        putHeader(HEADER_CONNECTION_ID, connectionId);
        putHeader(HEADER_APP_ID, appId);
        putHeader(HEADER_PROTOCOL, protocol);
        if (source != null) {
            putHeader(HEADER_UUID, source.getUuid());
            putHeader(HEADER_NAME, source.getFriendlyName());
            // The caller's route is looked up by channel name; no route on this channel means no
            // IP or port header.
            ConnectionInfo route = (channel != null && source.getRoutes() != null) ? source.getRoutes().get(channel) : null;
            if (route != null) {
                putHeader(HEADER_IP, route.getIpv4());
                // The port is sent as decimal text, for example 4000 becomes "4000". getPeerDevice
                // parses it back.
                putHeader(HEADER_PORT, String.valueOf(route.getUnsecurePort()));
            }
        }
    }

    /**
     * The server side of an accepted connection on the given channel; readRequest must run before
     * anything else.
     */
    public HeaderedTransport(TTransport delegate, String channel) {
        super(delegate);
        this.client = false;
        this.readResponse = false;
        putHeader(HEADER_CHANNEL, channel);
    }

    private void putHeader(String name, String value) {
        if (value != null) {
            request.put(name, value);
        }
    }

    void readRequest() throws TException {
        ConnectionHeaderProtocol headerProtocol = (ConnectionHeaderProtocol) WhisperLinkUtil.createConnectionHeaderProtocol(delegate);
        // The channel is saved before putAll, because the client's own x-amzn-channel value would
        // otherwise replace it.
        String channel = request.get(HEADER_CHANNEL);
        request.putAll(headerProtocol.readHeaders());
        // The channel is the one the connection arrived on, whatever the client wrote.
        putHeader(HEADER_CHANNEL, channel);
        // After readRequest a connection id is always present, so o() and v() never return null on
        // the server side.
        if (!request.containsKey(HEADER_CONNECTION_ID)) {
            request.put(HEADER_CONNECTION_ID, UUID.randomUUID().toString());
        }
    }

    @Override
    public void open() throws TTransportException {
        // Opening an already open delegate is skipped, so a transport accepted or shared elsewhere
        // can be wrapped and opened again.
        if (!delegate.isOpen()) {
            delegate.open();
        }
        // The server side sends nothing on open. Its answer goes out later through f() or J().
        if (!client) {
            return;
        }
        try {
            // The id is generated before the header is written, so both ends hold the same
            // connection id.
            if (!request.containsKey(HEADER_CONNECTION_ID)) {
                request.put(HEADER_CONNECTION_ID, UUID.randomUUID().toString());
            }
            ((ConnectionHeaderProtocol) WhisperLinkUtil.createConnectionHeaderProtocol(delegate)).writeHeaders(request);
            if (readResponse) {
                responseCode = ((ResponseHeaderProtocol) WhisperLinkUtil.createResponseHeaderProtocol(delegate)).readResponse(response);
            }
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(TTransportException.UNKNOWN, "Failed to exchange connection headers", e);
        }
        // The refusal check runs only after the exchange. Without readResponse, responseCode stays
        // -1 and the connection is treated as accepted.
        if (readResponse && responseCode != 200) {
            throw new TTransportException(TTransportException.UNKNOWN, "Connection refused by " + getServiceId() + ", response code=" + responseCode);
        }
    }

    /** The service the connection is for. */
    public String u() {
        return request.get(HEADER_SERVICE_ID);
    }

    public String getServiceId() {
        return u();
    }

    /** The uuid of the device at the other end. */
    public String w() {
        return request.get(HEADER_UUID);
    }

    /** The connection id. */
    public String o() {
        return request.get(HEADER_CONNECTION_ID);
    }

    /** The channel the connection uses. */
    public String l() {
        return request.get(HEADER_CHANNEL);
    }

    /** The id the connection is received under; the connection id. */
    public String v() {
        return o();
    }

    public String getPeerAppId() {
        return request.get(HEADER_APP_ID);
    }

    /**
     * The calling device as its header describes it. Its only route is the one on this channel:
     * the address it came from (or the one it names) and the port it announces.
     */
    public Device getPeerDevice() {
        // No uuid header means the caller gave no device, and null is returned instead of a device
        // without identity.
        String uuid = w();
        if (uuid == null) {
            return null;
        }
        Device device = new Device();
        device.setUuid(uuid);
        device.setFriendlyName(request.get(HEADER_NAME));
        String port = request.get(HEADER_PORT);
        String channel = l();
        if (port != null && channel != null) {
            ConnectionInfo route = new ConnectionInfo();
            String ip = request.get(HEADER_IP);
            // With no IP header, the socket's remote address stands in. On non-socket transports
            // the IP stays as received, possibly null.
            if (StringUtil.isEmpty(ip) && delegate instanceof TSocket && ((TSocket) delegate).getSocket() != null
                    && ((TSocket) delegate).getSocket().getInetAddress() != null) {
                ip = ((TSocket) delegate).getSocket().getInetAddress().getHostAddress();
            }
            route.setIpv4(ip);
            route.setUnsecurePort(Integer.parseInt(port));
            device.putToRoutes(channel, route);
        }
        return device;
    }

    /** The caller asked for a second, associated stream. */
    public boolean isAssociated() {
        // parseBoolean gives true only for "true", in any case; an absent header means false.
        return Boolean.parseBoolean(request.get(HEADER_ASSOCIATED));
    }

    /** The transport of the associated stream, which shares this connection. */
    public TTransport j() {
        return delegate;
    }

    /** The caller is an application connecting directly, not through its platform. */
    public boolean isDirect() {
        return Boolean.parseBoolean(request.get(HEADER_DIRECT));
    }

    /** Tells a direct caller where to connect next. */
    public void setDirectConnection(String connectionInfo) {
        response.put(HEADER_DIRECT_CONNECTION, connectionInfo);
    }

    /**
     * Server side: sends the response header, with code 200 unless another code was copied in.
     */
    public void f() throws TTransportException {
        // Only one response is ever sent per connection. The client side never sends one.
        if (client || responseSent) {
            return;
        }
        // -1 means Q copied in no code, so the connection is accepted with 200.
        sendResponse(responseCode == -1 ? 200 : responseCode);
    }

    /** Server side: refuses the connection with the given code. */
    public void J(int code) {
        // Ignored after a response has gone out, so refusing an already accepted connection sends
        // nothing.
        if (client || responseSent) {
            return;
        }
        try {
            sendResponse(code);
        } catch (TTransportException e) {
            // The caller closes the connection after refusing it.
        }
    }

    private void sendResponse(int code) throws TTransportException {
        // Marked sent before writing, so a failed write is not retried by a later f() or J().
        responseSent = true;
        responseCode = code;
        try {
            ((ResponseHeaderProtocol) WhisperLinkUtil.createResponseHeaderProtocol(delegate)).writeResponse(code, response);
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(TTransportException.UNKNOWN, "Failed to send response header", e);
        }
    }

    /** The protocol calls over this connection use. */
    public TProtocol getConnectionProtocol() {
        if (protocol == null) {
            // Built once and cached. When createProtocol returns null, calls use the binary
            // protocol.
            TProtocol named = WhisperLinkUtil.createProtocol(request.get(HEADER_PROTOCOL), this);
            protocol = named != null ? named : new TBinaryProtocol(this);
        }
        return protocol;
    }

    /** Client side: copies the header of the connection this one forwards, before opening. */
    public void copyHeadersFrom(HeaderedTransport source) {
        for (Map.Entry<String, String> header : source.request.entrySet()) {
            // Every header of the source overwrites this one's, service and connection id
            // included, except the channel. The channel this connection already has is kept.
            if (!HEADER_CHANNEL.equals(header.getKey()) || !request.containsKey(HEADER_CHANNEL)) {
                request.put(header.getKey(), header.getValue());
            }
        }
        // With no IP header, the source socket's remote address is sent. The next hop then sees
        // where the forwarded caller came from.
        if (!request.containsKey(HEADER_IP) && source.delegate instanceof TSocket
                && ((TSocket) source.delegate).getSocket() != null) {
            putHeader(HEADER_IP, ((TSocket) source.delegate).getSocket().getInetAddress().getHostAddress());
        }
    }

    /** Server side: takes over the answer of the connection this one was forwarded to. */
    public void Q(HeaderedTransport target) {
        this.responseCode = target.responseCode;
        // Response headers are merged into this connection's own; f() then sends the copied code
        // instead of 200.
        this.response.putAll(target.response);
    }

    /** The protocol named in the header, or null when none is named. */
    public TProtocol getProtocol() {
        // Unlike getConnectionProtocol, a new protocol is created on each call and nothing is
        // cached.
        TProtocol named = WhisperLinkUtil.createProtocol(request.get(HEADER_PROTOCOL), this);
        return named;
    }

    public TProtocol getClientProtocol() {
        return getConnectionProtocol();
    }

    public void setTimeout(int timeoutMillis) {
        // Timeouts apply only when the transport below is a TSocket; on other transports this does
        // nothing.
        if (delegate instanceof TSocket) {
            ((TSocket) delegate).setTimeout(timeoutMillis);
        }
    }

    /** The response code read when the connection opened, or -1. */
    public int getResponseCode() throws TTransportException {
        return responseCode;
    }

    public String getResponseHeader(String name) {
        return response.get(name);
    }

    /**
     * The error a refused connection reports: 404 (no such service or callback) gives 1006, 503
     * and 504 (server busy) give 1001, anything else -1.
     */
    public static WPTException errorForCode(int code) {
        // For example 404 gives 1006, 503 gives 1001, and 500 gives -1.
        switch (code) {
        case 404:
            return new WPTException(1006, "Service not found, response code=" + code);
        case 503:
        case 504:
            return new WPTException(1001, "Server busy, response code=" + code);
        default:
            return new WPTException(-1, "Connection refused, response code=" + code);
        }
    }

    @Override
    public String toString() {
        return "HeaderedTransport[" + request + ", code=" + responseCode + "]";
    }
}
