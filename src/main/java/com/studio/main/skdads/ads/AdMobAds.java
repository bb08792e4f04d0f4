/*
 * Loads and shows Google Mobile Ads banners, interstitials, rewarded and app-open ads, and reports
 * the results to an AdCallback. One shared instance maps each container's view id to the container
 * that holds that id's banner. A repeat loadBanner for the same id therefore moves the existing
 * banner instead of requesting another. Interstitial and rewarded loads pass their results to
 * InterstitialLoadCallback and RewardedLoadCallback. These give the caller a LoadedAd and attach
 * the full-screen callbacks that later report impression and dismiss.
 */
package com.studio.main.skdads.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.view.AdContainerLayout;

import java.util.HashMap;

public class AdMobAds {
    @SuppressLint("StaticFieldLeak")
    private static AdMobAds instance;

    /**
     * Every caller receives the same object and therefore shares the same view maps.
     */
    public static AdMobAds getInstance() {

        if (instance == null) {
            instance = new AdMobAds();
        }
        return instance;
    }


    /**
     * The key is container.getId() and the value is the container that last received a banner for
     * that id. Containers that share an id share one entry, which is what lets a banner move
     * between them.
     */
    private HashMap<Integer, ViewGroup> bannerViews = new HashMap<>();

    public void loadBanner(final Activity activity, final ViewGroup container, String adUnitId, final AdCallback callb) {
        try {
            // Reuse needs an entry whose container still has a first child that is not an
            // AdContainerLayout; otherwise a new AdView is requested. Example: right after
            // clearViews the map is empty, so the else branch runs.
            if (bannerViews.containsKey(container.getId()) && bannerViews.get(container.getId()).getChildCount() > 0
                    && !(bannerViews.get(container.getId()).getChildAt(0) instanceof AdContainerLayout)) {
                // Reuse the banner already loaded for this container id
                ViewGroup store = bannerViews.get(container.getId());
                try {
                    // If the same container is passed again, it is left as is. For another
                    // container with the same id, the banner leaves its old parent first, because
                    // addView throws for a view that still has a parent.
                    if (!container.equals(store)) {
                        final View view = store.getChildAt(0);
                        store.removeAllViews();
                        container.removeAllViews();
                        container.addView(view);
                        // The new container takes over the entry, so the next call for this id
                        // moves the banner from here.
                        bannerViews.put(container.getId(), container);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ErrorLogger.log("load new banner");
                // The container is recorded before the request completes. Once BannerListener puts
                // the AdView into it, later calls for this id take the reuse branch.
                bannerViews.put(container.getId(), container);
                final AdView view = new AdView(activity);
                view.setAdSize(AdSize.BANNER);
                view.setAdUnitId(adUnitId);
                // BannerListener keeps the container, callback and view so it can insert the
                // banner on success or collapse the container on failure.
                view.setAdListener(new BannerListener(this, activity, container, callb, view));
                final AdRequest adRequest = new AdRequest.Builder().build();
                view.loadAd(adRequest);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results arrive asynchronously. On failure the callback gets onLoadFailed with the error message;
     * on success it gets onAdLoaded with the loaded ad.
     */
    public void loadInterstitial(final Context context, String adUnitId, final String name, final AdCallback callb) {
        try {
            final InterstitialLoadCallback listener = new InterstitialLoadCallback(this, callb, name);
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(context, adUnitId, request, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure takes the same onLoadFailed path as an asynchronous load failure.
            if (callb != null) {
                callb.onLoadFailed(e.getMessage());
            }
        }
    }

    public void loadRewarded(final Activity activity, String adUnitId, final String name, final AdCallback callb) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedLoadCallback loadCallback = new RewardedLoadCallback(this, callb, name);
            RewardedAd.load(activity, adUnitId,
                    adRequest, loadCallback);

        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure takes the same onLoadFailed path as an asynchronous load failure.
            if (callb != null) {
                callb.onLoadFailed(e.getMessage());
            }
        }
    }

    private HashMap<Integer, ViewGroup> otherViews = new HashMap<>();

    /**
     * Empties every tracked container and forgets them all, so the next loadBanner for any id
     * requests a new ad. An exception stops the remaining steps and is only printed.
     */
    public void clearViews() {
        try {
            for (HashMap.Entry<Integer, ViewGroup> map : otherViews.entrySet()
            ) {
                map.getValue().removeAllViews();
            }
            otherViews.clear();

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
     * A null ad reports dismiss at once so the caller can go on. An ad loaded through
     * loadInterstitial reports dismiss later from InterstitialContentCallback, and an exception
     * from show also ends in dismiss.
     */
    public void showInterstitial(Activity activity, InterstitialAd ad, AdCallback callb) {
        try {
            if (ad != null) {
                ad.show(activity);
            } else {
                if (callb != null) {
                    callb.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callb != null) {
                callb.dismiss();
            }
        }
    }

    public void showAppOpen(Activity activity, final String name, AppOpenAd ad, final AdCallback callback) {
        try {
            // Only the showed event reaches the callback, as onImpression with the given name. A
            // null ad throws here inside the try and is only printed, with no callback call.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (callback != null) {
                        callback.onImpression(name);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {

                }
            });
            ad.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Earning the reward calls onRewarded(name). Dismiss after a normal show comes from
     * RewardedContentCallback, and a show exception reports dismiss directly.
     */
    public void showRewarded(Activity activity, final String name, RewardedAd rewardedAd, final AdCallback callb) {
        try {
            // A null rewardedAd throws here and lands in the catch, which reports dismiss like any
            // other show failure.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (callb != null) {
                        callb.onRewarded(name);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callb != null) {
                callb.dismiss();
            }
        }
    }


}
