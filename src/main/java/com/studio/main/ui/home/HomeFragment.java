/*
 * The home screen: buttons that open the photo, video and audio galleries, IPTV, YouTube, online
 * photos and screen mirroring through the host's ActivityCallbacks, plus an animated gift button.
 * Gallery buttons first go through a read-storage permission request and open their screen from
 * its callback. The gift button shows a preloaded interstitial and, a second later, a thank-you
 * dialog whose reload button starts the same sequence again. The gift's visibility follows a
 * stored GiftAds setting and the purchase and config flags, and any MessageEvent posted on
 * EventBus hides it. Creating the view also starts AllDeviceService.
 */
package com.studio.main.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.connectsdk.service.AllDeviceService;
import com.studio.main.models.GiftAds;
import com.studio.main.models.MessageEvent;
import com.studio.main.skdads.AdsManager;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Manager Casting Ui Fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout galleryPhotoButton;
    private LinearLayout galleryVideoButton;
    private LinearLayout galleryAudioButton;
    private RelativeLayout iptvButton;
    private RelativeLayout youtubeButton;
    private RelativeLayout photoOnlineButton;
    private ConstraintLayout screenMirrorLayout;
    private LottieAnimationView animationView;

    private ActivityCallbacks callback;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void showGiftAd() {
        EventTracker.trackEvent(getActivity(), EventTracker.homeShowAdsGift);

        AdsManager.getManager().showInterstitialAd(getActivity(), "gift_ads");

        // Handler() binds to the current thread's looper, here the main thread since this runs
        // from a click, so the dialog is built on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen meanwhile, with no activity to show it on.
                if (isAdded()) {
                    showThankYouDialog();
                }
            }
        }, 1000);
    }

    private void showThankYouDialog() {
        EventTracker.trackEvent(getActivity(), EventTracker.homeShowDialogThank);

        // getActivity is non-null here because the delayed task checks isAdded before calling
        // this.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_thank_you);


        ImageButton imvReLoad = (ImageButton) dialog.findViewById(R.id.imvReLoad);
        LinearLayout llExit = (LinearLayout) dialog.findViewById(R.id.llExit);

        ConstraintLayout constraintLayout = (ConstraintLayout) dialog.findViewById(R.id.constraintLayout);

        llExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismisses first so the next thank-you dialog does not stack on top of this one.
        imvReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
               showGiftAd();
            }
        });

        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background leaves only the layout visible, and MATCH_PARENT in both
        // directions makes the window fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Set before show so the entry animation uses DialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    public void setupExtras() {
    }

    public void bindViews(View root) {
        animationView = root.findViewById(R.id.animationView1);
        screenMirrorLayout = root.findViewById(R.id.view_screen_mirror);
        galleryPhotoButton = root.findViewById(R.id.btn_gallery_photo);
        galleryVideoButton = root.findViewById(R.id.btn_gallery_video);
        galleryAudioButton = root.findViewById(R.id.btn_gallery_audio);
        iptvButton = root.findViewById(R.id.btn_iptv);
        youtubeButton = root.findViewById(R.id.btn_youtube);
        photoOnlineButton = root.findViewById(R.id.btn_photo_online);

        // Every listener is this fragment's onClick, which tells the views apart by id.
        screenMirrorLayout.setOnClickListener(this);
        galleryPhotoButton.setOnClickListener(this);
        galleryVideoButton.setOnClickListener(this);
        galleryAudioButton.setOnClickListener(this);
        iptvButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        photoOnlineButton.setOnClickListener(this);
        animationView.setOnClickListener(this);

        // Applies the stored gift setting first; the check below can then only hide the gift,
        // never show it.
        updateGiftVisibility();

        // With either flag on, the gift stays hidden whatever the stored setting says.
        if (AppUtils.isIapOke() || AppUtils.isConfigFlagEnabled()) {
            animationView.setVisibility(View.GONE);
        }
    }

    public void updateGiftVisibility() {
        // Fully qualified because the imported AdsManager is a different class, the one that shows
        // ads.
        GiftAds willShowGift = com.studio.main.utils.prefs.AdsManager.getInstance().getGifAds();

        // A missing setting counts as hidden.
        if(willShowGift != null && willShowGift.isShow()) {
            ErrorLogger.log("gift 1");
            animationView.setVisibility(View.VISIBLE);
        } else {
            ErrorLogger.log("gift gone");
            animationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The failed cast is caught, so attaching to a host without ActivityCallbacks leaves
        // callback null instead of throwing here.
        try {
            callback = (ActivityCallbacks) context;
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View view) {
        PermissionHelper.BoolCallback cb;
        switch (view.getId()) {
            case R.id.btn_gallery_photo:
                // Opening the photo screen waits until PermissionHelper calls back after its
                // read-storage request.
                cb = new PermissionHelper.BoolCallback() {
                    @Override
                    public void onResult(boolean value) {
                        callback.openPhoto();
                        EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnPhotoOffline);
                    }
                };
                PermissionHelper.requestReadStoragePermission(getActivity(), cb);
                break;
            case R.id.btn_gallery_video:
                cb = new PermissionHelper.BoolCallback() {
                    @Override
                    public void onResult(boolean value) {
                        callback.openVideo();
                        EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnVideoOffline);
                    }
                };
                PermissionHelper.requestReadStoragePermission(getActivity(), cb);
                break;
            case R.id.btn_gallery_audio:
                cb = new PermissionHelper.BoolCallback() {
                    @Override
                    public void onResult(boolean value) {
                        callback.openAudio();
                        EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnAudio);
                    }
                };
                PermissionHelper.requestReadStoragePermission(getActivity(), cb);
                break;
            case R.id.btn_iptv:
                // These open at once, with no permission request.
                callback.openIptv();
                EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnIptv);
                break;
            case R.id.btn_youtube:
                callback.openYoutube();
                EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnYoutube);
                break;
            case R.id.btn_photo_online:
                callback.openPhotoOnline();
                EventTracker.trackEvent(getActivity(), EventTracker.homeClickBtnPhotoOnline);
                break;
            case R.id.view_screen_mirror:
                callback.openScreenMirror();
                EventTracker.trackEvent(getActivity(), EventTracker.homeClickViewScreenMirror);
                break;

            // A GONE view receives no taps, so this runs only while the gift is shown.
            case R.id.animationView1:
                showGiftAd();
                break;

            default:
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Asks for read-storage access as soon as the fragment is created; the result is not used
        // here, and the gallery buttons ask again before opening.
        PermissionHelper.requestReadStoragePermission(getActivity(), new PermissionHelper.BoolCallback() {
            @Override
            public void onResult(boolean value) {
            }
        });

        // Preloads the interstitial that showGiftAd later shows under the same key.
        AdsManager.getManager().loadInterstitial(getActivity(), "gift_ads");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_manager, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Any MessageEvent hides the gift, whatever it carries; MAIN delivery keeps this view
        // change on the UI thread.
        animationView.setVisibility(View.GONE);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupExtras();


        // Starts AllDeviceService each time the view is created; starting a service that is
        // already running delivers another start intent to it.
        getActivity().startService(new Intent(getActivity(), AllDeviceService.class));
        EventTracker.trackEvent(getActivity(), EventTracker.homeOncreate);
    }
}
