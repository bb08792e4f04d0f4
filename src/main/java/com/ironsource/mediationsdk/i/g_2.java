package com.ironsource.mediationsdk.i;

/**
 * Every callback carries the instance name so one listener can serve several instances. Only a and
 * e also carry an error.
 */
public interface g_2 {
    /**
     * Invoked when the instance failed to load.
     */
    void a(String instance, com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the RewardedVideo ad view is about to be presented to the user.
     */
    public void b(String instance);

    /**
     * Invoked when the RewardedVideo ad view has been dismissed.
     */
    public void c(String instance);

    /**
     * Invoked when the video ad starts playing.
     */
    public void d(String instance);

    /**
     * Invoked when showing the instance failed.
     */
    public void e(String instance, com.ironsource.mediationsdk.f.c_2 error);

    /**
     * Invoked when the instance ad was clicked.
     */
    public void f(String instance);
}
