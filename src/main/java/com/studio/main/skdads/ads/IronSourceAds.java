/*
 * Loads IronSource banner, interstitial and rewarded video ads through one lazily created shared
 * instance, and turns IronSource listener events into AdCallback calls (onAdLoaded, onLoadFailed,
 * onImpression, click, dismiss, onRewarded). Banners are tracked by container view id in
 * bannerContainers. If the container stored for an id already holds a first child that is not a
 * placeholder, that banner is reused, or moved into a new container, instead of loading again.
 * Interstitial and rewarded loads report readiness with a LoadedAd whose payload is null, so
 * showing them goes through showInterstitial and showRewardedVideo, which call IronSource's static
 * show methods. The rewardedShown flag is reset on each rewarded load and stops a second
 * onAdLoaded for the same load.
 */
package com.studio.main.skdads.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.f.c_2;
import com.ironsource.mediationsdk.h.n;
import com.ironsource.mediationsdk.i.k_2;
import com.ironsource.mediationsdk.i.q;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.view.AdContainerLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps IronSource banner, interstitial and rewarded loading for the ad managers. Results go back
 * through AdCallback: onAdLoaded means an ad is ready, and onLoadFailed carries a failure message that
 * tells the caller to try its next ad.
 */
public class IronSourceAds {
    /**
     * Shared instance, created by the first getInstance call and returned by every later call.
     */
    @SuppressLint("StaticFieldLeak")
    private static IronSourceAds instance;
    /**
     * Set to true when loadRewardedVideo finds a video available right after init and reports it
     * itself. While it is true, the availability listener does not report onAdLoaded again.
     */
    private boolean rewardedShown = false;
    public static IronSourceAds getInstance() {
        if (instance == null)
            instance = new IronSourceAds();
        return instance;
    }

    /**
     * Maps a container view id to the last ViewGroup given a banner under that id. Two containers
     * with the same id share one entry, and the later one replaces the earlier. destroyBanners
     * clears it.
     */
    private HashMap<Integer, ViewGroup> bannerContainers = new HashMap<>();

