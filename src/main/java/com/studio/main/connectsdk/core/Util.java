package com.studio.main.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public class Util {
    private static Handler handler;

    /**
     * Posts the runnable to the main thread; it runs later even when called from the main thread.
     */
    public static synchronized void runOnUI(Runnable runnable) {
        // Created lazily under the class lock and bound to the main looper, whichever thread calls
        // first.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
