/*
 * Type for the banner config that showBanner reads from jsonBannerAds and casts to.
 */
package com.studio.main.skdads.response;

public class BannerResponse extends AdResponse{
}
