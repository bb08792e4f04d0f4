/*
 * Receives the result of one InterstitialAd.load request made by AdMobAds.loadInterstitial. Before
 * it hands a loaded ad to the caller, it attaches InterstitialContentCallback so that later show
 * events reach the same AdCallback and name.
 */
package com.studio.main.skdads.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.model.LoadedAd;

/**
 * Failure goes to onLoadFailed with the error message. Success goes to onAdLoaded as a LoadedAd tagged
 * "admob" and "interstitial_ads".
 */
class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final AdCallback callback;
    final String name;

    InterstitialLoadCallback(AdMobAds adMobAds, AdCallback callb, String name) {
        callback = callb;
        this.name=name;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (callback != null) {
            callback.onLoadFailed(loadAdError.getMessage());
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        super.onAdLoaded(ad);
        // This is set before the caller is notified, so a show started from inside onAdLoaded
        // already reports impression and dismiss.
        ad.setFullScreenContentCallback(new InterstitialContentCallback(this));
        if (callback != null) {
            callback.onAdLoaded(new LoadedAd(name,"admob","interstitial_ads",ad));
        }
    }
}
