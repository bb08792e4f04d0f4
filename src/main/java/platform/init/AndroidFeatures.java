package platform.init;

import android.content.Context;
import android.provider.Settings;

import app.discovery.DeviceAuthStorage;
import app.discovery.IdentityProvider;
import app.obnevan.ObneVanProvider;
import app.platform.core.DeviceIdentityHandle;
import app.platform.core.ServicesByHashHandle;

import com.amazon.whisperlink.platform.AuthDataStorage;
import com.amazon.whisperlink.platform.DeviceIdentity;
import com.amazon.whisperlink.platform.PlatformServers;
import com.amazon.whisperlink.platform.ServiceHashStore;

/**
 * The features of the platform in an application: the device id (from the Android id), the
 * store of the authentication data of known devices and the store of service lists by hash,
 * both in the application's SQLite databases, which are closed when the platform stops.
 */
class AndroidFeatures implements DeviceIdentityHandle, ServicesByHashHandle, PlatformServers.Server {
    private final IdentityProvider identity;
    private final DeviceAuthStorage deviceAuth;
    private final ObneVanProvider servicesByHash;

    AndroidFeatures(final Context context) {
        // The id comes from Settings.Secure.ANDROID_ID. On Android 8 and later it differs per app
        // signing key and user.
        identity = new IdentityProvider(context, new IdentityProvider.IdSource() {
            @Override
            public String get() {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
        deviceAuth = new DeviceAuthStorage(context);
        // Both stores are opened here, before any getter can return them, and they stay open until
        // stop.
        deviceAuth.start();
        servicesByHash = new ObneVanProvider(context);
        servicesByHash.openDatabase();
    }

    @Override
    public DeviceIdentity getIdentity() {
        return identity;
    }

    @Override
    public AuthDataStorage getDeviceAuth() {
        return deviceAuth;
    }

    @Override
    public ServiceHashStore getServicesByHash() {
        return servicesByHash;
    }

    @Override
    public void stop() {
        // Closes what the constructor opened. The stores returned by the getters should not be
        // used after this.
        deviceAuth.stop();
        servicesByHash.closeDatabase();
    }
}
