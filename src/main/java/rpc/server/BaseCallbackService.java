package rpc.server;

import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;

/**
 * Stores a single listener. Setting a new one replaces the previous one; nothing synchronizes the
 * field.
 */
public abstract class BaseCallbackService extends BaseService implements CallbackAwareService {
    protected RegistrarListener callback;

    public String getName() {
        return null;
    }

    public void setCallback(RegistrarListener callback) {
        this.callback = callback;
    }

    public RegistrarListener getCallback() {
        return this.callback;
    }

    /**
     * Access level, security and flags are all zero. No service id is set here, so subclasses
     * needing one must override this method.
     */
    public Service getDescription() {
        Service description = new Service();
        description.accessLevel = 0;
        description.security = 0;
        description.flags = 0;
        return description;
    }
}
