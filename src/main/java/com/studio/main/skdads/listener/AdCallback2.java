package com.studio.main.skdads.listener;

/**
 * Ad events that carry no payload: click, dismiss and shown.
 */
public interface AdCallback2 {
    void onAdClicked();

    void onDismiss();

    void onAdShown();
}
