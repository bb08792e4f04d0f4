package com.studio.main.callbacks;

/**
 * Row taps from the list adapters. Each adapter fires one of these names and each listener
 * implements one, so all have bodies. onItemClick falls through to onItemSelected, so a listener
 * that implements only onItemSelected still hears adapters that fire onItemClick.
 */
public interface ItemSelectListener {

    default void onItemClick(int position) {
        onItemSelected(position);
    }

    default void onItemSelected(int position) {
    }

    /**
     * Does not fall through to onItemSelected, so album taps need their own implementation.
     */
    default void onAlbumClick(int position) {
    }
}
