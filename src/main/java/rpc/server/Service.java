/*
 * Contract for a hosted RPC service: lifecycle calls, an access check against a transport factory,
 * a priority, a description, transport and cache options, and the TProcessor that handles its
 * calls.
 */
package rpc.server;

import com.amazon.whisperlink.transport.TransportConfig;
import com.amazon.whisperlink.transport.TransportFactory;

import org.apache.thrift.TProcessor;

public interface Service extends Enableable {
    public enum Permission {
        ALLOW,
        DENY,
        DEFAULT
    }

    Permission checkAccess(TransportFactory transportFactory);
    int getPriority();
    app.discovery.rpc.Service getDescription();
    Object getTarget();
    void initialize();
    void shutdown();
    void start();
    void stop();
    TransportConfig.Options getTransportOptions();
    Object getCacheOptions();
    TProcessor getProcessor();
    void onPause();
}
