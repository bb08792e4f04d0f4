/*
 * Shows an older full-screen paywall with one one-time purchase and two subscriptions, without
 * video or a year price label. onCreate reads the open-mirror flag, fills the product id lists,
 * sets up a titleless full-screen window and calls initViews, which binds the views and starts
 * billing. When billing is ready, onBillingInitialized closes the screen if any of four products
 * is owned and otherwise shows the lifetime and month prices. Plan taps start purchase or
 * subscribe flows, and their results return through onActivityResult to the billing processor and
 * on to onProductPurchased, which unlocks premium and finishes.
 */
package com.studio.main.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.models.MessageEvent;
import com.studio.main.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PremiumTotalOldActivity extends Activity
        implements BillingProcessor.IBillingHandler, View.OnClickListener {

    /**
     * Built and initialized in initViews, released in onDestroy, and given the first look at
     * activity results.
     */
    BillingProcessor billingProcessor;

    LinearLayout closeButton;

    RelativeLayout lifetimeLayout;
    RelativeLayout pack1Layout;
    RelativeLayout pack2Layout;

    TextView priceLifetimeText;
    TextView pricePack1Text;

    /**
     * Filled in onCreate; index 0 of subscriptionIds is the month plan and index 1 the year plan,
     * and only index 0 is read for a label here.
     */
    ArrayList<String> subscriptionIds = new ArrayList<>();
    ArrayList<String> oneTimeIds = new ArrayList<>();
    /**
     * When true, the close button opens PremiumMirrorActivity instead of showing an ad and
     * returning result 100.
     */
    private boolean openMirrorOnClose = false;

    public void initViews() {
        // Binds the old layout; no price label is bound for pack 2.
        setContentView(R.layout.activity_premium_old);
        closeButton = (LinearLayout) findViewById(R.id.imv_close);
        priceLifetimeText = (TextView) findViewById(R.id.priceLifetime);
        pricePack1Text = (TextView) findViewById(R.id.price_pack_1);
        closeButton.setOnClickListener(this);
        // This activity is both the context and the IBillingHandler, so initialize() leads to the
        // callbacks below, starting with onBillingInitialized once the connection is up.
        billingProcessor = new BillingProcessor(PremiumTotalOldActivity.this, AppConstants.billingPublicKey, PremiumTotalOldActivity.this);
        billingProcessor.initialize();
        lifetimeLayout = (RelativeLayout) findViewById(R.id.ll_pack_life_time);
        pack1Layout = (RelativeLayout) findViewById(R.id.ll_pack_1);
        pack2Layout = (RelativeLayout) findViewById(R.id.ll_pack_2);
        lifetimeLayout.setOnClickListener(this);
        pack1Layout.setOnClickListener(this);
        pack2Layout.setOnClickListener(this);
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Unlocks premium for any product id: sets the IAP_OKE preference, marks ads removed,
        // posts a MessageEvent on the default EventBus, then closes.
        com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
        com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
        EventBus.getDefault().post(new MessageEvent());
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldPurchaseRestore);
    }

    @Override
    public void onBillingError(int i, Throwable error) {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldError);
    }

    // Billing is ready: close if something is already owned, then show the prices
    @Override
    public void onBillingInitialized() {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldInitSuccess);
        // Owned products are tested in the order month, year, one-time, year sale, and only the
        // first match is handled; the year-sale branch tracks the same event as the one-time
        // branch.
        if (billingProcessor.isPurchased(AppConstants.buyMonth3DaysFree)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldPurchasedMonth);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.isPurchased(AppConstants.buyYear3DaysFree)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldPurchasedYear);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.isPurchased(AppConstants.buyOneTime)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldPurchasedOneTime);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        else if (billingProcessor.isPurchased(AppConstants.buyYearSale)) {
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldPurchasedOneTime);
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        // This block runs even after a branch above calls finish(), because finish() does not
        // return from this method. A failed lookup or a short list throws and is caught, leaving
        // the remaining labels with their layout text.
        try {
            List<SkuDetails> subcriptionDetails = billingProcessor.getSubscriptionListingDetails(subscriptionIds);
            List<SkuDetails> inAppDetails = billingProcessor.getPurchaseListingDetails(oneTimeIds);
            // Uses the listing's formatted price text, so the currency and format come from the
            // store listing rather than from this code.
            priceLifetimeText.setText(inAppDetails.get(0).priceText);
            pricePack1Text.setText(subcriptionDetails.get(0).priceText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where initViews never ran.
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the billing processor does not handle fall through to the default
        // implementation.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                try {
                    // With the mirror flag, the screen is replaced by PremiumMirrorActivity and no
                    // ad, result or close event follows. Otherwise the interstitial is shown,
                    // result 100 is returned and the close is tracked. Exceptions are swallowed.
                    if (openMirrorOnClose) {
                        startActivity(new Intent(this, PremiumMirrorActivity.class));
                        finish();
                    } else {
                        com.studio.main.skdads.AdsManager.getManager().showInterstitialAd(this, "close_premium");
                        setResult(100);
                        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldClose);
                        finish();
                    }

                } catch (Exception e) {

                }
                break;
            case R.id.ll_pack_life_time:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldClickOneTime);
                // The lifetime pack is a one-time product, so it uses purchase(); the other two
                // packs use subscribe().
                billingProcessor.purchase(PremiumTotalOldActivity.this, AppConstants.buyOneTime);
                break;

            case R.id.ll_pack_1:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldClickMonth);
                billingProcessor.subscribe(PremiumTotalOldActivity.this, AppConstants.buyMonth3DaysFree);
                break;
            case R.id.ll_pack_2:
                com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldClickYear);
                billingProcessor.subscribe(PremiumTotalOldActivity.this, AppConstants.buyYear3DaysFree);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldOncreate);
        try {
            getIntent().getIntExtra("FROM", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An absent extra gives false.
        openMirrorOnClose = getIntent().getBooleanExtra(AppConstants.extraOpenMirror, false);
        // The ids are added before initViews starts billing, so they are present when
        // onBillingInitialized asks for the listings.
        oneTimeIds.add(AppConstants.buyOneTime);
        subscriptionIds.add(AppConstants.buyMonth3DaysFree);
        subscriptionIds.add(AppConstants.buyYear3DaysFree);
        // This must come before setContentView in initViews; requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same ad, result 100 and close event as
        // the non-mirror close path.
        super.onBackPressed();
        try {
            com.studio.main.skdads.AdsManager.getManager().showInterstitialAd(this, "close_premium");
            setResult(100);
            com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.premiumOldClose);
            finish();
        } catch (Exception e) {

        }
    }

}
