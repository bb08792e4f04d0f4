/*
 * Callback interface with a single no-argument method.
 */
package com.ironsource.mediationsdk.i;

public interface i_2 {
    void a();
}
