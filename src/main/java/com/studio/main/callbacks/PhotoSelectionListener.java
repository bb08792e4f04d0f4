package com.studio.main.callbacks;

import com.studio.main.models.PhotoModel;

import java.util.Vector;

/**
 * An album was picked; the photo tabs report it as onPhotosLoaded, the video tabs as
 * onPhotosSelected.
 */
public interface PhotoSelectionListener {

    /**
     * Both default to empty, so a listener implements only the one its tab fires.
     */
    default void onPhotosSelected(Vector<PhotoModel> photos) {
    }

    default void onPhotosLoaded(Vector<PhotoModel> photos) {
    }
}
