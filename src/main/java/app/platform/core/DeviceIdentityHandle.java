package app.platform.core;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Supplies the device identity (the uuid that MdnsUtil.getServiceId reads) and the store of the authentication data of known devices.
 */
public interface DeviceIdentityHandle extends PlatformFeature {
    com.amazon.whisperlink.platform.DeviceIdentity getIdentity();

    com.amazon.whisperlink.platform.AuthDataStorage getDeviceAuth();
}
