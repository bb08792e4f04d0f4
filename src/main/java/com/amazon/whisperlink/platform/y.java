package com.amazon.whisperlink.platform;

import android.content.Context;

/**
 * Plug-in configuration loaded by name.
 */
public class y {
    /** Builds the plug-in object to register for the given application context. */
    public interface a {
        Object a(Context context);
    }
}
