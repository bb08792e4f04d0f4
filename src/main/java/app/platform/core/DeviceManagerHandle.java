package app.platform.core;

import com.amazon.whisperlink.platform.ServiceHashStore;
import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Gives access to the platform device manager.
 */
public interface DeviceManagerHandle extends PlatformFeature {
    ServiceHashStore getPlatformDeviceManager();
}
