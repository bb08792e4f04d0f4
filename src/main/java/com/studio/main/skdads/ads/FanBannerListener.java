/*
 * Connects the com.facebook.ads banner listener to AdCallback for one container. It keeps the
 * AdView and the activity so FanBannerLayoutListener can read the height after layout and reach
 * AdConfig. Success places the view without calling the callback.
 */
package com.studio.main.skdads.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.studio.main.skdads.listener.AdCallback;

/**
 * Adds a loaded banner to its container. On error it collapses the container and reports the
 * message through onLoadFailed.
 */
class FanBannerListener implements AdListener {
    final ViewGroup container;
    final AdCallback callback;
    final AdView view;
    final Activity activity;

    FanBannerListener(FanAds fanAds, ViewGroup container, AdCallback callback, AdView v,Activity activity) {
        this.container = container;
        this.callback = callback;
        this.view = v;
        this.activity=activity;
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        if (container != null) {
            // The LayoutParams are changed in place and reapplied. With its children removed, the
            // WRAP_CONTENT container no longer reserves the banner's space, and a failure in
            // setLayoutParams is only printed.
            ViewGroup.LayoutParams lp =container.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            container.removeAllViews();
            try {
                container.setLayoutParams(lp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (callback!=null){
            callback.onLoadFailed(adError.getErrorMessage());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (container != null) {
            // The earlier child is cleared so this AdView becomes the first child, which is the
            // child FanAds.loadBanner moves when it reuses this container id.
            container.removeAllViews();
            container.addView(view);
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new FanBannerLayoutListener(this));
        }

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
