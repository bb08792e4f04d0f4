/*
 * Application base class that installs multidex and, once init runs, sends uncaught exceptions to
 * CustomExceptionActivity through CustomActivityOnCrash, with a restart button leading to the
 * given activity. The listener passed to init is stored here. forwardIntentData later pulls the
 * activity log and stack trace out of a crash Intent and hands them to that listener, so init must
 * run before any forwarding.
 */
package com.studio.main.skdads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.studio.main.skdads.activity.CustomExceptionActivity;
import com.studio.main.skdads.listener.AdResultListener;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import org.jetbrains.annotations.NotNull;

public class ExceptionApplication extends Application {

    private AdResultListener listener;

    /**
     * Reads the activity trail and stack trace that the crash library placed in the Intent. Errors
     * are printed, and nothing is sent if init never stored a listener.
     */
    public void forwardIntentData(Intent intent) {
        try {
            String errorInformation = CustomActivityOnCrash.getActivityLogFromIntent(intent);
            String errorDetail = CustomActivityOnCrash.getStackTraceFromIntent(intent);
            if (listener != null) {
                listener.onEvent(errorInformation, errorDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that secondary dex files are loaded before the rest of the
        // app's code.
        androidx.multidex.MultiDex.install(this);
    }

    public void init(Class<? extends Activity> restartActivity, @NotNull AdResultListener listener) {
        try {
            // Stored before the crash config is built, so the listener is still set even if
            // building the config throws.
            this.listener = listener;
            // Configure the crash handler and the screen shown after an uncaught exception
            CaocConfig.Builder crashConfig = CaocConfig.Builder.create();
            crashConfig.showRestartButton(true);
            crashConfig.trackActivities(true);
            crashConfig.restartActivity(restartActivity);
            crashConfig.errorActivity(CustomExceptionActivity.class);
            crashConfig.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
