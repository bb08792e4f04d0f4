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
import com.studio.main.skdads.entity.LoadedAd;
import com.studio.main.skdads.utils.AdConfig;
import com.studio.main.skdads.utils.ErrorLogger;
import com.studio.main.skdads.utils.TimeUtils;

import java.util.HashMap;

/**
 * Singleton that loads and shows one app-open ad at a time; it is its own load and show callback,
 * so all outcomes come back through the methods below.
 */
public class OpenAdManager implements AdCallback {

    @SuppressLint("StaticFieldLeak")
    private static OpenAdManager instance;
    /**
     * Loaded ads keyed by ad unit key; a key already present blocks a fresh load in loadAd until
     * onAdClosed removes it.
     */
    HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    private AdUnitConfig adConfig;
    private CompleteListener completeListener;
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
     * The first ad cached under a key wins; a later ad with the same key is dropped, not swapped
     * in.
     */
    private void cacheAd(LoadedAd loadedAd) {
        try {
            if (loadedAds != null && !loadedAds.containsKey(loadedAd.getKey())) {
                loadedAds.put(loadedAd.getKey(), loadedAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed(String error) {
        // Failover: on a failed load the next item in the unit's list is tried, so items are
        // ordered by priority. With three items, a failure at index 2 ends the chain.
        try {
            if (adConfig != null && adConfig.getItems() != null) {
                if (adIndex + 1 < adConfig.getItems().size()) {
                    loadAd(activity, adIndex + 1);
                    return;
                }
            }
            // The listener hears onComplete once the list is exhausted, so the caller is not left
            // waiting.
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
    public void onAdClosed(String loadedKey) {
        try {
            ErrorLogger.log("ads open kakakaak " + loadedKey);
            // The close time is stored in seconds so later delays can be measured from the last ad
            // shown.
            AdConfig.getInstance(activity).putInt(AdConfig.KEY_LAST_OPEN_ADS, TimeUtils.getCurrentSeconds());
            // Removing the key lets the next loadAd fetch a new ad instead of reusing the one just
            // shown.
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
     * Needs adConfig to be set; while it is null the call throws inside the try and nothing is
     * loaded or reported. The guard checks the old adIndex, not the index passed in.
     */
    public void loadAd(Activity activity, final int index) {
        try {
            if (adConfig.getItems().size() > 0 && adIndex < adConfig.getItems().size()) {
                this.activity = activity;
                adIndex = index;
                AdItem adItem = (AdItem) adConfig.getItems().get(index);
                String id = adItem.getId();
                String key = adConfig.getKey();

                // If an ad is already cached for this key, it is reported as loaded again and no
                // network request is made.
                if (loadedAds != null && !loadedAds.containsKey(key)) {
                    if (!adItem.getNetwork().equalsIgnoreCase("")) {
                        switch (adItem.getNetwork()) {
                            case "fan":
                                FanAds.getInstance().loadInterstitialAd(activity, id, key, this);
                                break;
                            case "admob":
                                // Only items typed "interstitial_ads" load an AdMob app-open ad;
                                // other AdMob types end with no load and no callback.
                                if ("interstitial_ads".equalsIgnoreCase(adItem.getType())) {
                                    AdMobAds.getInstance().loadOpenAd(activity.getApplicationContext(), id, key, this);
                                }
                                break;
                            case "ironsrc":
                                IronSourceAds.getInstance().loadInterstitialAd(activity, id, key, this);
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
     * Shows the ad cached under "default" with no extra listener.
     */
    public void showAd(Activity activity) {
        showAdByKey(activity, "default", null);
    }

    public void showAdByKey(Activity activity, String key, AdCallback listener) {
        try {
            ErrorLogger.log("show open ads 3 " + key);

            if (loadedAds != null && loadedAds.containsKey(key)) {
                LoadedAd loadedAd = loadedAds.get(key);
                ErrorLogger.log("show open ads 3.1 " + loadedAd.getNetwork());
                switch (loadedAd.getNetwork()) {
                    case "fan":
                        ErrorLogger.log("show open ads 6");
                        if (loadedAd.getAd() != null) {
                            FanAds.getInstance().showInterstitialAd((InterstitialAd) loadedAd.getAd(), listener);
                        }
                        break;
                    case "admob":
                        ErrorLogger.log("show open ads 5");
                        if (loadedAd.getAd() != null) {
                            // AdMob reports back to this manager rather than to the listener
                            // passed in, so a close clears the cache and stamps the time.
                            AdMobAds.getInstance().showOpenAd(activity, key, (AppOpenAd) loadedAd.getAd(), this);
                        }
                        break;
                    case "ironsrc":
                        ErrorLogger.log("show open ads 7");
                        IronSourceAds.getInstance().showInterstitialAd();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onComplete is sent only when showing throws; a missing key sends nothing.
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }
}
