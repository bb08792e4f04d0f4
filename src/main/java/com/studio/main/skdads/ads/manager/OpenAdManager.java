/*
 * Loads and shows the app-open ad for the open_ads unit keyed "default", trying that unit's items,
 * one per ad network, until one loads. requestOpenAds first checks the delay since the last open
 * ad, or since first launch, and then calls loadAd at item 0. The manager is its own AdCallback,
 * so a failed load moves adIndex to the next item. A load, a used-up item list or an impression
 * each end in the CompleteListener's onComplete. Loaded ads stay in loadedAds until an impression
 * removes them, and showAdByKey picks the show call by the stored network.
 */
package com.studio.main.skdads.ads.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.FanAds;
import com.studio.main.skdads.ads.IronSourceAds;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.listener.CompleteListener;
import com.studio.main.skdads.response.AdItem;
import com.studio.main.skdads.response.AdUnitConfig;
import com.studio.main.skdads.response.AdsResponse;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;

import java.util.HashMap;

/**
 * Shared through getInstance; each requestOpenAds call overwrites the listener and activity
 * fields, so callbacks still pending from an earlier request report to the latest listener.
 */
public class OpenAdManager implements AdCallback {

    @SuppressLint("StaticFieldLeak")
    private static OpenAdManager instance;
    /**
     * Loaded ads keyed by ad unit key; a key already present blocks a fresh load in loadAd until
     * onImpression removes it.
     */
    HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    /**
     * Unit chosen by requestOpenAds; loadAd reads its item list and uses its paramAds as the cache
     * key for every item.
     */
    private AdUnitConfig adConfig;
    private CompleteListener completeListener;
    /**
     * Position of the item being loaded; onLoadFailed loads adIndex + 1 next, and requestOpenAds
     * resets it to 0.
     */
    public int adIndex = 0;
    private Activity activity;

    private void removeAd(String key) {
        if (loadedAds != null)
            loadedAds.remove(key);
    }

    public static OpenAdManager getInstance() {
        if (instance == null) {
            instance = new OpenAdManager();
        }
        return instance;
    }

