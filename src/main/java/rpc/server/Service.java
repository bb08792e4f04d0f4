package rpc.server;

import app.discovery.link.rpc.Description;

import com.amazon.whisperlink.transport.i_2;

import org.apache.thrift.TProcessor;

/**
 * Contract for a hosted service: its lifecycle hooks, access decision, priority and the processor
 * handling its calls.
 */
public interface Service extends Enableable {
    public enum Permission {
        ALLOW,
        DENY,
        DEFAULT
    }

    Permission checkAccess(i_2 transportFactory);
    int getPriority();
    Description getDescription();
    Object getTarget();
    void initialize();
    void shutdown();
    TProcessor getProcessor();
    void onPause();
}
