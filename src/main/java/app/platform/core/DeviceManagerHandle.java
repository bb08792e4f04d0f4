package app.platform.core;

import com.amazon.whisperlink.platform.j_2;
import com.amazon.whisperlink.platform.l_2;

/**
 * Gives access to the platform device manager.
 */
public interface DeviceManagerHandle extends l_2 {
    j_2 getPlatformDeviceManager();
}
