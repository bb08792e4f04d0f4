// Stand-in for com.flurry.android.FlurryPerformance (Flurry Analytics SDK): the performance
// metrics flag for FlurryAgent.Builder.withPerformanceMetrics.
package com.flurry.android;

public class FlurryPerformance {
    /** Every performance metric. */
    public static final int ALL = 0xFF;
}
