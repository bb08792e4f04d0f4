// Stand-in for com.ironsource.mediationsdk.InterstitialSmash (IronSource SDK): used only as a type
// by i/l_2.java.
package com.ironsource.mediationsdk;

public class InterstitialSmash {
}
