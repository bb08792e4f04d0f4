/*
 * Coordinates the app's ads through one shared instance: it starts the ad SDKs, tracks activities
 * and decides when banners, interstitials, rewarded videos, open ads and resume ads load or show.
 * init registers an ActivityTracker listener; when the activity matching the given class is
 * created, remote config is fetched if old enough, then callbacks queued by runWhenReady are
 * flushed, an update prompt is checked and an open ad requested. Banner and rewarded loads wait in
 * that queue until the interstitial config is stored. The statusDisableAds flag, 0 for ads on,
 * gates most paths, and the activities list marks background returns for resume ads.
 */
package com.studio.main.skdads.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.sdk.controller.InterstitialActivity;
import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.FanAds;
import com.studio.main.skdads.ads.IronSourceAds;
import com.studio.main.skdads.ads.manager.BannerLoader;
import com.studio.main.skdads.ads.manager.InterstitialAdManager;
import com.studio.main.skdads.ads.manager.OpenAdManager;
import com.studio.main.skdads.ads.manager.ResumeAdManager;
import com.studio.main.skdads.ads.manager.RewardedVideoAdManager;
import com.studio.main.skdads.listener.ActivityLifecycleListener;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.listener.RewardedVideoCallback;
import com.studio.main.skdads.listener.AdResultListener;
import com.studio.main.skdads.listener.CodeCallback;
import com.studio.main.skdads.listener.CompleteListener;
import com.studio.main.skdads.listener.IntCallback;
import com.studio.main.skdads.config.RemoteConfigLoader;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;
import com.studio.main.skdads.util.UpdateDialog;
import com.studio.main.skdads.response.BannerResponse;
import com.studio.main.skdads.response.InterstitialResponse;
import com.studio.main.skdads.response.UpdateInfo;
import com.studio.main.skdads.response.VideoResponse;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class AdLoader {
    @SuppressLint("StaticFieldLeak")
    private static AdLoader instance;
    /**
     * Set to the matching start activity when statusDisableAds is not 1; its intent is what the
     * result listener receives.
     */
    private Activity lastActivity;
    /**
     * Latest activity created or started. showOpenAd shows on it, and onDestroyAll sets it back to
     * null.
     */
    private Activity currentActivity;
    /**
     * Set when the last tracked activity to stop belongs to an ad SDK, so the next return from the
     * background skips one resume ad. Cleared by that skip and by any activity being destroyed.
     */
    public boolean skipResumeAd = false;
    /**
     * Activities created or started and not yet stopped. An empty list when one stops or starts is
     * read as leaving or returning from the background.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    /**
     * A callback stays here until the interstitial config is found, by runWhenReady or by
     * runPending once the config has been fetched.
     */
    private ArrayList<CodeCallback> pendingCallbacks = new ArrayList<>();


    // Calls back with 1 right away when the interstitial config is already loaded
    private void runWhenReady(Context context, @NotNull CodeCallback callback) {
        // When the config is missing the callback waits for runPending.
        try {
            // Added before the lookup and removed only after a successful call, so if getAdConfig
            // or the cast throws, the callback stays queued for runPending.
            pendingCallbacks.add(callback);
            InterstitialResponse interstitialResponse = (InterstitialResponse) AdConfig.getInstance(context).getAdConfig(AdConfig.jsonInterstitialAds);
            if (interstitialResponse != null) {
                callback.onResult(1);
                pendingCallbacks.remove(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs the requests made before the interstitial config was loaded, once it is there.
    private void runPending(Context context) {
        // Leaves the queue untouched while the config is still missing, so later calls can flush
        // it.
        if (AdConfig.getInstance(context).getAdConfig(AdConfig.jsonInterstitialAds) == null) return;
        // Copies and clears before calling back, so a callback that makes another runWhenReady
        // request adds to the fresh list instead of changing the one being iterated.
        ArrayList<CodeCallback> waiting = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (CodeCallback callback : waiting) {
            callback.onResult(1);
        }
    }

    /**
     * Prompts only when the stored update config has a positive version code above the installed
     * versionCode. For example stored 12 with installed 10 shows UpdateDialog; stored 10 with
     * installed 10 does not.
     */
    private void checkUpdate(Activity activity){
        ErrorLogger.log("check update 0 ");
        UpdateInfo updateInfo = AdConfig.getInstance(activity).getUpdateConfig();
        ErrorLogger.log("check update 1 "+updateInfo);
        if(updateInfo!=null && updateInfo.getVersionCode()>0){
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int version = pInfo.versionCode;
                ErrorLogger.log("check update 2 "+version+" : "+updateInfo.getVersionCode());
                if(version < updateInfo.getVersionCode()){
                    ErrorLogger.log("check update 2 ");
                    String packageName = updateInfo.getPackageName();
                    // An empty package name in the config means the prompt points at this app's
                    // own package.
                    if(packageName.equalsIgnoreCase("")){
                        packageName = activity.getPackageName();
                    }
                    ErrorLogger.log("check update 3 "+packageName);
                    UpdateDialog.show(activity, updateInfo.getTitle(), updateInfo.getMessage(), updateInfo.getImportant(), packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    /**
     * Starts the Google Mobile Ads and Audience Network SDKs. When ErrorLogger.debugEnabled is set
     * it also starts Firebase, logs the messaging token and turns on Audience Network test mode.
     */
    private void initAds(Application context) {
        ErrorLogger.log("init lib");
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        if (ErrorLogger.debugEnabled) {
            FirebaseApp.initializeApp(context);
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                ErrorLogger.log("token sms=" + task.getResult());
            });
            AdSettings.setTestMode(true);
            new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.singletonList("3C7F35FEF0CFFA07D5716FFB967E47DA"));
        }
    }

    /**
     * Fetches remote config only when more seconds than timeMinFetchRemoteConfig have passed since
     * the time stored under lastFetchRemoteConfig. Stored 1000, now 1400 and limit 300 gives
     * 400 > 300, so it fetches. An elapsed time equal to the limit does not fetch.
     */
    private void waitAndRequest(Activity activity, CodeCallback callback) {
        try {
            int ltime = TimeUtils.getCurrentTimeSeconds();
            int lastFetchTime = AdConfig.getInstance(activity).getInt2(AdConfig.lastFetchRemoteConfig);
            int limitTime = AdConfig.getInstance(activity).getInt2(AdConfig.timeMinFetchRemoteConfig);
            int seconds = (ltime - lastFetchTime);
            ErrorLogger.log("waiting request sv: " + seconds + "/" + limitTime);
            if (seconds > limitTime) {
                // The callback receives each progress value that fetchRemoteConfig reports.
                RemoteConfigLoader.fetchRemoteConfig(activity, new IntCallback() {
                    @Override
                    public void onProgress(int progress) {
                        callback.onResult(progress);
                    }
                });
            } else {
                // fetched recently, no request needed
                callback.onResult(0);
            }
        } catch (Exception e) {
            // On an exception the callback is never called, so follow-up steps such as flushing
            // the queue, the update check and the open ad request do not run.
            e.printStackTrace();
        }
    }

    /**
     * Waits on the interstitial config through runWhenReady, then loads banners into container
     * only when a banner config is stored and statusDisableAds is 0.
     */
    public void showBanner(final Activity activity,  final ViewGroup container, String placement) {
        runWhenReady(activity, new CodeCallback() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    try {
                        BannerResponse bannerResponse = (BannerResponse) AdConfig.getInstance(activity).getAdConfig(AdConfig.jsonBannerAds);
                        if (bannerResponse != null) {
                            if(AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds)==0) {
                                ErrorLogger.log("add Banner");
                                BannerLoader.getInstance().loadBanners(activity, bannerResponse, container,placement);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stores the flag. A state of 1 also tears down existing AdMob and Audience Network views and
     * ironSource banners; other values only store the flag.
     */
    public void setAdsRemoved(Context context,int state) {
        AdConfig.getInstance(context).putInt(AdConfig.statusDisableAds, state);
        if(state==1){
            AdMobAds.getInstance().clearViews();
            FanAds.getInstance().clearViews();
            IronSourceAds.getInstance().destroyBanners();

        }
    }

    public boolean hasDefaultAd(){
        return hasAd("default");
    }
    /**
     * Reports whether RewardedVideoAdManager holds a video for the placement; hasDefaultAd asks
     * for the placement "default".
     */
    public boolean hasAd(String placement){
        return RewardedVideoAdManager.getInstance().hasAd(placement);
    }

    public void loadInterstitial(Activity activity, String placement) {
        InterstitialAdManager.getInstance().loadInterstitials(activity,placement);
    }


    public void loadDefaultRewardedVideo(Activity activity, RewardedVideoCallback callback){
        loadRewardedVideo(activity,"default",callback);
    }
    /**
     * Gated like showBanner but on the rewarded video config. The callback is only handed to
     * RewardedVideoAdManager, so it is never called when that config is absent or ads are
     * disabled.
     */
    public void loadRewardedVideo(Activity activity, String placement, RewardedVideoCallback callback) {
        runWhenReady(activity, new CodeCallback() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    try {
                        VideoResponse adResponse = (VideoResponse) AdConfig.getInstance(activity).getAdConfig(AdConfig.jsonVideoRewardedAds);
                        if (adResponse != null) {
                            if(AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds)==0) {
                                RewardedVideoAdManager.getInstance().loadVideos(activity, adResponse, callback);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears banner views of all three networks and forgets the tracked activities and
     * currentActivity; lastActivity and queued callbacks are kept.
     */
    public void onDestroyAll() {
        ErrorLogger.log("ondestroy all");
        AdMobAds.getInstance().clearViews();
        FanAds.getInstance().clearViews();
        IronSourceAds.getInstance().destroyBanners();
        currentActivity = null;
        activities.clear();
        ErrorLogger.log("clear Activity " + activities.size());
    }
    /**
     * Starts Flurry unless debug logging is on, records the first-open time, then registers the
     * lifecycle listener that drives config fetch, open ads and resume ads, and starts the ad SDKs
     * when ads are enabled.
     */
    public void init(Application context, String flurry, final Class<?> activityClass, AdResultListener listener) {
        //init Analytics
        if (!ErrorLogger.debugEnabled) {
            new FlurryAgent.Builder()
                    .withCaptureUncaughtExceptions(true)
                    .withIncludeBackgroundSessionsInMetrics(true)
                    .withPerformanceMetrics(FlurryPerformance.ALL)
                    .build(context, flurry);
        }

        // Zero means no time has been stored yet, so the first-open time is written once and kept
        // on later launches.
        if (AdConfig.getInstance(context).getInt2(AdConfig.timeFirstOpenApp) == 0) {
            AdConfig.getInstance(context).putInt(AdConfig.timeFirstOpenApp, TimeUtils.getCurrentTimeSeconds());
        }
        // Without a network the method returns before registering the listener and starting the
        // SDKs, so callbacks queued by runWhenReady are not flushed by this init call.
        if (!TimeUtils.isNetworkAvailable(context)) return;
        ActivityTracker.getInstance(context).register(new ActivityLifecycleListener() {
            @Override
            public void onActivityCreated(final Activity activity) {
                try {
                    currentActivity = activity;
                    ErrorLogger.log("oncreate Activity: " + activity);
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                        ErrorLogger.log("add Activity: " + activity);
                    }
                    // Only the activity whose simple class name matches activityClass, ignoring
                    // case, drives the startup work; other activities are just tracked.
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(activityClass.getSimpleName())) {
                        // Ads removed: the config is still fetched when due and the update
                        // checked, then the lifecycle listener is detached, so later activity
                        // events, resume ads included, are no longer handled.
                        if (AdConfig.getInstance(context).getInt2(AdConfig.statusDisableAds) == 1) {
                            waitAndRequest(activity, new CodeCallback() {
                                @Override
                                public void onResult(int result) {
                                    checkUpdate(activity);
                                }
                            });
                            try{
                                ActivityTracker.getInstance(context).unregister();

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else{
                            lastActivity = activity;
                            if(AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds)==0) {
                                waitAndRequest(activity, new CodeCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        try {
                                            ErrorLogger.log("on complete request server : " + result);
                                            // The fetch result is only logged, so whether queued
                                            // requests run depends only on an interstitial config
                                            // being stored, old or new.
                                            runPending(activity);
                                            checkUpdate(activity);
                                            // The open ad of the stored config is shown here once it has loaded.
                                            OpenAdManager.getInstance().requestOpenAds(activity, new CompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    showOpenAd();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                // Reached when statusDisableAds is neither 0 nor 1. lastActivity
                                // was just set to this activity, so the listener gets its intent
                                // with code 0 before all tracking is cleared.
                                Intent intent = null;
                                if (lastActivity != null) {
                                    intent = lastActivity.getIntent();
                                }

                                listener.onActivityResult(intent, 0);
                                ErrorLogger.log("onDestroy : 1");
                                onDestroyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activities != null) {
                    activities.remove(activity);
                    ErrorLogger.log("remove Activity " + activity.getClass().getSimpleName());
                }
                ErrorLogger.log("onStop: " + activities.size());
                // The last tracked activity stopping means the app is leaving the foreground, so a
                // resume ad is requested. When that activity belongs to an ad SDK, skipResumeAd is
                // set so the return from the ad does not show another one.
                if (activities != null && activities.size() == 0 && AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds) == 0) {
                    ErrorLogger.log("load resume ads: ");
                    if (activity instanceof AdActivity || activity instanceof InterstitialActivity || activity instanceof AudienceNetworkActivity) {
                        skipResumeAd = true;
                    }
                    ResumeAdManager.getInstance().requestResumeAds(activity, null);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Set before any check, so showOpenAd uses this activity even when the resume ad
                // path returns early below.
                currentActivity = activity;
                // An empty list here means the app is returning from the background. Ad SDK
                // activities or a set skipResumeAd skip the resume ad and clear the flag; that
                // early return also leaves the activity out of the list.
                if (activities.size() == 0 && AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds) == 0) {
                    ErrorLogger.log("show resume ads " + activity);
                    if (activity instanceof AdActivity || activity instanceof InterstitialActivity || activity instanceof AudienceNetworkActivity || skipResumeAd) {
                        if (skipResumeAd) skipResumeAd = false;
                        return;
                    }else {
                        ErrorLogger.log("show resume ads 2");
                        ResumeAdManager.getInstance().showAd(activity);
                    }
                }
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
                ErrorLogger.log("onStart Activity " + activity.getClass().getSimpleName());
            }


            @Override
            public void onActivityDestroyed(Activity activity) {
                // Any activity being destroyed clears skipResumeAd.
                skipResumeAd = false;
                if (activity instanceof AdActivity || activity instanceof InterstitialActivity || activity instanceof AudienceNetworkActivity) {
                    skipResumeAd = false;
                }
            }
        });

        // The SDKs are started only when ads are enabled at init time; setting the flag back to 0
        // later does not start them here.
        if(AdConfig.getInstance(context).getInt2(AdConfig.statusDisableAds)==0) {
            initAds(context);
        }
    }

    /**
     * Shows an interstitial for the placement and, when it is dismissed, loads the next one for
     * the same placement; the other ad events are ignored.
     */
    public void showInterstitialAd(Activity activity, String placement) {
        InterstitialAdManager.getInstance().showInterstitial(activity, placement, new AdCallback() {
            @Override
            public void onLoadFailed(String placement) {

            }

            @Override
            public void onRewarded(String placement) {

            }

            @Override
            public void onAdLoaded(LoadedAd loadedAd) {

            }

            @Override
            public void click() {

            }

            @Override
            public void onImpression(String placement) {

            }

            @Override
            public void dismiss() {
                InterstitialAdManager.getInstance().loadInterstitials(activity,placement);
            }
        });
    }


    /**
     * Uses the latest created or started activity, which by the time requestOpenAds completes may
     * differ from the start activity; nothing is shown when it is null or ads are disabled.
     */
    public void showOpenAd() {
        ErrorLogger.log("show open ads 1 "+currentActivity);
        if (currentActivity != null && AdConfig.getInstance(currentActivity).getInt2(AdConfig.statusDisableAds) == 0) {
            ErrorLogger.log("show open ads 2");
            OpenAdManager.getInstance().showAd(currentActivity);
        }
    }


    public void showDefaultRewardedVideo(Activity activity){
        RewardedVideoAdManager.getInstance().showVideo(activity,"default");
    }

    public void showScreenAd(Activity activity, int idRoot, Fragment fragmentPresent, FragmentManager manager, String param) {
        ErrorLogger.log("Screen load 5: "+param);
        // The same transaction is built once here, with replace and back stack added, and
        // committed later from whichever path below applies.
        FragmentTransaction transaction = manager.beginTransaction();
        try {
            transaction.replace(idRoot, fragmentPresent);
            transaction.addToBackStack(null);

            // transaction.commit() is called at once when the activity is null, ads are off, the
            // network is down or no interstitial is loaded. Otherwise it is called from the
            // interstitial's onLoadFailed or dismiss callback.
            if (activity == null || AdConfig.getInstance(activity).getInt2(AdConfig.statusDisableAds) != 0 || !TimeUtils.isNetworkAvailable(activity)) {
                transaction.commit();
            } else {
                ErrorLogger.log("Screen load 55: "+param);
                ErrorLogger.log("Screen load 551: "+InterstitialAdManager.getInstance().loadedAds.size());
                ErrorLogger.log("Screen load 552: "+activities.size());
                if (InterstitialAdManager.getInstance().loadedAds.size() > 0) {
                        ErrorLogger.log("Screen load 57: "+param);
                        // The fragment change waits for the ad: it appears only after onLoadFailed
                        // or dismiss, and each ad event is recorded through EventTracker.
                        InterstitialAdManager.getInstance().showInterstitial(activity, param, new AdCallback() {
                            @Override
                            public void onRewarded(String placement) {
                            }

                            @Override
                            public void onAdLoaded(LoadedAd loadedAd) {
                                EventTracker.trackEvent(activity, EventTracker.fullAdsLoaded);
                            }

                            @Override
                            public void onLoadFailed(String placement) {
                                try {
                                    // commit() is reached from here and from dismiss. Each call has its
                                    // own try, so a throw stays inside the callback.
                                    transaction.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                EventTracker.trackEvent(activity, EventTracker.fullAdsError);
                            }

                            @Override
                            public void click() {
                                EventTracker.trackEvent(activity, EventTracker.fullAdsClick);
                            }

                            @Override
                            public void onImpression(String placement) {
                                EventTracker.trackEvent(activity, EventTracker.fullAdsOpen);
                            }

                            @Override
                            public void dismiss() {
                                EventTracker.trackEvent(activity, EventTracker.fullAdsDismiss);
                                if (activity != null) {
                                    //reload ix
                                    ErrorLogger.log("load ads intertitial: "+param);
                                    ErrorLogger.log("Screen load 6: "+param);
                                    // Loads the next interstitial for the same param before the
                                    // fragment change is committed.
                                    InterstitialAdManager.getInstance().loadInterstitials(activity, param);
                                }
                                try {
                                    transaction.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                } else {
                    transaction.commit();
                }
            }
            ErrorLogger.log("show ads: " + fragmentPresent.getClass().getSimpleName());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup falls back to calling commit() directly. A throw from this call
            // is not caught here.
            transaction.commit();
        }
    }
}