    /**
     * The first ad stored under a name stays; a later ad with the same getName() is dropped rather
     * than replacing it.
     */
    private void cacheAd(LoadedAd loadedAd) {
        try {
            if (loadedAds != null && !loadedAds.containsKey(loadedAd.getName())) {
                loadedAds.put(loadedAd.getName(), loadedAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with three items: item 0 fails, so loadAd(1) runs; item 1 fails, so loadAd(2) runs;
     * item 2 fails and 2 + 1 < 3 is false, so the listener hears onComplete. Without a unit or
     * item list it completes at once.
     */
    @Override
    public void onLoadFailed(String error) {
        try {
            if (adConfig != null && adConfig.getAds() != null) {
                if (adIndex + 1 < adConfig.getAds().size()) {
                    loadAd(activity, adIndex + 1);
                    return;
                }
            }
            if (completeListener != null) {
                completeListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onRewarded(String loadedKey) {

    }

    @Override
    public void onAdLoaded(LoadedAd loadedAd) {
        try {
            // Cached before onComplete, so a listener that calls showAdByKey from onComplete finds
            // the ad.
            cacheAd(loadedAd);
            ErrorLogger.log("loaded open ads");
            if (completeListener != null) {
                completeListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void click() {

    }

    @Override
    public void onImpression(String loadedKey) {
        try {
            ErrorLogger.log("ads open kakakaak " + loadedKey);
            // This time in seconds is what requestOpenAds compares with timeNext on the next
            // request.
            AdConfig.getInstance(activity).putInt(AdConfig.lastShowOpenAds, TimeUtils.getCurrentTimeSeconds());
            // Removing the shown ad lets the next loadAd for this key fetch a new one instead of
            // reporting the cached one.
            removeAd(loadedKey);
            if (completeListener != null) {
                completeListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {

    }

    /**
     * Needs adConfig set by requestOpenAds; when it is null the call throws, the catch only prints
     * the trace, and no callback fires.
     */
    public void loadAd(Activity activity, final int index) {
        try {
            if (adConfig.getAds().size() > 0 && adIndex < adConfig.getAds().size()) {
                this.activity = activity;
                // Stored before the load starts, so a failure callback knows which item to move
                // past.
                adIndex = index;
                AdItem adItem = adConfig.getAds().get(index);
                String id = adItem.getId();
                String key = adConfig.getParamAds();

                // The cache is probed with the unit's paramAds; when an ad is already there, no
                // network is asked and onAdLoaded reports the cached ad.
                if (loadedAds != null && !loadedAds.containsKey(key)) {
                    // A blank network type, or one no case below matches, starts no load, and this
                    // method fires no callback.
                    if (!adItem.getTypeNet().equalsIgnoreCase("")) {
                        switch (adItem.getTypeNet()) {
                            case "fan":
                                FanAds.getInstance().loadInterstitial(activity, id, key, this);
                                break;
                            case "admob":
                                // Only items typed "interstitial_ads" load an AdMob interstitial;
                                // other AdMob types count as a failed load.
                                if ("interstitial_ads".equalsIgnoreCase(adItem.getTypeAds())) {
                                    AdMobAds.getInstance().loadInterstitial(activity.getApplicationContext(), id, key, this);
                                } else {
                                    onLoadFailed(adItem.getTypeAds());
                                }
                                break;
                            case "ironsrc":
                                IronSourceAds.getInstance().loadInterstitial(activity, id, key, this);
                                break;

                        }
                    }
                } else {
                    onAdLoaded(loadedAds.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the unit keyed "default" from the stored open_ads config, as ResumeAdManager does for
     * resume_ads, and loads it once its first-open or next delay has passed since the last open
     * ad. Otherwise, or without a config, the listener hears onComplete at once.
     */
    public void requestOpenAds(Activity activity, CompleteListener listener) {
        try {
            this.completeListener = listener;
            this.activity = activity;
            AdsResponse response = (AdsResponse) AdConfig.getInstance(activity).getAdConfig(AdConfig.jsonOpenAds);
            if (response != null && response.getInforLoading() == 1) {
                for (AdUnitConfig adUnit : response.getInfoAds()) {
                    if (adUnit.getParamAds().equalsIgnoreCase("default")) {
                        adConfig = adUnit;
                        break;
                    }
                }
            }
            if (adConfig != null) {
                int lastOpen = AdConfig.getInstance(activity).getInt2(AdConfig.lastShowOpenAds);
                int now = TimeUtils.getCurrentTimeSeconds();
                // Example: with no open ad stamped yet, first launch at 1000, now 1090 and
                // timeFirst 60, 90 >= 60, so loading starts. After a show stamped at 5000, now
                // 5100 with timeNext 180 gives 100 < 180, so the listener completes without a
                // load.
                if (lastOpen == 0 ? now - AdConfig.getInstance(activity).getInt2(AdConfig.timeFirstOpenApp) >= adConfig.getTimeFirst()
                        : now - lastOpen >= adConfig.getTimeNext()) {
                    adIndex = 0;
                    loadAd(activity, 0);
                    return;
                }
            }
            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAd(Activity activity) {
        showAdByKey(activity, "default", null);
    }

    public void showAdByKey(Activity activity, String key, AdCallback listener) {
        try {
            ErrorLogger.log("show open ads 3 " + key);

            // A key with no cached ad shows nothing and notifies no one.
            if (loadedAds != null && loadedAds.containsKey(key)) {
                LoadedAd loadedAd = loadedAds.get(key);
                ErrorLogger.log("show open ads 3.1 " + loadedAd.getNetwork());
                switch (loadedAd.getNetwork()) {
                    case "fan":
                        ErrorLogger.log("show open ads 6");
                        // The fan branch passes the caller's listener, which is null when reached
                        // through showAd, so this manager's own callbacks are not handed to that
                        // network.
                        if (loadedAd.getPayload() != null) {
                            FanAds.getInstance().showInterstitial((InterstitialAd) loadedAd.getPayload(), listener);
                        }
                        break;
                    case "admob":
                        ErrorLogger.log("show open ads 5");
                        if (loadedAd.getPayload() != null) {
                            // AdMob reports back to this manager rather than to the listener
                            // passed in, so a close clears the cache and stamps the time. The
                            // stored type decides the ad class, as in ResumeAdManager.
                            if ("interstitial_ads".equalsIgnoreCase(loadedAd.getType())) {
                                AdMobAds.getInstance().showInterstitial(activity, (com.google.android.gms.ads.interstitial.InterstitialAd) loadedAd.getPayload(), this);
                            } else {
                                AdMobAds.getInstance().showAppOpen(activity, key, (AppOpenAd) loadedAd.getPayload(), this);
                            }
                        }
                        break;
                    case "ironsrc":
                        ErrorLogger.log("show open ads 7");
                        // The ironsrc show call receives neither the cached payload nor a
                        // callback.
                        IronSourceAds.getInstance().showInterstitial();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception reaches the listener from this method; a normal show reports
            // through the callbacks handed to the network classes.
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }
}
