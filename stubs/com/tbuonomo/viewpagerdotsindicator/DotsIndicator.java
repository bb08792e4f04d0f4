// Stand-in for com.tbuonomo.viewpagerdotsindicator.DotsIndicator (DotsIndicator library): a plain
// row with one dot per page of the ViewPager it is given; the current page's dot is filled
// darker. Dots follow page changes.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library, no dot attributes such as dotsColor or dotsSize are read; colours and the 8
 * dp size are fixed.
 */
public class DotsIndicator extends LinearLayout {
    private static final int DOT_COLOR = Color.parseColor("#BDBDBD");
    private static final int SELECTED_DOT_COLOR = Color.parseColor("#1E88E5");

    private ViewPager viewPager;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        refreshDots();
    }

    private void refreshDots() {
        removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The library also widens the selected dot; here only its colour changes.
            dot.setColor(i == viewPager.getCurrentItem() ? SELECTED_DOT_COLOR : DOT_COLOR);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dotView, params);
        }
    }
}
