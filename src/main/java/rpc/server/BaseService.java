package rpc.server;

import com.amazon.whisperlink.transport.TransportConfig;
import com.amazon.whisperlink.transport.TransportFactory;

/**
 * No-op defaults. A subclass stays disabled unless it overrides isEnabled.
 */
public abstract class BaseService implements Service {
    public void onPause() {
    }

    public Permission checkAccess(TransportFactory context) {
        return Permission.DEFAULT;
    }

    public int getPriority() {
        return 0;
    }

    public boolean isEnabled() {
        return false;
    }

    public void initialize() {
    }

    public void shutdown() {
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * No options: the transports' defaults apply, and the service is not put in the object cache.
     */
    public TransportConfig.Options getTransportOptions() {
        return null;
    }

    public Object getCacheOptions() {
        return null;
    }
}
