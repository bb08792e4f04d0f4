package com.ironsource.mediationsdk.i;

/**
 * Adds to p an availability callback that carries both a flag and an error.
 */
public interface j_2 extends p {

    /**
     * callback in case offer wall loading process is completed.
     *
     * @param available true means available false otherwise
     */
    void onOfferwallAvailable(boolean available, com.ironsource.mediationsdk.f.c_2 error);

}
