package com.amazon.whisperlink.platform;

import android.content.Context;

/**
 * Plug-in configuration loaded by name.
 */
public class PluginConfig {
    /** Builds the plug-in object to register for the given application context. */
    public interface Factory {
        Object createPlugin(Context context);
    }
}
