/*
 * Premium purchase screen with a two-page banner pager and captions, month, year and one-time
 * purchase buttons, and a super sale dialog offered on the first close tap. onCreate fills the
 * product id lists, then setupViews creates and initializes the BillingProcessor.
 * onBillingInitialized then either closes the screen because a product is already owned, or fills
 * the buttons with store prices. Owning or buying a product stores keyBuyScreenMirror, marks ads
 * removed, posts a MessageEvent on the EventBus and finishes. Purchase results come back through
 * onActivityResult, and the processor is released in onDestroy.
 */
package com.studio.main.ui.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.adapter.BannerPagerAdapter;
import com.studio.main.models.MessageEvent;
import com.studio.main.skdads.AdsManager;
import com.studio.main.utils.AppConstants;
import com.studio.main.utils.EventTracker;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PremiumMirrorActivity extends Activity implements BillingProcessor.IBillingHandler, View.OnClickListener {

    LinearLayout closeButton;

    BillingProcessor billingProcessor;
    private Button monthButton, yearButton;
    private TextView oneTimePriceView;
    private RelativeLayout oneTimeLayout;

    public void setupViews() {
        setContentView(R.layout.activity_premium_mirror);
        closeButton = findViewById(R.id.imv_close);
        descriptionView = findViewById(R.id.tvDes);
        titleView = findViewById(R.id.tvTitle);
        viewPager = findViewById(R.id.viewPagerMain);
        dotsIndicator = findViewById(R.id.dots_indicator);
        // The processor is created here, not in onCreate, so every callback that uses
        // billingProcessor relies on setupViews having run.
        billingProcessor = new BillingProcessor(this, AppConstants.billingPublicKey, this);
        billingProcessor.initialize();
        monthButton = findViewById(R.id.tvSaleMonth);
        oneTimePriceView = findViewById(R.id.tvSaleOneTime);
        yearButton = findViewById(R.id.tvSaleYear);
        oneTimeLayout = findViewById(R.id.llSaleOneTime);

        closeButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        oneTimeLayout.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        // There are two banners, so the page listener below handles only positions 0 and 1.
        int[] listIds = {R.drawable.ic_sp_banner1, R.drawable.ic_sp_banner6};
        BannerPagerAdapter adapter = new BannerPagerAdapter(this, listIds);
        viewPager.setAdapter(adapter);
        dotsIndicator.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps title and description in step with the banner now in view.
                if (position == 0) {
                    titleView.setText("Mirror Screen to TV");
                    descriptionView.setText("Quickly cast to TV");
                } else if (position == 1) {
                    titleView.setText("Remove Ads");
                    descriptionView.setText("Remove all ads");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private TextView titleView;
    private TextView descriptionView;
    private ViewPager viewPager;
    private DotsIndicator dotsIndicator;

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {
        // Owning any of the four product ids counts as premium.
        if (billingProcessor.isPurchased(AppConstants.buyMonthScreenMirror)
                || billingProcessor.isPurchased(AppConstants.buyOneTimeScreenMirror)
                || billingProcessor.isPurchased(AppConstants.buySuperScreenMirror)
                || billingProcessor.isPurchased(AppConstants.buyYearScreenMirror)) {
            EventTracker.trackEvent(this, EventTracker.purchaseScreenMirrorInitialized);
            com.studio.main.utils.prefs.AdsManager.getInstance().put(AppConstants.keyBuyScreenMirror, true);
            AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            // finish() does not return from this method, so the price lookup below still runs
            // after an owned product is found.
            finish();
        }

        try {
            // Prices are read by index: the one-time label comes from the first one-time listing,
            // and month and year from the first two subscription listings. If a lookup yields null
            // or too few entries, the exception is logged and the buttons keep their current
            // texts.
            subscriptionDetails = billingProcessor.getSubscriptionListingDetails(subscriptionIds);
            oneTimeDetails = billingProcessor.getPurchaseListingDetails(oneTimeIds);
            oneTimePriceView.setText("One-time payment. " + oneTimeDetails.get(0).priceText);
            monthButton.setText(subscriptionDetails.get(0).priceText + " / Month");
            yearButton.setText(subscriptionDetails.get(1).priceText + " / Year");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Same bookkeeping as the owned-product branch of onBillingInitialized, for any product
        // id; the details argument is not read.
        EventTracker.trackEvent(this, EventTracker.purchaseScreenMirrorPurchased);
        com.studio.main.utils.prefs.AdsManager.getInstance().put(AppConstants.keyBuyScreenMirror, true);
        AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
        EventBus.getDefault().post(new MessageEvent());
        finish();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    ArrayList<String> subscriptionIds = new ArrayList<>();
    ArrayList<String> oneTimeIds = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the first chance at each result; only results it does not claim
        // reach the default handler.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The FROM extra of the launching intent, handed back as the result code when the user leaves
     * with back.
     */
    int sourceCode = 0;

    @Override
    public void onBackPressed() {
        setResult(sourceCode);
        // Counts back-press dismissals in preferences. The check uses the value read before the
        // increment, so DISABLE_IAP is set on the press where the stored count goes from 5 to 6.
        int count = com.studio.main.utils.prefs.AdsManager.getInstance().get("COUNTER_DISMISS", Integer.class);
        com.studio.main.utils.prefs.AdsManager.getInstance().put("COUNTER_DISMISS", count + 1);
        if (count == 5) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("DISABLE_IAP", true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Stays empty for the close button, so only purchase taps are tracked below.
        String evetName = "";
        try {
            switch (v.getId()) {
                case R.id.tvSaleMonth: {
                    billingProcessor.subscribe(this, AppConstants.buyMonthScreenMirror);
                    evetName = EventTracker.purchaseScreenMirrorMonth;
                }
                break;

                case R.id.tvSaleYear: {
                    if (billingProcessor != null) {
                        billingProcessor.subscribe(this, AppConstants.buyYearScreenMirror);
                        evetName = EventTracker.purchaseScreenMirrorYear;
                    }
                }
                break;

                case R.id.llSaleOneTime: {
                    if (billingProcessor != null) {
                        billingProcessor.purchase(this, AppConstants.buyOneTimeScreenMirror);
                        evetName = EventTracker.purchaseScreenMirrorOneTime;
                    }
                }

                break;
                case R.id.imv_close: {
                    // First close tap shows the super sale offer, the second one leaves
                    if (superSaleShown) {
                        onBackPressed();
                    } else {
                        try {
                            // showSuperSaleDialog catches its own exceptions, so the flag is set
                            // on the first tap and the next close tap goes back.
                            showSuperSaleDialog();
                            superSaleShown = true;
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            }
            // Tracking errors are swallowed so they cannot disturb a purchase flow that has
            // already started.
            if (evetName != null && !evetName.isEmpty()) {
                try {
                    EventTracker.trackEvent(this, evetName);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.trackEvent(this, EventTracker.purchaseScreenMirrorActivityOncreate);
        try {
            Intent i = getIntent();
            // A missing extra yields 0.
            sourceCode = i.getIntExtra("FROM", 0);
        } catch (Exception e){
            sourceCode = 0;
            e.printStackTrace();
        }
        // These lists must be filled before setupViews starts billing, because
        // onBillingInitialized reads them.
        oneTimeIds.add(AppConstants.buyOneTimeScreenMirror);
        subscriptionIds.add(AppConstants.buyMonthScreenMirror);
        subscriptionIds.add(AppConstants.buyYearScreenMirror);
        subscriptionIds.add(AppConstants.buySuperScreenMirror);
        // requestWindowFeature has to come before setContentView, which setupViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupViews();
    }

    private List<SkuDetails> subscriptionDetails = new ArrayList<>();
    private List<SkuDetails> oneTimeDetails = new ArrayList<>();

    private boolean superSaleShown = false;

    public void showSuperSaleDialog() {

        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.layout_super_sale);
            TextView currentPriceView = dialog.findViewById(R.id.tvCurrentSupper);
            TextView superSaleView = dialog.findViewById(R.id.tvSaleSuper);
            Button upgradeButton = dialog.findViewById(R.id.btnUpgrade);
            if (subscriptionDetails!=null && subscriptionDetails.size()>1) {
                try {
                    // Shows double the sale price, struck through, as the regular price
                    double superSalePrice = subscriptionDetails.get(2).priceValue * 2;
                    // Rounds to cents. For example, a price value of 1.999 doubles to 3.998; times
                    // 100 that is 399.8, which rounds to 400, and 400 / 100 gives 4.0. The next
                    // line shows that as "4.0".
                    superSalePrice = (double) Math.round(superSalePrice * 100) / 100;
                    currentPriceView.setText(superSalePrice + "");
                    currentPriceView.setPaintFlags(currentPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    superSaleView.setText(subscriptionDetails.get(2).priceText);
                } catch (Exception e) {

                }
            }
            // Starts the super subscription; this handler does not dismiss the dialog.
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (billingProcessor != null) {
                            EventTracker.trackEvent(PremiumMirrorActivity.this, EventTracker.purchaseScreenMirrorSupperSale);
                            billingProcessor.subscribe(PremiumMirrorActivity.this, AppConstants.buySuperScreenMirror);
                        }
                    } catch (Exception exception) {

                    }

                }
            });
            // A transparent window background and full-width layout let the dialog layout's own
            // background show across the screen; the style sets the show and dismiss animation.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
        } catch (Exception exception) {

        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection opened in setupViews, if setupViews got that far.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }


}
