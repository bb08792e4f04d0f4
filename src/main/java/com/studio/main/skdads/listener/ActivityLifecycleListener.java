package com.studio.main.skdads.listener;

import android.app.Activity;

/**
 * A subset of activity lifecycle events: resume, pause, stop and destroy.
 */
public interface ActivityLifecycleListener {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
