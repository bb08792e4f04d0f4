// Stand-in for the Play store's purchase screen, which the buy intent of the billing service
// (InAppBillingService) opens. No payment is taken: every purchase ends as cancelled by the user,
// the way the store reports it to the app (RESULT_CANCELED, RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    public static final String EXTRA_PRODUCT_ID = "productId";
    private static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
        finish();
    }
}
