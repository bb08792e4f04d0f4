// Stand-in for com.google.android.gms.ads.AdActivity (Google Mobile Ads SDK): the SDK's
// full-screen ad screen. The stand-in ads never start it; the app only tests for it.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
