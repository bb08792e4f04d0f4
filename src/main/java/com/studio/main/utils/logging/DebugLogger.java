/*
 * Sends messages to the Android debug log under one fixed tag.
 */
package com.studio.main.utils.logging;

import android.util.Log;

public class DebugLogger implements Logger {

    private boolean enabled;

    public DebugLogger() {
        enabled = true;
    }

    @Override
    public int log(String message) {
        // The constructor sets enabled to true, so this branch is taken only if that changes.
        if (!enabled) return 0;
        return Log.d("GETA_LOG", message);
    }

}
