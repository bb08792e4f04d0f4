/*
 * Hands out one shared DebugLogger, created when the class loads.
 */
package com.studio.main.utils.logging;

public final class DebugLog {
    private static Logger sLogger = new DebugLogger();

    public static Logger getLogger() {
        return sLogger;
    }
}
