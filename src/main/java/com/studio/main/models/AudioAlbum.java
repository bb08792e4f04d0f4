/*
 * Mutable holder that pairs an album name with its list of AudioModel songs. The constructor and
 * setter keep the caller's list reference as given.
 */
package com.studio.main.models;

import java.util.ArrayList;

public class AudioAlbum {
    String nameAlbum;
    ArrayList<AudioModel> arrSongg;

    public AudioAlbum(String nameAlbum, ArrayList<AudioModel> arrSongg) {
        this.nameAlbum = nameAlbum;
        this.arrSongg = arrSongg;
    }

    public ArrayList<AudioModel> getArrSongg() {
        return arrSongg;
    }

    public String getNameAlbum() {
        return nameAlbum;
    }

    public void setArrSongg(ArrayList<AudioModel> arrSongg) {
        this.arrSongg = arrSongg;
    }

    public void setNameAlbum(String nameAlbum) {
        this.nameAlbum = nameAlbum;
    }
}
