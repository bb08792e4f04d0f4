package com.studio.main.skdads.ads.manager;

import android.app.Activity;

import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.studio.main.skdads.ads.network.AdMobAds;
import com.studio.main.skdads.ads.network.FanAds;
import com.studio.main.skdads.ads.network.IronSourceAds;
import com.studio.main.skdads.callback.AdCallback;
import com.studio.main.skdads.callback.AdCallback2;
import com.studio.main.skdads.config.model.AdItem;
import com.studio.main.skdads.config.model.AdUnitConfig;
import com.studio.main.skdads.config.model.VideoResponse;
import com.studio.main.skdads.entity.LoadedAd;
import com.studio.main.skdads.utils.AdConfig;
import com.studio.main.skdads.utils.ErrorLogger;
import com.studio.main.skdads.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Singleton for rewarded video across several ad units, each with its own key and delays.
 */
public class RewardedVideoAdManager {
    /**
     * Only the callback from the latest loadVideo call is kept; showVideo uses it when a cached ad
     * holds no ad object.
     */
    private AdCallback2 videoCallback;
    private HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    /**
     * Unit names are added here once, and the shown code never reads them.
     */
    private ArrayList<String> requestedKeys = new ArrayList<>();
    private static RewardedVideoAdManager instance;

    private void removeAd(String key) {
        try {

            loadedAds.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RewardedVideoAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoAdManager();
        }
        return instance;
    }

