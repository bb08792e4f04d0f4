/*
 * Holds one loaded ad: its name, network and type labels plus an untyped payload. The callback
 * unit is not a constructor argument, so getUnit returns null until setUnit has been called.
 */
package com.studio.main.skdads.model;

import com.studio.main.skdads.listener.AdCallback;

public class LoadedAd {
    private String name = "";
    private String network = "";
    private String type = "";
    private AdCallback unit;
    private Object payload;



    /**
     * Arguments are stored as given, so a null name, network or type replaces the empty-string
     * defaults.
     */
    public LoadedAd(String name,
                    String network,
                    String type,
                    Object payload
                    ) {
        this.name = name;
        this.network = network;
        this.type = type;
        this.payload = payload;
    }
    public Object getPayload() {
        return payload;
    }
    public AdCallback getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getNetwork() {
        return network;
    }
    public void setUnit(AdCallback unit) {
        this.unit = unit;
    }

}
