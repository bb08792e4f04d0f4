/*
 * Handles an AdMob banner's load events for one container. On success it places the AdView in the
 * container and registers BannerLayoutListener to record its height. On failure it collapses and
 * empties the container, then reports onLoadFailed with the error message. The remaining events
 * either send an EventTracker event or do nothing beyond the base class.
 */
package com.studio.main.skdads.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.utils.EventTracker;

class BannerListener extends AdListener {
    final Activity activity;
    final ViewGroup container;
    final AdCallback callback;
    /**
     * This is the AdView this listener is attached to, and it is the view inserted into container
     * on success.
     */
    final AdView view;

    BannerListener(AdMobAds adMobAds, Activity activity, ViewGroup container, AdCallback callback, AdView view) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();

    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        EventTracker.trackEvent(activity, EventTracker.bannerAdsClickDismiss);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        EventTracker.trackEvent(activity, EventTracker.bannerAdsError);
        if (container != null) {
            // The LayoutParams object is edited in place and then reapplied. With the children
            // removed, a WRAP_CONTENT container no longer reserves the banner's space. A failure
            // in setLayoutParams is only printed.
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.removeAllViews();
            try {
                container.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onLoadFailed(loadAdError.getMessage());
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    @Override
    public void onAdLoaded() {
        // A successful load is not reported to the callback; only failures call onLoadFailed.
        super.onAdLoaded();
        EventTracker.trackEvent(activity, EventTracker.bannerAdsLoaded);
        if (container != null) {
            // Any earlier child is removed so this AdView is the first child, which is the child
            // AdMobAds.loadBanner later moves when it reuses this id.
            container.removeAllViews();
            container.addView(view);
            ViewTreeObserver vto = view.getViewTreeObserver();
            // The height is read on a later layout pass because a view that was just added has not
            // been measured yet.
            vto.addOnGlobalLayoutListener(new BannerLayoutListener(this));
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        EventTracker.trackEvent(activity, EventTracker.bannerAdsClickBanner);

    }
}
