/*
 * Type for the interstitial config; the runWhenReady queue waits until it is stored.
 */
package com.studio.main.skdads.response;

public class InterstitialResponse extends AdResponse {
}
