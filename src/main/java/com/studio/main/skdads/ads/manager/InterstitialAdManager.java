/*
 * Preloads interstitial ads per ad unit and shows the best match on request. loadInterstitials
 * reads the stored InterstitialResponse, then after a 500 ms delay on the main thread
 * loadInterstitialsFor starts a waterfall for each active unit whose param matches and whose wait
 * time has passed. loadInterstitialAt tries ads by index, skipping by percentage and moving on
 * when a network reports failure, and stores each ready ad in loadedAds. showInterstitial picks a
 * stored ad, sets the shared callback, and shows the ad through its network's wrapper. An
 * impression removes that ad and stamps the time that gates the next load.
 */
package com.studio.main.skdads.ads.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.FanAds;
import com.studio.main.skdads.ads.IronSourceAds;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.response.AdItem;
import com.studio.main.skdads.response.AdUnitConfig;
import com.studio.main.skdads.response.InterstitialResponse;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class InterstitialAdManager {
    /**
     * Keyed by LoadedAd.getName().
     */
    public HashMap<String, LoadedAd> loadedAds = new HashMap<>();

    /**
     * Listener from the latest showInterstitial call. Impression and dismiss events from any
     * pending load are forwarded to it, and it stays null until the first show.
     */
    private AdCallback callback;
    @SuppressLint("StaticFieldLeak")
    private static InterstitialAdManager instance;

    public static InterstitialAdManager getInstance() {
        if (instance == null)
            instance = new InterstitialAdManager();
        return instance;
    }

    /**
     * A name already present keeps its existing ad, and the new one is dropped.
     */
    private void storeLoaded(LoadedAd ad) {
        try {
            ErrorLogger.log("setloaded: " + ad.getName());
            if (!loadedAds.containsKey(ad.getName())) {
                loadedAds.put(ad.getName(), ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a key that is absent does nothing.
     */
    private void removeLoaded(String type){
        try{
            loadedAds.remove(type);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records each unit's screenShow value the first time one of its ads is tried. Repeats are not
     * added.
     */
    ArrayList<String> requestedIds = new ArrayList<>();

    /**
     * Tries the unit's ad at index. A failure reported through onLoadFailed moves to index + 1, and an
     * index past the end stops with no callback.
     */
    public void loadInterstitialAt(final Activity context, final AdUnitConfig unitConfig, final int index) {
        try {
            if (unitConfig.getAds().size() > 0) {
                if (index < unitConfig.getAds().size()) {
                    AdItem item = unitConfig.getAds().get(index);
                    final String idAd = item.getId();
                    final String paramAds = unitConfig.getParamAds();
                    final String screenShow = unitConfig.getScreenShow();
                    if(!this.requestedIds.contains(screenShow)){
                        this.requestedIds.add(screenShow);
                    }
                    int value = new Random().nextInt(100);
                    // percentShow 0 or less always runs. Otherwise the ad runs when percentShow >=
                    // a draw in 0..99, so 70 runs on 71 of 100 draws.
                    if (item.getPercentShow() <= 0 || item.getPercentShow() >= value) {

                    } else {
                        ErrorLogger.log("khong du dieu kien: " + item.getPercentShow());
                        loadInterstitialAt(context, unitConfig, index + 1);
                        return;
                    }
                    ErrorLogger.log("interstitial loading 1: " + paramAds);
                    AdCallback pendingCallback = new AdCallback() {
                        @Override
                        public void onRewarded(String ad) {

                        }

                        @Override
                        public void onImpression(String s) {
                            ErrorLogger.log("open here: " + AdConfig.lastShowInterstitialBy + s);
                            // When s equals the unit's paramAds, as the IronSource wrapper passes,
                            // this is the time loadInterstitialsFor compares with timeNext.
                            AdConfig.getInstance(context).putInt(AdConfig.lastShowInterstitialBy + s, TimeUtils.getCurrentTimeSeconds());
                            // Removing the ad on impression frees its slot, so storeLoaded can
                            // keep a newer ad under the same name.
                            removeLoaded(s);
                            if (InterstitialAdManager.this.callback != null) {
                                InterstitialAdManager.this.callback.onImpression(s);
                            }
                        }

                        @Override
                        public void dismiss() {
                            if (InterstitialAdManager.this.callback != null) {
                                InterstitialAdManager.this.callback.dismiss();
                            }
                        }

                        @Override
                        public void onLoadFailed(String mess) {
                            ErrorLogger.log("error interstitial ads=" + mess);
                            loadInterstitialAt(context, unitConfig, index + 1);
                        }

                        @Override
                        public void onAdLoaded(LoadedAd ad) {
                            ErrorLogger.log("interstitial loaded:" + ad);
                            storeLoaded(ad);

                        }

                        @Override
                        public void click() {

                        }
                    };

                    // Skips the network call when loadedAds already has an entry under paramAds,
                    // so a unit with a ready ad is not loaded again.
                    if (!loadedAds.containsKey(paramAds)) {
                        ErrorLogger.log("interstitial loading 2");
                        String typeAds = item.getTypeNet();
                        // A null type makes the switch throw, and the catch below handles it. An
                        // unknown type starts nothing, so the waterfall stops there.
                        switch (typeAds) {
                            case "admob":
                                AdMobAds.getInstance().loadInterstitial(context, idAd, paramAds, pendingCallback);
                                break;
                            case "fan":
                                FanAds.getInstance().loadInterstitial(context, idAd, paramAds, pendingCallback);
                                break;
                            case "ironsrc":
                                ErrorLogger.log("interstitial loading 3");
                                IronSourceAds.getInstance().loadInterstitial(context, idAd, paramAds, pendingCallback);
                                break;
                        }
                    }else{
                        ErrorLogger.log("interstitial loading 2 loaded roi ma");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void loadInterstitials(final Activity context, final String param) {
        ErrorLogger.log("Param load 1: " + param);
        try {
            // A stored value that is not an InterstitialResponse makes the cast throw, and nothing
            // loads.
            final InterstitialResponse adsResponse = (InterstitialResponse) AdConfig.getInstance(context).getAdConfig(AdConfig.jsonInterstitialAds);
            ErrorLogger.log("process interstitial ads 1");
            if (adsResponse != null) {
                if (AdConfig.getInstance(context).getInt2(AdConfig.statusDisableAds) == 0) {
                    ErrorLogger.log("process interstitial ads 2");
                    // The disabled-ads check runs now, not when the delayed task runs 500 ms later
                    // on the main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitialsFor(context, adsResponse, param);
                        }
                    }, 500);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialsFor(final Activity context, InterstitialResponse adsResponse, final String param) {
        ErrorLogger.log("Param load 2: " + param);
        try {
            if (adsResponse.getInforLoading() == 1) {

                for (AdUnitConfig unit : adsResponse.getInfoAds()) {
                    if (unit.getStatus() == 1) {
                        // A null or empty param, or a unit without a param, matches every unit, so
                        // one call can start several waterfalls.
                        if (param == null || param.equals("") || unit.getParamAds() == null || unit.getParamAds().equals("")
                                || param.equalsIgnoreCase(unit.getParamAds())) {
                            int currentTime = TimeUtils.getCurrentTimeSeconds();
                            int lastShow = AdConfig.getInstance(context).getInt2(AdConfig.lastShowInterstitialBy + unit.getParamAds());
                            // Example: lastShow 1000, now 1300, timeNext 240 gives suggest 300 >
                            // 240, so a load starts. With timeNext 300 it waits, because the test
                            // is strictly greater.
                            int suggest = currentTime - lastShow;
                            ErrorLogger.log("time load interstitial ads = " + suggest + "/" + unit.getTimeNext());
                            // A lastShow of 0 is treated as never shown. The wait then counts from
                            // timeFirstOpenApp, and loading starts once now minus that time
                            // exceeds timeFirst.
                            if (lastShow == 0) {
                                int dateStartReview = AdConfig.getInstance(context).getInt2(AdConfig.timeFirstOpenApp);
                                if (currentTime - dateStartReview > unit.getTimeFirst()) {
                                    ErrorLogger.log("interstitial ads: load first " + unit.getParamAds());
                                    loadInterstitialAt(context, unit, 0);
                                }
                            } else if (suggest > unit.getTimeNext()) {
                                ErrorLogger.log("interstitial ads: load next " + unit.getParamAds());
                                loadInterstitialAt(context, unit, 0);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared callback first, so events from earlier loads now reach listener. An entry
     * whose name matches idAds case-insensitively wins. Otherwise the entry under key "default" is
     * used, and with neither the listener is dismissed.
     */
    public void showInterstitial(final Activity activity, String idAds, final AdCallback listener) {
        try {
            this.callback = listener;
            ErrorLogger.log("show full ads 1");
            LoadedAd topLoadedAds = null;
            for (Map.Entry<String, LoadedAd> item : loadedAds.entrySet()) {
                LoadedAd ad = item.getValue();
                ErrorLogger.log("value ads interstitial: " + item.getKey());

                if (ad.getName()!=null && ad.getName().equalsIgnoreCase(idAds)) {
                    ErrorLogger.log("value ads interstitial: " + idAds);
                    topLoadedAds = ad;
                    break;
                }
                if (item.getKey().equals("default")) {
                    topLoadedAds = ad;
                }
            }
            // Logging the name throws when nothing was picked. The exception is caught here, so
            // the null case still reaches the dismiss below.
            try {
                ErrorLogger.log("show full ads 2 " + topLoadedAds.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (topLoadedAds != null) {
                // admob and fan need a payload and dismiss without one. ironsrc shows through the
                // static IronSource call because its payload is null. Any other network does
                // nothing. The shown ad stays in loadedAds until its impression arrives.
                switch (topLoadedAds.getNetwork()) {
                    case "admob":
                        if (topLoadedAds.getPayload() != null) {
                            com.google.android.gms.ads.interstitial.InterstitialAd intersAd = (com.google.android.gms.ads.interstitial.InterstitialAd) topLoadedAds.getPayload();
                            AdMobAds.getInstance().showInterstitial(activity, intersAd, listener);
                        } else {
                            listener.dismiss();
                        }
                        break;
                    case "fan":
                        if (topLoadedAds.getPayload() != null) {
                            com.facebook.ads.InterstitialAd intersAd2 = (com.facebook.ads.InterstitialAd) topLoadedAds.getPayload();
                            FanAds.getInstance().showInterstitial(intersAd2, listener);
                        } else {
                            listener.dismiss();
                        }
                        break;
                    case "ironsrc":
                        IronSourceAds.getInstance().showInterstitial();
                        break;
                }
            } else {
                listener.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends in dismiss so the caller can continue.
            listener.dismiss();
        }
    }

}
