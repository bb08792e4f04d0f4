package app.platform.core;

import com.amazon.whisperlink.transport.i_2;

import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.Service;
import rpc.server.ServiceBase;
import rpc.server.ServiceHandler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

/**
 * Base class for system services; access over the "cache" channel is always allowed.
 */
public abstract class AbstractCacheService extends ServiceBase {

    /**
     * A 10 second timeout, stored as 10000 milliseconds.
     */
    private static final int TIMEOUT_MILLIS = (int)TimeUnit.SECONDS.toMillis(10);

    protected AbstractCacheService() {
        // The config is built after the super call, so createConfig must not rely on subclass
        // fields set in the constructor.
        super(null);
        this.service = createConfig();
    }

    public abstract Service createConfig();

    @Override
    public ServiceHandler.Access checkAccess(i_2 transportFactory) {
        // Any channel other than "cache" falls back to the default access check.
        return transportFactory.t().equals("cache") ? ServiceHandler.Access.ALLOW : ServiceHandler.Access.DEFAULT;
    }

    @Override
    public void registerService(RegistryClient registry, List<String> id) throws TException {
        // The given registry client is ignored; registration always goes through the platform
        // registrar.
        PlatformCoreManager.getInstance().getRegistrar().registerLocalService(service, id);
    }

    @Override
    public int getTimeoutMillis() {
        return TIMEOUT_MILLIS;
    }
}
