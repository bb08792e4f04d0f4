// Stand-in for com.ironsource.mediationsdk.i.q (IronSource SDK, obfuscated name): the rewarded
// video listener.
package com.ironsource.mediationsdk.i;

import com.ironsource.mediationsdk.f.c_2;
import com.ironsource.mediationsdk.h.n;

public interface q {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    /**
     * The user earned the reward of this placement.
     */
    void b(n placement);

    /**
     * The user clicked the ad of this placement.
     */
    void c(n placement);

    void onRewardedVideoAdShowFailed(c_2 error);
}
