// Stand-in for com.facebook.ads.AdSize (Meta Audience Network SDK): a height in dp; the banner
// takes the full width.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
