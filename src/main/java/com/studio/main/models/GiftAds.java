/*
 * Gson-mapped settings for a gift ad, read from the JSON keys isShow, type, isBottomSheet and
 * isPurchaseMirror. The two-argument constructor sets only isShow and type, so the other two flags
 * stay false.
 */
package com.studio.main.models;

import com.google.gson.annotations.SerializedName;

public class GiftAds {
    @SerializedName("isShow")
    private boolean isShow;
    @SerializedName("type")
    private int type;
    @SerializedName("isBottomSheet")
    private boolean isBottomSheet;
    @SerializedName("isPurchaseMirror")
    private boolean isPurchaseMirror;


    public GiftAds(boolean isShow, int type) {
        this.isShow = isShow;
        this.type = type;
    }

    /**
     * Lets an object be built empty and then filled field by field. All flags start false and type
     * starts at 0.
     */
    public GiftAds() {
    }

    public int getType() {
        return type;
    }

    public boolean isBottomSheet() {
        return isBottomSheet;
    }

    public boolean isPurchaseMirror() {
        return isPurchaseMirror;
    }

    public boolean isShow() {
        return isShow;
    }


    public void setBottomSheet(boolean bottomSheet) {
        isBottomSheet = bottomSheet;
    }

    public void setPurchaseMirror(boolean purchaseMirror) {
        isPurchaseMirror = purchaseMirror;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setType(int type) {
        this.type = type;
    }


}
