package com.studio.main.skdads.listener;

/**
 * Ad events that carry no payload: rewarded, dismiss and loaded.
 */
public interface RewardedVideoCallback {
    /**
     * No reward details are passed; this call is the only signal.
     */
    void onRewarded();

    void onDismiss();

    void onLoaded();
}
