package com.studio.main.skdads.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.model.LoadedAd;

/**
 * Failure goes to onLoadFailed with the error message. Success goes to onAdLoaded as a LoadedAd tagged
 * "admob" and "videorewarded_ads".
 */
class RewardedLoadCallback extends RewardedAdLoadCallback {
    final AdCallback callback;
    final String name;

    RewardedLoadCallback(AdMobAds adMobAds, AdCallback callb, String name) {
        callback = callb;
        this.name = name;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

        if (callback != null) {
            callback.onLoadFailed(loadAdError.getMessage());
        }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        if (callback != null) {
            LoadedAd ad = new LoadedAd(name, "admob", "videorewarded_ads", rewardedAd);
            // The callback itself is stored on the LoadedAd as its unit.
            ad.setUnit(callback);
            callback.onAdLoaded(ad);
        }
        // Attached only after onAdLoaded returns. A show started synchronously inside onAdLoaded runs
        // before this is set.
        rewardedAd.setFullScreenContentCallback(new RewardedContentCallback(this));
    }
}
