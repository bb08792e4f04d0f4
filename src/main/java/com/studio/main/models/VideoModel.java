/*
 * Holds a video's Uri with its title and duration. The duration is stored as a String, so any
 * formatting or parsing happens in callers.
 */
package com.studio.main.models;

import android.net.Uri;

public class VideoModel {
    Uri videoUri;
    String videoTitle, videoDuration;

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
}
