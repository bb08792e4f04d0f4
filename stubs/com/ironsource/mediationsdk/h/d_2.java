// Stand-in for com.ironsource.mediationsdk.h.d_2 (IronSource SDK, obfuscated name): ad unit
// settings, used only as a type by h/t.java.
package com.ironsource.mediationsdk.h;

public class d_2 {
}
