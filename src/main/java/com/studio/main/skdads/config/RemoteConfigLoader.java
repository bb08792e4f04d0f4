/*
 * Pulls Firebase Remote Config values and copies them into the app's AdConfig store.
 * fetchRemoteConfig sets a zero minimum fetch interval and calls fetchAndActivate. The first task
 * listener to report success hands off to loadRemoteConfig; a failure reports straight to the
 * callback instead. loadRemoteConfig reads each key on an RxJava io thread and saves the non-empty
 * values. It then switches to the main thread, records the fetch time in seconds and calls the
 * callback with 0. A shared one-element flag keeps the task listeners from acting more than once
 * per fetch.
 */
package com.studio.main.skdads.config;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.studio.main.skdads.listener.IntCallback;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.skdads.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RemoteConfigLoader {

    /**
     * Every key is read and saved on an io thread. The lastFetchRemoteConfig stamp and the
     * callback follow on the main thread, only after saveConfig returns. No Disposable is kept, so
     * the work runs to the end even if the caller has gone.
     */
    public static void loadRemoteConfig(Context context, FirebaseRemoteConfig remoteConfig, IntCallback callback) {
        Observable.create(new ObservableOnSubscribe<String>() {
            // Each key has its own try block, so a failure on one key still lets the others be
            // saved. A value that comes back empty is skipped and leaves the earlier stored value
            // in place; for example, an empty banner_ads keeps the previous jsonBannerAds.
            private void saveConfig() {

                try {
                    String is_open_ads = remoteConfig.getString("open_ads");
                    ErrorLogger.log("open ads = " + is_open_ads);
                    if (is_open_ads != null && !is_open_ads.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonOpenAds, is_open_ads);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // getBoolean yields a primitive that is boxed here. is_tier3 is therefore
                    // written on every run, false included, unlike the string keys, which are
                    // skipped when empty.
                    Boolean is_tier3 = remoteConfig.getBoolean("is_tier3");
                    ErrorLogger.log("is_tier3 = " + is_tier3);
                    if (is_tier3 != null) {
                        AdConfig.getInstance(context).putBoolean(AdConfig.jsonIsTier3, is_tier3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String super_sale = remoteConfig.getString("super_sale");
                    ErrorLogger.log("super sale = " + super_sale);
                    if (super_sale != null && !super_sale.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonSuperSale, super_sale);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String gift_ads = remoteConfig.getString("gift");
                    ErrorLogger.log("gift ads = " + gift_ads);
                    if (gift_ads != null && !gift_ads.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonGift, gift_ads);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // interstitial_ads, banner_ads, videorewarded_ads and resume_ads follow the
                    // same rule: the raw string is stored under its AdConfig key with no parsing
                    // here.
                    String l = remoteConfig.getString("interstitial_ads");
                    ErrorLogger.log("interstitial_ads  = " + l);
                    if (l != null && !l.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonInterstitialAds, l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String l = remoteConfig.getString("banner_ads");
                    ErrorLogger.log("banner_ads  = " + l);
                    if (l != null && !l.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonBannerAds, l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Unlike the keys above, this key and resume_ads are not logged.
                try {
                    String l = remoteConfig.getString("videorewarded_ads");
                    if (l != null && !l.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonVideoRewardedAds, l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String l = remoteConfig.getString("resume_ads");
                    if (l != null && !l.equalsIgnoreCase("")) {
                        AdConfig.getInstance(context).putString(AdConfig.jsonResumeAds, l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String time_fetch = remoteConfig.getString("time_fetch_remote_config");
                    if (time_fetch != null && !time_fetch.equalsIgnoreCase("")) {
                        try {
                            // The value must be a plain integer string. For example, "3600" stores
                            // 3600 under timeMinFetchRemoteConfig, while "3600.0" throws
                            // NumberFormatException, which is printed, and the old value stays.
                            int time = Integer.parseInt(time_fetch);
                            AdConfig.getInstance(context).putInt(AdConfig.timeMinFetchRemoteConfig, time);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The update key is stored as an unparsed string under jsonUpdate.
                try {
                    String configUpdate = remoteConfig.getString("update");
                    if (configUpdate != null && !configUpdate.equalsIgnoreCase("")) {
                        try {
                            ErrorLogger.log("update = " + configUpdate);
                            AdConfig.getInstance(context).putString(AdConfig.jsonUpdate, configUpdate);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                saveConfig();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(String k) {
            }

            // An error ends the stream with neither the timestamp nor the callback.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                ErrorLogger.log("Request onComplete");
                // The stamp is written only here, so a failed fetch in fetchRemoteConfig leaves
                // the previous stamp in place.
                AdConfig.getInstance(context).putInt(AdConfig.lastFetchRemoteConfig, TimeUtils.getCurrentTimeSeconds());
                // The success path and the failure paths all pass 0, so the callback cannot tell
                // from the value whether new config was saved.
                if (callback != null) {
                    callback.onProgress(0);
                }
            }
        });
    }

    /**
     * Takes an Activity so that the last complete listener is tied to it and removed when the
     * activity stops. The first two listeners are not tied to it.
     */
    public static void fetchRemoteConfig(Activity context, IntCallback callback) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        ErrorLogger.log("fetch firebase start 1");
        // A zero minimum interval makes fetchAndActivate go to the server every time instead of
        // returning cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0L)
                .build();
        ErrorLogger.log("fetch firebase start 2");
        remoteConfig.setConfigSettingsAsync(configSettings);
        ErrorLogger.log("fetch firebase start 3");
        // All three listeners may fire on a failure; only the first one handles the result
        boolean[] isFirst = new boolean[]{false};
        // On success only the two complete listeners fire. The first one to run starts
        // loadRemoteConfig, so the config is saved once, not twice.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                ErrorLogger.log("fetch onComplete firebase 1: ");
                if (!isFirst[0]) {
                    isFirst[0] = true;
                    try {
                        // Success means the fetch finished without error, even when no new values
                        // were activated; loadRemoteConfig then reads whichever values are active.
                        if (task.isSuccessful()) {
                            ErrorLogger.log("fetch firebase sss1");
                            loadRemoteConfig(context, remoteConfig, callback);
                        } else {
                            ErrorLogger.log("fetch firebase fail");
                            if (callback != null) {
                                callback.onProgress(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ErrorLogger.log("fetch fail firebase: " + e.getMessage());
                // Unlike the complete listeners, this listener leaves isFirst false when callback
                // is null. A later complete listener then runs its failure branch, which also does
                // nothing with a null callback.
                if (!isFirst[0] && callback != null) {
                    isFirst[0] = true;
                    callback.onProgress(0);
                }
            }
        }).addOnCompleteListener(context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                ErrorLogger.log("fetch onComplete firebase 2: ");
                if (!isFirst[0]) {
                    isFirst[0] = true;
                    try {
                        if (task.isSuccessful()) {
                            ErrorLogger.log("fetch firebase sss2");
                            loadRemoteConfig(context, remoteConfig, callback);
                        } else {
                            ErrorLogger.log("fetch firebase fail");
                            if (callback != null) {
                                callback.onProgress(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
