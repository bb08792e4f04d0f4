/*
 * A plain holder for one song's title, artist, album and file path. It is filled field by field
 * through its setters and read back through its getters, and nothing checks the values.
 */
package com.studio.main.models;

/**
 * One song read from MediaStore. Every field is null until its setter runs.
 */
public class AudioModel {
    /**
     * These fields are package-private, so any class in com.studio.main.models can read or write
     * them directly, bypassing the accessors.
     */
    String songTitle, songArtist, songAlbum, songPath;

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }
}