    /**
     * Loads the item at position and steps to position + 1 when the percent check skips it or the
     * load fails. Positions past the list end the chain quietly.
     */
    private void loadVideo(Activity context, AdUnitConfig unitConfig, final int position, final AdCallback2 callback) {
        try {
            if (unitConfig.getItems().size() > 0 && position < unitConfig.getItems().size()) {
                videoCallback = callback;
                AdItem adItem = (AdItem) unitConfig.getItems().get(position);
                String id = adItem.getId();
                String key = unitConfig.getKey();
                String keyName = unitConfig.getName();
                if (!requestedKeys.contains(keyName)) {
                    requestedKeys.add(keyName);
                }


                Random rd = new Random();
                // A roll in 0..99. An item with percent 30 is skipped on rolls 31..99; a percent
                // of 0 or less always loads.
                int number = rd.nextInt(100);

                // an item with a percent only loads when the random roll falls within it
                if (adItem.getPercent() > 0 && adItem.getPercent() < number) {
                    ErrorLogger.log("khong du dieu kien: " + adItem.getPercent());
                    loadVideo(context, unitConfig, position + 1, callback);
                    return;
                }

                AdCallback listener = new AdCallback() {
                    @Override
                    public void onAdFailed(String error) {
                        ErrorLogger.log("error video rewarded ads=" + error);
                        // The last item failing does not call the callback, so the caller hears
                        // nothing.
                        if (position + 1 < unitConfig.getItems().size()) {
                            loadVideo(context, unitConfig, position + 1, callback);
                        }
                    }

                    @Override
                    public void onAdSkipped(String loadedKey) {
                        removeAd(loadedKey);
                        // The stamp key is the constant plus the ad key, so each unit keeps its
                        // own time.
                        AdConfig.getInstance(context).putInt(AdConfig.KEY_VIDEO_SHOWN_TIME + loadedKey, TimeUtils.getCurrentSeconds());
                        if (callback != null) {
                            callback.onRewarded();
                        }
                    }

                    @Override
                    public void onAdLoaded(LoadedAd loadedAd) {
                        cacheAd(loadedAd);
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void click() {
                    }

                    @Override
                    public void onAdClosed(String loadedKey) {
                        ErrorLogger.log("open here: " + AdConfig.KEY_VIDEO_SHOWN_TIME + loadedKey);
                        AdConfig.getInstance(context).putInt(AdConfig.KEY_VIDEO_SHOWN_TIME + loadedKey, TimeUtils.getCurrentSeconds());
                        removeAd(loadedKey);
                    }

                    @Override
                    public void dismiss() {
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                };

                // An ad already cached for this key is not loaded again, and no onLoaded is sent
                // for it.
                if (!loadedAds.containsKey(key)) {
                    switch (adItem.getNetwork()) {
                        case "fan":
                            ErrorLogger.log("video loading 32");
                            FanAds.getInstance().loadRewardedAd(context, id, key, listener);
                            break;
                        case "admob":
                            ErrorLogger.log("video loading 31");
                            AdMobAds.getInstance().loadRewardedAd(context, id, key, listener);
                            break;
                        case "ironsrc":
                            ErrorLogger.log("video loading 33");
                            IronSourceAds.getInstance().loadRewardedAd(context, id, key, listener);
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cacheAd(LoadedAd loadedAd) {
        if (!loadedAds.containsKey(loadedAd.getKey())) {
            loadedAds.put(loadedAd.getKey(), loadedAd);
        }
    }

    public boolean hasAd(String key) {
        return loadedAds != null && loadedAds.containsKey(key);
    }

    /**
     * Each unit with status 1 is checked on its own. A unit loads only if strictly more than its
     * delay has passed since first video open or since its last time.
     */
    public void loadVideos(Activity context, VideoResponse videoConfig, AdCallback2 listener) {
        try {
            ErrorLogger.log("video ads: status = ");
            if (videoConfig.getStatus() == 1) {
                ArrayList<AdUnitConfig> arr = videoConfig.getAds();
                ErrorLogger.log("video ads: arr = " + arr.size());
                for (AdUnitConfig adUnit : arr) {
                    // Reads the VIDEO_LAST_TIME key, while closes write VIDEO_SHOWN_TIME, which is
                    // a different key.
                    int lastTime = AdConfig.getInstance(context).getInt(AdConfig.KEY_VIDEO_LAST_TIME + adUnit.getKey());
                    int nowSecond = TimeUtils.getCurrentSeconds();
                    if (lastTime == 0) {
                        int firstOpen = AdConfig.getInstance(context).getInt(AdConfig.KEY_FIRST_OPEN_VIDEO);
                        if ((nowSecond - firstOpen) > adUnit.getFirstOpenDelay()) {
                            ErrorLogger.log("video ads: load first "+adUnit.getKey());
                            loadVideo(context, adUnit, 0, listener);
                        }
                    } else {
                        if ((nowSecond - lastTime) > adUnit.getNextDelay()) {
                            ErrorLogger.log("video ads: load next "+adUnit.getKey());
                            loadVideo(context, adUnit, 0, listener);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the cache for an ad whose key matches ignoring case. If none matches, the loop
     * leaves loadedAd as the last entry visited, so a different unit's ad may be shown.
     */
    public void showVideo(Activity activity, String key) {
        String index = key;
        LoadedAd loadedAd = null;
        // HashMap order is not fixed, so which entry comes last when there is no match can vary.
        for (Map.Entry<String, LoadedAd> entry : loadedAds.entrySet()) {
            loadedAd = entry.getValue();
            ErrorLogger.log("value ads video: " + entry.getKey());
            if (loadedAd.getKey() != null && loadedAd.getKey().equalsIgnoreCase(index)) {
                break;
            }
            if (entry.getKey().equals("default")) {

            }
        }
        if (loadedAd != null) {
            ErrorLogger.log("value ads video: 1");
            switch (loadedAd.getNetwork()) {
                case "fan":
                    ErrorLogger.log("value ads video: 3");
                    if (loadedAd.getAd() != null) {
                        FanAds.getInstance().showRewardedAd((RewardedVideoAd) loadedAd.getAd(), loadedAd.getListener());
                    } else if (videoCallback != null) {
                        videoCallback.onDismiss();
                    }
                    break;

                case "admob":
                    ErrorLogger.log("value ads video: 2");
                    if (loadedAd.getAd() != null) {
                        AdMobAds.getInstance().showRewardedAd(activity, index, (RewardedAd) loadedAd.getAd(), loadedAd.getListener());
                    } else if (videoCallback != null) {
                        videoCallback.onDismiss();
                    }
                    break;
                case "ironsrc":
                    ErrorLogger.log("value ads video: 4");
                    // No ad object is passed, so this runs even when the cached ad is null.
                    IronSourceAds.getInstance().showRewardedAd(loadedAd.getListener());
                    break;
            }
        }
    }
}
