/*
 * Base for services hosted inside the platform process: the subclass supplies its Service
 * description through createConfig, which the constructor stores. Calls arriving over the "cache"
 * scheme get ALLOW permission. Registration goes to the platform's own registrar, and every call
 * gets a 10 000 ms timeout.
 */
package app.platform.core;

import com.amazon.whisperlink.transport.TransportFactory;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;
import rpc.server.BaseServiceProcessor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

/**
 * Base class for system services; access over the "cache" channel is always allowed.
 */
public abstract class AbstractCacheService extends BaseServiceProcessor {

    private static final int TIMEOUT_MILLIS = (int)TimeUnit.SECONDS.toMillis(10);

    protected AbstractCacheService() {
        super(null);
        // createConfig runs during this constructor, before the subclass's own field initializers,
        // so an override must not depend on subclass fields.
        this.description = createConfig();
    }

    public abstract Service createConfig();

    @Override
    public rpc.server.Service.Permission checkAccess(TransportFactory transportFactory) {
        // Transports with the "cache" scheme are granted ALLOW; every other scheme gets DEFAULT,
        // which leaves the decision to the normal access rules.
        return transportFactory.getScheme().equals("cache") ? rpc.server.Service.Permission.ALLOW : rpc.server.Service.Permission.DEFAULT;
    }

    @Override
    public void notifyServices(RegistryClient registry, List<String> id) throws TException {
        // Registration goes to the registrar held by PlatformCoreManager rather than to the
        // registry client passed in, so the platform must be initialized first.
        PlatformCoreManager.getInstance().getRegistrar().registerLocalService(description, id);
    }

    @Override
    public int getTimeoutMillis() {
        return TIMEOUT_MILLIS;
    }
}
