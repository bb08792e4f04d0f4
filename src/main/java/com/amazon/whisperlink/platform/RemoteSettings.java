package com.amazon.whisperlink.platform;

import java.util.Set;

/**
 * Remote settings of the platform.
 */
public interface RemoteSettings {
    /** Listens for changes of a setting. */
    interface Listener {
    }

    /** Where a setting is kept. */
    enum Target {
        AppLocal
    }

    /**
     * Returns the value of the setting key from the target, or defaultValue; a non-null listener
     * is kept for later changes.
     */
    String getSetting(Target target, String key, String defaultValue, Listener listener);

    /** Parses a setting value into its service ids. */
    Set<String> parseServiceIds(String value);

    /** Stops the listener from hearing about the setting. */
    void removeListener(Target target, String key, Listener listener);
}
