/*
 * Gson model for one ad unit entry: a param string, a status, first and next time values, a screen
 * name, and the list of AdItem candidates. Strings default to empty and the list to an empty list
 * when their keys are absent, and the ints default to zero.
 */
package com.studio.main.skdads.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdUnitConfig {
    @SerializedName("param_ads")
    private String paramAds = "";

    @SerializedName("status")
    private int status;

    @SerializedName("time_first")
    private int timeFirst;

    @SerializedName("time_next")
    private int timeNext;

    @SerializedName("ads")
    private List<AdItem> ads = new ArrayList<>();

    /**
     * Empty when the JSON has no screen_show key.
     */
    @SerializedName("screen_show")
    private String screenShow = "";

    public List<AdItem> getAds() {
        return ads;
    }

    public String getParamAds() {
        return paramAds;
    }

    public String getScreenShow() {
        return screenShow;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeFirst() {
        return timeFirst;
    }

    public int getTimeNext() {
        return timeNext;
    }
}
