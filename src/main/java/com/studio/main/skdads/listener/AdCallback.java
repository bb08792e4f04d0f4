package com.studio.main.skdads.listener;

import com.studio.main.skdads.model.LoadedAd;

/**
 * Ad event callbacks, with the ad identified by a type or name string.
 */
public interface AdCallback {
    void dismiss();

    void showAd(LoadedAd ad);

    void onFailed(String adType);

    void onLoaded(String nameAds);

    void click();

    void onImpression(String nameAds);
}
