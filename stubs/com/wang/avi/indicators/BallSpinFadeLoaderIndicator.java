// Stand-in for com.wang.avi.indicators.BallSpinFadeLoaderIndicator (AVLoadingIndicatorView
// library): eight balls on a ring, fading around it. Drawn still, not animated.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

public class BallSpinFadeLoaderIndicator extends Indicator {
    private static final int BALLS = 8;

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height) {
        float size = Math.min(width, height);
        float ball = size / 10f;
        float ring = size / 2f - ball;
        int alpha = paint.getAlpha();
        for (int i = 0; i < BALLS; i++) {
            double angle = 2 * Math.PI * i / BALLS;
            // Alpha steps from one eighth to full; the library animates it, and each ball's scale.
            paint.setAlpha(alpha * (i + 1) / BALLS);
            canvas.drawCircle(width / 2f + (float) (ring * Math.cos(angle)), height / 2f + (float) (ring * Math.sin(angle)), ball, paint);
        }
        paint.setAlpha(alpha);
    }
}
