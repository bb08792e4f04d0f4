package com.studio.main.skdads.listener;

/**
 * Reports a single integer result code to the caller.
 */
public interface CodeCallback {
    void onResult(int code);
}
