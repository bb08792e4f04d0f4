package com.studio.main.utils.libtube.model;

/**
 * The videoDetails block of the player response, handed to the extractor's listener. Filled by
 * Gson; unset fields read as null.
 */
public class YoutubeMeta {
    private String videoId;
    private String title;
    private String author;
    /**
     * A primitive long, so a missing field reads as 0, not null.
     */
    private long lengthSeconds;
}
