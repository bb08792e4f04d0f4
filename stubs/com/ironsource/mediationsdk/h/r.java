// Stand-in for com.ironsource.mediationsdk.h.r (IronSource SDK, obfuscated name): the settings of
// one ad network provider, as used by the registry in h/s.java. A new entry has empty settings
// and refers to no other provider.
package com.ironsource.mediationsdk.h;

import org.json.JSONObject;

public class r {
    private final String name;
    private String type = "";
    private String referencedName = "";
    private boolean multipleInstances;
    private JSONObject settings = new JSONObject();
    private JSONObject interstitialSettings = new JSONObject();
    private JSONObject rewardedVideoSettings = new JSONObject();
    private JSONObject bannerSettings = new JSONObject();

    public r(String name) {
        this.name = name;
    }

    /** The provider name. */
    public String l() {
        return name;
    }

    /** The provider type; empty when the provider stands alone. */
    public String m() {
        return type;
    }

    /** The name of the provider whose settings this one extends. */
    public String j() {
        return referencedName;
    }

    /** Whether this provider is one of several instances of one network. */
    public boolean t() {
        return multipleInstances;
    }

    public JSONObject b() {
        return settings;
    }

    public JSONObject h() {
        return interstitialSettings;
    }

    public JSONObject o() {
        return rewardedVideoSettings;
    }

    public JSONObject d() {
        return bannerSettings;
    }

    public void v(JSONObject settings) {
        this.settings = settings;
    }

    public void B(JSONObject interstitialSettings) {
        this.interstitialSettings = interstitialSettings;
    }

    public void F(JSONObject rewardedVideoSettings) {
        this.rewardedVideoSettings = rewardedVideoSettings;
    }

    public void y(JSONObject bannerSettings) {
        this.bannerSettings = bannerSettings;
    }
}
