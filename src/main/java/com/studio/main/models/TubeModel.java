/*
 * Holds a video entry's id, name, thumbnail and author as strings, each null until its setter
 * runs. Nothing checks the values or ties them together.
 */
package com.studio.main.models;

public class TubeModel {
    /**
     * Package-private, so other classes in com.studio.main.models can read and write these
     * directly without the setters.
     */
    String videoId, videoName, videoThumb, videoAuthor;

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }
}
