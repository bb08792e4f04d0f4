package com.studio.main.utils.libtube.model;

/**
 * One stream entry of the player response (a muxed, video-only or audio-only format). Filled by
 * Gson from the JSON field names; unset fields read as null.
 */
public class YTMedia {
    /**
     * Only the "audio/" prefix is checked, which decides whether the extractor lists the stream as
     * audio or video.
     */
    private String mimeType;
    private String url;

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }
}
