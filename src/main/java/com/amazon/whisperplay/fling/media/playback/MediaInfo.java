package com.amazon.whisperplay.fling.media.playback;

/**
 * The media a player holds: its source, the metadata given with it and the player's extra data.
 */
public class MediaInfo {
    private final String source;
    private final String metadata;
    private final String extra;

    /**
     * Values are stored as given and none is checked, so any of them may be null.
     */
    public MediaInfo(String source, String metadata, String extra) {
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    public String getSource() {
        return source;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getExtra() {
        return extra;
    }
}
