// Stand-in for com.facebook.ads.AudienceNetworkActivity (Meta Audience Network SDK): the SDK's
// full-screen ad screen. The stand-in ads never start it; the app only tests for it.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
