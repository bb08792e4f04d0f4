/*
 * Holds a lazily created shared instance whose show method and ShowCallback interface are empty,
 * so calling show does nothing.
 */
package com.studio.main.skdads.ads.manager;

public class AdInitializer {
    private static AdInitializer instance;

    public static AdInitializer getInstance() {
        if (instance == null)
            instance = new AdInitializer();
        return instance;

    }

    public void show(ShowCallback callback) {

    }

    public interface ShowCallback {
    }

}
