package app.platform.core;

import com.amazon.whisperlink.platform.l_2;

/**
 * This handle supplies the local service description that MdnsUtil.getServiceId reads.
 */
public interface CacheServiceHandle extends l_2 {
    com.amazon.whisperlink.platform.DeviceIdentity getServiceDescription();

    com.amazon.whisperlink.platform.AuthDataStorage getDeviceInfo();
}
