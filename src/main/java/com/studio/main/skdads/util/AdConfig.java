/*
 * Wraps one private SharedPreferences file in a lazily created singleton that reads and writes
 * booleans, ints and strings under hashed keys. Every key is stored as the MD5 hex of the key, the
 * salt field and the package name, so the raw key names never appear in the file. getAdConfig and
 * getUpdateConfig read stored JSON through getString and parse it with Gson. Most getters catch
 * failures and return a default: false, 0, an empty string or null.
 */
package com.studio.main.skdads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.studio.main.skdads.response.AdResponse;
import com.studio.main.skdads.response.AdsResponse;
import com.studio.main.skdads.response.BannerResponse;
import com.studio.main.skdads.response.InterstitialResponse;
import com.studio.main.skdads.response.UpdateInfo;
import com.studio.main.skdads.response.VideoResponse;

import java.lang.reflect.Type;

public class AdConfig {

    /**
     * Static, so the singleton and any directly constructed instance share one context, and the
     * most recent constructor call decides which one is used.
     */
    private static Context context;
    /**
     * Set by the first getInstance call; later calls return it and ignore their context argument.
     */
    private static AdConfig instance;
    /**
     * Mode 0 passed with this name is Context.MODE_PRIVATE.
     */
    private static String prefsName = "BASEADS_SHAREF";
    /**
     * Hashed into every stored key together with the package name, so changing this value or the
     * package name makes all earlier entries unreachable.
     */
    private static String secretKey = "DFGDFGDFGDFGDFG";

    public static String lastShowOpenAds="TAG_LAST_SHOW_OPEN_ADS";
    public static String lastShowResumeAds="TAG_LAST_SHOW_RESUME_ADS";
    public static String lastShowInterstitialBy="TAG_LAST_SHOW_INTERSTITIAL_BY_";
    public static String lastShowVideoRewardedBy="TAG_LAST_SHOW_VIDEOREWARDED_BY_";

    /**
     * Time of the last remote config fetch.
     */
    public static String lastFetchRemoteConfig="TAG_LAST_FETCH_REMOTE_CONFIG";

    public static String timeFirstOpenApp = "TAG_TIME_FIRST_OPEN_APP";
    public static String timeFirstResumeApp = "TAG_TIME_FIRST_RESUME_APP";
    public static String statusDisableAds = "TAG_STATUS_DISABLE_ADS";
    public static String heightBanner = "TAG_HEIGHT_BANNER";
    public static String timeMinFetchRemoteConfig = "TAG_TIME_MIN_FETCH_REMOTE_CONFIG";
    public static String jsonIsTier3 = "TAG_JSON_IS_TIER3";


    public static String jsonOpenAds = "TAG_JSON_OPEN_ADS";
    public static String jsonInterstitialAds = "TAG_JSON_INTERSTITIAL_ADS";
    public static String jsonBannerAds = "TAG_JSON_BANNER_ADS";
    public static String jsonNativeAds = "TAG_JSON_NATIVE_ADS";
    public static String jsonNativeBannerAds = "TAG_JSON_NATIVE_BANNER_ADS";
    public static String jsonResumeAds = "TAG_JSON_RESUME_ADS";
    public static String jsonVideoRewardedAds = "TAG_JSON_VIDEOREWARDED_ADS";
    public static String jsonUpdate = "TAG_JSON_UPDATE";
    public static String jsonSuperSale = "TAG_JSON_SUPER_SALE";
    public static String jsonGift = "TAG_JSON_GIFT";

    /**
     * Writes the shared static context, so calling this directly also changes the context used by
     * the singleton.
     */
    public AdConfig(Context context) {
        this.context = context;
    }

    public static AdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfig(context);
        }
        return instance;
    }

    // Stored keys are the MD5 of the key, the salt and the package name.
    public boolean getBoolean2(String key){
        // A missing key gives false, and so does a read that throws, for example when the hashed
        // key holds a value that is not a boolean.
        boolean value = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
            value = settings.getBoolean(TimeUtils.md5(key + secretKey + context.getPackageName()), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Uses the same key hashing as getBoolean2 and gives 0 when the key is missing or the read
     * fails.
     */
    public int getInt2(String key){
        int value = 0;
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
            value = settings.getInt(TimeUtils.md5(key + secretKey + context.getPackageName()), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Picks a Gson target type by comparing the key case-insensitively against the json*
     * constants, then parses the stored string. Returns null when nothing is stored or when any
     * step throws.
     */
    public AdResponse getAdConfig(String key){
        AdResponse adResponse = null;
        try {
            String json = getString(key);
            Type type = null;
            if(key.equalsIgnoreCase(jsonOpenAds)){
                type = new TypeToken<AdsResponse>() {}.getType();
            }
            else if (key.equalsIgnoreCase(jsonSuperSale)){
                type = new TypeToken<Object>() {}.getType();
            }
            else if (key.equalsIgnoreCase(jsonGift)){
                type = new TypeToken<Object>() {}.getType();
            }
            else if(key.equalsIgnoreCase(jsonBannerAds)){
                type = new TypeToken<BannerResponse>() {}.getType();
            }
            else if(key.equalsIgnoreCase(jsonInterstitialAds)){
                type = new TypeToken<InterstitialResponse>() {}.getType();
            }
            else if(key.equalsIgnoreCase(jsonNativeAds)){
                type = new TypeToken<AdResponse>() {}.getType();
            }
            else if(key.equalsIgnoreCase(jsonNativeBannerAds)){
                type = new TypeToken<AdResponse>() {}.getType();
            }
            else if (key.equalsIgnoreCase(jsonResumeAds)){
                type = new TypeToken<AdsResponse>() {}.getType();
            }
            else if (key.equalsIgnoreCase(jsonVideoRewardedAds)){
                type = new TypeToken<VideoResponse>() {}.getType();
            }

            // getString never returns null, so this test only filters out the empty string, which
            // means that nothing was stored.
            if(json!=null&&!json.equalsIgnoreCase(""))
                adResponse = new Gson().fromJson(json,type );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adResponse;
    }

    /**
     * Gives "" instead of null when the key is missing or the read throws, so callers only need to
     * test for an empty string.
     */
    public String getString(String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
        String value = null;
        try {
            value = settings.getString(TimeUtils.md5(key + secretKey + context.getPackageName()), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // value is still null here only if the read threw.
        if(value == null){
            return "";
        }else{
            return value;
        }
    }

    /**
     * Returns null when nothing is stored. Unlike getAdConfig, this method does not catch parse
     * errors, so malformed JSON makes the Gson exception reach the caller.
     */
    public UpdateInfo getUpdateConfig() {

        String json = getString(jsonUpdate);
        if (json == null || json.equalsIgnoreCase("")){
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<UpdateInfo>(){}.getType();
        UpdateInfo updateInfo = gson.fromJson(json, type);
        return updateInfo;
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * straight after this sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TimeUtils.md5(key + secretKey + context.getPackageName()), value);
        editor.apply();
    }

    public void putInt(String key, int value){
        SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(TimeUtils.md5(key + secretKey + context.getPackageName()), value);
        editor.apply();
    }

    /**
     * A null value removes the hashed key, and a later getString then returns "".
     */
    public void putString(String key, String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(TimeUtils.md5(key + secretKey + context.getPackageName()), value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
