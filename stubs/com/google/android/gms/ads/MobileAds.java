// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): no network, so
// initialising only marks the SDK as started.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("MobileAds", "initialized (stand-in, no network)");
        }
    }
}
