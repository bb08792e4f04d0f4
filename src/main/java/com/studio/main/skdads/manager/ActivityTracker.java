/*
 * Keeps one shared tracker per process that forwards an Application's activity lifecycle events to
 * a listener. register attaches an anonymous lifecycle callback that passes created, started,
 * stopped and destroyed events on, skipping a null listener, and drops resumed, paused and
 * save-state events. A callback object stores itself in the callbacks field the first time it sees
 * an activity created while the field is empty. unregister detaches whichever callback is stored
 * there and clears the field.
 */
package com.studio.main.skdads.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.studio.main.skdads.listener.ActivityLifecycleListener;

public final class ActivityTracker {
    private static ActivityTracker instance;

    private final Application application;

    private Application.ActivityLifecycleCallbacks callbacks;

    private ActivityTracker(Application application) {
        this.application = application;
    }

    /**
     * The application passed on later calls is ignored; the instance keeps the one given on the
     * first call.
     */
    public static ActivityTracker getInstance(Application application){
        if(instance==null){
            instance = new ActivityTracker(application);
        }
        return instance;
    }

    /**
     * Each call registers a new callback object.
     */
    public void register(ActivityLifecycleListener listener) {
        // Each call adds another callback, but unregister only reaches the one stored in
        // callbacks, so other registrations keep forwarding events.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Only a callback that receives a creation while the field is null gets stored; a
                // callback that never sees onActivityCreated cannot be removed through unregister.
                if(callbacks==null) callbacks = this;
                if(listener!=null) listener.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if(listener!=null) listener.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(listener!=null) listener.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if(listener!=null) listener.onActivityDestroyed(activity);
            }



        });
    }
    /**
     * Does nothing when no callback is stored. After it, the next creation seen by any
     * still-registered callback stores that one instead.
     */
    public void unregister(){
        if(callbacks!=null){
            application.unregisterActivityLifecycleCallbacks(callbacks);
            callbacks = null;
        }
    }
}
