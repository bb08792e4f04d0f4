package platform.init;

import com.amazon.whisperlink.platform.RemoteSettings;

/**
 * Asks the settings of the given target for a value. App-local settings are the system
 * properties of the process; a setting that is not set answers with the default value given.
 */
public class LocalSettings {
    public static String get(Object context, RemoteSettings.Target target, String key, String defaultValue) {
        // System.getProperty throws NullPointerException for a null key, so a null key, like any
        // target other than AppLocal, gets the default.
        if (target == RemoteSettings.Target.AppLocal && key != null) {
            return System.getProperty(key, defaultValue);
        }
        return defaultValue;
    }
}
