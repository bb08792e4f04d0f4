/*
 * Pairs an on/off status flag with a list of ItemAdsShop entries. The list stays null until
 * setItem is called.
 */
package com.studio.main.models;

import java.util.ArrayList;

public class BannerAdsShop {
    private boolean status;
    private ArrayList<ItemAdsShop> item;

    public ArrayList<ItemAdsShop> getItem() {
        return item;
    }

    public boolean isStatus() {
        return status;
    }

    public void setItem(ArrayList<ItemAdsShop> item) {
        this.item = item;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
