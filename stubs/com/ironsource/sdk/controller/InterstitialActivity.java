// Stand-in for com.ironsource.sdk.controller.InterstitialActivity (IronSource SDK): the SDK's
// full-screen ad screen. The stand-in facade never starts it; the app only tests for it.
package com.ironsource.sdk.controller;

import android.app.Activity;

/**
 * Empty, so it shows nothing, unlike the SDK's ad screen.
 */
public class InterstitialActivity extends Activity {
}
