package com.ironsource.mediationsdk.i;

import com.ironsource.mediationsdk.DemandOnlyIsSmash;

/**
 * Every callback names the DemandOnlyIsSmash it concerns, so one listener can tell several
 * instances apart.
 */
public interface d_2 {

    /**
     * Indicates that the Interstitial was loaded to be shown (DmandOnly).
     *
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdReady(DemandOnlyIsSmash providerSettings, long loadDuration);

    /**
     * Invoked when loading the Interstitial Ad has failed.
     *
     * @param error        - contains information about the cause for the failure
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.f.c_2 error, DemandOnlyIsSmash providerSettings, long loadDuration);

    /**
     * Invoked when Interstitial Ad is opened.
     *
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdOpened(DemandOnlyIsSmash providerSettings);

    /**
     * Invoked when the End User clicked on the Interstitial Ad.
     *
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdClicked(DemandOnlyIsSmash providerSettings);

    /**
     * Invoked when the Interstitial Ad becomes visible.
     *
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdVisible(DemandOnlyIsSmash providerSettings);

    /**
     * Invoked when the interstitial ad closed and the user went back to the application screen.
     *
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdClosed(DemandOnlyIsSmash providerSettings);

    /**
     * This method is invoked when showing the interstitial failed.
     *
     * @param error        - contains information about the cause for the failure.
     * @param providerSettings ProviderSettings of Interstitial (DmandOnly).
     */
    public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.f.c_2 error, DemandOnlyIsSmash providerSettings);
}
