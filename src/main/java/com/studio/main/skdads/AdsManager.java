/*
 * Static entry point to the shared AdLoader. init first sets up crash handling when the
 * Application is an ExceptionApplication, then passes the same arguments on to AdLoader.init.
 */
package com.studio.main.skdads;

import android.app.Activity;
import android.app.Application;

import com.studio.main.skdads.listener.AdResultListener;
import com.studio.main.skdads.manager.AdLoader;

public class AdsManager {
    public static AdLoader getManager() {
        return AdLoader.getInstance();
    }

    public static void init(Application application, String flurryApiKey, Class<? extends Activity> cl, AdResultListener listener) {
        // Other Application classes skip crash setup. A failure in that setup is printed and does
        // not stop the ad loader init.
        if (application instanceof ExceptionApplication) {
            try {
                ((ExceptionApplication) application).init(cl, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getManager().init(application, flurryApiKey, cl, listener);
    }


}
