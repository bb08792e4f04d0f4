package app.platform.core;

import com.amazon.whisperlink.platform.ServiceHashStore;
import com.amazon.whisperlink.platform.l_2;

/**
 * Gives access to the platform device manager.
 */
public interface DeviceManagerHandle extends l_2 {
    ServiceHashStore getPlatformDeviceManager();
}
