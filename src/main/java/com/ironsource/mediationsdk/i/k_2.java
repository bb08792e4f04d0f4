package com.ironsource.mediationsdk.i;

/**
 * No callback takes a smash argument, so this listener sees the interstitial as a single unit.
 * Only the two failure callbacks carry an error.
 */
public interface k_2 {

    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    public void onInterstitialAdReady();

    /**
     * Invoked when there is no Interstitial Ad available after calling load function.
     */
    public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the Interstitial Ad Unit is opened
     */
    public void onInterstitialAdOpened();

    /**
     * Invoked when the interstitial ad closed and the user goes back to the application screen.
     */
    public void onInterstitialAdClosed();

    /**
     * Invoked when the interstitial ad was shown successfully.
     */
    void onInterstitialAdShowSucceeded();

    /**
     * This method is invoked when showing the interstitial failed.
     */
    public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the end user clicked on the interstitial ad.
     */
    public void onInterstitialAdClicked();
}
