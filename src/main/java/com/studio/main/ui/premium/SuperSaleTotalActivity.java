/*
 * Shows a sale paywall with month, one-time and year plans, each with a struck-through higher
 * figure next to the sale price. The user picks a plan card, which highlights and pulses it, then
 * taps the premium button to buy the selected plan; selectedPlan carries that choice from
 * selectPlan to onClick. onBillingInitialized closes the screen if any of the three sale products
 * is owned, stores the listing details and derives the struck-through prices from them. The first
 * close tap opens an upgrade dialog that offers a further subscription from the stored details.
 * The second close tap goes through onBackPressed, which returns the launch source as the result
 * and counts dismissals in preferences.
 */
package com.studio.main.ui.premium;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

public class SuperSaleTotalActivity extends Activity
        implements BillingProcessor.IBillingHandler, View.OnClickListener {

    /**
     * Created and initialized in initViews, released in onDestroy, and given the first look at
     * activity results.
     */
    BillingProcessor billingProcessor;

    LinearLayout closeButton;
    private TextView oldMonthPriceText;
    private TextView saleMonthPriceText;
    private TextView oldOneTimePriceText;
    private TextView saleOneTimePriceText;
    private TextView oldYearPriceText;
    private TextView saleYearPriceText;
    private LinearLayout monthLayout;
    private LinearLayout oneTimeLayout;
    private LinearLayout yearLayout;

    /**
     * Filled in onCreate in the order month, year, super sale; that order is the index each price
     * is read from below.
     */
    ArrayList<String> subscriptionIds = new ArrayList<>();
    ArrayList<String> inAppIds = new ArrayList<>();
    /**
     * The "FROM" intent extra, returned unchanged as the result code in onBackPressed; 0 when
     * absent or unreadable.
     */
    int fromSource = 0;
    /**
     * Kept in fields so showUpgradeDialog can read the third subscription listing after
     * onBillingInitialized stores them; empty until then.
     */
    private List<SkuDetails> subscriptionDetails = new ArrayList<>();
    private List<SkuDetails> inAppDetails = new ArrayList<>();
    private Button premiumButton;
    /**
     * False until the first close tap shows the upgrade dialog; after that, the close tap leaves
     * the screen instead.
     */
    private boolean dialogShown = false;

    /**
     * 0 is month, 1 one-time and 2 year; it starts at 1 to match the one-time card that initViews
     * highlights.
     */
    private int selectedPlan = 1;
    /**
     * Replaced with a fresh set each time a card starts pulsing, so only one card pulses at a
     * time.
     */
    private AnimatorSet pulseAnimator = new AnimatorSet();

    /**
     * Sets the chosen card to the on background and the other two to the off background, records
     * the choice for the premium button, then pulses the chosen card. Any plan other than 0, 1 or
     * 2 returns early and changes nothing.
     */
    private void selectPlan(int plan) {
        View selectedView = null;

        // Update selection
        switch (plan) {
            case 0: // Month plan
                selectedPlan = 0;
                monthLayout.setBackgroundResource(R.drawable.item_super_sale_on);

                oneTimeLayout.setBackgroundResource(R.drawable.item_super_sale);

                yearLayout.setBackgroundResource(R.drawable.item_super_sale);
                selectedView = monthLayout;
                break;

            case 1: // One-time plan
                selectedPlan = 1;
                monthLayout.setBackgroundResource(R.drawable.item_super_sale);
                oneTimeLayout.setBackgroundResource(R.drawable.item_super_sale_on);
                yearLayout.setBackgroundResource(R.drawable.item_super_sale);
                selectedView = oneTimeLayout;
                break;

            case 2: // Year plan
                selectedPlan = 2;
                monthLayout.setBackgroundResource(R.drawable.item_super_sale);
                oneTimeLayout.setBackgroundResource(R.drawable.item_super_sale);
                yearLayout.setBackgroundResource(R.drawable.item_super_sale_on);
                selectedView = yearLayout;
                break;

            default:
                return;
        }

        // Kích hoạt hiệu ứng làm to nhỏ
        animatePulse(selectedView);
    }

    /**
     * Cancelling the running set stops the previous card's pulse, and a fresh set avoids adding
     * new animators to the ones already held by the old set.
     */
    private void animatePulse(View view) {
        view.clearAnimation(); // Xóa hiệu ứng cũ nếu có

        // Hủy animation trước đó nếu có
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = new AnimatorSet();
        }
        // Hiệu ứng scale sẽ tăng lên 1.1 rồi giảm về 1, sau đó lặp lại
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);

        // The set's duration applies to both child animators, so one grow-and-shrink from 1.0 to
        // 1.1 and back takes 1500 ms. With 1000 repeats each axis runs 1001 cycles, about 25
        // minutes.
        pulseAnimator.setDuration(1500);
        scaleX.setRepeatCount(1000); // Lặp 1000 lần
        scaleY.setRepeatCount(1000);

        pulseAnimator.play(scaleX).with(scaleY);
        pulseAnimator.start();
    }

    public void initViews() {
        setContentView(R.layout.activity_super_sale_premium);
        closeButton = (LinearLayout) findViewById(R.id.imv_close);
        premiumButton = (Button) findViewById(R.id.btnPremium);
        // The activity is both the context and the IBillingHandler, so initialize() leads to
        // onBillingInitialized once billing connects.
        billingProcessor = new BillingProcessor(SuperSaleTotalActivity.this, AppConstants.billingPublicKey, SuperSaleTotalActivity.this);
        billingProcessor.initialize();
        oldMonthPriceText = (TextView) findViewById(R.id.tvCurrentMonth);
        saleMonthPriceText = (TextView) findViewById(R.id.tvSaleMonth);
        oldOneTimePriceText = (TextView) findViewById(R.id.tvCurrentOneTime);
        saleOneTimePriceText = (TextView) findViewById(R.id.tvSaleOneTime);
        oldYearPriceText = (TextView) findViewById(R.id.tvCurrentYear);
        saleYearPriceText = (TextView) findViewById(R.id.tvSaleYear);
        monthLayout = (LinearLayout) findViewById(R.id.llMonth);
        oneTimeLayout = (LinearLayout) findViewById(R.id.llOneTime);
        yearLayout = (LinearLayout) findViewById(R.id.llYear);
        closeButton.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        oneTimeLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        premiumButton.setOnClickListener(this);
        // Highlights the one-time card by default, matching selectedPlan's starting value of 1.
        oneTimeLayout.setBackgroundResource(R.drawable.item_super_sale_on);
        // Kích hoạt hiệu ứng pulse ban đầu cho trạng thái được chọn mặc định
        animatePulse(oneTimeLayout);
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any completed purchase, whatever its id, ends here: the event is tracked, premium is
        // unlocked through the IAP_OKE preference and ads removal, a MessageEvent is posted, and
        // the screen closes.
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSalePurchased);
        com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE", true);
        com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
        EventBus.getDefault().post(new MessageEvent());
        finish();
    }


    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, Throwable error) {
    }

    // Billing is ready: close if something is already owned, then show old and sale prices
    @Override
    public void onBillingInitialized() {
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSaleInitialized);
        // Owning any one of the three sale products unlocks premium and closes the screen;
        // finish() does not return, so the price block below still runs.
        if (billingProcessor.isPurchased(AppConstants.buyMonthSale) ||
                (billingProcessor.isPurchased(AppConstants.buyOneTimeSale) || (billingProcessor.isPurchased(AppConstants.buyYearSale)))) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE", true);
            com.studio.main.skdads.AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        // A missing listing or a short list throws and is caught; labels already set keep their
        // new values and the rest keep their layout text.
        try {
            subscriptionDetails = billingProcessor.getSubscriptionListingDetails(subscriptionIds);
            inAppDetails = billingProcessor.getPurchaseListingDetails(inAppIds);
            // The struck-through one-time price is twice the sale price, rounded to cents: 4.99
            // becomes 9.98.
            double oldPriceOneTime = Math.round(inAppDetails.get(0).priceValue * 2 * 100.0) / 100.0;
            // Printed as a bare double with no currency symbol, so 5.0 shows as "5.0".
            oldOneTimePriceText.setText("" + oldPriceOneTime);
            oldOneTimePriceText.setPaintFlags(oldOneTimePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            saleOneTimePriceText.setText(inAppDetails.get(0).priceText);

            // === Tính toán cho Monthly subscription ===
            // Giá gốc Monthly: subscriptionDetails.get(0).priceValue
            // Bước 1: x2
            double monthlyPriceAfterDouble = subscriptionDetails.get(0).priceValue * 2;
            // Trừ 20% giá gốc
            double monthlyDiscount = subscriptionDetails.get(0).priceValue * 20 / 100;
            // The net factor is 1.8 times the sale price: for 2.99, 5.98 minus 0.598 is 5.382,
            // which rounds to 5.38.
            double oldMonthlyPrice = Math.round((monthlyPriceAfterDouble - monthlyDiscount) * 100.0) / 100.0;
            oldMonthPriceText.setText("" + oldMonthlyPrice);
            oldMonthPriceText.setPaintFlags(oldMonthPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            saleMonthPriceText.setText(subscriptionDetails.get(0).priceText);

            // === Tính toán cho Yearly subscription ===
            // Giá gốc Yearly: subscriptionDetails.get(1).priceValue
            // Bước 1: x2
            double yearlyPriceAfterDouble = subscriptionDetails.get(1).priceValue * 2;
            // Trừ 30% giá gốc
            double yearlyDiscount = subscriptionDetails.get(1).priceValue * 30 / 100;
            // The net factor is 1.7: for 19.99, 39.98 minus 5.997 is 33.983, which rounds to
            // 33.98.
            double oldYearlyPrice = Math.round((yearlyPriceAfterDouble - yearlyDiscount) * 100.0) / 100.0;
            oldYearPriceText.setText("" + oldYearlyPrice);
            oldYearPriceText.setPaintFlags(oldYearPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            saleYearPriceText.setText(subscriptionDetails.get(1).priceText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the super-sale offer dialog from the third stored subscription listing. If that
     * listing is missing, the exception is caught before the upgrade button gets its listener, so
     * the dialog still opens with no click listener on the button.
     */
    public void showUpgradeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_super_sale);
        TextView tvCurrentSupper = (TextView) dialog.findViewById(R.id.tvCurrentSupper);
        TextView tvSaleSupper = (TextView) dialog.findViewById(R.id.tvSaleSuper);
        Button btUpgrade = (Button) dialog.findViewById(R.id.btnUpgrade);
        try {
            // The struck-through price is twice the listing price, rounded to cents: 9.99 becomes
            // 19.98.
            double oldPriceSupper = Math.round(subscriptionDetails.get(2).priceValue * 2 * 100.0) / 100.0;
            tvCurrentSupper.setText("" + oldPriceSupper);
            // Takes its base paint flags from the year card's old-price label and adds
            // strike-through.
            tvCurrentSupper.setPaintFlags(oldYearPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvSaleSupper.setText(subscriptionDetails.get(2).priceText);
            btUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.studio.main.utils.EventTracker.trackEvent(SuperSaleTotalActivity.this, com.studio.main.utils.EventTracker.supperSaleClickSupperSale);
                    billingProcessor.subscribe(SuperSaleTotalActivity.this, AppConstants.buySuperSale);
                }
            });
        } catch (Exception e) {

        }
        // A transparent window background lets the layout's own shape show; the window then fills
        // the width, wraps its height and uses the dialog animation style.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    @Override
    public void onDestroy() {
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
                // Two-step close: the first tap shows the upgrade dialog once, and any later tap
                // leaves through onBackPressed so the dismissal is counted.
                if (dialogShown) {
                    onBackPressed();
                } else {
                    showUpgradeDialog();
                    dialogShown = true;
                }
                break;
            case R.id.btnPremium:
                // Buys whichever card is selected; the one-time plan uses purchase() and the two
                // subscriptions use subscribe().
                if (selectedPlan == 0) {
                    billingProcessor.subscribe(SuperSaleTotalActivity.this, AppConstants.buyMonthSale);
                    com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSaleClickMonth);
                } else if (selectedPlan == 1) {
                    billingProcessor.purchase(this, AppConstants.buyOneTimeSale);
                    com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSaleClickOneTime);
                } else if (selectedPlan == 2) {
                    billingProcessor.subscribe(SuperSaleTotalActivity.this, AppConstants.buyYearSale);
                    com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSaleClickYear);
                }

                break;
            case R.id.llMonth:
                selectPlan(0);
                break;

            case R.id.llOneTime:
                selectPlan(1);
                break;

            case R.id.llYear:
                selectPlan(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.studio.main.utils.EventTracker.trackEvent(this, com.studio.main.utils.EventTracker.supperSaleActivityOncreate);
        try {
            fromSource = getIntent().getIntExtra("FROM", 0);
        } catch (Exception e) {
            fromSource = 0;
            e.printStackTrace();
        }
        // The lists are filled before initViews starts billing, so they are ready when
        // onBillingInitialized requests listings; their order sets the indices read there and in
        // showUpgradeDialog.
        inAppIds.add(AppConstants.buyOneTimeSale);
        subscriptionIds.add(AppConstants.buyMonthSale);
        subscriptionIds.add(AppConstants.buyYearSale);
        subscriptionIds.add(AppConstants.buySuperSale);
        // This must run before setContentView inside initViews; requesting a window feature after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Returns the launch source as the result code, whether the screen closes by the back key
        // or by the second close tap.
        setResult(fromSource);
        // The stored count is read before it is incremented, so DISABLE_IAP is written only on the
        // press that finds exactly 5 (stored 5 becomes 6); later presses do not write it again.
        int counter = com.studio.main.utils.prefs.AdsManager.getInstance().get("COUNTER_DISMISS", Integer.class);
        com.studio.main.utils.prefs.AdsManager.getInstance().put("COUNTER_DISMISS", counter + 1);
        if (counter == 5) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("DISABLE_IAP", true);
        }
        super.onBackPressed();
    }

}
