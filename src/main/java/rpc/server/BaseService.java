package rpc.server;

import com.amazon.whisperlink.transport.i_2;

/**
 * No-op defaults. A subclass stays disabled unless it overrides isEnabled.
 */
public abstract class BaseService implements Service {
    public void onPause() {
    }

    public Permission checkAccess(i_2 context) {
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
}
