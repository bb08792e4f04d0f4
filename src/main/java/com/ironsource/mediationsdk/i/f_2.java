/*
 * Stores key-value pairs in one process-wide JSON object. Every method is synchronized, so single
 * reads and writes do not interleave.
 */
package com.ironsource.mediationsdk.i;

import java.util.Map;

import org.json.JSONObject;

public class f_2 {
    private static f_2 b;
    private JSONObject a = new JSONObject();

    private f_2() {
    }

    public static synchronized f_2 b() {
        if (b == null) {
            b = new f_2();
        }
        return b;
    }

    public synchronized String a(String key) {
        return a.optString(key);
    }

    /**
     * A put that throws is ignored and leaves that key as it was.
     */
    public synchronized void c(String key, Object value) {
        try {
            a.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public synchronized void d(Map<String, Object> extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                c(key, extras.get(key));
            }
        }
    }

    /**
     * Returns the held object itself, so changes made through it skip the lock.
     */
    public synchronized JSONObject e() {
        return a;
    }
}
