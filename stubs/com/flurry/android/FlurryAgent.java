// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics SDK): nothing is sent; once
// built, the session and its events are only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;

    public static void logEvent(String eventId) {
        if (apiKey == null) {
            Log.w(TAG, "event before the session was built: " + eventId);
            return;
        }
        Log.d(TAG, "event " + eventId);
    }

    public static class Builder {
        private boolean captureUncaughtExceptions;
        private boolean includeBackgroundSessionsInMetrics;
        private int performanceMetrics;

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            this.includeBackgroundSessionsInMetrics = include;
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            this.performanceMetrics = metrics;
            return this;
        }

        /**
         * The options are only logged, not applied; for example, no crash handler is installed,
         * unlike the SDK.
         */
        public void build(Context context, String key) {
            apiKey = key;
            Log.d(TAG, "session built: captureUncaughtExceptions=" + captureUncaughtExceptions
                    + " includeBackgroundSessions=" + includeBackgroundSessionsInMetrics
                    + " performanceMetrics=" + performanceMetrics);
        }
    }
}
