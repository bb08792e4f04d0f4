package com.studio.main.skdads.model;

import com.studio.main.skdads.listener.AdCallback;

/**
 * Holds one ad entry. The constructor fills every field except unit, which stays null until
 * setUnit is called.
 */
public class LoadedAd {
    private String name = "";
    private String type = "";
    private String network = "";
    private AdCallback unit;
    private Object payload;



    /**
     * The arguments replace the empty-string defaults as given, so a null argument leaves that
     * field null.
     */
    public LoadedAd(String name,
                    String type,
                    String network,
                    Object payload
                    ) {
        this.name = name;
        this.type = type;
        this.network = network;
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

    public String getNetwork() {
        return network;
    }

    public String getType() {
        return type;
    }
    public void setUnit(AdCallback unit) {
        this.unit = unit;
    }

}
