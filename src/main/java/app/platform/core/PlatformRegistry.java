package app.platform.core;

import com.amazon.whisperlink.platform.m;
import com.amazon.whisperlink.platform.u;

import app.discovery2.Explorer;

import java.util.Map;

/**
 * PlatformCoreManager reads these maps while it starts up.
 */
public interface PlatformRegistry<T extends u<?>> extends m<T> {

    /**
     * Explorers of the platform, indexed by name.
     */
    Map<String, Explorer> getHandlers();

    /**
     * Key that selects the size of the external connection pool.
     */
    String getAccessKey();

    /**
     * Returns the cache services to be hosted as system services.
     *
     * @return  Map of cache services, indexed by descriptor name.
     */
    Map<String, AbstractCacheService> getCacheServices();
}
