package com.studio.main.skdads.ads.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.studio.main.skdads.ads.network.AdMobAds;
import com.studio.main.skdads.ads.network.FanAds;
import com.studio.main.skdads.ads.network.IronSourceAds;
import com.studio.main.skdads.callback.AdCallback;
import com.studio.main.skdads.callback.CompleteListener;
import com.studio.main.skdads.config.model.AdItem;
import com.studio.main.skdads.config.model.AdUnitConfig;
import com.studio.main.skdads.config.model.AdsResponse;
import com.studio.main.skdads.entity.LoadedAd;
import com.studio.main.skdads.utils.AdConfig;
import com.studio.main.skdads.utils.ErrorLogger;
import com.studio.main.skdads.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton for ads shown when the app resumes. Unlike OpenAdManager, its load and show events go
 * through the inner callback field.
 */
public class ResumeAdManager {

    @SuppressLint("StaticFieldLeak")
    private static ResumeAdManager instance;
    HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    private AdUnitConfig adConfig;
    private CompleteListener completeListener;
    public int adIndex = 0;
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
     * Chooses the unit keyed "default" and loads it only once enough seconds have passed since
     * first open or since the last resume ad.
     */
    private void resumeAds(Activity activity, AdsResponse response) {
        try {
            this.activity = activity;
            ErrorLogger.log("resume ads: status: " + response.getStatus());
            if (response.getStatus() == 1) {
                ArrayList<AdUnitConfig> arr = response.getAds();
                int lastOpen = AdConfig.getInstance(activity).getInt(AdConfig.KEY_LAST_RESUME_ADS);
                // current time
                int now = TimeUtils.getCurrentSeconds();
                for (AdUnitConfig adUnit : arr) {
                    // The key match ignores case; the first "default" unit found is used.
                    if (adUnit.getKey().equalsIgnoreCase("default")) {
                        adConfig = adUnit;
                        ErrorLogger.log("Have resume Ads " + lastOpen);
                        break;
                    }
                }

                // adConfig remains from an earlier call if this response has no "default" unit, so
                // an old unit can still be used.
                if (adConfig != null) {
                    adIndex = 0;
                    // A stored time of zero means no resume ad has been closed yet, so the
                    // first-open delay applies instead of the next delay.
                    if (lastOpen == 0) {
                        int firstOpen = AdConfig.getInstance(activity).getInt(AdConfig.KEY_FIRST_OPEN);
                        // Example: first open at 1000 s, now 1300 s, delay 200 gives 300 ≥ 200, so
                        // an ad loads.
                        firstOpen = now - firstOpen;
                        ErrorLogger.log("resume ads: first open: " + firstOpen + "/" + adConfig.getFirstOpenDelay());
                        if (firstOpen >= adConfig.getFirstOpenDelay()) {
                            loadAd(activity, 0);
                        } else if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    } else {
                        // Example: last close at 5000 s, now 5060 s, next delay 120 gives 60 <
                        // 120, so no ad loads and the caller gets onComplete.
                        lastOpen = now - lastOpen;
                        ErrorLogger.log("resume ads: last open" + lastOpen + "/" + adConfig.getNextDelay());
                        if (lastOpen >= adConfig.getNextDelay()) {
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

    private void cacheAd(LoadedAd loadedAd) {
        try {
            if (loadedAds != null && !loadedAds.containsKey(loadedAd.getKey())) {
                loadedAds.put(loadedAd.getKey(), loadedAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every resume ad event. Only loaded, failed and closed do work; skip, click and
     * dismiss are ignored.
     */
    private AdCallback callback = new AdCallback() {
        @Override
        public void onAdFailed(String error) {
            try {
                if (adConfig != null && adConfig.getItems() != null) {
                    // Moves on to the next configured item after a failure; onComplete fires only
                    // once no item is left.
                    if (adIndex + 1 < adConfig.getItems().size()) {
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
        public void onAdSkipped(String loadedKey) {

        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            try {
                ErrorLogger.log("loaded resume ads");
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
        public void onAdClosed(String loadedKey) {
            try {
                ErrorLogger.log("ads open kakakaak " + loadedKey);
                // Recording the close time here drives the next-delay check in resumeAds.
                AdConfig.getInstance(activity).putInt(AdConfig.KEY_LAST_RESUME_ADS, TimeUtils.getCurrentSeconds());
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
     * This version never stores the activity, so the failover in callback uses the activity that
     * resumeAds saved.
     */
    public void loadAd(Activity activity, final int index) {
        try {
            if (adConfig.getItems().size() > 0 && adIndex < adConfig.getItems().size()) {
                adIndex = index;
                AdItem adItem = (AdItem) adConfig.getItems().get(index);
                String id = adItem.getId();
                String key = adConfig.getKey();
                if (loadedAds != null && !loadedAds.containsKey(key)) {
                    if (!adItem.getNetwork().equalsIgnoreCase("")) {
                        switch (adItem.getNetwork()) {
                            case "fan":
                                FanAds.getInstance().loadInterstitialAd(activity, id, key, callback);
                                break;
                            case "admob":
                                // An AdMob item typed "interstitial_ads" loads an app-open ad.
                                // Other types only log, so no callback follows and the chain
                                // stops.
                                if ("interstitial_ads".equalsIgnoreCase(adItem.getType())) {
                                    AdMobAds.getInstance().loadOpenAd(activity.getApplicationContext(), id, key, callback);
                                } else {
                                    ErrorLogger.log("resume ads load ads now");
                                }
                                break;
                            case "ironsrc":
                                IronSourceAds.getInstance().loadInterstitialAd(activity, id, key, callback);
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

    /**
     * The listener is stored before anything else so every path, including later async ad events,
     * can report completion.
     */
    public void requestResumeAds(Activity activity, CompleteListener listener) {
        try {
            this.completeListener = listener;
            // The resume setup comes from stored config; if it is missing, the caller gets
            // onComplete at once.
            AdsResponse response = (AdsResponse) AdConfig.getInstance(activity).getObject(AdConfig.KEY_RESUME_ADS);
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

    public void showAdByKey(Activity activity, String key) {
        try {
            if (loadedAds != null && loadedAds.containsKey(key)) {
                LoadedAd loadedAd = loadedAds.get(key);
                switch (loadedAd.getNetwork()) {
                    case "fan":
                        if (loadedAd.getAd() != null) {
                            FanAds.getInstance().showInterstitialAd((InterstitialAd) loadedAd.getAd(), callback);
                        }
                        break;
                    case "admob":
                        if (loadedAd.getAd() != null) {
                            // The stored type decides which AdMob ad class the cached object is
                            // cast to when shown.
                            if ("interstitial_ads".equalsIgnoreCase(loadedAd.getType())) {
                                AdMobAds.getInstance().showInterstitialAd(activity, (com.google.android.gms.ads.interstitial.InterstitialAd) loadedAd.getAd(), callback);
                            } else {
                                AdMobAds.getInstance().showOpenAd(activity, key, (AppOpenAd) loadedAd.getAd(), callback);
                            }
                        }
                        break;
                    case "ironsrc":
                        IronSourceAds.getInstance().showInterstitialAd();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
