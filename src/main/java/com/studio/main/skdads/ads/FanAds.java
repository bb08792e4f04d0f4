/*
 * Loads and shows banners, interstitials and rewarded videos through the com.facebook.ads SDK and
 * reports to the same AdCallback used for AdMob. A single shared instance tracks banner containers
 * by view id, as AdMobAds does, and moves an already loaded banner into a new container with that
 * id instead of requesting another. Interstitial and rewarded loads create the SDK ad up front and
 * attach an anonymous listener. That listener forwards load, impression, click, reward and close
 * events and wraps loaded ads in a LoadedAd tagged "fan". The show methods report dismiss at once
 * when the ad is missing or not loaded.
 */
package com.studio.main.skdads.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.view.AdContainerLayout;
import com.studio.main.utils.EventTracker;

import java.util.HashMap;

public class FanAds {
    @SuppressLint("StaticFieldLeak")
    private static FanAds instance;

    /**
     * Every caller receives the same object and so shares the container maps below.
     */
    public static FanAds getInstance() {

        if (instance == null) {
            instance = new FanAds();
        }
        return instance;
    }


    private HashMap<Integer, ViewGroup> bannerViews = new HashMap<>();

    public void loadBanner(final Activity activity, final ViewGroup container, String adUnitId, final AdCallback callb) {

        // This check is outside any try, so a null container throws to the caller. Reuse needs an
        // entry whose container has a first child that is not an AdContainerLayout.
        if (bannerViews.containsKey(container.getId()) && bannerViews.get(container.getId()).getChildCount() > 0
                && !(bannerViews.get(container.getId()).getChildAt(0) instanceof AdContainerLayout)) {
            // Reuse the banner already loaded for this container id
            ViewGroup store = bannerViews.get(container.getId());

            try {
                // If the same container is passed again, nothing changes. For another container
                // with this id, the banner leaves its old parent first, because addView throws for
                // a view that still has one.
                if (!container.equals(store)) {
                    final View view = store.getChildAt(0);
                    store.removeAllViews();
                    container.removeAllViews();
                    container.addView(view);
                    bannerViews.put(container.getId(), container);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ErrorLogger.log("load new banner");
            // The container is recorded before the request completes. After FanBannerListener
            // inserts the AdView, later calls for this id take the reuse branch.
            bannerViews.put(container.getId(), container);
            // The AdView is built with its unit id and size up front, and FanBannerLayoutListener
            // records its laid-out pixel height later.
            final AdView view = new AdView(activity, adUnitId, AdSize.BANNER_HEIGHT_50);
            AdListener adListener =
                    new FanBannerListener(this,container, callb,view,activity);

            view.loadAd(
                    view.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());
        }
    }

    /**
     * onError reports onLoadFailed with the ad unit id, not the error text. The listener's onAdLoaded
     * passes its Ad on to the callback's onAdLoaded.
     */
    public void loadInterstitial(final Context context, String adUnitId, final String name,final AdCallback callb) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, adUnitId);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Display is what the callback counts as the impression; onLoggingImpression below
                // only sends a tracking event.
                EventTracker.trackEvent(context, "onInterstitialDisplayed");
                if (callb != null) {
                    callb.onImpression(name);
                }

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callb != null) {
                    callb.dismiss();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (callb != null) {
                    callb.onLoadFailed(adUnitId);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (callb != null) {
                    callb.onAdLoaded(new LoadedAd(name, "fan", "interstitial_ads", ad));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventTracker.trackEvent(context, EventTracker.fullAdsClick);
                if (callb != null) {
                    callb.click();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                EventTracker.trackEvent(context, "onLoggingImpression");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Completion calls onRewarded(name), closing calls dismiss, and load errors call onLoadFailed with
     * the error message.
     */
    public void loadRewarded(final Activity activity, String adUnitId, final String name,final AdCallback callb) {
        final RewardedVideoAd rewardedAd = new RewardedVideoAd(activity, adUnitId);
        RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ErrorLogger.log("load video fan onError: " + adError.getErrorMessage());
                if (callb != null) {
                    callb.onLoadFailed(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ErrorLogger.log("load video fan onAdLoaded: ");
                if (callb != null) {
                    // Here the rewardedAd local, not the listener's Ad argument, goes into the
                    // LoadedAd, so the caller gets the object that showRewarded takes.
                    callb.onAdLoaded(new LoadedAd(name, "fan", "videorewarded_ads", rewardedAd));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callb != null) {
                    callb.click();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                if (callb != null) {
                    callb.onRewarded(name);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (callb != null) {
                    callb.dismiss();
                }
            }
        };

        rewardedAd.loadAd(
                rewardedAd.buildLoadAdConfig()
                        .withAdListener(videoAdListener)
                        .build());
    }


    private HashMap<Integer, ViewGroup> nativeViews = new HashMap<>();
    private HashMap<Integer, ViewGroup> interstitialViews = new HashMap<>();

    /**
     * Empties each container in all three maps and forgets them. An exception stops the remaining
     * steps and is only printed.
     */
    public void clearViews() {
        try {
            for (HashMap.Entry<Integer, ViewGroup> map : nativeViews.entrySet()
            ) {
                map.getValue().removeAllViews();
            }
            nativeViews.clear();

            for (HashMap.Entry<Integer, ViewGroup> map : interstitialViews.entrySet()
            ) {
                map.getValue().removeAllViews();
            }
            interstitialViews.clear();

            for (HashMap.Entry<Integer, ViewGroup> map : bannerViews.entrySet()
            ) {
                map.getValue().removeAllViews();
            }
            bannerViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null or unloaded ad reports dismiss at once; otherwise dismiss comes later from
     * onInterstitialDismissed in the listener set by loadInterstitial. Example: calling this
     * before that listener's onAdLoaded fires finds isAdLoaded false and dismisses immediately.
     */
    public void showInterstitial(InterstitialAd interstitialAd, AdCallback callb) {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            if (callb != null) {
                callb.dismiss();
            }

        } else {
            interstitialAd.show();
        }
    }

    /**
     * Uses the same guard as showInterstitial. After a real show, dismiss arrives from
     * onRewardedVideoClosed in the loadRewarded listener.
     */
    public void showRewarded(RewardedVideoAd mRewardedVideoAd, AdCallback callb) {
        if (mRewardedVideoAd == null || !mRewardedVideoAd.isAdLoaded()) {
            if (callb != null) {
                callb.dismiss();
            }

        } else {
            mRewardedVideoAd.show();
        }
    }


}
