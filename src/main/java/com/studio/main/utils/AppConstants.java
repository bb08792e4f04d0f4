/*
 * Holds shared string constants: purchase product identifiers, two default product names,
 * preference keys, an intent extra name and native ad identifiers. The fields are public static
 * but not final, so any code can reassign them at runtime.
 */
package com.studio.main.utils;

public class AppConstants {
    public static String billingPublicKey = "YOUR_BILLING_PUBLIC_KEY";
    public static String flurryApiKey = "YOUR_FLURRY_API_KEY";
    public static String buyOneTime = "buy_one_time";
    public static String buyMonth3DaysFree = "buy_month_3dsfree";
    public static String buyYear3DaysFree = "buy_year_3dayfree";
    public static String buyYearSale = "buy_year_sale";
    public static String buyMonthSale = "buy_month_sale";
    public static String buyOneTimeSale = "buy_one_time_sale";
    public static String buySuperSale = "buy_super_sale";
    public static String buyMonthScreenMirror = "buy_month_screen_mirror";
    public static String buyOneTimeScreenMirror = "buy_one_time_screen_mirror";
    public static String buyYearScreenMirror = "buy_year_screen_mirror";
    public static String buySuperScreenMirror = "buy_super_screen_mirror";

    public static String defaultProduct = "default";
    public static String defaultProduct2 = "default2";

    public static String keyBuyScreenMirror = "KEY_BUY_SCREEN_MIRROR";
    public static String keyClickScreenMirror = "KEY_CLICK_SCREEN_MIRROR";
    /**
     * SplashActivity stores the remote screen_puchase value under this key and reads it back to
     * choose between the old and new premium screens.
     */
    public static String keyScreenPurchase = "KEY_SCREEN_PURCHASE";
    public static String keyStartAds = "KEY_START_ASD";

    public static String extraOpenMirror = "EXTRA_OPEN_MIRROR";
    public static String nativeMainId = "native_main";
    public static String nativeExitId = "native_exit";
}
