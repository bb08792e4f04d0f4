package app.platform.core;

import com.amazon.whisperlink.platform.l_2;

/**
 * Supplies the device identity (the uuid that MdnsUtil.getServiceId reads) and the store of the authentication data of known devices.
 */
public interface DeviceIdentityHandle extends l_2 {
    com.amazon.whisperlink.platform.b getIdentity();

    com.amazon.whisperlink.platform.d_2 getDeviceAuth();
}
