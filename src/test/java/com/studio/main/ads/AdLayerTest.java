/*
 * Each test starts the app through AppRunner, leaves the first screen by its close button, and
 * then checks what the ad layer did: what it stored in AdConfig, wrote to the log, showed as a
 * dialog or started as an intent. Remote config comes from a RemoteConfigValues file, published
 * before the start whose fetch should read it. The After method drops the file's property, so no
 * later test reads it. Tests that relaunch the same runner see what a second start keeps from the
 * first, and looper idling lets posted ad callbacks run before the assertions.
 */
package com.studio.main.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.skdads.activity.CustomExceptionActivity;
import com.studio.main.skdads.ads.AdMobAds;
import com.studio.main.skdads.ads.manager.InterstitialAdManager;
import com.studio.main.skdads.ads.manager.RewardedVideoAdManager;
import com.studio.main.skdads.config.RemoteConfigLoader;
import com.studio.main.skdads.listener.AdCallback;
import com.studio.main.skdads.model.LoadedAd;
import com.studio.main.skdads.response.InterstitialResponse;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.ui.MainCastActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/** The ad layer from the app's start: its set-up, the remote config it keeps, the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    /**
     * JUnit makes a new instance for each test, so every test drives its own runner.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void clearConfig() {
        RemoteConfigValues.clear();
    }

    /**
     * Both launches need this step: tapping imv_close on the launch screen moves on, and what
     * settle returns is taken as the main screen.
     */
    private Activity startToMainScreen() {
        runner.launch().findViewById(R.id.imv_close).performClick();
        return runner.settle();
    }

    /**
     * Matches by prefix, so a log message with more text after the event name still counts.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(text));
    }

    @Test
    public void appStartSetsUpCrashScreenAdLayerAndAnalytics() {
        startToMainScreen();
        // The crash library was configured during start: the screen it shows on a crash and the
        // screen a restart opens.
        assertEquals(CustomExceptionActivity.class, CustomActivityOnCrash.getConfig().getErrorActivityClass());
        assertEquals(MainCastActivity.class, CustomActivityOnCrash.getConfig().getRestartActivityClass());
        // A nonzero value shows the first-open time was stamped during start.
        assertNotEquals(0, AdConfig.getInstance(RuntimeEnvironment.getApplication()).getInt2(AdConfig.timeFirstOpenApp));
        // Each tracked event is recorded by both analytics services.
        assertTrue(logged("FirebaseAnalytics", "event main_activity_oncreate"));
        assertTrue(logged("FlurryAgent", "event main_activity_oncreate"));
    }

    @Test
    public void mainScreenKeepsTheAdConfigsAndFetchesAgainOnlyAfterTheConfiguredTime() throws Exception {
        JSONObject interstitials = RemoteConfigValues.ads("admob", "interstitial_ads", 60, "main_to_func");
        // Every value is stored as its string form; time_fetch_remote_config "3600" is read back
        // below as an int of seconds.
        new RemoteConfigValues()
                .put("interstitial_ads", interstitials)
                .put("banner_ads", RemoteConfigValues.ads("fan", "banner_ads", 0, "native_main"))
                .put("videorewarded_ads", RemoteConfigValues.ads("ironsrc", "videorewarded_ads", 0, "default"))
                .put("resume_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 0, "default"))
                .put("open_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 0, "default"))
                .put("is_tier3", "true")
                .put("time_fetch_remote_config", "3600")
                .publish();
        startToMainScreen();
        AdConfig config = AdConfig.getInstance(RuntimeEnvironment.getApplication());
        // The key doubles as the failure message, so a missing config names itself.
        for (String key : new String[]{AdConfig.jsonInterstitialAds, AdConfig.jsonBannerAds,
                AdConfig.jsonVideoRewardedAds, AdConfig.jsonResumeAds, AdConfig.jsonOpenAds}) {
            assertNotNull(key, config.getAdConfig(key));
        }
        assertTrue(config.getBoolean2(AdConfig.jsonIsTier3));
        assertEquals(3600, config.getInt2(AdConfig.timeMinFetchRemoteConfig));

        // Within the hour the next start keeps what it has.
        new RemoteConfigValues().put("interstitial_ads", RemoteConfigValues.ads("fan", "interstitial_ads", 60, "other")).publish();
        // A relaunch with a newly published file; the stored fetch time and the 3600-second
        // minimum decide whether the file is read.
        runner.relaunch().findViewById(R.id.imv_close).performClick();
        runner.settle();
        // Still main_to_func, not the newly published "other" placement, so the second start did
        // not apply the new file.
        InterstitialResponse kept = (InterstitialResponse) config.getAdConfig(AdConfig.jsonInterstitialAds);
        assertEquals("main_to_func", kept.getInfoAds().get(0).getParamAds());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheStorePage() throws Exception {
        // version_code 2 and is_important 1; the assertions below expect a dialog that cannot be
        // cancelled and whose llExit row is hidden.
        new RemoteConfigValues().put("update", new JSONObject().put("version_code", 2).put("is_important", 1)
                .put("title", "New version").put("message", "Please update").put("package_name", "")).publish();
        Activity main = startToMainScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.llExit).getVisibility());

        // The update button starts a view intent for the market URL, built from the app's own
        // package name.
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    /** A fetch marks its time apart from the interstitial pacing of units with no placement name. */
    @Test
    public void configFetchDoesNotHoldBackInterstitialsOfAnUnnamedUnit() throws Exception {
        // One interstitial unit with an empty placement name and a 3600-second next delay.
        new RemoteConfigValues().put("interstitial_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 3600, "")).publish();
        startToMainScreen();
        // Moving the first open a day back keeps the first-open delay from holding the load back,
        // so only pacing could stop it.
        RemoteConfigValues.firstOpenedADayAgo();
        runner.relaunch().findViewById(R.id.imv_close).performClick();
        runner.settle();
        // One second of looper time lets the delayed interstitial load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // loadedAds is keyed by placement name; the empty key is the unnamed unit, present even
        // though a fetch ran less than an hour before.
        assertTrue(InterstitialAdManager.getInstance().loadedAds.containsKey(""));
    }

    /** An AdMob interstitial that cannot be shown (an ad shows only once) ends as a dismiss. */
    @Test
    public void admobInterstitialThatFailsToShowReportsDismiss() {
        Activity main = startToMainScreen();
        List<String> events = new ArrayList<>();
        // onAdLoaded shows the same interstitial twice. The expected events are one impression and
        // two dismisses, one of them from the second show failing, and no load failure.
        AdMobAds.getInstance().loadInterstitial(main, "unit-test", "test", new AdCallback() {
            @Override
            public void onAdLoaded(LoadedAd ad) {
                InterstitialAd interstitial = (InterstitialAd) ad.getPayload();
                AdMobAds.getInstance().showInterstitial(main, interstitial, this);
                AdMobAds.getInstance().showInterstitial(main, interstitial, this);
            }

            @Override
            public void onImpression(String name) {
                events.add("shown");
            }

            @Override
            public void dismiss() {
                events.add("dismiss");
            }

            @Override
            public void onLoadFailed(String error) {
                events.add("not loaded");
            }

            @Override
            public void onRewarded(String name) {
            }

            @Override
            public void click() {
            }
        });
        // Runs the load and show callbacks posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("shown", "dismiss", "dismiss"), events);
    }

    /** A fetch that fails (the config file cannot be read) calls back once. */
    @Test
    public void failedConfigFetchCallsBackOnce() {
        Activity main = startToMainScreen();
        // Points the fetch at a file that does not exist, so the read fails.
        System.setProperty("remote.config.file", "missing-remote-config.json");
        List<Integer> results = new ArrayList<>();
        RemoteConfigLoader.fetchRemoteConfig(main, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // One callback, with 0; a second callback from the failure path would add a second
        // element.
        assertEquals(Collections.singletonList(0), results);
    }

    /** The native and native banner configs read as ad configs, as the others do. */
    @Test
    public void nativeAdConfigsReadBack() throws Exception {
        startToMainScreen();
        AdConfig config = AdConfig.getInstance(RuntimeEnvironment.getApplication());
        // The same JSON serves both keys; putString stores it raw and getAdConfig parses it back
        // into a config object.
        String json = RemoteConfigValues.ads("admob", "native_ads", 0, "default").toString();
        config.putString(AdConfig.jsonNativeAds, json);
        config.putString(AdConfig.jsonNativeBannerAds, json);
        assertNotNull(config.getAdConfig(AdConfig.jsonNativeAds));
        assertNotNull(config.getAdConfig(AdConfig.jsonNativeBannerAds));
    }

    /** A rewarded video is shown only for its own placement, not for one with no video. */
    @Test
    public void rewardedVideoIsNotShownForAPlacementWithNoVideo() throws Exception {
        // Interstitials for main_to_func, but a rewarded video only for the "other" placement.
        new RemoteConfigValues().put("interstitial_ads", RemoteConfigValues.ads("admob", "interstitial_ads", 0, "main_to_func"))
                .put("videorewarded_ads", RemoteConfigValues.ads("admob", "videorewarded_ads", 0, "other")).publish();
        RemoteConfigValues.firstOpenedADayAgo();
        Activity main = startToMainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The video for "other" did load, so the show for "default" plays nothing only because
        // that placement has no video.
        assertTrue(RewardedVideoAdManager.getInstance().hasAd("other"));
        RewardedVideoAdManager.getInstance().showVideo(main, "default");
        shadowOf(Looper.getMainLooper()).idle();
        // No video played, so none is stamped as shown for the placement.
        assertEquals(0, AdConfig.getInstance(main).getInt2(AdConfig.lastShowVideoRewardedBy + "default"));
    }
}
