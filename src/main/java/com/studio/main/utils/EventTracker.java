/*
 * Sends named analytics events to both Firebase Analytics and Flurry, and holds the event names
 * the app logs. trackEvent writes the name to ErrorLogger, then posts it without parameters to
 * each service; any exception is caught and printed, so a tracking failure never reaches the
 * caller. The name constants are public static snake_case strings that are not grouped by screen
 * in the listing, so search them by value prefix rather than by position.
 */
package com.studio.main.utils;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.studio.main.skdads.util.ErrorLogger;

public class EventTracker {

  /**
   * Callers pass one of the constants below; because the same string goes to both services,
   * changing a value renames the event in both dashboards at once.
   */
  public static void trackEvent(Context context, String event) {
      try {
          ErrorLogger.log("Tracking: " + event);
          // An empty Bundle means the event carries no parameters; Firebase needs a context for
          // its instance, while Flurry is called statically.
          FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
          FlurryAgent.logEvent(event);
      } catch (Exception ignored) {
          ignored.printStackTrace();
      }
  }

    /**
     * Values starting with connect_ cover disconnect clicks, success and error here, plus the
     * connect_show_ values near the end of the file.
     */
    public static String connectClickDisconnect = "connect_click_disconnect";
    public static String connectSuccess = "connect_success";
    public static String connectError = "connect_error";
    /**
     * photo_ values without online cover creation, loading of all, album and detail photos, and
     * taps on items, albums and details.
     */
    public static String photoClickItemPhoto = "photo_click_item_photo";
    public static String photoClickItemDetailPhoto = "photo_click_item_detail_photo";
    public static String photoOncreateLoadDetailPhoto = "photo_oncreate_load_detail_photo";
    /**
     * main_activity_ values cover creation, tab and menu clicks, the play list, back, finish and
     * the rate prompts.
     */
    public static String mainActivityOncreate = "main_activity_oncreate";
    /**
     * play_ values, the largest group, cover play and pause per media type, item and banner taps,
     * start, success and error per source, next and previous per type, total cast results and link
     * fetching.
     */
    public static String playClickPlayVideo = "play_click_play_video";
    public static String playClickPausePhoto = "play_click_pause_photo";
    /**
     * audio_ values cover creation, loading of all, album, artist and detail audio, and item taps.
     */
    public static String audioOncreate = "audio_oncreate";
    public static String playClickPauseVideo = "play_click_pause_video";
    public static String mainActivityClickTabShare = "main_activity_click_tab_share";
    public static String audioOncreateLoadAllAudio = "audio_oncreate_load_all_audio";
    public static String playClickPauseAudio = "play_click_pause_audio";
    public static String mainActivityClickTabHome = "main_activity_click_tab_home";
    public static String audioOncreateLoadAlbumAudio = "audio_oncreate_load_album_audio";
    public static String playClickPauseYoutube = "play_click_pause_youtube";
    public static String mainActivityClickMenu = "main_activity_click_menu";
    public static String audioOncreateLoadArtistAudio = "audio_oncreate_load_artist_audio";
    public static String playClickItemPhoto = "play_click_item_photo";
    public static String mainActivityClickTabPremium = "main_activity_click_tab_premium";
    public static String audioClickItemArtistAudio = "audio_click_item_artist_audio";
    public static String playClickItemVideo = "play_click_item_video";
    public static String mainActivityClickTabRate = "main_activity_click_tab_rate";
    public static String audioClickItemAlbumAudio = "audio_click_item_album_audio";
    public static String playClickItemAudio = "play_click_item_audio";
    public static String mainActivityClickTabFeedback = "main_activity_click_tab_feedback";
    public static String audioClickItemAudio = "audio_click_item_audio";
    public static String playClickItemYoutube = "play_click_item_youtube";
    public static String mainActivityClickShowListPlay = "main_activity_click_show_list_play";
    public static String audioOncreateLoadDetailAudio = "audio_oncreate_load_detail_audio";
    public static String playClickItemPhotoOnline = "play_click_item_photo_online";
    public static String mainActivityClickBack = "main_activity_click_back";
    /**
     * youtube_ values cover creation, search and item taps.
     */
    public static String youtubeOncreate = "youtube_oncreate";
    public static String playClickBannerDropScreenConnect = "play_click_banner_drop_screen_connect";
    public static String mainActivityShowFinishApp = "main_activity_show_finish_app";
    public static String youtubeSearch = "youtube_search";
    public static String playClickBannerDropBottomSheetConnect = "play_click_banner_drop_bottom_sheet_connect";
    public static String mainActivityShowRate = "main_activity_show_rate";
    public static String youtubeClickItem = "youtube_click_item";
    public static String playClickBannerDropDisconnect = "play_click_banner_drop_disconnect";
    public static String mainActivityShowRateConnectSs = "main_activity_show_rate_connect_ss";
    /**
     * photo_online_ values cover creation, search and item taps.
     */
    public static String photoOnlineOncreate = "photo_online_oncreate";
    public static String playClickBannerDropNotFound = "play_click_banner_drop_not_found";
    /**
     * purchase_screen_mirror_ values cover creation, initialisation, purchase and the month, year,
     * one-time and supper sale options.
     */
    public static String purchaseScreenMirrorActivityOncreate = "purchase_screen_mirror_activity_oncreate";
    public static String photoOnlineSearch = "photo_online_search";
    /**
     * notification_push_above and notification_push_below are the only notification values.
     */
    public static String notificationPushAbove = "notification_push_above";
    public static String purchaseScreenMirrorPurchased = "purchase_screen_mirror_purchased";
    public static String photoOnlineClickItem = "photo_online_click_item";
    public static String notificationPushBelow = "notification_push_below";
    public static String purchaseScreenMirrorInitialized = "purchase_screen_mirror_initialized";
    public static String playOncreate = "play_oncreate";
    /**
     * OpenAdsManager logs the open_ads_ values: loaded and error from its load callback, show and
     * click_dismiss from its full-screen callback, and error again whenever a show is skipped.
     */
    public static String openAdsShow = "open_ads_show";
    public static String purchaseScreenMirrorMonth = "purchase_screen_mirror_month";
    public static String playStartShowPhotoOffline = "play_start_show_photo_offline";
    public static String openAdsLoaded = "open_ads_loaded";
    public static String purchaseScreenMirrorYear = "purchase_screen_mirror_year";
    public static String playShowPhotoOfflineError = "play_show_photo_offline_error";
    public static String openAdsClickDismiss = "open_ads_click_dismiss";
    public static String purchaseScreenMirrorOneTime = "purchase_screen_mirror_one_time";
    public static String playShowPhotoOfflineSuccess = "play_show_photo_offline_success";
    public static String openAdsError = "open_ads_error";
    public static String purchaseScreenMirrorSupperSale = "purchase_screen_mirror_supper_sale";
    public static String playTotalCastSuccess = "play_total_cast_success";
    /**
     * banner_ads_ and full_ads_ values cover loading, errors, clicks and dismissal of banner and
     * full-screen ads.
     */
    public static String bannerAdsLoaded = "banner_ads_loaded";
    /**
     * supper_sale_ values cover creation, initialisation, purchase and clicks on each plan.
     */
    public static String supperSaleActivityOncreate = "supper_sale_activity_oncreate";
    public static String playTotalCastError = "play_total_cast_error";
    public static String bannerAdsClickDismiss = "banner_ads_click_dismiss";
    public static String supperSalePurchased = "supper_sale_purchased";
    public static String playStartShowPhotoOnline = "play_start_show_photo_online";
    public static String bannerAdsClickBanner = "banner_ads_click_banner";
    public static String supperSaleInitialized = "supper_sale_initialized";
    public static String playShowPhotoOnlineError = "play_show_photo_online_error";
    public static String bannerAdsError = "banner_ads_error";
    public static String supperSaleClickMonth = "supper_sale_click_month";
    public static String playShowPhotoOnlineSuccess = "play_show_photo_online_success";
    public static String fullAdsLoaded = "full_ads_loaded";
    /**
     * Each premiumNew field expands to a premium_activity_new_ value, so field name and logged
     * string differ; the premiumOld fields follow the same pattern with premium_activity_old_.
     */
    public static String premiumNewOncreate = "premium_activity_new_oncreate";
    public static String supperSaleClickYear = "supper_sale_click_year";
    public static String playStartShowVideoOffline = "play_start_show_video_offline";
    public static String fullAdsError = "full_ads_error";
    public static String premiumNewInitSuccess = "premium_activity_new_init_success";
    public static String supperSaleClickOneTime = "supper_sale_click_one_time";
    public static String playShowVideoOfflineError = "play_show_video_offline_error";
    public static String fullAdsDismiss = "full_ads_dismiss";
    public static String premiumNewError = "premium_activity_new_error";
    public static String supperSaleClickSupperSale = "supper_sale_click_supper_sale";
    public static String playShowVideoOfflineSuccess = "play_show_video_offline_success";
    public static String fullAdsClick = "full_ads_click";
    public static String premiumNewPurchaseRestore = "premium_activity_new_purchase_restore";
    /**
     * screen_mirror_ values cover creation and the start click.
     */
    public static String screenMirrorOncreate = "screen_mirror_oncreate";
    public static String playStartShowAudio = "play_start_show_audio";
    public static String fullAdsOpen = "full_ads_open";
    public static String premiumNewPurchasedMonth = "premium_activity_new_purchased_month";
    public static String screenMirrorClickStart = "screen_mirror_click_start";
    public static String playShowAudioError = "play_show_audio_error";
    public static String premiumNewPurchasedYear = "premium_activity_new_purchased_year";
    /**
     * home_ values cover the buttons for each source, the gift ad, the thank-you dialog and
     * creation.
     */
    public static String homeClickViewScreenMirror = "home_click_view_screen_mirror";
    public static String playShowAudioSuccess = "play_show_audio_success";
    public static String premiumNewPurchasedOneTime = "premium_activity_new_purchased_one_time";
    public static String homeClickBtnPhotoOffline = "home_click_btn_photo_offline";
    public static String playGetLinkYoutube = "play_get_link_youtube";
    public static String premiumNewClickMonth = "premium_activity_new_click_month";
    public static String homeClickBtnVideoOffline = "home_click_btn_video_offline";
    public static String playGetLinkYoutubeSuccess = "play_get_link_youtube_success";
    public static String premiumNewClickYear = "premium_activity_new_click_year";
    public static String homeClickBtnAudio = "home_click_btn_audio";
    public static String playGetLinkYoutubeError = "play_get_link_youtube_error";
    public static String premiumNewClickOneTime = "premium_activity_new_click_one_time";
    public static String homeClickBtnIptv = "home_click_btn_iptv";
    public static String playStartShowYoutube = "play_start_show_youtube";
    /**
     * Holds the same string as premiumNewClickOneTime, so events logged through either field
     * arrive under one name.
     */
    public static String premiumNewClickOneTimeCopy = "premium_activity_new_click_one_time";
    public static String homeClickBtnYoutube = "home_click_btn_youtube";
    public static String playShowYoutubeError = "play_show_youtube_error";
    public static String premiumOldOncreate = "premium_activity_old_oncreate";
    public static String homeClickBtnPhotoOnline = "home_click_btn_photo_online";
    public static String playShowYoutubeSuccess = "play_show_youtube_success";
    public static String premiumOldInitSuccess = "premium_activity_old_init_success";
    public static String homeShowAdsGift = "home_show_ads_gift";
    public static String playClickNextPhoto = "play_click_next_photo";
    public static String premiumOldError = "premium_activity_old_error";
    public static String homeShowDialogThank = "home_show_dialog_thank";
    public static String playClickPrevPhoto = "play_click_prev_photo";
    public static String premiumOldPurchaseRestore = "premium_activity_old_purchase_restore";
    public static String homeOncreate = "home_oncreate";
    public static String playClickNextPhotoOnline = "play_click_next_photo_online";
    public static String premiumOldPurchasedMonth = "premium_activity_old_purchased_month";
    /**
     * video_ values cover creation, loading of all, album and detail videos, and item taps.
     */
    public static String videoOncreate = "video_oncreate";
    public static String playClickPrevPhotoOnline = "play_click_prev_photo_online";
    public static String premiumOldPurchasedYear = "premium_activity_old_purchased_year";
    public static String videoOncreateLoadAllVideo = "video_oncreate_load_all_video";
    public static String playClickNextVideo = "play_click_next_video";
    public static String premiumOldPurchasedOneTime = "premium_activity_old_purchased_one_time";
    public static String videoOncreateLoadAlbumVideo = "video_oncreate_load_album_video";
    public static String playClickPrevVideo = "play_click_prev_video";
    public static String premiumOldClickMonth = "premium_activity_old_click_month";
    public static String videoClickItemAlbumVideo = "video_click_item_album_video";
    public static String playClickNextAudio = "play_click_next_audio";
    public static String premiumOldClickYear = "premium_activity_old_click_year";
    public static String videoClickItemVideo = "video_click_item_video";
    public static String playClickPrevAudio = "play_click_prev_audio";
    public static String premiumOldClickOneTime = "premium_activity_old_click_one_time";
    public static String videoClickItemDetailVideo = "video_click_item_detail_video";
    public static String playClickNextYoutube = "play_click_next_youtube";
    /**
     * Same string as premiumOldClickOneTime, so the two fields cannot be told apart in analytics.
     */
    public static String premiumOldClickOneTimeCopy = "premium_activity_old_click_one_time";
    public static String videoOncreateLoadDetailVideo = "video_oncreate_load_detail_video";
    public static String playClickPrevYoutube = "play_click_prev_youtube";
    public static String connectShowShowConnect = "connect_show_show_connect";
    public static String photoOncreate = "photo_oncreate";
    /**
     * The 15-second skip values are the only play_ navigation values not tied to a media type.
     */
    public static String playClickNext15s = "play_click_next_15s";
    public static String connectShowLinkNotFound = "connect_show_link_not_found";
    public static String photoOncreateLoadAllPhoto = "photo_oncreate_load_all_photo";
    public static String playClickPrev15s = "play_click_prev_15s";
    public static String connectShowDisconnect = "connect_show_disconnect";
    public static String photoOncreateLoadAlbumPhoto = "photo_oncreate_load_album_photo";
    public static String playClickPlayPhoto = "play_click_play_photo";
    public static String connectShowListDevice = "connect_show_list_device";
    public static String photoClickItemAlbumPhoto = "photo_click_item_album_photo";
    public static String playClickPlayAudio = "play_click_play_audio";
    public static String playClickPlayYoutube = "play_click_play_youtube";
    /**
     * Unlike the other premium fields, these two leave activity out of their values.
     */
    public static String premiumNewClose = "premium_new_close";
    public static String premiumOldClose = "premium_old_close";
    public static String playShowRate = "play_show_rate";
}
