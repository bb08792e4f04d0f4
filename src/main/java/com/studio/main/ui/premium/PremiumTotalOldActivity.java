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
import com.studio.main.utils.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PremiumTotalOldActivity extends Activity
        implements BillingProcessor.IBillingHandler, View.OnClickListener {

    BillingProcessor billingProcessor;

    LinearLayout closeButton;

    RelativeLayout lifetimeLayout;
    RelativeLayout pack1Layout;
    RelativeLayout pack2Layout;

    TextView priceLifetimeText;
    TextView pricePack1Text;

    ArrayList<String> subscriptionIds = new ArrayList<>();
    ArrayList<String> oneTimeIds = new ArrayList<>();
    private boolean openMirrorOnClose = false;

    public void initViews() {
        setContentView(R.layout.activity_premium_old);
        closeButton = (LinearLayout) findViewById(R.id.imv_close);
        priceLifetimeText = (TextView) findViewById(R.id.priceLifetime);
        pricePack1Text = (TextView) findViewById(R.id.price_pack_1);
        closeButton.setOnClickListener(this);
        billingProcessor = new BillingProcessor(PremiumTotalOldActivity.this, AppConstants.LICENSE_KEY, PremiumTotalOldActivity.this);
        billingProcessor.x();
        lifetimeLayout = (RelativeLayout) findViewById(R.id.ll_pack_life_time);
        pack1Layout = (RelativeLayout) findViewById(R.id.ll_pack_1);
        pack2Layout = (RelativeLayout) findViewById(R.id.ll_pack_2);
        lifetimeLayout.setOnClickListener(this);
        pack1Layout.setOnClickListener(this);
        pack2Layout.setOnClickListener(this);
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        AppPreferences.getInstance().put("IAP_OKE",true);
        com.studio.main.skdads.AdsManager.getInstance().setPurchaseState(getApplicationContext(), 1);
        EventBus.getDefault().post(new MessageEvent());
        finish();
    }

    @Override
    public void b() {
        com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_RESTORED);
    }

    @Override
    public void onBillingError(int i, Throwable error) {
        com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_BILLING_ERROR);
    }

    // Billing is ready: close if something is already owned, then show the prices
    @Override
    public void e() {
        com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_BILLING_READY);
        if (billingProcessor.B(AppConstants.SKU_PACK_1)) {
            com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_OWNED_PACK_1);
            AppPreferences.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getInstance().setPurchaseState(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.B(AppConstants.SKU_PACK_2)) {
            com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_OWNED_PACK_2);
            AppPreferences.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getInstance().setPurchaseState(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        } else if (billingProcessor.B(AppConstants.SKU_LIFETIME)) {
            com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_OWNED_LIFETIME);
            AppPreferences.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getInstance().setPurchaseState(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        else if (billingProcessor.B(AppConstants.SKU_YEAR)) {
            com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_OWNED_LIFETIME);
            AppPreferences.getInstance().put("IAP_OKE",true);
            com.studio.main.skdads.AdsManager.getInstance().setPurchaseState(getApplicationContext(), 1);
            EventBus.getDefault().post(new MessageEvent());
            finish();
        }
        try {
            List<SkuDetails> subcriptionDetails = billingProcessor.u(subscriptionIds);
            List<SkuDetails> inAppDetails = billingProcessor.p(oneTimeIds);
            priceLifetimeText.setText(inAppDetails.get(0).p);
            pricePack1Text.setText(subcriptionDetails.get(0).p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null)
            billingProcessor.H();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                try {
                    if (openMirrorOnClose) {
                        startActivity(new Intent(this, PremiumMirrorActivity.class));
                        finish();
                    } else {
                        com.studio.main.skdads.AdsManager.getInstance().showAd(this, "close_premium");
                        setResult(100);
                        com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_CLOSE);
                        finish();
                    }

                } catch (Exception e) {

                }
                break;
            case R.id.ll_pack_life_time:
                com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_CLICK_LIFETIME);
                billingProcessor.E(PremiumTotalOldActivity.this, AppConstants.SKU_LIFETIME);
                break;

            case R.id.ll_pack_1:
                com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_CLICK_PACK_1);
                billingProcessor.L(PremiumTotalOldActivity.this, AppConstants.SKU_PACK_1);
                break;
            case R.id.ll_pack_2:
                com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_CLICK_PACK_2);
                billingProcessor.L(PremiumTotalOldActivity.this, AppConstants.SKU_PACK_2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_OPEN);
        try {
            getIntent().getIntExtra("FROM", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        openMirrorOnClose = getIntent().getBooleanExtra(AppConstants.EXTRA_OPEN_MIRROR, false);
        oneTimeIds.add(AppConstants.SKU_LIFETIME);
        subscriptionIds.add(AppConstants.SKU_PACK_1);
        subscriptionIds.add(AppConstants.SKU_PACK_2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            com.studio.main.skdads.AdsManager.getInstance().showAd(this, "close_premium");
            setResult(100);
            com.studio.main.utils.EventTracker.logEvent(this, com.studio.main.utils.EventTracker.PREMIUM_OLD_CLOSE);
            finish();
        } catch (Exception e) {

        }
    }

}
