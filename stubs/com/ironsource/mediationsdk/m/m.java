// Stand-in for com.ironsource.mediationsdk.m.m (IronSource SDK, obfuscated name): JSON helpers.
package com.ironsource.mediationsdk.m;

import org.json.JSONObject;

import java.util.Iterator;

public class m {

    /**
     * Returns a new object with every key of first, plus the keys of second that first lacks. A
     * null argument counts as empty.
     */
    public static JSONObject X(JSONObject first, JSONObject second) {
        JSONObject merged = new JSONObject();
        try {
            if (second != null) {
                for (Iterator<String> keys = second.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, second.get(key));
                }
            }
            if (first != null) {
                for (Iterator<String> keys = first.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, first.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merged;
    }
}
