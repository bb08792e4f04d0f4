// Stand-in for com.ironsource.mediationsdk.DemandOnlyIsSmash (IronSource SDK): used only as a type
// by i/d_2.java.
package com.ironsource.mediationsdk;

public class DemandOnlyIsSmash {
}
