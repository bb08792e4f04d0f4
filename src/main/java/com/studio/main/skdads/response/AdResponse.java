/*
 * Gson base model for an ad config response: a status value and the ad unit configs under
 * info_ads, an empty list when that key is absent.
 */
package com.studio.main.skdads.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("info_ads")
    private ArrayList<AdUnitConfig> infoAds = new ArrayList<>();

    public ArrayList<AdUnitConfig> getInfoAds() {
        return infoAds;
    }

    /**
     * Returns the value parsed from the status key.
     */
    @SerializedName("infor_loading")
    public int getInforLoading() {
        return status;
    }
}
