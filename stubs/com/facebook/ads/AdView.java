// Stand-in for com.facebook.ads.AdView (Meta Audience Network SDK): a banner that, once loaded,
// shows a solid coloured box with the word "Ad". No network: a load with a placement id succeeds
// on the main looper, an empty id fails. The impression is logged once the loaded banner is on
// screen; a tap reports a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.parseColor("#1565C0"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null && loaded) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = config.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a missing or blank id fails; any other id loads, whereas the real SDK can
                // also fail, for example with no fill.
                if (placementId == null || placementId.trim().isEmpty()) {
                    if (adListener != null) {
                        adListener.onError(AdView.this, new AdError("Invalid placement id"));
                    }
                    return;
                }
                loaded = true;
                invalidate();
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
                // The impression fires as soon as the loaded banner is attached, with no check
                // that it is actually visible.
                logImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (loaded && !impressionLogged && isAttachedToWindow()) {
            impressionLogged = true;
            if (adListener != null) {
                adListener.onLoggingImpression(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded) {
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener adListener;

        private AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }
}
