/*
 * Routes app launch: it logs the device's messaging token, pulls remote config with no fetch
 * throttling, copies the non-empty ad, sale and purchase-screen values into AdsManager, schedules
 * the daily sale alarm and then opens the next screen. On success the fetch callback reaches
 * openNextScreen after the try or its catch, and a failed fetch reaches it through the failure
 * listener. When AppUtils.isIapOke() is false, openNextScreen opens one of two premium screens and
 * onActivityResult moves on to MainCastActivity when that screen returns; otherwise
 * MainCastActivity opens at once.
 */
package com.studio.main.ui.slpash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.broadcast.PushNotificationReceiver;
import com.studio.main.models.BannerAdsShop;
import com.studio.main.models.GiftAds;
import com.studio.main.models.StartAds;
import com.studio.main.models.SuperSaleAll;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.ui.premium.PremiumTotalActivity;
import com.studio.main.ui.premium.PremiumTotalOldActivity;
import com.studio.main.utils.AppConstants;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.logging.DebugLog;
import com.studio.main.utils.prefs.AdsManager;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the fetch starts and read inside the fetch callback.
     */
    FirebaseRemoteConfig remoteConfig;//firebase remote config

    /**
     * The stored keyScreenPurchase value picks the screen: "1" opens PremiumTotalOldActivity and
     * any other value opens PremiumTotalActivity. Request code 100 links the premium screen to
     * onActivityResult, which finishes the splash later; the MainCastActivity branch finishes it
     * at once so back does not return here.
     */
    private void openNextScreen() {
        if (!AppUtils.isIapOke()) {
            String screenPurchase = AdsManager.getInstance().get(AppConstants.keyScreenPurchase, String.class);
            Intent intent;
            if (screenPurchase.equals("1")) {
                intent = new Intent(SplashActivity.this, PremiumTotalOldActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, PremiumTotalActivity.class);
            }
            startActivityForResult(intent, 100);
        } else {
            startActivity(new Intent(SplashActivity.this, MainCastActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 100 continues to MainCastActivity whatever its result code, so
        // leaving the premium screen without buying still reaches the main screen.
        if (requestCode == 100 || resultCode == 100) {
            startActivity(new Intent(SplashActivity.this, MainCastActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //check token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                // Log
                DebugLog.getLogger().log("token = " + token);
            }
        });
        //remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Zero lets every launch fetch fresh values instead of reusing cached ones for the default
        // interval.
        configBuilder.setMinimumFetchIntervalInSeconds(0);
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Both listeners are bound to this activity. The complete listener acts only on success,
        // so a failed task reaches openNextScreen through the failure listener instead.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            try {
                                String gift = remoteConfig.getString("gift");
                                String bannerAdsShop = remoteConfig.getString("banner_ads_shop");
                                String startAds = remoteConfig.getString("start_ads");
                                String screenPurchase = remoteConfig.getString("screen_puchase");
                                ErrorLogger.log("screen_purchase " + screenPurchase);
                                // Each key is written only when non-empty, so a blank remote value
                                // keeps whatever AdsManager already held.
                                if (screenPurchase != null && !screenPurchase.equalsIgnoreCase("")) {
                                    AdsManager.getInstance().put(AppConstants.keyScreenPurchase, screenPurchase);
                                }
                                String openAds = remoteConfig.getString("open_ads_gam");
                                ErrorLogger.log("openAds " + openAds);
                                if (openAds != null && !openAds.equalsIgnoreCase("")) {
                                    AdsManager.getInstance().setOpenAdMob(openAds);
                                }
                                String superSaleAll = remoteConfig.getString("super_sale");
                                ErrorLogger.log("super sale = " + superSaleAll);
                                if (superSaleAll != null && !superSaleAll.equalsIgnoreCase("")) {
                                    AdsManager.getInstance().setSuperSaleAll(superSaleAll);
                                }
                                if (startAds != null && !startAds.equalsIgnoreCase("")) {
                                    AdsManager.getInstance().setStartAds(startAds);
                                }
                                // These read back the stored values, so when super_sale is blank
                                // the alarm uses the sale time stored earlier.
                                StartAds startAds1 = AdsManager.getInstance().getStartAds();
                                String msg = "" + new Gson().toJson(startAds1);
                                SuperSaleAll superSaleAll1 = AdsManager.getInstance().getSuperSaleAll();
                                String superSale = "" + new Gson().toJson(superSaleAll1);
                                //set schedule
                                scheduleDailyNotification(SplashActivity.this, superSaleAll1);

                                ErrorLogger.log("gift = " + gift);
                                if (gift != null && !gift.equalsIgnoreCase("")) {
                                    AdsManager.getInstance().setGifAds(SplashActivity.this, gift);
                                }
                                GiftAds giftAds = AdsManager.getInstance().getGifAds();
                                String giftAdsNew = "" + new Gson().toJson(giftAds);
                                // Unlike the keys above, banner_ads_shop is passed on even when
                                // empty.
                                AdsManager.getInstance().setBannerStore(SplashActivity.this, bannerAdsShop);
                                BannerAdsShop bannerAdsShop1 = AdsManager.getInstance().getBannerStore();
                                String banner = "" + new Gson().toJson(bannerAdsShop1);
                                // The return skips the fallback call below, so a clean pass opens
                                // the next screen once.
                                openNextScreen();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached only when a step in the try throws; navigation goes on with
                            // the values stored before the exception.
                            openNextScreen();
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                openNextScreen();
            }
        });
    }

    /**
     * Schedules a daily notification at the super sale time (19:30 by default).
     *
     * @param context      context used for the alarm
     * @param superSaleAll super sale settings with hour and minute, may be null
     */
    public void scheduleDailyNotification(Context context, SuperSaleAll superSaleAll) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 30);
        // Sale hour and minute replace the defaults when settings exist; seconds and milliseconds
        // are zeroed so the alarm lands on the minute.
        if (superSaleAll != null) {
            calendar.set(Calendar.HOUR_OF_DAY, superSaleAll.getHour());
            calendar.set(Calendar.MINUTE, superSaleAll.getMinute());
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow, since a past start would fire at once: at
        // 20:00 with the 19:30 default the first alarm is tomorrow 19:30, while at 18:00 it is
        // today 19:30.
        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, PushNotificationReceiver.class);
        // Fixed code 10000 with FLAG_UPDATE_CURRENT makes every call match the same PendingIntent,
        // so the new alarm replaces the old; FLAG_IMMUTABLE is required on recent Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the broadcast to
        // PushNotificationReceiver repeats once a day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
