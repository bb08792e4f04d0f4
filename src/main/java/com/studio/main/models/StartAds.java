/*
 * Holds a start-ad id string and its on/off flag. They are null and false until the setters run.
 */
package com.studio.main.models;

public class StartAds {
    private String id_ads;
    private boolean status;

    public String getId_ads() {
        return id_ads;
    }

    public boolean isStatus() {
        return status;
    }

    public void setId_ads(String id_ads) {
        this.id_ads = id_ads;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
