// Stand-in for com.ironsource.mediationsdk.i.p (IronSource SDK, obfuscated name): the offerwall
// listener type that i/j_2.java extends; nothing in the app calls it.
package com.ironsource.mediationsdk.i;

public interface p {
}
