/*
 * Loads and shows the resume ad for the resume_ads unit keyed "default". requestResumeAds reads
 * the stored config and hands it to resumeAds. resumeAds picks the unit and checks the delay since
 * the last resume ad, or since first launch, before loadAd starts at item 0. The private callback
 * object receives every network event: a failed load moves to the next item, while a load, a
 * used-up item list or an impression ends in the CompleteListener's onComplete. loadedAds holds an
 * ad from its load until its impression removes it, and showAdByKey routes it by network with the
 * same callback.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared through getInstance; the listener, activity, unit and index live in fields, so a later
 * requestResumeAds call redirects the callbacks of any load still pending to its own listener.
 */
public class ResumeAdManager {

    @SuppressLint("StaticFieldLeak")
    private static ResumeAdManager instance;
    /**
     * Loaded resume ads keyed by LoadedAd.getName(); loadAd probes it with the unit's paramAds,
     * and an impression removes the entry.
     */
    HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    private AdUnitConfig adConfig;
    private CompleteListener completeListener;
    /**
     * Index of the item being loaded; callback.onLoadFailed loads adIndex + 1 next.
     */
    public int adIndex = 0;
    /**
     * Set in resumeAds rather than loadAd; callback.onLoadFailed and onImpression read it.
     */
    private Activity activity;

    private void removeAd(String key) {
        if (loadedAds != null)
            loadedAds.remove(key);
    }

    public static ResumeAdManager getInstance() {
        if (instance == null) {
            instance = new ResumeAdManager();
        }
        return instance;
    }

