/*
 * Walks an unpaid user through each purchase screen via AppRunner. Prices come from a JSON product
 * file named by a system property set before every test. Each buy call checks that a tap opened
 * PurchaseActivity for one product id and left the user unpaid. Tests cover the new and old
 * full-price screens, the mirror upsell with its super-sale dialog and the super-sale screen. Two
 * owned cases, seeded with runner.billing.markOwned, show where ownership is stored and which
 * locked features then open.
 */
package com.studio.main.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.PurchaseActivity;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.models.MessageEvent;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.ui.tabs.mirror.ScreenMirrorFragment;
import com.studio.main.ui.tube.PlaylistFragment;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.prefs.AdsManager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The purchase screens of an unpaid user, from the app's start, against the store's billing
 * service stand-in: prices from its product file, every purchase cancelled in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    @Before
    public void storeProducts() throws Exception {
        // The file is resolved from the test classpath to a filesystem path, because the property
        // carries a path; clearFiles removes the property after each test.
        System.setProperty("billing.products.file", new File(getClass().getResource("/billing-products.json").toURI()).getPath());
    }

    @After
    public void clearFiles() {
        System.clearProperty("billing.products.file");
        // remote.config.file is cleared too, since remoteConfig sets it in one test and a leftover
        // path would steer later launches.
        System.clearProperty("remote.config.file");
    }

    @Test
    public void newScreenShowsPricesAndVideoBuysUnpaidAndClosesWithInterstitialAndResult100() {
        AppRunner runner = new AppRunner();
        // an interstitial unit for "close_premium", as the ads config of an earlier start left it
        AdConfig.getInstance(RuntimeEnvironment.getApplication()).putString(AdConfig.jsonInterstitialAds, "{\"status\":1,"
                + "\"info_ads\":[{\"param_ads\":\"close_premium\",\"status\":1,\"time_first\":-1,\"ads\":[{\"id\":\"unit\",\"type_net\":\"admob\"}]}]}");
        Activity premium = runner.launch();
        // idleFor advances the main looper's clock by 500 ms, so work posted with a delay up to
        // that long has run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PremiumTotalActivity.class, premium.getClass());
        assertEquals("$29.99", text(premium, R.id.priceLifetime));
        assertEquals("$4.99", text(premium, R.id.price_pack_1));
        assertEquals("Try 3-day for FREE. Then $19.99/year", text(premium, R.id.tvPriceYear));
        ShadowVideoView video = shadowOf((VideoView) premium.findViewById(R.id.videoView));
        // The video URI ends in the raw resource id, so its last segment is parsed and turned back
        // into type and entry names for the comparison.
        int videoId = Integer.parseInt(Uri.parse(video.getVideoURIString()).getLastPathSegment());
        assertEquals("raw/premium_video", premium.getResources().getResourceTypeName(videoId) + "/" + premium.getResources().getResourceEntryName(videoId));
        // START shows the video was started, not only given its URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Each tile buys its own product, and buy returns the product id that PurchaseActivity was
        // started with.
        assertEquals("buy_one_time", buy(runner, premium, R.id.ll_pack_life_time));
        assertEquals("buy_month_3dsfree", buy(runner, premium, R.id.ll_pack_1));
        assertEquals("buy_year_3dayfree", buy(runner, premium, R.id.ll_pack_2));
        // All three purchases were cancelled, so the lifetime flag stays off.
        assertFalse(AppUtils.isIapOke());

        premium.findViewById(R.id.imv_close).performClick();
        Activity main = runner.settle();
        assertEquals(MainCastActivity.class, main.getClass());
        // Closing with the X sets result code 100. The check after it reads the last-show value
        // stored for close_premium, which must be set once the interstitial is shown.
        assertEquals(100, shadowOf(premium).getResultCode());
        assertTrue(AdConfig.getInstance(main).getInt2(AdConfig.lastShowInterstitialBy + "close_premium") > 0);
    }

    @Test
    public void oldScreenShowsPricesBuysUnpaidBackLeadsToMainWhichReopensIt() throws Exception {
        // With screen_puchase set to "1", the launch opens PremiumTotalOldActivity instead of the
        // new screen.
        remoteConfig("{\"screen_puchase\": \"1\"}");
        AppRunner runner = new AppRunner();
        Activity premium = runner.launch();
        assertEquals(PremiumTotalOldActivity.class, premium.getClass());
        assertEquals("$29.99", text(premium, R.id.priceLifetime));
        assertEquals("$4.99", text(premium, R.id.price_pack_1));
        assertEquals("buy_year_3dayfree", buy(runner, premium, R.id.ll_pack_2));

        // On the old screen, Back leads to the main screen just as the new screen's close does.
        premium.onBackPressed();
        Activity main = runner.settle();
        assertEquals(MainCastActivity.class, main.getClass());
        // the main screen's premium tab opens the screen the splash stored
        main.findViewById(R.id.llPremiumTab).performClick();
        assertEquals(PremiumTotalOldActivity.class, runner.settle().getClass());
    }

    @Test
    public void mirrorScreenFromMainShowsBannersPricesSuperSaleThenLeavesCountingDismissal() {
        AppRunner runner = new AppRunner();
        MainCastActivity main = toMainScreen(runner);
        // For an unpaid user the mirror tile opens the mirror upsell screen, not the feature.
        main.findViewById(R.id.view_screen_mirror).performClick();
        Activity mirror = runner.settle();
        assertEquals(PremiumMirrorActivity.class, mirror.getClass());

        ViewPager pager = mirror.findViewById(R.id.viewPagerMain);
        // There are two banner pages, each with a dot, and the title and description follow the
        // current page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((DotsIndicator) mirror.findViewById(R.id.dots_indicator)).getChildCount());
        assertEquals("Mirror Screen to TV", text(mirror, R.id.tvTitle));
        assertEquals("Quickly cast to TV", text(mirror, R.id.tvDes));
        pager.setCurrentItem(1);
        assertEquals("Remove Ads", text(mirror, R.id.tvTitle));
        assertEquals("One-time payment. $19.99", text(mirror, R.id.tvSaleOneTime));
        assertEquals("$3.99 / Month", text(mirror, R.id.tvSaleMonth));
        assertEquals("$14.99 / Year", text(mirror, R.id.tvSaleYear));
        // The month price text is itself clickable, and the one-time row buys a different product.
        assertEquals("buy_month_screen_mirror", buy(runner, mirror, R.id.tvSaleMonth));
        assertEquals("buy_one_time_screen_mirror", buy(runner, mirror, R.id.llSaleOneTime));

        // The first close does not leave: it shows the super-sale dialog with a struck old price
        // and a sale price, and dismissing the dialog returns to the screen.
        mirror.findViewById(R.id.imv_close).performClick();
        Dialog sale = ShadowDialog.getLatestDialog();
        assertStruck("15.98", sale.findViewById(R.id.tvCurrentSupper));
        assertEquals("$7.99", ((TextView) sale.findViewById(R.id.tvSaleSuper)).getText().toString());
        assertEquals("buy_super_screen_mirror", buy(runner, mirror, sale.findViewById(R.id.btnUpgrade)));
        sale.dismiss();

        // The second close returns to the same main screen with result 1 and counts one dismissal
        // under COUNTER_DISMISS.
        mirror.findViewById(R.id.imv_close).performClick();
        assertSame(main, runner.settle());
        assertEquals(1, shadowOf(mirror).getResultCode());
        assertEquals(1, (int) AdsManager.getInstance().get("COUNTER_DISMISS", Integer.class));
    }

    @Test
    public void superSaleShowsStruckPricesBuysPickedPlanAndOffersUpgradeOnFirstClose() {
        AppRunner runner = new AppRunner();
        MainCastActivity main = toMainScreen(runner);
        // The screen is started straight from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK outside an activity.
        RuntimeEnvironment.getApplication().startActivity(new Intent(main, SuperSaleTotalActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity sale = runner.settle();
        assertEquals(SuperSaleTotalActivity.class, sale.getClass());
        // Each old price is shown struck through beside its sale price.
        assertStruck("29.98", sale.findViewById(R.id.tvCurrentOneTime));
        assertStruck("4.5", sale.findViewById(R.id.tvCurrentMonth));
        assertStruck("17.0", sale.findViewById(R.id.tvCurrentYear));
        assertEquals("$14.99", text(sale, R.id.tvSaleOneTime));
        assertEquals("$2.50", text(sale, R.id.tvSaleMonth));
        assertEquals("$10.00", text(sale, R.id.tvSaleYear));

        // btnPremium buys the selected plan: the one-time plan before any choice, and the year
        // plan once llYear is tapped.
        assertEquals("buy_one_time_sale", buy(runner, sale, R.id.btnPremium));
        sale.findViewById(R.id.llYear).performClick();
        assertEquals("buy_year_sale", buy(runner, sale, R.id.btnPremium));

        // The first close shows the upgrade dialog; after it is dismissed, a second close returns
        // to the same main screen.
        sale.findViewById(R.id.imv_close).performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertStruck("13.98", upgrade.findViewById(R.id.tvCurrentSupper));
        assertEquals("buy_super_sale", buy(runner, sale, upgrade.findViewById(R.id.btnUpgrade)));
        upgrade.dismiss();
        sale.findViewById(R.id.imv_close).performClick();
        assertSame(main, runner.settle());
    }

    @Test
    public void ownedLifetimeIsStoredAdsGoOffScreenClosesAndMainOpensLockedFeature() {
        AppRunner runner = new AppRunner();
        // The stand-in has no key, so the owned purchase comes unsigned; the library lists owned
        // purchases without checking their signature and reports it owned.
        runner.billing.markOwned("buy_one_time", "inapp");
        // The subscriber is registered before launch, so the MessageEvent posted when ownership is
        // found is caught. It is unregistered in finally because the default bus outlives the
        // test.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Activity main = runner.launch();
            assertEquals(MainCastActivity.class, main.getClass());
            // Launch still passes through PremiumTotalActivity at index 1, right after the splash,
            // and that screen is finishing once the owned purchase is found.
            assertTrue(runner.screens.get(1) instanceof PremiumTotalActivity && runner.screens.get(1).isFinishing());
            assertTrue(AppUtils.isIapOke());
            // The ads config stores statusDisableAds as 1 when the lifetime product is owned.
            assertEquals(1, AdConfig.getInstance(main).getInt2(AdConfig.statusDisableAds));
            assertFalse(events.received.isEmpty());

            // With the lifetime owned, the YouTube tile opens PlaylistFragment in the content
            // area.
            main.findViewById(R.id.btn_youtube).performClick();
            runner.settle();
            assertTrue(content((MainCastActivity) main) instanceof PlaylistFragment);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void ownedMirrorProductIsStoredWhereMainReadsItAndMirrorOpens() {
        AppRunner runner = new AppRunner();
        runner.billing.markOwned("buy_one_time_screen_mirror", "inapp");
        MainCastActivity main = toMainScreen(runner);
        main.findViewById(R.id.view_screen_mirror).performClick();
        // The first tap still records PremiumMirrorActivity as the last screen, yet settle returns
        // main. The mirror product sets only the config flag, not the lifetime flag.
        assertSame(main, runner.settle());
        assertTrue(runner.screens.get(runner.screens.size() - 1) instanceof PremiumMirrorActivity);
        assertTrue(AppUtils.isConfigFlagEnabled());
        assertFalse(AppUtils.isIapOke());

        // On the second tap the mirror tile opens ScreenMirrorFragment directly.
        main.findViewById(R.id.view_screen_mirror).performClick();
        runner.settle();
        assertTrue(content(main) instanceof ScreenMirrorFragment);
    }

    public static class Events {
        /**
         * Events are filled as they are posted, and the test only checks that at least one
         * arrived.
         */
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            received.add(event);
        }
    }

    private static MainCastActivity toMainScreen(AppRunner runner) {
        runner.launch().findViewById(R.id.imv_close).performClick();
        return (MainCastActivity) runner.settle();
    }

    private static String buy(AppRunner runner, Activity screen, int button) {
        return buy(runner, screen, screen.findViewById(button));
    }

    /** Taps the button; the store's purchase screen opens for a product, and the user is back, unpaid. */
    private static String buy(AppRunner runner, Activity screen, android.view.View button) {
        // The screen count before the tap locates the one new screen, which must sit at index
        // before and be PurchaseActivity.
        int before = runner.screens.size();
        button.performClick();
        // settle must return the buying screen, which shows the store screen has closed and the
        // user is back.
        assertSame(screen, runner.settle());
        assertEquals(before + 1, runner.screens.size());
        Activity store = runner.screens.get(before);
        assertEquals(PurchaseActivity.class, store.getClass());
        // After a cancelled purchase neither the lifetime flag nor the mirror config flag may be
        // set.
        assertFalse(AppUtils.isIapOke() || AppUtils.isConfigFlagEnabled());
        return store.getIntent().getStringExtra(PurchaseActivity.EXTRA_PRODUCT_ID);
    }

    private static Fragment content(MainCastActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertStruck(String text, TextView view) {
        assertEquals(text, view.getText().toString());
        // The strike-through flag is tested as a single bit, since other paint flags may be set as
        // well.
        assertTrue(text + " struck through", (view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    private static void remoteConfig(String json) throws Exception {
        // Each call writes its own temp file, and its path goes into remote.config.file, which
        // clearFiles removes after the test.
        File config = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write(json);
        }
        System.setProperty("remote.config.file", config.getPath());
    }
}
