package com.ironsource.mediationsdk.i;

/**
 * An interstitial listener covering init, load and show events, none of which takes a smash
 * argument.
 */
public interface m {

    /**
     * Invoked when the interstitial initialization succeeded.
     */
    void onInterstitialInitSuccess();

    /**
     * Invoked when the interstitial initialization failed.
     */
    void onInterstitialInitFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    void onInterstitialAdReady();

    /**
     * Invoked when there is no Interstitial Ad available after calling load function.
     */
    void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the Interstitial Ad Unit is opened
     */
    void onInterstitialAdOpened();

    /**
     * Invoked when the interstitial ad closed and the user goes back to the application screen.
     */
    void onInterstitialAdClosed();

    /**
     * Reported separately from onInterstitialAdOpened and onInterstitialAdVisible.
     */
    void onInterstitialAdShowSucceeded();

    /**
     * This method is invoked when showing the interstitial failed.
     */
    void onInterstitialAdShowFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the end user clicked on the interstitial ad.
     */
    void onInterstitialAdClicked();

    void onInterstitialAdVisible();
}
