/*
 * Subclass of AdResponse with no members of its own, giving the same JSON shape a separate type.
 */
package com.studio.main.skdads.response;

public class AdsResponse extends AdResponse{
}
