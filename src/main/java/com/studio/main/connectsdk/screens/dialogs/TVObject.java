/*
 * Holds one row of the device dialog: a display name and the devices that share it.
 */
package com.studio.main.connectsdk.screens.dialogs;

import com.studio.main.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;

public class TVObject {
    private String tvName;
    private ArrayList<ConnectableDevice> arrType = new ArrayList<>();

    public TVObject(String tvName, ArrayList<ConnectableDevice> arrType) {
        this.tvName = tvName;
        // The list is stored as given, so adding to getArrType() grows this object's devices,
        // which is how getArrayTV merges same-named devices.
        this.arrType = arrType;
    }

    public ArrayList<ConnectableDevice> getArrType() {
        return arrType;
    }

    public String getTvName() {
        return tvName;
    }

    public void setArrType(ArrayList<ConnectableDevice> arrType) {
        this.arrType = arrType;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }
}
