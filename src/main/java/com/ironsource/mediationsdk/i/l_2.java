package com.ironsource.mediationsdk.i;

import com.ironsource.mediationsdk.InterstitialSmash;

/**
 * Every callback names the InterstitialSmash it concerns. Only ready and load failure report a
 * duration, and only the failure callbacks carry an error.
 */
public interface l_2 {

    /**
     * Invoked when the interstitial smash was initialized successfully.
     */
    void onInterstitialInitSuccess(InterstitialSmash smash);

    /**
     * Invoked when there is no Interstitial Ad available after calling load function.
     */
    void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error, InterstitialSmash smash, long duration);

    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    void onInterstitialAdReady(InterstitialSmash smash, long duration);

    /**
     * Invoked when the interstitial smash initialization failed.
     */
    void onInterstitialInitFailed(com.ironsource.mediationsdk.f.c_2 error, InterstitialSmash smash);

    /**
     * Invoked when the Interstitial Ad Unit is opened
     */
    void onInterstitialAdOpened(InterstitialSmash smash);

    /**
     * Invoked when the interstitial ad closed and the user goes back to the application screen.
     */
    void onInterstitialAdClosed(InterstitialSmash smash);

    /**
     * This method is invoked when showing the interstitial failed.
     */
    void onInterstitialAdShowFailed(com.ironsource.mediationsdk.f.c_2 error, InterstitialSmash smash);

    /**
     * Invoked when the end user clicked on the interstitial ad.
     */
    void onInterstitialAdClicked(InterstitialSmash smash);

    /**
     * Show success and visibility are separate callbacks, so implementers must handle both.
     */
    void onInterstitialAdShowSucceeded(InterstitialSmash smash);

    void onInterstitialAdVisible(InterstitialSmash smash);
}
