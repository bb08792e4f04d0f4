package app.platform.core;

import com.amazon.whisperlink.platform.ServiceHashStore;
import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Gives access to the store of service lists by hash.
 */
public interface ServicesByHashHandle extends PlatformFeature {
    ServiceHashStore getServicesByHash();
}
