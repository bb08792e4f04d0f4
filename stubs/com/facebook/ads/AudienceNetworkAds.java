// Stand-in for com.facebook.ads.AudienceNetworkAds (Meta Audience Network SDK): no network, so
// initialising only marks the SDK as started.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("AudienceNetworkAds", "initialized (stand-in, no network)");
        }
    }
}
