// Stand-in for com.facebook.ads.AdSettings (Meta Audience Network SDK). Every stand-in ad is a
// placeholder anyway, so test mode is only recorded in the log.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    public static void setTestMode(boolean enabled) {
        Log.d("AdSettings", "test mode " + enabled);
    }
}
