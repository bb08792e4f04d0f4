// Stand-in for com.ironsource.mediationsdk.f.c_2 (IronSource SDK, obfuscated name): an error.
package com.ironsource.mediationsdk.f;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    /**
     * The error message.
     */
    public String b() {
        return message;
    }
}
