/*
 * Reports the result of loading the phone's albums: either the albums or a failure.
 */
package com.studio.main.callbacks;

import com.studio.main.models.PhoneAlbum;

import java.util.Vector;

public interface AlbumCallback {
    void onAlbumsLoaded(Vector<PhoneAlbum> albums);

    void onError();
}
