/*
 * The Before method publishes the ad configs, starts the app and lets the ads run. It records
 * whether the first start showed a banner and held a default rewarded video. It then restarts and
 * starts again, leaving main as the second start's main screen. runAds advances the main looper by
 * a second and settles, so delayed loads and shows run. Tests then act on that screen and read
 * results from the current fragment, the first child of an ad slot, dialogs or FlurryAgent log
 * events.
 */
package com.studio.main.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.skdads.AdsManager;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.ui.LocalMediaTest;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.ui.photo.PhotoFragment;
import com.studio.main.ui.player.MediaPlayerFragment;
import com.studio.main.ui.tube.PlaylistFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The ads of the main screen: the first start fetches the ad configs and shows the banner and
 * rewarded video that waited for them; the second one loads interstitials, banners and rewarded
 * videos from the stored configs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAdsTest {
    private final AppRunner runner = new AppRunner();
    /**
     * The second start's main screen, reassigned when a test relaunches.
     */
    private MainCastActivity main;
    /**
     * Captured before the restart, since the second start would replace what the first showed.
     */
    private boolean bannerOnFirstStart;
    private boolean rewardedOnFirstStart;

    @Before
    public void secondStart() throws Exception {
        // The interstitial waterfall for main_to_func lists two items with empty ids, which fail
        // to load, before the IronSource item, which loads. Banners cover native_main, native_exit
        // and default, and the rewarded video has a 3600-second next delay.
        new RemoteConfigValues()
                .put("interstitial_ads", new JSONObject().put("status", 1).put("info_ads", new JSONArray().put(
                        RemoteConfigValues.unit("main_to_func", 0, RemoteConfigValues.ad("admob", "interstitial_ads", ""),
                                RemoteConfigValues.ad("fan", "interstitial_ads", ""),
                                RemoteConfigValues.ad("ironsrc", "interstitial_ads", "unit-ironsrc")))))
                .put("banner_ads", RemoteConfigValues.ads("admob", "banner_ads", 0, "native_main", "native_exit", "default"))
                .put("videorewarded_ads", RemoteConfigValues.ads("admob", "videorewarded_ads", 3600, "default"))
                .publish();
        // Stamps the first open 86400 seconds before now.
        RemoteConfigValues.firstOpenedADayAgo();
        runner.launch().findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
        runAds();
        bannerOnFirstStart = ((ViewGroup) main.findViewById(R.id.frl_native)).getChildAt(0) instanceof AdView;
        rewardedOnFirstStart = AdsManager.getManager().hasDefaultAd();
        // A second start, which loads from the configs the first one stored.
        runner.restart().findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
        runAds();
    }

    @After
    public void clearConfig() {
        RemoteConfigValues.clear();
    }

    private void runAds() {
        // Advancing the looper clock a second runs ad work posted with a delay; settle then
        // follows with whatever screen change that work caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runner.settle();
    }

    /**
     * The fragment in layout_content is the screen the user sees.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    private boolean logged(String event) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event " + event));
    }

    @Test
    public void screenChangeComesAfterTheInterstitialThatTheWaterfallLoaded() {
        // Granted so the gallery button can open the photo screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_gallery_photo).performClick();
        runAds();
        // The AdMob and Audience Network ads failed to load, the IronSource one after them was
        // shown and closed.
        assertTrue(logged("full_ads_open") && logged("full_ads_dismiss"));
        assertTrue(screen() instanceof PhotoFragment);
    }

    @Test
    public void bannersFillTheMainScreenThePlayerScreenAndTheExitDialog() {
        assertTrue(bannerOnFirstStart);
        assertTrue(((ViewGroup) main.findViewById(R.id.frl_native)).getChildAt(0) instanceof AdView);
        // The player screen's slot takes the units with no placement of their own ("default").
        ConnectableDevice tv = new ConnectableDevice("192.168.1.20", "Living Room TV", "TV", new LocalMediaTest.Tv());
        tv.connect();
        main.setConnectedDevice(tv);
        // Index 0 of a one-photo list.
        main.openMedia(0, new ArrayList<>(Collections.singletonList("/sdcard/DCIM/photo.jpg")), 0, null);
        runAds();
        assertTrue(screen() instanceof MediaPlayerFragment);
        assertTrue(((ViewGroup) screen().getView().findViewById(R.id.frl_banner)).getChildAt(0) instanceof AdView);
        // The first back leaves the player screen.
        main.onBackPressed();
        runAds();
        // Back on the home screen of a user who has rated the app asks whether to exit.
        com.studio.main.utils.prefs.AdsManager.getInstance().put("RATED", true);
        main.onBackPressed();
        runAds();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(((ViewGroup) exit.findViewById(R.id.frl_native)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void rewardOpensTheLockedFeatureAndTheNextVideoWaitsForItsDelay() {
        assertTrue(rewardedOnFirstStart);
        // The process is kept: the video that the earlier main screen loaded rewards the new one.
        runner.relaunch().findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
        runAds();
        assertTrue(AdsManager.getManager().hasDefaultAd());
        main.findViewById(R.id.btn_youtube).performClick();
        // The YouTube button opens a dialog; Watch Now plays the video, and its reward opens the
        // playlist screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchNow).performClick();
        runAds();
        assertTrue(screen() instanceof PlaylistFragment);
        // The video was used up, and with a 3600-second next delay none is loaded again at once.
        assertFalse(AdsManager.getManager().hasDefaultAd());
    }

    @Test
    public void leavingWithinASecondOfTheGiftTapEndsItsThankYou() {
        // The tap and the relaunch happen with no looper time between them, so less than a second
        // passes.
        main.findViewById(R.id.animationView1).performClick();
        runner.relaunch();
        runAds();
        // Passes when there is no dialog at all or when the latest one has no imvReLoad view.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.imvReLoad) == null);
    }

    @Test
    public void purchaseRemovesTheAdsAndTheScreenChangesAtOnce() {
        // The product id buy_one_time, with no purchase details.
        main.onProductPurchased("buy_one_time", null);
        // The banner slot empties at once, without any idling.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.frl_native)).getChildCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_gallery_photo).performClick();
        // A plain idle with no added time is enough, so no interstitial stands between the tap and
        // the screen change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof PhotoFragment);
        assertFalse(logged("full_ads_open"));
    }
}
