package app.discovery;

import android.content.Context;

import app.common.util.IdFormat;

import com.amazon.whisperlink.platform.DeviceIdentity;

/**
 * {@link app.discovery.IdentityProvider} supplies the identifier for {@link com.amazon.whisperlink.platform.DeviceIdentity} from an {@link IdSource}.
 */
public class IdentityProvider implements DeviceIdentity {
    private final IdSource source;

    public interface IdSource {
        String get();
    }

    /**
     * The context argument is accepted but never stored; only the source is kept.
     */
    public IdentityProvider(Context context,  IdSource source) {
        this.source = source;
    }

    @Override
    public String getDeviceId() {
        // The raw value from the source is passed through IdFormat.format on every call, so no
        // result is cached.
        return IdFormat.format(source.get());
    }
}
