package app.platform.core;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * This handle supplies the local service description that MdnsUtil.getServiceId reads.
 */
public interface CacheServiceHandle extends PlatformFeature {
    com.amazon.whisperlink.platform.DeviceIdentity getServiceDescription();

    com.amazon.whisperlink.platform.AuthDataStorage getDeviceInfo();
}
