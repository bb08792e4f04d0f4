// Stand-in for com.ironsource.mediationsdk.e.a (IronSource SDK, obfuscated name): holds the
// activity the SDK shows its full-screen ads over.
package com.ironsource.mediationsdk.e;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class a {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void i(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * The activity last passed to i(), or null once it is gone or finishing.
     */
    public static Activity a() {
        Activity activity = current.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
