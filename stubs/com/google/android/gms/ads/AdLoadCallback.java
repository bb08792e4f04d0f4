// Stand-in for com.google.android.gms.ads.AdLoadCallback (Google Mobile Ads SDK): result of a
// full-screen ad load, both events optional.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
