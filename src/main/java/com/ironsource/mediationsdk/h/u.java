package com.ironsource.mediationsdk.h;

import org.json.JSONObject;

public class u {

    /**
     * The name of the provider
     */
    private String b;

    /**
     * The Id of the provider
     */
    private String a;

    /**
     * The provider's data
     */
    private JSONObject c;

    /**
     * The id comes first and the name second. b() returns the name and c() returns the id.
     */
    public u(String id, String name, JSONObject data) {
        this.a = id;
        this.b = name;
        this.c = data;
    }

    /**
     * Gets the Data
     *
     * @return the content
     */
    public JSONObject a() {
        return c;
    }

    /**
     * Gets the Name
     *
     * @return the content
     */
    public String b() {
        return b;
    }

    /**
     * Gets the Id
     *
     * @return the content
     */
    public String c() {
        return a;
    }
}
