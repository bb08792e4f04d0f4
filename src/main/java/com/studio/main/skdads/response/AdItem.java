/*
 * Gson model of one ad entry in an AdUnitConfig's ads list: unit id, show percent, and network and
 * ad type strings that default to empty when the JSON omits them.
 */
package com.studio.main.skdads.response;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    @SerializedName("id")
    private String id;

    /**
     * Zero when the JSON has no percent_show key.
     */
    @SerializedName("percent_show")
    private int percentShow;

    @SerializedName("type_net")
    private String typeNet = "";

    @SerializedName("type_ads")
    private String typeAds = "";

    public String getId() {
        return id;
    }

    public int getPercentShow() {
        return percentShow;
    }

    public String getTypeAds() {
        return typeAds;
    }

    public String getTypeNet() {
        return typeNet;
    }
}
