/*
 * Gson-mapped pair of an open-ad unit id (key id_open_ads) and an enable flag (key status). A
 * missing key leaves the id null and the flag false.
 */
package com.studio.main.models;

import com.google.gson.annotations.SerializedName;

public class OpenAdMob {
    @SerializedName("id_open_ads")
    private String id_open_ads;
    @SerializedName("status")
    private boolean status;

    public String getId_open_ads() {
        return id_open_ads;
    }

    public boolean isStatus() {
        return status;
    }

    public void setId_open_ads(String id_open_ads) {
        this.id_open_ads = id_open_ads;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
