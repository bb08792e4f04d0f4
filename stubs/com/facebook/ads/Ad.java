// Stand-in for com.facebook.ads.Ad (Meta Audience Network SDK): the common type of all ads, as
// passed to the listeners; the app calls nothing on it.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's Ad, which declares destroy and getPlacementId.
 */
public interface Ad {
}
