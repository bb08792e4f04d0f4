/*
 * Describes one album of device photos: a numeric id, a name, a cover URI and a Vector of
 * PhotoModel entries, all filled through setters.
 */
package com.studio.main.models;

import java.util.Vector;

public class PhoneAlbum {
    private int id;
    private String name, coverUri;
    private Vector<PhotoModel> albumPhotos;

    public Vector<PhotoModel> getAlbumPhotos() {
        // Creates the Vector on first read, so callers can add photos without a null check. Even
        // after setAlbumPhotos(null), the next get returns an empty Vector.
        if (albumPhotos == null) {
            albumPhotos = new Vector<>();
        }
        return albumPhotos;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAlbumPhotos(Vector<PhotoModel> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
