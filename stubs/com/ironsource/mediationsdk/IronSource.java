// Stand-in for com.ironsource.mediationsdk.IronSource (IronSource mediation SDK facade). No
// network: an ad unit initialised with a non-empty app key serves placeholder ads. Loads and shows
// report on the main looper in the SDK's order; loading before init, or showing with no ready ad
// or no live activity, reports the failure instead. A rewarded video becomes available on init.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.f.c_2;
import com.ironsource.mediationsdk.h.n;
import com.ironsource.mediationsdk.i.k_2;
import com.ironsource.mediationsdk.i.q;

import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {BANNER, INTERSTITIAL, REWARDED_VIDEO}

    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static k_2 interstitialListener;
    private static q rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        com.ironsource.mediationsdk.e.a.i(activity);
        if (appKey == null || appKey.trim().isEmpty()) {
            return;
        }
        for (AD_UNIT unit : adUnits) {
            initializedUnits.add(unit);
        }
        // Availability comes on the next main-looper turn with nothing fetched, whereas the SDK
        // reports it only once a network has a video ready.
        if (initializedUnits.contains(AD_UNIT.REWARDED_VIDEO) && !rewardedVideoAvailable) {
            post(() -> {
                rewardedVideoAvailable = true;
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            });
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            com.ironsource.mediationsdk.i.a listener = banner.getBannerListener();
            if (!initializedUnits.contains(AD_UNIT.BANNER)) {
                if (listener != null) {
                    listener.onBannerAdLoadFailed(new c_2("Banner was loaded before init"));
                }
                return;
            }
            // Any banner load after init succeeds with a local placeholder, where the SDK requests
            // one from its networks.
            banner.showPlaceholder();
            if (listener != null) {
                listener.a();
            }
        });
    }

    public static void setInterstitialListener(k_2 listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            if (!initializedUnits.contains(AD_UNIT.INTERSTITIAL)) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(new c_2("Interstitial was loaded before init"));
                }
                return;
            }
            interstitialReady = true;
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static void showInterstitial() {
        post(() -> {
            k_2 listener = interstitialListener;
            if (!interstitialReady || com.ironsource.mediationsdk.e.a.a() == null) {
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(new c_2("No interstitial ready to show"));
                }
                return;
            }
            interstitialReady = false;
            if (listener != null) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                // Opened, succeeded and closed fire back to back, whereas the SDK reports closed
                // only when the user closes the ad.
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static void setRewardedVideoListener(q listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        post(() -> {
            q listener = rewardedVideoListener;
            if (!rewardedVideoAvailable || com.ironsource.mediationsdk.e.a.a() == null) {
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(new c_2("No rewarded video available to show"));
                }
                return;
            }
            rewardedVideoAvailable = false;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAvailabilityChanged(false);
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                // The reward is fixed to placement 0 named DefaultRewardedVideo and is paid on
                // every show without a video being watched.
                listener.b(new n(0, "DefaultRewardedVideo", true));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
