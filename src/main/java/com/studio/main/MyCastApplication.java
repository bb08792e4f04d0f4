package com.studio.main;

import android.content.Intent;

import com.studio.main.skdads.AdsManager;
import com.studio.main.skdads.ExceptionApplication;
import com.studio.main.skdads.listener.AdResultListener;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.utils.AppConstants;
import com.studio.main.utils.OpenAdsManager;

/**
 * The application: it keeps the process-wide instance that the prefs and the player reach through
 * getInstance(), and starts the crash screen, the ad SDKs, analytics and the app-open ads.
 */
public class MyCastApplication extends ExceptionApplication {
    private static MyCastApplication instance;

    public static MyCastApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // The parent's setup runs before the instance is published and the ad SDKs start.
        super.onCreate();
        // Set first: the prefs singleton reads its SharedPreferences through this instance.
        instance = this;
        // Ad SDK events and the stop result are only written to the error log; nothing else reacts
        // to them.
        AdsManager.init(this, AppConstants.flurryApiKey, MainCastActivity.class, new AdResultListener() {
            @Override
            public void onEvent(String error_log, String error_traceback) {
                ErrorLogger.log(error_log + "\n" + error_traceback);
            }

            @Override
            public void onActivityResult(Intent data, int requestCode) {
                ErrorLogger.log("ads stopped, code " + requestCode);
            }
        });
        // Created after AdsManager.init, so the ad SDKs are set up before the app-open ads start.
        new OpenAdsManager(this);
    }
}
