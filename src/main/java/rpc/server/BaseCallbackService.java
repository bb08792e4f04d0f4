package rpc.server;

import app.discovery.link.rpc.Description;
import app.discovery.rpc.RegistrarListener;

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
     * All three bit fields are zero. No service id is set here, so subclasses needing one must
     * override this method.
     */
    public Description getDescription() {
        Description description = new Description();
        description.capabilities = 0;
        description.categories = 0;
        description.properties = 0;
        return description;
    }
}
