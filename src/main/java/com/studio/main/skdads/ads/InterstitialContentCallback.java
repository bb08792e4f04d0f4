/*
 * Handles the full-screen events of one loaded AdMob interstitial and is attached by
 * InterstitialLoadCallback when the ad loads. It reads the AdCallback and the ad name held by that
 * load callback. Showing reports onImpression with the name, and both closing and a show failure
 * end in dismiss.
 */
package com.studio.main.skdads.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.studio.main.skdads.util.ErrorLogger;

class InterstitialContentCallback extends FullScreenContentCallback {
    /**
     * This is the source of the AdCallback and of the name reported on impression for every show
     * of this ad.
     */
    final InterstitialLoadCallback interstitialLoadCallback;

    InterstitialContentCallback(InterstitialLoadCallback interstitialLoadCallback) {
        this.interstitialLoadCallback = interstitialLoadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        if (interstitialLoadCallback.callback != null) {
            interstitialLoadCallback.callback.dismiss();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A show failure ends like a dismiss, so a caller waiting for dismiss goes on.
        super.onAdFailedToShowFullScreenContent(adError);
        if (interstitialLoadCallback.callback != null) {
            interstitialLoadCallback.callback.dismiss();
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        ErrorLogger.log("Admob intertitial open ads");
        if (interstitialLoadCallback.callback != null) {
            interstitialLoadCallback.callback.onImpression(interstitialLoadCallback.name);
        }
    }
}
