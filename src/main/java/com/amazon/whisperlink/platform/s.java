package com.amazon.whisperlink.platform;

import java.util.Set;

/**
 * Remote settings of the platform.
 */
public interface s {
    /** Listens for changes of a setting. */
    interface a {
    }

    /** Where a setting is kept. */
    enum b {
        AppLocal
    }

    /**
     * Returns the value of the setting key from the target, or defaultValue; a non-null listener
     * is kept for later changes.
     */
    String a(b target, String key, String defaultValue, a listener);

    /** Parses a setting value into its service ids. */
    Set<String> b(String value);

    /** Stops the listener from hearing about the setting. */
    void c(b target, String key, a listener);
}
