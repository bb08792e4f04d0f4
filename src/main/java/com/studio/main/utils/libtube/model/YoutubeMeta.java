package com.studio.main.utils.libtube.model;

/**
 * The videoDetails block of the player response. Filled by Gson; unset fields read as null.
 */
public class YoutubeMeta {
    private String videoId;
    private String title;
    private String author;
    private long lengthSeconds;

    public String getAuthor() {
        return author;
    }

    public long getLengthSeconds() {
        return lengthSeconds;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }
}
