// Stand-in for the Play store's in-app billing service (package com.android.vending, bound with the
// action com.android.vending.billing.InAppBillingService.BIND), which the anjlab billing library
// calls through the IInAppBillingService AIDL interface. No store and no payment: billing is
// available, nothing is owned, product details come from a local JSON file named by the system
// property "billing.products.file" (an array of the store's product objects: productId, type
// "inapp" or "subs", price, price_amount_micros, price_currency_code, title; without the property
// there are no products), and a purchase opens PurchaseActivity, which ends it cancelled. Only
// markOwned, called by a test, makes a product owned; there is no key, so purchases are unsigned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends Service {
    public static final String PRODUCTS_FILE_PROPERTY = "billing.products.file";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Owned product id -> its type ("inapp" or "subs"). */
    private final Map<String, String> owned = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Every API version and type is reported as supported, whereas the Play store returns
            // a billing-unavailable code for versions or types it does not support.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            try {
                JSONArray products = readProducts();
                for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        if (id.equals(product.optString("productId")) && type.equals(product.optString("type"))) {
                            details.add(product.toString());
                        }
                    }
                }
            } catch (Exception e) {
                answer.putInt(RESPONSE_CODE, RESULT_ERROR);
                return answer;
            }
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (owned) {
                if (owned.containsKey(sku)) {
                    answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    return answer;
                }
            }
            Intent purchase = new Intent(InAppBillingService.this, PurchaseActivity.class)
                    .putExtra(PurchaseActivity.EXTRA_PRODUCT_ID, sku);
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchase,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (Map.Entry<String, String> product : owned.entrySet()) {
                    if (!product.getValue().equals(type)) continue;
                    try {
                        // purchaseTime is the time of this query, not of the purchase, so it
                        // changes on every call, unlike the store's record.
                        data.add(new JSONObject().put("packageName", packageName).put("productId", product.getKey())
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                                .put("purchaseToken", "token." + product.getKey()).toString());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    signatures.add("");
                }
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                // The product id is taken from the token by dropping a leading "token."; a token
                // without that prefix is used as the product id as it stands.
                return owned.remove(purchaseToken.replaceFirst("^token\\.", "")) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return isBillingSupported(apiVersion, packageName, type);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            // oldSkus is ignored, so this is a plain purchase of newSku and nothing is replaced,
            // unlike the store's subscription upgrade.
            return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
            // History holds only what is owned now, so a consumed purchase disappears, whereas the
            // store's history also keeps past purchases.
            return getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return isBillingSupported(apiVersion, packageName, type);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** From now on the store reports the product (type "inapp" or "subs") as owned by this user. */
    public void markOwned(String productId, String type) {
        synchronized (owned) {
            owned.put(productId, type);
        }
    }

    private static JSONArray readProducts() throws Exception {
        String path = System.getProperty(PRODUCTS_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }
}
