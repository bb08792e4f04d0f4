package com.studio.main.skdads.listener;

/**
 * Passes one int; RemoteConfigLoader calls it with 0 when it is done.
 */
public interface IntCallback {
    void onProgress(int time);
}
