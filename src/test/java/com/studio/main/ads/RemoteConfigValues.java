package com.studio.main.ads;

import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * Remote Config values for the tests: a flat JSON file of parameter name to string value, named
 * to the Remote Config stand-in by the system property the README gives, and the JSON shape of
 * the ad layer's configs.
 */
public final class RemoteConfigValues {
    /**
     * Every value is kept as a string, so a nested config put here is stored as its JSON text, in
     * the form Remote Config hands parameters to the app.
     */
    private final JSONObject values = new JSONObject();

    public RemoteConfigValues put(String key, Object value) throws Exception {
        // Calls toString on the value, so a null value throws before anything is stored.
        values.put(key, value.toString());
        return this;
    }

    /** Writes the file and names it to the stand-in; the next fetch reads it. */
    public void publish() throws Exception {
        // A new file on each publish, removed when the JVM exits, so an older file named earlier
        // is left as it was.
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(values.toString());
        }
        // Set last, after the writer has closed, so a fetch never reads a half-written file.
        System.setProperty("remote.config.file", file.getPath());
    }

    public static void clear() {
        // Tests that publish must call this afterwards, or the next test's fetch reads the same
        // file.
        System.clearProperty("remote.config.file");
    }

    /**
     * An ad config with one active unit per placement, each with one ad of the network, loading
     * from the first open on and again nextDelay seconds after a show.
     */
    public static JSONObject ads(String network, String type, int nextDelay, String... placements) throws Exception {
        JSONObject config = new JSONObject().put("status", 1).put("info_ads", new JSONArray());
        for (String placement : placements) {
            config.getJSONArray("info_ads").put(unit(placement, nextDelay, ad(network, type, "unit-" + placement)));
        }
        return config;
    }

    /** An active unit whose ads are tried in order (a waterfall). */
    public static JSONObject unit(String placement, int nextDelay, JSONObject... ads) throws Exception {
        // time_first 0 lets the unit load from the first open; time_next is the wait in seconds
        // after a show.
        return new JSONObject().put("param_ads", placement).put("status", 1).put("time_first", 0)
                .put("time_next", nextDelay).put("screen_show", placement).put("ads", new JSONArray(ads));
    }

    /** One ad, always tried; an empty id fails to load in the ad stand-ins. */
    public static JSONObject ad(String network, String type, String id) throws Exception {
        return new JSONObject().put("id", id).put("percent_show", 0).put("type_net", network).put("type_ads", type);
    }

    /** The app counts first-open delays from its first start; this one was a day ago. */
    public static void firstOpenedADayAgo() {
        // 86400 seconds is one day, so any first-open delay under a day has already passed.
        AdConfig.getInstance(RuntimeEnvironment.getApplication())
                .putInt(AdConfig.timeFirstOpenApp, TimeUtils.getCurrentTimeSeconds() - 86400);
    }
}
