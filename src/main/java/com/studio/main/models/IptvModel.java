/*
 * Gson wrapper for a JSON object whose data array maps to a list of DataIptvModel. The list stays
 * null when the key is absent.
 */
package com.studio.main.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IptvModel {

    @SerializedName("data")
    @Expose
    private List<DataIptvModel> data = null;


    public List<DataIptvModel> getData() {
        return data;
    }

    public void setData(List<DataIptvModel> data) {
        this.data = data;
    }
}
