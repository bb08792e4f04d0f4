// Stand-in for com.ironsource.mediationsdk.h.n (IronSource SDK, obfuscated name): an ad placement.
package com.ironsource.mediationsdk.h;

public class n {
    private final int id;
    private final String name;
    private final boolean isDefault;

    public n(int id, String name, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
    }

    /**
     * The placement id; 0 is the default placement.
     */
    public int b() {
        return id;
    }

    /**
     * The placement name.
     */
    public String c() {
        return name;
    }

    /**
     * Whether this is the default placement.
     */
    public boolean f() {
        return isDefault;
    }
}
