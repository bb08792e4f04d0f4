/*
 * Receives ad events: a load result or failure, an impression, a click, a reward and a dismissal.
 */
package com.studio.main.skdads.listener;

import com.studio.main.skdads.model.LoadedAd;

public interface AdCallback {
    void dismiss();

    void onAdLoaded(LoadedAd ad);

    void onRewarded(String name);

    void onLoadFailed(String error);

    void click();

    void onImpression(String nameAds);
}
