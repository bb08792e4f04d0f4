/*
 * loadBanners selects the units of a BannerResponse whose param name matches and whose status is
 * 1, and addBanner walks each unit's ads from index 0. Each attempt adds a spinner placeholder,
 * sized from the saved banner height, to the container. It then passes the container to the
 * network wrapper named by the item's type. A failure reported through the callback retries at the
 * next index. A percentage skip past the last ad hides the container, while a failure of the last
 * ad leaves the container as the wrapper left it.
 */
package com.studio.main.skdads.ads.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.FanAds;
import com.studio.main.skdads.ads.IronSourceAds;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.response.AdItem;
import com.studio.main.skdads.response.AdUnitConfig;
import com.studio.main.skdads.response.BannerResponse;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;
import com.studio.main.skdads.view.AdContainerLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallSpinFadeLoaderIndicator;

import java.util.Random;

/**
 * Runs a banner waterfall per ad unit. It tries the unit's ads in order, skips some by percentage,
 * and moves on when a network reports failure through onLoadFailed.
 */
public class BannerLoader {
    private static BannerLoader instance;
    /**
     * Overwritten by every attempt. Each network call gets the callback built for its own index,
     * so this field only keeps the latest one.
     */
    private AdCallback pendingCallback;

    public static BannerLoader getInstance() {
        if (instance == null)
            instance = new BannerLoader();
        return instance;
    }

    /**
     * Recursive: index selects the ad, and both the percentage skip and onLoadFailed call this
     * method again with index + 1.
     */
    private void addBanner(final Activity context, final AdUnitConfig unitConfig, final ViewGroup container, final int index) {
        ErrorLogger.log("add Banner 3");
        if (unitConfig.getAds().size() > 0 && index < unitConfig.getAds().size()) {
            AdItem item = unitConfig.getAds().get(index);
            final String idAd = item.getId();
            final String paramAds = unitConfig.getParamAds();
            String typeAds = item.getTypeNet();
            // value is in 0..99. An ad runs when percentShow is 0 or less, or when percentShow >=
            // value. For example, percentShow 30 runs on 31 of 100 draws (values 0 to 30), and 100
            // or more always runs.
            int value = new Random().nextInt(100);

            if (item.getPercentShow() <= 0 || item.getPercentShow() >= value) {

            } else {
                addBanner(context, unitConfig, container, index + 1);
                return;
            }

            pendingCallback = new AdCallback() {
                @Override
                public void onRewarded(String ad) {

                }

                @Override
                public void onImpression(String idAds) {
                    // Stores the time under lastShowInterstitialBy plus the id, the same key
                    // prefix InterstitialAdManager uses for interstitial timing.
                    AdConfig.getInstance(context).putInt(AdConfig.lastShowInterstitialBy + idAds, TimeUtils.getCurrentTimeSeconds());
                }

                @Override
                public void dismiss() {

                }

                @Override
                public void onLoadFailed(String mess) {
                    // Moves on only while a next ad exists.
                    if (index + 1 < unitConfig.getAds().size()) {
                        ErrorLogger.log("add Banner 7 " + mess);
                        addBanner(context, unitConfig, container, index + 1);
                    }
                }

                @Override
                public void onAdLoaded(LoadedAd ad) {

                }

                @Override
                public void click() {

                }
            };
            try {
                // The Facebook SDK's AdSize.BANNER_HEIGHT_50 gives both the spinner's square size
                // and the fallback placeholder height.
                AdSize size = AdSize.BANNER_HEIGHT_50;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.getHeight(), size.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                final AVLoadingIndicatorView avi = new AVLoadingIndicatorView(context);
                avi.setId(View.generateViewId());
                avi.setIndicatorColor(Color.parseColor("#20B09F"));
                // An AdContainerLayout first child tells IronSourceAds.loadBanner that the
                // container holds only a placeholder, not a banner.
                RelativeLayout layoutTemplate = new AdContainerLayout(context);
                avi.setLayoutParams(params);
                avi.setIndicator(new BallSpinFadeLoaderIndicator());
                layoutTemplate.addView(avi);
                RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Uses the banner height saved by an earlier IronSource load when it is above 0,
                // so the placeholder matches the real banner. Otherwise it falls back to the SDK
                // size height.
                if (AdConfig.getInstance(context).getInt2(AdConfig.heightBanner) > 0) {
                    parent.height = AdConfig.getInstance(context).getInt2(AdConfig.heightBanner);
                    ErrorLogger.log("height banner 1=" + parent.height);
                } else {
                    parent.height = size.getHeight();
                    ErrorLogger.log("height banner 2=" + parent.height);
                }

                layoutTemplate.setLayoutParams(parent);
                // The placeholder is added alongside any existing children. The IronSource wrapper
                // clears the container before it adds its banner.
                container.addView(layoutTemplate);
                avi.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A type matching none of the three networks leaves the spinner showing, with no load
            // and no retry.
            if (typeAds.equalsIgnoreCase("ironsrc")) {
                ErrorLogger.log("add Banner 4");
                IronSourceAds.getInstance().loadBanner(context, container, idAd, pendingCallback);
            } else if (typeAds.equalsIgnoreCase("fan")) {
                ErrorLogger.log("add Banner 5");
                FanAds.getInstance().loadBanner(context, container, idAd, pendingCallback);
            } else if (typeAds.equalsIgnoreCase("admob")) {
                ErrorLogger.log("add Banner 6");
                AdMobAds.getInstance().loadBanner(context, container, idAd, pendingCallback);
            }
        } else {
            try {
                // Reached only for an empty ad list or an index past the end.
                container.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when inforLoading is 1 and statusDisableAds is 0. A null paramName means
     * "default", and every matching unit starts its own waterfall in the same container.
     */
    public void loadBanners(Activity context, BannerResponse bannerResponse, ViewGroup container, String paramName) {

        if (paramName == null) {
            paramName = "default";
        }
        try {
            if (bannerResponse != null && bannerResponse.getInforLoading() == 1) {
                if (AdConfig.getInstance(context).getInt2(AdConfig.statusDisableAds) == 0) {
                    for (AdUnitConfig unit : bannerResponse.getInfoAds()) {
                        // A unit with a null paramAds throws here, and the outer catch ends the
                        // loop for the remaining units.
                        if (unit.getParamAds().equalsIgnoreCase(paramName) && unit.getStatus() == 1) {
                            addBanner(context, unit, container, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
