/*
 * Type for the rewarded video config that loadRewardedVideo casts to and hands to
 * RewardedVideoAdManager.
 */
package com.studio.main.skdads.response;

public class VideoResponse extends AdResponse {
}
