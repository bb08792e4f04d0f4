// Stand-in for com.ironsource.mediationsdk.m.b (IronSource SDK, obfuscated name): used only as a
// type by h/t.java.
package com.ironsource.mediationsdk.m;

public class b {
}
