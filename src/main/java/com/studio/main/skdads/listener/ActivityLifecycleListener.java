package com.studio.main.skdads.listener;

import android.app.Activity;

/**
 * A subset of activity lifecycle events: create, start, stop and destroy.
 */
public interface ActivityLifecycleListener {

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