    /**
     * Either reuses the banner already placed for this container id or starts a new IronSource
     * banner load. An AdContainerLayout first child is BannerLoader's spinner placeholder, so it
     * does not count as a loaded banner and leads to a new load.
     */
    public void loadBanner(final Activity activity,
                           final ViewGroup container, String idBanner, final AdCallback callback) {
        try {
            // A null container makes container.getId() throw here. The outer catch prints the
            // exception, so nothing loads and the callback is never called.
            if (bannerContainers.containsKey(container.getId()) && bannerContainers.get(container.getId()).getChildCount() > 0 &&
                    !(bannerContainers.get(container.getId()).getChildAt(0) instanceof AdContainerLayout)) {
                ViewGroup c = bannerContainers.get(container.getId());
                try {
                    // When the same container asks again, its existing banner stays in place and
                    // no new load starts.
                    if (!container.equals(c)) {
                        //nếu khác với lần request cũ thì replace
                        View child = c.getChildAt(0);
                        // The child has to leave its old parent first, because Android's addView
                        // throws IllegalStateException for a view that still has a parent.
                        c.removeAllViews();
                        // Clears the new container, including any placeholder already in it,
                        // before the moved banner goes in.
                        container.removeAllViews();
                        container.addView(child);
                        // Points the id at the new container so later requests compare against it.
                        bannerContainers.put(container.getId(),container);
                    }
                }catch (Exception e){
                    // A failure while moving is only printed, and no callback fires.
                    e.printStackTrace();
                }
            } else {
                // The container is recorded before the load finishes, so it stays in the map even
                // if the load fails.
                bannerContainers.put(container.getId(), container);
                IronSource.init(activity, idBanner, IronSource.AD_UNIT.BANNER);
                // Centring wrapper around the IronSource banner. This wrapper, not the banner
                // itself, is added to the container, and its height is saved later.
                final RelativeLayout bannerParent = new RelativeLayout(activity);
                bannerParent.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which switches the centring rule on.
                bannerParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                final IronSourceBannerLayout bannerLayoutIronSource = IronSource.createBanner(activity, ISBannerSize.BANNER);
                bannerLayoutIronSource.setLayoutParams(bannerParam);
                RelativeLayout.LayoutParams bannerParam2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerParam2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                // addView with explicit params replaces the params set on the banner just above,
                // so bannerParam2 is the one in effect.
                bannerParent.addView(bannerLayoutIronSource, 0, bannerParam2);
                // Each listener body uses the container, bannerParent, activity and callback
                // captured for this one loadBanner call.
                bannerLayoutIronSource.setBannerListener(new com.ironsource.mediationsdk.i.a() {

                    // Swaps whatever the container holds, such as the spinner placeholder, for
                    // bannerParent. It then waits for the first layout pass to read bannerParent's
                    // real height.
                    @Override
                    public void a() {
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(bannerParent);
                            // The height is read in a global layout listener because a view
                            // reports a height of 0 until it has been laid out.
                            bannerParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ErrorLogger.log("height banner 2=" + bannerParent.getHeight());
                                    // Saves the measured pixel height under AdConfig.heightBanner.
                                    // BannerLoader uses this value for later placeholders whenever
                                    // it is above 0.
                                    AdConfig.getInstance(activity).putInt(AdConfig.heightBanner, bannerParent.getHeight());
                                    // Removing the listener after the first pass stops the height
                                    // from being rewritten on every later layout.
                                    bannerParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        }
                    }

                    @Override
                    public void onBannerAdLoadFailed(c_2 error) {
                        // The view changes are posted to the UI thread, while onLoadFailed below
                        // runs right away on the listener's thread. The callback can therefore run
                        // before the views are cleared.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerParent.removeAllViews();
                                if (container != null) {
                                    // Resetting the container to wrap its content lets the emptied
                                    // container shrink instead of keeping the placeholder's size.
                                    ViewGroup.LayoutParams params = container.getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    container.removeAllViews();

                                    try {
                                        container.setLayoutParams(params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // onLoadFailed with the banner id is the signal BannerLoader uses to move to
                        // the next ad in the unit.
                        if (callback != null)
                            callback.onLoadFailed(idBanner);
                    }

                    @Override
                    public void onBannerAdClicked() {
                        // ads click event
                        if (callback != null)
                            callback.click();
                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });

                // The listener is attached before this call, so results from this load reach it.
                IronSource.loadBanner(bannerLayoutIronSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Registers the listener and starts a load. Readiness is reported through onAdLoaded, and the ad
     * is shown later by showInterstitial.
     */
    public void loadInterstitial(final Activity activity, String idInterstitial, final String adUnit, final AdCallback callback) {
        try {
            com.ironsource.mediationsdk.e.a.i(activity);
            // Initialises IronSource for the interstitial unit with the configured id before the
            // listener is set and the load starts.
            IronSource.init(activity, idInterstitial, IronSource.AD_UNIT.INTERSTITIAL);
            // The interstitial listener is set through a static IronSource call. Each load rebinds
            // events to this call's callback and adUnit.
            IronSource.setInterstitialListener(new k_2() {
                @Override
                public void onInterstitialAdReady() {
                    // onAdLoaded here only reports the ad as ready. The payload is null because
                    // IronSource shows through its static showInterstitial call.
                    if (callback != null)
                        callback.onAdLoaded(new LoadedAd(adUnit, "ironsrc", "interstitial_ads", null));
                }

                @Override
                public void onInterstitialAdLoadFailed(c_2 error) {
                    // The error message goes out through onLoadFailed, which InterstitialAdManager
                    // treats as the cue to try the next ad.
                    callback.onLoadFailed(error.b());
                }

                @Override
                public void onInterstitialAdOpened() {
                    // The impression carries adUnit, the unit's param name. InterstitialAdManager
                    // uses it to stamp the last-show time and to remove the stored ad.
                    if (callback != null)
                        callback.onImpression(adUnit);
                }

                @Override
                public void onInterstitialAdClosed() {
                    // called after interstitial ad closed and returned to the application.
                    ErrorLogger.log("Ironsource onInterstitialAdClosed");
                    // A close and a failed show both end in dismiss, so the caller continues the
                    // same way in either case.
                    callback.dismiss();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(c_2 error) {
                    callback.dismiss();
                }

                @Override
                public void onInterstitialAdClicked() {
                    if (callback != null)
                        callback.click();

                    // ads click event
                }


            });
            // Starts the load only after init and the listener are in place.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during setup is reported as a load failure, so the manager moves on to
            // its next ad.
            callback.onLoadFailed(e.getMessage());
        }
    }

    /**
     * Sets the rewarded listener, initialises IronSource for rewarded video, and reports
     * onAdLoaded at once if a video is already available. Otherwise readiness arrives later
     * through the availability listener. Both paths produce the same LoadedAd with a null payload.
     */
    public void loadRewardedVideo(Activity activity, String rewardedIdAds, final String videoRewardedId, final AdCallback callback) {
        try {
            rewardedShown = false;
            IronSource.setRewardedVideoListener(new q() {
                @Override
                public void onRewardedVideoAdOpened() {
                    if (callback != null) {
                        callback.onImpression(videoRewardedId);
                    }

                    // ads open event
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (callback != null) {
                        callback.dismiss();
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    // Example: if a video is available right after init, the flag becomes true and
                    // this branch stays quiet. If not, each true availability event while the flag
                    // is false reports onAdLoaded.
                    if (callback != null && available && !rewardedShown) {
                        LoadedAd loadedAd = new LoadedAd(videoRewardedId, "ironsrc", "videorewarded_ads", null);
                        callback.onAdLoaded(loadedAd);
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {

                }

                @Override
                public void onRewardedVideoAdEnded() {

                }

                // Passes videoRewardedId to onRewarded. The placement argument is not used.
                @Override
                public void b(n placement) {
                    if (callback != null) {
                        callback.onRewarded(videoRewardedId);
                    }
                }

                @Override
                public void c(n placement) {

                }

                @Override
                public void onRewardedVideoAdShowFailed(c_2 error) {
                    // Show failure is reported through onLoadFailed, the same path as a load failure.
                    if (callback != null)
                        callback.onLoadFailed(error.b());
                }
            });
            IronSource.init(activity, rewardedIdAds, IronSource.AD_UNIT.REWARDED_VIDEO);
            if (IronSource.isRewardedVideoAvailable()) {
                // The flag is set before the direct onAdLoaded, so a later availability event does
                // not report this load a second time.
                rewardedShown = true;
                {
                    callback.onAdLoaded(new LoadedAd(videoRewardedId, "ironsrc", "videorewarded_ads", null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Setup exceptions become a load failure for the caller.
            callback.onLoadFailed(e.getMessage());
        }
    }

    /**
     * Removes banners and placeholders alike from every stored container, then forgets them all,
     * so the next loadBanner for any id starts a new load.
     */
    public void destroyBanners() {
        for (Map.Entry<Integer, ViewGroup> map : bannerContainers.entrySet()) {
            map.getValue().removeAllViews();
        }
        bannerContainers.clear();
    }

    /**
     * Takes no ad object. It shows whatever IronSource has loaded, and results come back through
     * the listener set by the last loadInterstitial.
     */
    public void showInterstitial() {
        IronSource.showInterstitial();
    }

    /**
     * Calls dismiss when no video is available or showing throws, so the caller is not left
     * waiting in those cases. A successful show reports through the listener from
     * loadRewardedVideo, not through this callback.
     */
    public void showRewardedVideo(AdCallback callback) {
        if (IronSource.isRewardedVideoAvailable()) {
            try {
                IronSource.showRewardedVideo();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.dismiss();
                }
            }

        } else {
            if (callback != null) {
                callback.dismiss();
            }
        }
    }
}
