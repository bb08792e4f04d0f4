/*
 * Shows a full-screen paywall with a looping background video and three plans: one one-time
 * purchase and two subscriptions. onCreate reads the open-mirror flag, fills the product id lists
 * and calls initViews, which binds the views and starts the billing processor. Billing then calls
 * back into onBillingInitialized, which closes the screen if any of four products is owned and
 * otherwise fills in the prices. A tap on a plan starts a purchase flow, whose result comes back
 * through onActivityResult to the processor and on to onProductPurchased. Each path that unlocks
 * premium sets the IAP_OKE preference, marks ads removed and posts a MessageEvent before
 * finishing.
 */
package com.studio.main.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.models.MessageEvent;
import com.studio.main.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PremiumTotalActivity extends Activity
        implements BillingProcessor.IBillingHandler, View.OnClickListener {

    /**
     * Created and initialized in initViews and released in onDestroy; onActivityResult hands it
     * purchase results first.
     */
    BillingProcessor billingProcessor;

    LinearLayout closeButton;

    RelativeLayout lifetimeLayout;
    RelativeLayout pack1Layout;
    RelativeLayout pack2Layout;

    TextView priceLifetimeText;
    TextView pricePack1Text;
    private TextView pricePackYearText;

    /**
     * Product ids requested in onBillingInitialized and filled in onCreate, so position 0 of
     * subscriptionIds is the month plan and position 1 the year plan.
     */
    ArrayList<String> subscriptionIds = new ArrayList<>();
    ArrayList<String> oneTimeIds = new ArrayList<>();

    /**
     * Read from the intent in onCreate; when true, the close button opens PremiumMirrorActivity
     * instead of showing an ad and returning result 100.
     */
    private boolean openMirrorOnClose = false;
    private VideoView videoView;

    public void initViews() {
        // setContentView has to run before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_premium);
        closeButton = (LinearLayout) findViewById(R.id.imv_close);
        priceLifetimeText = (TextView) findViewById(R.id.priceLifetime);
        pricePack1Text = (TextView) findViewById(R.id.price_pack_1);
        pricePackYearText = (TextView) findViewById(R.id.tvPriceYear);
        closeButton.setOnClickListener(this);
        // The activity is both the context and the handler, so billing events arrive at the
        // IBillingHandler methods below; initialize() starts the connection that later triggers
        // onBillingInitialized.
        billingProcessor = new BillingProcessor(PremiumTotalActivity.this, AppConstants.billingPublicKey, PremiumTotalActivity.this);
        billingProcessor.initialize();
        lifetimeLayout = (RelativeLayout) findViewById(R.id.ll_pack_life_time);
        pack1Layout = (RelativeLayout) findViewById(R.id.ll_pack_1);
        pack2Layout = (RelativeLayout) findViewById(R.id.ll_pack_2);
        lifetimeLayout.setOnClickListener(this);
        pack1Layout.setOnClickListener(this);
        pack2Layout.setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        // Points at the bundled raw video through the android.resource scheme, built from this
        // app's package name and the resource id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.premium_video);

        videoView.setVideoURI(uri);
        // Gọi phương thức start() để bắt đầu phát video
        videoView.start();

        // VideoView has no looping setting of its own, so looping is set on the MediaPlayer it
        // hands over once prepared, and the video then replays after each end.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Thiết lập video lặp liên tục
                mp.setLooping(true);
            }
        });
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any purchased product, whatever its id, unlocks premium the same way: the IAP_OKE
        // preference, ads marked removed, and a MessageEvent posted on the default EventBus.
        com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
        com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
        EventBus.getDefault().post(new MessageEvent());
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewPurchaseRestore);
    }

    @Override
    public void onBillingError(int i, Throwable error) {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewError);
    }

    // Billing is ready: close if something is already owned, then show the prices
    @Override
    public void onBillingInitialized() {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewInitSuccess);
        // Owned products are checked in a fixed order (month, year, one-time, year sale) and only
        // the first match is acted on; the year-sale branch tracks the same event as the one-time
        // branch.
        if (billingProcessor.isPurchased(AppConstants.buyMonth3DaysFree)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewPurchasedMonth);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.isPurchased(AppConstants.buyYear3DaysFree)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewPurchasedYear);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.isPurchased(AppConstants.buyOneTime)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewPurchasedOneTime);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        else if (billingProcessor.isPurchased(AppConstants.buyYearSale)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewPurchasedOneTime);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        // finish() does not return from this method, so prices are still looked up after an owned
        // product closes the screen. A null list or too few entries throws and is caught, so
        // labels set before the failure keep their new text and the rest keep their layout text.
        try {
            List<SkuDetails> subscriptionDetails = billingProcessor.getSubscriptionListingDetails(subscriptionIds);
            List<SkuDetails> inAppDetails = billingProcessor.getPurchaseListingDetails(oneTimeIds);
            priceLifetimeText.setText(inAppDetails.get(0).priceText);
            pricePack1Text.setText(subscriptionDetails.get(0).priceText);
            // Example: a year listing whose price text is "$19.99" gives "Try 3-day for FREE. Then
            // $19.99/year".
            pricePackYearText.setText("Try 3-day for FREE. Then " + subscriptionDetails.get(1).priceText + "/year");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before initViews created the processor.
        if (billingProcessor != null)
            billingProcessor.release();
        if (videoView != null) {
            // Pauses the background video before the activity is torn down.
            videoView.pause();
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first claim on the result; only results it does not
        // handle go on to the default implementation.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                try {
                    // With the mirror flag, the close button swaps this screen for
                    // PremiumMirrorActivity with no ad, result or close event. Otherwise it shows
                    // the interstitial loaded in onCreate, returns result 100 and tracks the
                    // close. Any exception is swallowed, so a failure here can leave the screen
                    // open.
                    if (openMirrorOnClose) {
                        startActivity(new Intent(this, PremiumMirrorActivity.class));
                        finish();
                    } else {
                        com.studio.main.skdads.AdsManager.getManager().showInterstitialAd(this, "close_premium");
                        setResult(100);
                        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewClose);
                        finish();
                    }

                } catch (Exception e) {

                }
                break;
            case R.id.ll_pack_life_time:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewClickOneTime);
                // The lifetime pack is a one-time product and goes through purchase(); the two
                // plans below use subscribe().
                billingProcessor.purchase(PremiumTotalActivity.this, AppConstants.buyOneTime);
                break;
            case R.id.ll_pack_1:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewClickMonth);
                billingProcessor.subscribe(PremiumTotalActivity.this, AppConstants.buyMonth3DaysFree);
                break;
            case R.id.ll_pack_2:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewClickYear);
                billingProcessor.subscribe(PremiumTotalActivity.this, AppConstants.buyYear3DaysFree);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewOncreate);
        try {
            getIntent().getIntExtra("FROM", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults to false when the extra is absent.
        openMirrorOnClose = getIntent().getBooleanExtra(AppConstants.extraOpenMirror, false);
        // The lists are filled before initViews starts billing, so they are complete when
        // onBillingInitialized reads them; the add order fixes which index each price is read
        // from.
        oneTimeIds.add(AppConstants.buyOneTime);
        subscriptionIds.add(AppConstants.buyMonth3DaysFree);
        subscriptionIds.add(AppConstants.buyYear3DaysFree);
        // Window features must be requested before initViews sets the content view, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // Loads the interstitial that the close and back paths later show under the same
        // "close_premium" key.
        com.studio.main.skdads.AdsManager.getManager().loadInterstitial(this, "close_premium");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoView != null) {
            // Restarts the background video when the user comes back to this screen after it was
            // stopped.
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the ad, result 100 and close event then follow the
        // same steps as the close button's non-mirror path.
        super.onBackPressed();
        try {
            com.studio.main.skdads.AdsManager.getManager().showInterstitialAd(this, "close_premium");
            setResult(100);
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumNewClose);

            finish();
        } catch (Exception e) {

        }
    }

}
