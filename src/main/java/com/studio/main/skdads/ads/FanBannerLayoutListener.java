/*
 * The Fan counterpart of BannerLayoutListener, registered by FanBannerListener after the banner is
 * inserted. It logs the measured pixel height and then writes it to the shared heightBanner key,
 * so the banner that writes last sets the stored value.
 */
package com.studio.main.skdads.ads;

import android.view.ViewTreeObserver;

import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;

class FanBannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FanBannerListener bannerListener;

    FanBannerLayoutListener(FanBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public void onGlobalLayout() {
        // Store the laid-out banner height once, then stop listening
        ErrorLogger.log("height banner 1="+ bannerListener.view.getHeight());
        AdConfig.getInstance(bannerListener.activity).putInt(AdConfig.heightBanner, bannerListener.view.getHeight());
        bannerListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
