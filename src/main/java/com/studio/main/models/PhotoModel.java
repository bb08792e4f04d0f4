package com.studio.main.models;

/**
 * One image (or video) row of an album: its MediaStore id, file path and bucket name.
 */
public class PhotoModel {
    private int id;
    private String albumName, photoUri;

    public int getId() {
        return id;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * albumName is stored, but nothing here reads it back; only id and photoUri have getters.
     */
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
