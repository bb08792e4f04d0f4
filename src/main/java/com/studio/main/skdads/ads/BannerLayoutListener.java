/*
 * BannerListener registers this right after a loaded AdMob banner is added, so onGlobalLayout runs
 * once the view is measured and getHeight gives real pixels. The value goes to AdConfig under
 * heightBanner, the same key the Fan listener writes.
 */
package com.studio.main.skdads.ads;

import android.view.ViewTreeObserver;

import com.studio.main.skdads.util.AdConfig;

class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BannerListener bannerListener;

    BannerLayoutListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public void onGlobalLayout() {
        // Store the laid-out banner height once, then stop listening
        AdConfig.getInstance(bannerListener.activity).putInt(AdConfig.heightBanner, bannerListener.view.getHeight());
        bannerListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
