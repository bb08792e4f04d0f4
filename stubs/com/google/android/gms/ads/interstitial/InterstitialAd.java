// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK). No
// network: a load with an ad unit id succeeds on the main looper, an empty id fails. Showing
// reports shown, impression and dismissed; an ad can be shown once, as in the SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    /**
     * Context and request are ignored and nothing is fetched: any non-blank id loads, unlike the
     * SDK, which requests an ad over the network.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError("Invalid request: the ad unit ID is empty."));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final boolean alreadyShown = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback == null) {
                    return;
                }
                if (alreadyShown || activity == null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(alreadyShown ? "The ad has already been shown." : "No activity to show the ad in."));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                // Dismissed follows at once, whereas the SDK reports it only when the user closes
                // the ad.
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
