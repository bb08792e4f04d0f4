// Stand-in for com.ironsource.mediationsdk.IronSourceBannerLayout (IronSource SDK): the banner
// frame. Once IronSource.loadBanner succeeds it holds a solid coloured box with the word "Ad".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.i.a;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private a bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(a listener) {
        this.bannerListener = listener;
    }

    a getBannerListener() {
        return bannerListener;
    }

    /**
     * The placeholder is drawn locally at the banner size in dp, where the SDK fills the frame
     * with an ad view from a network.
     */
    void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.parseColor("#E65100"));
        ad.setOnClickListener(v -> {
            if (bannerListener != null) {
                bannerListener.onBannerAdClicked();
            }
        });
        addView(ad, new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density), Gravity.CENTER));
    }
}