    /**
     * Each branch that starts no load calls onComplete, so the listener hears back unless an
     * exception is thrown here, which is only printed.
     */
    private void resumeAds(Activity activity, AdsResponse response) {
        try {
            this.activity = activity;
            ErrorLogger.log("resume ads: status: " + response.getInforLoading());
            if (response.getInforLoading() == 1) {
                ArrayList<AdUnitConfig> arr = response.getInfoAds();
                // A stored value of 0 is treated as no resume ad shown yet, and the first-open
                // rule below is used instead.
                int lastOpen = AdConfig.getInstance(activity).getInt2(AdConfig.lastShowResumeAds);
                // current time
                int now = TimeUtils.getCurrentTimeSeconds();
                for (AdUnitConfig adUnit : arr) {
                    if (adUnit.getParamAds().equalsIgnoreCase("default")) {
                        // adConfig is only assigned on a match; without one, it keeps any unit
                        // found by an earlier call.
                        adConfig = adUnit;
                        ErrorLogger.log("Have resume Ads " + lastOpen);
                        break;
                    }
                }

                if (adConfig != null) {
                    adIndex = 0;
                    // Example: first launch at 1000, now 1045 and timeFirst 60 give 45, below 60,
                    // so onComplete fires without a load; at 1060 the gap is 60 and loading
                    // starts, since the test is >=.
                    if (lastOpen == 0) {
                        int firstOpen = AdConfig.getInstance(activity).getInt2(AdConfig.timeFirstOpenApp);
                        firstOpen = now - firstOpen;
                        ErrorLogger.log("resume ads: first open: " + firstOpen + "/" + adConfig.getTimeFirst());
                        if (firstOpen >= adConfig.getTimeFirst()) {
                            loadAd(activity, 0);
                        } else if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    } else {
                        // Example: last resume ad at 5000, now 5300 and timeNext 300 give 300 >=
                        // 300, so item 0 is loaded.
                        lastOpen = now - lastOpen;
                        ErrorLogger.log("resume ads: last open" + lastOpen + "/" + adConfig.getTimeNext());
                        if (lastOpen >= adConfig.getTimeNext()) {
                            ErrorLogger.log("resume ads: last open");
                            loadAd(activity, 0);
                        } else if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    }
                } else {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            } else {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first ad cached under a name stays; a later one with the same name is dropped.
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
     * Passed as the AdCallback for every load and show, so the network classes report here rather
     * than to the caller.
     */
    private AdCallback callback = new AdCallback() {
        @Override
        public void onLoadFailed(String error) {
            try {
                if (adConfig != null && adConfig.getAds() != null) {
                    // With two items, a failure at index 1 finds 2 < 2 false and ends in
                    // onComplete instead of another load.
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
                ErrorLogger.log("loaded resume ads");
                // Cached before onComplete, so a listener that calls showAd from onComplete finds
                // the ad.
                cacheAd(loadedAd);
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
                // Stamps the seconds that resumeAds compares with timeNext on the next request,
                // then drops the ad so the next load fetches a new one.
                AdConfig.getInstance(activity).putInt(AdConfig.lastShowResumeAds, TimeUtils.getCurrentTimeSeconds());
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
    };

    /**
     * Needs adConfig set; resumeAds only calls it with a unit found, and a null config throws and
     * is only printed.
     */
    public void loadAd(Activity activity, final int index) {
        try {
            if (adConfig.getAds().size() > 0 && adIndex < adConfig.getAds().size()) {
                adIndex = index;
                AdItem adItem = adConfig.getAds().get(index);
                String id = adItem.getId();
                String key = adConfig.getParamAds();
                // All items share the unit's paramAds as key. A cached ad from any item skips the
                // load and goes through callback.onAdLoaded, where cacheAd leaves the existing
                // entry in place.
                if (loadedAds != null && !loadedAds.containsKey(key)) {
                    // A blank or unmatched network type starts no load, and this method fires no
                    // callback.
                    if (!adItem.getTypeNet().equalsIgnoreCase("")) {
                        switch (adItem.getTypeNet()) {
                            case "fan":
                                FanAds.getInstance().loadInterstitial(activity, id, key, callback);
                                break;
                            case "admob":
                                // An AdMob item typed "interstitial_ads" loads an interstitial.
                                // Other types count as a failed load, so the next item is tried.
                                if ("interstitial_ads".equalsIgnoreCase(adItem.getTypeAds())) {
                                    AdMobAds.getInstance().loadInterstitial(activity.getApplicationContext(), id, key, callback);
                                } else {
                                    ErrorLogger.log("resume ads load ads now");
                                    callback.onLoadFailed(adItem.getTypeAds());
                                }
                                break;
                            case "ironsrc":
                                IronSourceAds.getInstance().loadInterstitial(activity, id, key, callback);
                                break;

                        }
                    }
                } else {
                    ErrorLogger.log("load roi load hoai");
                    callback.onAdLoaded(loadedAds.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestResumeAds(Activity activity, CompleteListener listener) {
        try {
            this.completeListener = listener;
            // A missing stored config completes the listener at once; an exception caught here
            // completes it too, though resumeAds catches its own.
            AdsResponse response = (AdsResponse) AdConfig.getInstance(activity).getAdConfig(AdConfig.jsonResumeAds);
            if (response != null) {
                resumeAds(activity, response);
            } else {
                ErrorLogger.log("not found resume ads");
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void showAd(Activity activity) {
        showAdByKey(activity, "default");
    }

    /**
     * Every network here gets the shared callback, so impressions they report reach
     * callback.onImpression. A key with no cached ad shows nothing and notifies no one.
     */
    public void showAdByKey(Activity activity, String key) {
        try {
            if (loadedAds != null && loadedAds.containsKey(key)) {
                LoadedAd loadedAd = loadedAds.get(key);
                switch (loadedAd.getNetwork()) {
                    case "fan":
                        if (loadedAd.getPayload() != null) {
                            FanAds.getInstance().showInterstitial((InterstitialAd) loadedAd.getPayload(), callback);
                        }
                        break;
                    case "admob":
                        if (loadedAd.getPayload() != null) {
                            if ("interstitial_ads".equalsIgnoreCase(loadedAd.getType())) {
                                AdMobAds.getInstance().showInterstitial(activity, (com.google.android.gms.ads.interstitial.InterstitialAd) loadedAd.getPayload(), callback);
                            } else {
                                AdMobAds.getInstance().showAppOpen(activity, key, (AppOpenAd) loadedAd.getPayload(), callback);
                            }
                        }
                        break;
                    case "ironsrc":
                        // No payload or callback goes to the ironsrc show call.
                        IronSourceAds.getInstance().showInterstitial();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
