// Stand-in for com.wang.avi.Indicator (AVLoadingIndicatorView library): draws one loading shape.
package com.wang.avi;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Indicator {
    public abstract void draw(Canvas canvas, Paint paint, int width, int height);
}
