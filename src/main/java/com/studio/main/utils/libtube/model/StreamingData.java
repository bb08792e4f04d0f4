/*
 * Plain holder for a set of stream format lists, an HLS manifest URL and an expiry value, filled
 * through setters and read back through getters. The getters return the stored array references
 * themselves, so a caller that changes an element changes it here too.
 */
package com.studio.main.utils.libtube.model;

public class StreamingData {
    private String hlsManifestUrl;
    private long expiresInSeconds;
    /**
     * Either array stays null until its setter runs.
     */
    private YTMedia[] formats;
    private YTMedia[] adaptiveFormats;

    public YTMedia[] getAdaptiveFormats() {
        return adaptiveFormats;
    }

    public long getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public YTMedia[] getFormats() {
        return formats;
    }

    public String getHlsManifestUrl() {
        return hlsManifestUrl;
    }

    public void setAdaptiveFormats(YTMedia[] adaptiveFormats) {
        this.adaptiveFormats = adaptiveFormats;
    }

    public void setExpiresInSeconds(long expiresInSeconds) {
        this.expiresInSeconds = expiresInSeconds;
    }

    public void setFormats(YTMedia[] formats) {
        this.formats = formats;
    }

    public void setHlsManifestUrl(String hlsManifestUrl) {
        this.hlsManifestUrl = hlsManifestUrl;
    }
}
