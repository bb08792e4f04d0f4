/*
 * Loads and shows rewarded videos for each unit in a video config whose delay has passed.
 * loadVideos checks each unit's own timestamp against timeFirst or timeNext and calls loadVideo.
 * loadVideo walks the unit's items, skipping any that lose a percentage roll or fail to load, and
 * builds an AdCallback for each attempt. That listener caches loaded ads, stamps the unit's time
 * on reward or impression, removes the shown ad and forwards load, reward and dismiss events to
 * the shared videoCallback. showVideo finds a cached ad by name and hands it to its network's show
 * call.
 */
package com.studio.main.skdads.ads.manager;

import android.app.Activity;

import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.FanAds;
import com.studio.main.skdads.ads.IronSourceAds;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.listener.RewardedVideoCallback;
import com.studio.main.skdads.response.AdItem;
import com.studio.main.skdads.response.AdUnitConfig;
import com.studio.main.skdads.response.VideoResponse;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RewardedVideoAdManager {
    /**
     * Only the callback from the latest loadVideo call is kept; it hears the load, the reward and
     * the dismissal of every video, and showVideo uses it when a cached ad holds no ad object.
     */
    private RewardedVideoCallback videoCallback;
    /**
     * Loaded ads keyed by LoadedAd.getName(); loadVideo skips the network call when the unit's
     * paramAds is already a key here.
     */
    private HashMap<String, LoadedAd> loadedAds = new HashMap<>();
    /**
     * Screen names of units passed to loadVideo, each added once.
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
     * position indexes the unit's items. Past the end the call does nothing, so when the last item
     * is skipped or fails, no callback is told.
     */
    private void loadVideo(Activity context, AdUnitConfig unitConfig, final int position, final RewardedVideoCallback callback) {
        try {
            if (unitConfig.getAds().size() > 0 && position < unitConfig.getAds().size()) {
                // Replaced on every attempt, including moves to later items, so events from
                // listeners of earlier loads reach the newest callback.
                videoCallback = callback;
                AdItem adItem = unitConfig.getAds().get(position);
                String id = adItem.getId();
                String key = unitConfig.getParamAds();
                String keyName = unitConfig.getScreenShow();
                if (!requestedKeys.contains(keyName)) {
                    requestedKeys.add(keyName);
                }


                Random rd = new Random();
                // nextInt(100) yields 0 to 99.
                int number = rd.nextInt(100);

                // an item with a percent only loads when the random roll falls within it
                if (adItem.getPercentShow() > 0 && adItem.getPercentShow() < number) {
                    ErrorLogger.log("khong du dieu kien: " + adItem.getPercentShow());
                    loadVideo(context, unitConfig, position + 1, callback);
                    return;
                }

                // Each attempt gets its own listener holding context, unitConfig and position, so
                // a failure knows which item comes next.
                AdCallback listener = new AdCallback() {
                    @Override
                    public void onLoadFailed(String error) {
                        ErrorLogger.log("error video rewarded ads=" + error);
                        if (position + 1 < unitConfig.getAds().size()) {
                            // Passes the field, not the callback argument, so the retry keeps
                            // whichever callback is current.
                            loadVideo(context, unitConfig, position + 1, videoCallback);
                        }
                    }

                    @Override
                    public void onRewarded(String loadedKey) {
                        removeAd(loadedKey);
                        // Stored under lastShowVideoRewardedBy plus loadedKey; loadVideos reads it
                        // with the same prefix plus the unit's paramAds, so it gates the next load
                        // when those two names agree. Rewards and impressions both stamp it.
                        AdConfig.getInstance(context).putInt(AdConfig.lastShowVideoRewardedBy + loadedKey, TimeUtils.getCurrentTimeSeconds());
                        if (videoCallback != null) {
                            videoCallback.onRewarded();
                        }
                    }

                    @Override
                    public void onAdLoaded(LoadedAd loadedAd) {
                        cacheAd(loadedAd);
                        if (videoCallback != null) {
                            videoCallback.onLoaded();
                        }
                    }

                    @Override
                    public void click() {
                    }

                    @Override
                    public void onImpression(String loadedKey) {
                        ErrorLogger.log("open here: " + AdConfig.lastShowVideoRewardedBy + loadedKey);
                        AdConfig.getInstance(context).putInt(AdConfig.lastShowVideoRewardedBy + loadedKey, TimeUtils.getCurrentTimeSeconds());
                        removeAd(loadedKey);
                    }

                    @Override
                    public void dismiss() {
                        if (videoCallback != null) {
                            videoCallback.onDismiss();
                        }
                    }
                };

                // An ad already cached under this unit's key stops the load without a call to
                // onLoaded.
                if (!loadedAds.containsKey(key)) {
                    switch (adItem.getTypeNet()) {
                        case "fan":
                            ErrorLogger.log("video loading 32");
                            FanAds.getInstance().loadRewarded(context, id, key, listener);
                            break;
                        case "admob":
                            ErrorLogger.log("video loading 31");
                            AdMobAds.getInstance().loadRewarded(context, id, key, listener);
                            break;
                        case "ironsrc":
                            ErrorLogger.log("video loading 33");
                            IronSourceAds.getInstance().loadRewardedVideo(context, id, key, listener);
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cacheAd(LoadedAd loadedAd) {
        // The first ad under a name stays; a later one with the same name is dropped until
        // removeAd clears the key.
        if (!loadedAds.containsKey(loadedAd.getName())) {
            loadedAds.put(loadedAd.getName(), loadedAd);
        }
    }

    /**
     * Exact-case lookup by map key, while showVideo matches names ignoring case.
     */
    public boolean hasAd(String key) {
        return loadedAds != null && loadedAds.containsKey(key);
    }

    /**
     * Units whose delay has not passed are skipped without any callback; a null videoConfig throws
     * and is only printed.
     */
    public void loadVideos(Activity context, VideoResponse videoConfig, RewardedVideoCallback listener) {
        try {
            ErrorLogger.log("video ads: status = ");
            if (videoConfig.getInforLoading() == 1) {
                ArrayList<AdUnitConfig> arr = videoConfig.getInfoAds();
                ErrorLogger.log("video ads: arr = " + arr.size());
                for (AdUnitConfig adUnit : arr) {
                    int lastTime = AdConfig.getInstance(context).getInt2(AdConfig.lastShowVideoRewardedBy + adUnit.getParamAds());
                    int nowSecond = TimeUtils.getCurrentTimeSeconds();
                    if (lastTime == 0) {
                        int firstOpen = AdConfig.getInstance(context).getInt2(AdConfig.timeFirstOpenApp);
                        // The test is strictly greater than: with first launch at 1000 and
                        // timeFirst 60, now 1060 gives 60 and no load, while 1061 loads. The
                        // timeNext test below behaves the same way.
                        if ((nowSecond - firstOpen) > adUnit.getTimeFirst()) {
                            ErrorLogger.log("video ads: load first "+adUnit.getParamAds());
                            loadVideo(context, adUnit, 0, listener);
                        }
                    } else {
                        if ((nowSecond - lastTime) > adUnit.getTimeNext()) {
                            ErrorLogger.log("video ads: load next "+adUnit.getParamAds());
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
     * Searches the cache for an ad whose key matches ignoring case. If none matches, nothing is
     * shown.
     */
    public void showVideo(Activity activity, String key) {
        LoadedAd loadedAd = null;
        // Compares each entry's getName() rather than its map key; because cacheAd files ads under
        // getName(), the two agree. The first match in HashMap iteration order wins.
        for (Map.Entry<String, LoadedAd> entry : loadedAds.entrySet()) {
            ErrorLogger.log("value ads video: " + entry.getKey());
            if (entry.getValue().getName() != null && entry.getValue().getName().equalsIgnoreCase(key)) {
                loadedAd = entry.getValue();
                break;
            }
            if (entry.getKey().equals("default")) {

            }
        }
        // A key with no match shows nothing and calls no callback.
        if (loadedAd != null) {
            ErrorLogger.log("value ads video: 1");
            switch (loadedAd.getNetwork()) {
                case "fan":
                    ErrorLogger.log("value ads video: 3");
                    if (loadedAd.getPayload() != null) {
                        // The show call receives the cached ad's unit rather than a callback.
                        FanAds.getInstance().showRewarded((RewardedVideoAd) loadedAd.getPayload(), loadedAd.getUnit());
                    } else if (videoCallback != null) {
                        videoCallback.onDismiss();
                    }
                    break;

                case "admob":
                    ErrorLogger.log("value ads video: 2");
                    if (loadedAd.getPayload() != null) {
                        AdMobAds.getInstance().showRewarded(activity, key, (RewardedAd) loadedAd.getPayload(), loadedAd.getUnit());
                    } else if (videoCallback != null) {
                        videoCallback.onDismiss();
                    }
                    break;
                case "ironsrc":
                    ErrorLogger.log("value ads video: 4");
                    // The ironsrc show call takes only the unit, and no payload check comes before
                    // it.
                    IronSourceAds.getInstance().showRewardedVideo(loadedAd.getUnit());
                    break;
            }
        }
    }
}
