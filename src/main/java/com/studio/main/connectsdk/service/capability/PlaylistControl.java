package com.studio.main.connectsdk.service.capability;

/**
 * Playlist control of a launched media item; it is only handed back with the launch.
 */
public interface PlaylistControl {
}
