/*
 * Handles the full-screen events of an AdMob rewarded ad and is attached by RewardedLoadCallback
 * after its onAdLoaded call. Dismissal and a show failure both report dismiss to that load
 * callback's AdCallback. Showing reports nothing; the reward comes from the listener passed in
 * AdMobAds.showRewarded.
 */
package com.studio.main.skdads.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardedContentCallback extends FullScreenContentCallback {
    final RewardedLoadCallback rewardedLoadCallback;

    RewardedContentCallback(RewardedLoadCallback rewardedLoadCallback) {
        this.rewardedLoadCallback = rewardedLoadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (rewardedLoadCallback.callback != null) {
            rewardedLoadCallback.callback.dismiss();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        if (rewardedLoadCallback.callback != null) {
            rewardedLoadCallback.callback.dismiss();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {

    }
}
