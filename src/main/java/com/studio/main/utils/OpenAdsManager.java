/*
 * Loads and shows a single app-open ad when the app returns to the foreground. The constructor
 * registers the instance for activity callbacks, which track the activity to show over, and for
 * process lifecycle events, whose ON_START calls showAdIfAvailable. A show is skipped and a load
 * tried instead when an ad is already showing, no ad under four hours old is cached, or either
 * AppUtils flag is set; after a dismissal the ad is cleared and the next one is loaded.
 * isShowingAd is static and so shared by every instance.
 */
package com.studio.main.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ironsource.sdk.controller.InterstitialActivity;
import com.studio.main.MyCastApplication;
import com.studio.main.models.OpenAdMob;
import com.studio.main.utils.prefs.AdsManager;

import java.util.Date;

public class OpenAdsManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private final MyCastApplication application;

    /**
     * Only one ad is cached: onAdLoaded overwrites it and a dismissal clears it.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock milliseconds of the last successful load, used to expire the cached ad.
     */
    private long loadTime = 0;
    private static boolean isShowingAd = false;

    private Activity currentActivity;

    public OpenAdsManager(MyCastApplication myApplication) {
        this.application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Converts hours to milliseconds and compares with the time since load: 4 hours is 14,400,000
     * ms, so an ad loaded 3h59m ago is available and one loaded 4h ago is not.
     */
    private boolean isLoadedWithinHours(long hours) {
        long hoursInMilli = hours * 60 * 60 * 1000;
        return (new Date().getTime() - loadTime) < hoursInMilli;
    }

    public void loadAd() {
        // Skipped while a fresh ad is cached or either AppUtils flag is set.
        if (isAdAvailable() || AppUtils.isIapOke() || AppUtils.isConfigFlagEnabled()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                EventTracker.trackEvent(application, EventTracker.openAdsLoaded);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                EventTracker.trackEvent(application, EventTracker.openAdsError);
            }
        };

        AdRequest request = createAdRequest();
        OpenAdMob openAdMob = AdsManager.getInstance().getOpenAdMob();
        // The ad unit id comes from AdsManager's open ad settings, which SplashActivity fills from
        // remote config; with no settings or status false, no request is made.
        if (openAdMob != null && openAdMob.isStatus()) {
            AppOpenAd.load(application, openAdMob.getId_open_ads(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    public void showAdIfAvailable() {
        if (isShowingAd || !isAdAvailable() || (AppUtils.isIapOke() || AppUtils.isConfigFlagEnabled())) {
            EventTracker.trackEvent(application, EventTracker.openAdsError);
            loadAd();
            return;
        }

        // Never stacks over another ad SDK's full-screen activity; this return neither loads nor
        // logs.
        if (currentActivity instanceof AdActivity || currentActivity instanceof InterstitialActivity || currentActivity instanceof AudienceNetworkActivity) {
            return;
        }

        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad first matters: otherwise isAdAvailable would still be true and
                // loadAd would skip the new load.
                appOpenAd = null;
                isShowingAd = false;

                loadAd();
                EventTracker.trackEvent(application, EventTracker.openAdsClickDismiss);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The failed ad stays cached and isShowingAd stays false, so the next foreground
                // start tries it again while it is under four hours old.
                EventTracker.trackEvent(application, EventTracker.openAdsError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Set only once the ad is on screen, so a second ON_START while it shows is turned
                // away.
                isShowingAd = true;
                EventTracker.trackEvent(application, EventTracker.openAdsShow);
            }
        };
        appOpenAd.setFullScreenContentCallback(callback);
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The process-level ON_START comes after this, so the ad is shown over the started screen.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Holds the most recently started or paused activity. showAdIfAvailable presents the ad
        // over it.
        currentActivity = activity;
        String message = "Paused -- " + currentActivity.getClass().getSimpleName();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity is destroyed; the next start or pause sets it again.
        currentActivity = null;
    }

    /**
     * The generated lifecycle adapter calls this on process ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }
}
