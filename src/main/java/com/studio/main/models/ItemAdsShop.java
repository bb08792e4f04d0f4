/*
 * Plain holder for one shop item: an image link, a store link and an on/off flag. Each field has a
 * getter and a setter, and starts as null or false until set.
 */
package com.studio.main.models;

public class ItemAdsShop {
    private String link_image;
    private String link_store;
    private boolean status_item;

    public String getLink_image() {
        return link_image;
    }

    public String getLink_store() {
        return link_store;
    }

    public boolean isStatus_item() {
        return status_item;
    }

    public void setLink_image(String link_image) {
        this.link_image = link_image;
    }

    public void setLink_store(String link_store) {
        this.link_store = link_store;
    }

    public void setStatus_item(boolean status_item) {
        this.status_item = status_item;
    }
}
