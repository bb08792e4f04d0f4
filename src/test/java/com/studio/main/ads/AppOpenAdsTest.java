/*
 * Each test publishes one ad config, starts the app to the main screen, and then leaves and
 * returns or relaunches through AppRunner. The app-open ad's progress is read from FlurryAgent log
 * events (open_ads_loaded, open_ads_show). The ad layer's open and resume ads are read from their
 * last-show stamps in AdConfig, which are 0 until a show writes one.
 */
package com.studio.main.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.ui.MainCastActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Full-screen ads around the app's start and return: the app-open ad of the app (open_ads_gam),
 * the ad layer's open ad (open_ads) and its resume ad (resume_ads), for users who have not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsTest {
    private final AppRunner runner = new AppRunner();

    @After
    public void clearConfig() {
        RemoteConfigValues.clear();
    }

    private MainCastActivity startToMainScreen() {
        runner.launch().findViewById(R.id.imv_close).performClick();
        return (MainCastActivity) runner.settle();
    }

    /**
     * Reads a stored int, such as a last-show stamp; resumeAdShowsWhenTheAppComesBack checks that
     * it is 0 before the first return.
     */
    private static int stored(String key) {
        return AdConfig.getInstance(RuntimeEnvironment.getApplication()).getInt2(key);
    }

    /**
     * An exact match of "event " plus the name, unlike AdLayerTest's prefix match.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event " + event));
    }

    @Test
    public void appOpenAdLoadsOnOneReturnAndShowsOnTheNext() throws Exception {
        // The app-open config is a flat JSON object with the unit id and status true, not the ad
        // layer's info_ads shape.
        new RemoteConfigValues().put("open_ads_gam", new JSONObject().put("id_open_ads", "unit-open").put("status", true)).publish();
        startToMainScreen();
        // The first return loads the ad without showing it; only the second return shows it.
        runner.leaveAndReturn();
        assertTrue(logged("open_ads_loaded"));
        assertFalse(logged("open_ads_show"));
        runner.leaveAndReturn();
        assertTrue(logged("open_ads_show"));
    }

    @Test
    public void appOpenAdLoadedBeforeAPurchaseIsNotShownAfterIt() throws Exception {
        new RemoteConfigValues().put("open_ads_gam", new JSONObject().put("id_open_ads", "unit-open").put("status", true)).publish();
        MainCastActivity main = startToMainScreen();
        runner.leaveAndReturn();
        assertTrue(logged("open_ads_loaded"));
        // A purchase between the load and the next return; the ad already loaded must then stay
        // unshown.
        main.onProductPurchased("buy_one_time", null);
        runner.leaveAndReturn();
        assertFalse(logged("open_ads_show"));
    }

    @Test
    public void appOpenAdLoadedBeforeTheUserBacksOutShowsWhenTheAppOpensAgain() throws Exception {
        new RemoteConfigValues().put("open_ads_gam", new JSONObject().put("id_open_ads", "unit-open").put("status", true)).publish();
        startToMainScreen();
        runner.leaveAndReturn();
        assertTrue(logged("open_ads_loaded"));
        // A fresh launch after the load, with no return in between, shows the ad that was already
        // loaded.
        runner.relaunch();
        assertTrue(logged("open_ads_show"));
    }

    @Test
    public void adLayerOpenAdShowsOnTheMainScreenOnceLoaded() throws Exception {
        new RemoteConfigValues().put("open_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 3600, "default")).publish();
        startToMainScreen();
        assertNotEquals(0, stored(AdConfig.lastShowOpenAds));
    }

    @Test
    public void resumeAdShowsWhenTheAppComesBack() throws Exception {
        new RemoteConfigValues().put("resume_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 3600, "default")).publish();
        startToMainScreen();
        // Moves the first open a day back, so the first-open delay does not block the resume ad.
        RemoteConfigValues.firstOpenedADayAgo();
        assertEquals(0, stored(AdConfig.lastShowResumeAds));
        Activity back = runner.leaveAndReturn();
        assertEquals(MainCastActivity.class, back.getClass());
        assertNotEquals(0, stored(AdConfig.lastShowResumeAds));
    }

    /** An AdMob item of a type these ads do not load counts as failed: the unit's next item loads. */
    @Test
    public void openAndResumeAdsTryTheNextItemAfterAnAdMobItemOfAnotherType() throws Exception {
        // One default unit whose first AdMob item is a rewarded video and whose second is an
        // interstitial; the same JSON feeds both open_ads and resume_ads.
        JSONObject ads = new JSONObject().put("status", 1).put("info_ads", new JSONArray().put(RemoteConfigValues.unit("default", 3600,
                RemoteConfigValues.ad("admob", "videorewarded_ads", "unit-video"), RemoteConfigValues.ad("admob", "interstitial_ads", "unit-default"))));
        new RemoteConfigValues().put("open_ads", ads).put("resume_ads", ads).publish();
        startToMainScreen();
        // Nonzero only if the open ad moved past the video item to the interstitial.
        assertNotEquals(0, stored(AdConfig.lastShowOpenAds));
        RemoteConfigValues.firstOpenedADayAgo();
        runner.leaveAndReturn();
        assertNotEquals(0, stored(AdConfig.lastShowResumeAds));
    }
}
