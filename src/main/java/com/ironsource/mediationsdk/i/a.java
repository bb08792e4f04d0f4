package com.ironsource.mediationsdk.i;

/**
 * Implementers must provide a(), which takes no arguments, along with the banner callbacks below.
 */
public interface a {
    public void a();

    /**
     * Invoked when the end user clicked on the Banner ad
     */
    public void onBannerAdClicked();

    /**
     * Invoked when the user left the application through the Banner ad
     */
    public void onBannerAdLeftApplication();

    /**
     * Invoked when a Banner ad failed to load.
     */
    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when an ad dialog is being dismissed
     */
    public void onBannerAdScreenDismissed();

    /**
     * Invoked when an ad dialog is being presented
     */
    public void onBannerAdScreenPresented();
}
