/*
 * Stores ad and sale settings in the private SharedPreferences file "share_prefs" through one
 * shared instance. Each setter writes a raw JSON string under its own key, and the matching getter
 * reads it back and parses it with Gson into a model object. Until a setter has run, or if an
 * empty string was stored, those getters return null. The generic get and put read and write
 * simple values under any key.
 */
package com.studio.main.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.studio.main.MyCastApplication;
import com.studio.main.models.BannerAdsShop;
import com.studio.main.models.GiftAds;
import com.studio.main.models.OpenAdMob;
import com.studio.main.models.StartAds;
import com.studio.main.models.SuperSaleAll;
import com.studio.main.utils.AppConstants;

import java.lang.reflect.Type;

public class AdsManager {

    private SharedPreferences prefs;
    private static AdsManager instance;

    /**
     * Relies on MyCastApplication.getInstance() already returning the application when the first
     * call arrives.
     */
    private AdsManager() {
        prefs = MyCastApplication.getInstance().getSharedPreferences("share_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance and later calls return the same one, so all callers
     * share one preferences handle.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }


    /**
     * Matches the exact class and falls back to "", false or 0, so get("count", Integer.class) on
     * a missing key gives 0. Any other class, such as Double.class, returns null. If the key holds
     * a different type, SharedPreferences throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        if (clazz == String.class)
            return (T) prefs.getString(key, "");
        if (clazz == Boolean.class)
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        if (clazz == Float.class)
            return (T) Float.valueOf(prefs.getFloat(key, 0));
        if (clazz == Integer.class)
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        if (clazz == Long.class)
            return (T) Long.valueOf(prefs.getLong(key, 0));

        return null;
    }


    /**
     * Reads the same AppConstants key that setStartAds writes. Malformed JSON makes Gson throw to
     * the caller, because no exception is caught here.
     */
    public StartAds getStartAds() {
        String json = prefs.getString(AppConstants.keyStartAds, "");
        StartAds obj;
        if (json != null && !json.equalsIgnoreCase("")) {
            Gson googleJson = new Gson();
            Type listType = new TypeToken<StartAds>() {
            }.getType();
            obj = googleJson.fromJson(json, listType);
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * The literal key must match the one in setSuperSaleAll exactly, or stored data is no longer
     * found.
     */
    public SuperSaleAll getSuperSaleAll() {
        String json = prefs.getString("supper_sale_all", "");
        SuperSaleAll obj;
        if (json != null && !json.equalsIgnoreCase("")) {
            Gson googleJson = new Gson();
            Type listType = new TypeToken<SuperSaleAll>() {
            }.getType();
            obj = googleJson.fromJson(json, listType);
        } else {
            obj = null;
        }
        return obj;
    }


    public GiftAds getGifAds() {
        String json = prefs.getString("GifsAds", "");
        GiftAds obj;
        if (json != null && !json.equalsIgnoreCase("")) {
            Gson googleJson = new Gson();
            Type listType = new TypeToken<GiftAds>() {
            }.getType();
            obj = googleJson.fromJson(json, listType);
        } else {
            obj = null;
        }
        return obj;
    }

    public BannerAdsShop getBannerStore() {
        String json = prefs.getString("BannerStore", "");
        BannerAdsShop obj;
        if (json != null && !json.equalsIgnoreCase("")) {
            Gson googleJson = new Gson();
            Type listType = new TypeToken<BannerAdsShop>() {
            }.getType();
            obj = googleJson.fromJson(json, listType);
        } else {
            obj = null;
        }
        return obj;

    }

    public OpenAdMob getOpenAdMob() {
        String json = prefs.getString("open_admob", "");
        OpenAdMob obj;
        if (json != null && !json.equalsIgnoreCase("")) {
            Gson googleJson = new Gson();
            Type listType = new TypeToken<OpenAdMob>() {
            }.getType();
            obj = googleJson.fromJson(json, listType);
        } else {
            obj = null;
        }
        return obj;

    }


    /**
     * Picks the setter from the runtime type, so put("x", 5) stores an int. A later get("x",
     * Long.class) then throws. Null or any other type writes nothing.
     */
    public <T> void put(String key, T value) {
        Editor editor = prefs.edit();
        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);

        // apply updates memory at once and writes to disk in the background, with no result
        // reported.
        editor.apply();
    }

    /**
     * Stores the text unchecked, so invalid JSON only shows up when getStartAds parses it.
     * Exceptions are printed, not passed on.
     */
    public void setStartAds(String responese) {

        try {
            Editor editor = prefs.edit();
            editor.putString(AppConstants.keyStartAds, responese);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSuperSaleAll(String responese) {

        try {
            Editor editor = prefs.edit();
            editor.putString("supper_sale_all", responese);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes under "GifsAds", the key getGifAds reads.
     */
    public void setGifAds(Context context, String responese) {

        try {
            Editor editor = prefs.edit();
            editor.putString("GifsAds", responese);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes under "BannerStore", the key getBannerStore reads.
     */
    public void setBannerStore(Context context, String responese) {

        try {
            Editor editor = prefs.edit();
            editor.putString("BannerStore", responese);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes under "open_admob", the key getOpenAdMob reads.
     */
    public void setOpenAdMob(String responese) {

        try {
            Editor editor = prefs.edit();
            editor.putString("open_admob", responese);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
