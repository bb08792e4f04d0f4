package com.ironsource.mediationsdk.i;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike a, this listener also receives the loaded view and its layout params, a show callback,
 * and init success and failure.
 */
public interface c_2 {
    /**
     * Invoked when Banner object has successfully loaded, to be shown
     */
    public void onBannerAdLoaded(View view, FrameLayout.LayoutParams layoutparams);

    /**
     * Invoked when Banner object show succeed
     */
    public void onBannerAdShown();

    /**
     * Invoked when Banner object failed to load
     */
    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the user clicked on an object
     */
    public void onBannerAdClicked();

    /**
     * Invoked when an ad dialog is being presented
     */
    public void onBannerAdScreenPresented();

    /**
     * Invoked when an ad dialog is being dismissed
     */
    public void onBannerAdScreenDismissed();

    /**
     * Invoked when the user left the application through a Banner object
     */
    public void onBannerAdLeftApplication();

    /**
     * Invoked when a Banner init fails.
     */
    public void onBannerInitFailed(com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked if a Banner init success.
     */
    public void onBannerInitSuccess();
}
