package com.studio.main.skdads.listener;

/**
 * Signals that some work has finished, with no result value.
 */
public interface CompleteListener {
    void onComplete();
}
