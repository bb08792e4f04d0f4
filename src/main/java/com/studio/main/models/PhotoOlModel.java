package com.studio.main.models;

/**
 * One online photo search result; the player casts its image URL.
 */
public class PhotoOlModel {
    private String imageURL;

    /**
     * imageURL is fixed at construction; there is no setter.
     */
    public PhotoOlModel(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }
}
