/*
 * Hosts the app's main screen: a content container, a top bar that switches between a title and a
 * search field, a side drawer, and the connect and playlist buttons. Fragments report user choices
 * back through ActivityCallbacks. The activity casts through one shared MediaPlayerFragment when a
 * device is ready, and otherwise starts a device search. The connection moves through two fields:
 * connectedDevice is set as soon as a device is picked, and currentDevice is set only once the
 * listener reports the device ready, which is the field the casting paths check. Search and mirror
 * features open directly for purchasers or tier-3 configs; other users get a rewarded-ad dialog or
 * a premium screen, and currentTab remembers which feature a reward should open. onCreate must
 * bind the views (which also builds the device picker and loads a rewarded ad) before billing
 * starts and the home fragment is shown.
 */
package com.studio.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseActivity;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.DismissCallback;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.device.ConnectableDeviceListener;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.screens.dialogs.DeviceBottomSheet;
import com.studio.main.connectsdk.screens.dialogs.DeviceDialog;
import com.studio.main.connectsdk.service.DeviceService;
import com.studio.main.connectsdk.service.command.ServiceCommandError;
import com.studio.main.models.AudioModel;
import com.studio.main.models.BannerAdsShop;
import com.studio.main.models.GiftAds;
import com.studio.main.models.MessageEvent;
import com.studio.main.models.PhotoOlModel;
import com.studio.main.models.TubeModel;
import com.studio.main.models.VideoModel;
import com.studio.main.skdads.AdsManager;
import com.studio.main.skdads.listener.RewardedVideoCallback;
import com.studio.main.skdads.ads.manager.AdInitializer;
import com.studio.main.skdads.util.AdConfig;
import com.studio.main.skdads.util.ErrorLogger;
import com.studio.main.ui.dialog.FeedbackDialog;
import com.studio.main.ui.rate.RateDialog;
import com.studio.main.ui.home.HomeFragment;
import com.studio.main.ui.audio.AudioTabsFragment;
import com.studio.main.ui.audio.MusicFragment;
import com.studio.main.ui.tabs.mirror.ScreenMirrorFragment;
import com.studio.main.ui.player.MediaPlayerFragment;
import com.studio.main.ui.tabs.photo.PhotoSearchFragment;
import com.studio.main.ui.photo.MediaListFragment;
import com.studio.main.ui.photo.PhotoFragment;
import com.studio.main.ui.tube.PlaylistFragment;
import com.studio.main.ui.media.LinkFragment;
import com.studio.main.ui.media.VideoFragment;
import com.studio.main.ui.premium.PremiumMirrorActivity;
import com.studio.main.ui.premium.PremiumTotalActivity;
import com.studio.main.ui.premium.PremiumTotalOldActivity;
import com.studio.main.utils.AppConstants;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.PermissionHelper;
import com.studio.main.utils.PermissionHelper.BoolCallback;
import com.studio.main.utils.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As BillingProcessor.IBillingHandler it receives the purchase callbacks of the processor built in
 * initBilling. As View.OnClickListener it handles every top-bar and drawer click in onClick. As
 * ActivityCallbacks it is handed to fragments such as PhotoSearchFragment, PlaylistFragment,
 * AudioTabsFragment and LinkFragment.
 */
public class MainCastActivity extends BaseActivity implements ActivityCallbacks, BillingProcessor.IBillingHandler, View.OnClickListener {
    private ImageView bannerImage;
    private RelativeLayout loadingLayout;
    private LinearLayout menuButton;
    private LinearLayout searchContainer;
    private LinearLayout connectLayout;
    private LinearLayout listLayout;
    private LinearLayout premiumTabLayout;
    private EditText searchEdit;
    private TextView titleText;
    private LinearLayout homeButton;
    private LinearLayout premiumButton;
    private LinearLayout shareButton;
    private LinearLayout rateButton;
    private LinearLayout feedbackButton;
    private LinearLayout backButton;
    private RelativeLayout searchLayout;
    private HomeFragment homeFragment;
    private PhotoFragment photoFragment;
    private VideoFragment videoFragment;
    private AudioTabsFragment audioFragment;
    private MediaPlayerFragment castFragment;
    private MediaListFragment mediaListFragment;
    private LinkFragment linkFragment;
    private MusicFragment musicFragment;
    /**
     * Filled once in initBilling with the one-time and yearly product ids; the monthly id goes
     * into subscriptionIds instead.
     */
    ArrayList<String> productIds = new ArrayList<>();
    ArrayList<String> subscriptionIds = new ArrayList<>();
    /**
     * Created in initBilling, which onCreate calls. onActivityResult dereferences it, so it must
     * exist before any activity result arrives.
     */
    private BillingProcessor billingProcessor;
    DrawerLayout drawerLayout;
    /**
     * Holds the exit dialog while it can be on screen, so onPause can dismiss it. The OK handler
     * clears it; Cancel only dismisses the dialog.
     */
    private Dialog finishDialog;
    private TextView statusText;
    /**
     * Friendly name of the last device that became ready. showDisconnectDialog shows it. It is
     * only overwritten when a later device reports a non-null friendly name.
     */
    private String connectedName;
    /**
     * The device picked in the list. It is set before the connection finishes and cleared on
     * connection failure, on disconnect (unless still connecting), on a user disconnect, and by
     * showDeviceDialog or showDeviceSheet when one is already set. searchDevices treats a non-null
     * value as "connected" and offers to disconnect.
     */
    public ConnectableDevice connectedDevice;
    /**
     * The device that casting uses. In this file it is only assigned through setConnectedDevice
     * from onDeviceConnected, and it is not cleared on disconnect. For that reason, every casting
     * path checks both null and isConnected() before using it.
     */
    private ConnectableDevice currentDevice;
    /**
     * Only one of deviceDialog and deviceSheet is built, chosen by setupDeviceDialog from the
     * gift-ads isBottomSheet flag. searchDevices uses the same flag, so the shown picker matches
     * the one prepared.
     */
    DeviceDialog deviceDialog;
    DeviceBottomSheet deviceSheet;
    private ImageButton connectButton;
    /**
     * Both dialogs are rebuilt on every device click in the picker. deviceListener shows one of
     * them when the device asks for pairing, and onDeviceReady or handleDisconnect dismisses them.
     */
    AlertDialog pairingDialog, pinDialog;
    /**
     * Feature the rewarded ad unlocks when it pays out: 0 YouTube search, 1 photo search, any other
     * value screen mirror.
     */
    private int currentTab = 0;
    /**
     * Entry point of the connect button and of every cast request made while no device is ready.
     * With a device already picked, it opens the disconnect dialog instead of searching. Otherwise
     * it snapshots the compatible devices found so far by DiscoveryManager. In bottom-sheet mode
     * it then shows the loading overlay for one second before picking between the device sheet and
     * the no-source dialog. In dialog mode it shows the device dialog at once without looking at
     * the snapshot.
     */
    private void searchDevices() {
        EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectShowShowConnect);
        ArrayList<ConnectableDevice> devices = new ArrayList<>();
            if (connectedDevice != null) {
                EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectShowDisconnect);
                showDisconnectDialog();
                return;

            }
        // The list is filled once, here, so devices found during the one-second delay below do not
        // change which dialog appears.
        devices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectShowListDevice);
        GiftAds giftAds = com.studio.main.utils.prefs.AdsManager.getInstance().getGifAds();
        // A missing gift-ads config counts as dialog mode.
        if (giftAds == null || !giftAds.isBottomSheet()) {
            showDeviceDialog();
            return;
        }
        if (loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The delayed runnable decides from the earlier snapshot. Example: if discovery had found
        // no device when the button was tapped, the no-source dialog opens after one second, even
        // if a device appears in the meantime. The overlay is hidden after either dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices.size() == 0) {
                    EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectShowLinkNotFound);
                    showNoSourceDialog();
                } else {
                    EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectShowListDevice);
                    showDeviceSheet();
                }
                loadingLayout.setVisibility(View.GONE);

            }
        }, 1000);
    }
    /**
     * Runs the search for the connect bar's search button. Trimmed empty text does nothing.
     * Otherwise the query goes to whichever search fragment currently fills the content container;
     * any other fragment ignores it. It mirrors the keyboard search action set up in initViews.
     */
    private void submitSearch() {
        String text = searchEdit.getText().toString().trim();
        if (text.isEmpty()) {
        } else {
            if (currentFragment() instanceof PlaylistFragment) {
                PlaylistFragment.getInstance().search(text);
            } else if (currentFragment() instanceof PhotoSearchFragment) {
                PhotoSearchFragment.getInstance().searchImages(text);
            }
        }
    }
    /**
     * Returns whatever fragment currently sits in the content container, or null before the first
     * transaction has run.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }
    /**
     * Takes the window token from the given EditText. If focus is not in an EditText, it first
     * requests focus there. After hiding the keyboard, it sets the window's soft-input mode to
     * always hidden, so the keyboard also stays down when the window regains focus.
     */
    public static void hideKeyboard(Activity context, EditText editText) {
        if (context.getCurrentFocus() == null || !(context.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * toggleSoftInput flips the keyboard state, so it raises the keyboard only when the keyboard
     * is currently hidden.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Chooses the premium screen from the stored keyScreenPurchase value: exactly "1" opens
     * PremiumTotalOldActivity, and any other value opens PremiumTotalActivity.
     */
    private void openPremium() {
        String type = com.studio.main.utils.prefs.AdsManager.getInstance().get(AppConstants.keyScreenPurchase, String.class);
        Intent intent;
        if (type.equals("1")) {
            intent = new Intent(this, PremiumTotalOldActivity.class);
        } else {
            intent = new Intent(this, PremiumTotalActivity.class);
        }
        startActivity(intent);
    }

    /**
     * fromDrawer is true for the drawer entry, which then also opens the drawer.
     */
    private void openPremiumTab(boolean fromDrawer) {
        // Both the top-bar premium tab and the drawer entry go through here, so both report the
        // same tab-premium event before the premium screen opens.
        EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickTabPremium);
        openPremium();
        if (fromDrawer) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Builds a new ScreenMirrorFragment each time and routes it through showFragment with the
     * "main_to_func" key. The title mode then shows the back button and the plain title rather
     * than the search field.
     */
    private void showScreenMirror() {
        try {
            titleText.setText("SCREEN MIRROR");
            Fragment mirrorFragment = ScreenMirrorFragment.newInstance();
            showFragment(mirrorFragment, "main_to_func");
            setTitleMode(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The two storage permission requests are made with empty callbacks, so their results do not
     * affect billing setup. The processor is then built with this activity as its handler, and
     * initialize() leads to onBillingInitialized, where past purchases are checked.
     */
    private void initBilling() {

        PermissionHelper.requestReadStoragePermission(this, new BoolCallback() {
            @Override
            public void onResult(boolean isGranted) {

            }
        });
        PermissionHelper.requestWriteStoragePermission(this, new BoolCallback() {
            @Override
            public void onResult(boolean isGranted) {

            }
        });
        // These ids are the same ones onBillingInitialized checks with isPurchased and
        // isSubscribed.
        subscriptionIds.add(AppConstants.buyMonth3DaysFree);
        productIds.add(AppConstants.buyOneTime);
        productIds.add(AppConstants.buyYear3DaysFree);
        billingProcessor = new BillingProcessor(this, AppConstants.billingPublicKey, this);
        billingProcessor.initialize();
    }

    /**
     * Loads the default rewarded video through the skdads AdsManager. Its callbacks carry out the
     * reward. onRewarded loads the next ad before anything else, so a later reward dialog can find
     * one ready, and then opens the feature chosen by currentTab. Example: openPhotoOnline sets
     * currentTab to 1, the user watches the ad, and onRewarded calls showPhotoSearch.
     */
    private void loadRewardedAd() {
        AdsManager.getManager().loadDefaultRewardedVideo(this, new RewardedVideoCallback() {
            @Override
            public void onRewarded() {
                DebugLog.getLogger().log("video rewarded rewarded ");
                loadRewardedAd();
                if (currentTab == 0) {
                    showYoutubeSearch();
                } else if (currentTab == 1) {
                    showPhotoSearch();
                } else {
                    showScreenMirror();
                }
            }

            @Override
            public void onLoaded() {
                DebugLog.getLogger().log("video rewarded loaded ");
            }

            // On dismiss, only the YouTube and photo searches (currentTab 0 or 1) get the keyboard
            // and focus, because only they show the search field.
            @Override
            public void onDismiss() {
                if (currentTab == 0 || currentTab == 1) {
                    showKeyboard(MainCastActivity.this);
                    searchEdit.requestFocus();
                    searchEdit.setFocusable(true);
                }
            }
        });
    }

    /**
     * Every screen swap routed here is handed to the skdads AdsManager together with the content
     * container id, the fragment manager and a placement key. "main_to_func" is the same key whose
     * interstitial onCreate loads. openVideo is the one caller that passes a different key.
     */
    private void showFragment(Fragment fragment, String keyAds) {
        AdsManager.getManager().showScreenAd(this, R.id.layout_content, fragment, getSupportFragmentManager(), keyAds);
    }

    /**
     * A MediaPlayerFragment is added on top of the current fragment instead of replacing it, so
     * the screen underneath stays in the container. Every other fragment replaces the container's
     * content. In both cases the transaction goes on the back stack, so Back pops it.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof MediaPlayerFragment) {
            transaction.add(R.id.layout_content, fragment);
        } else {
            transaction.replace(R.id.layout_content, fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the feedback dialog and closes the drawer, which this opens from the drawer or from
     * the no-source dialog.
     */
    private void openFeedback() {
        EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickTabFeedback);
        new FeedbackDialog(MainCastActivity.this).show();
        drawerLayout.closeDrawers();
    }

    /**
     * Same pattern as openFeedback, for the rate dialog.
     */
    private void showRateDialog() {
        EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickTabRate);
        new RateDialog(MainCastActivity.this).show();
        drawerLayout.closeDrawers();
    }

    /**
     * Sends a plain-text share chooser. The subject is the app name from getAppName, and the text
     * is a short recommendation plus a store listing link built from this package name.
     * closeDrawers sits inside the try, so if starting the chooser throws, the drawer stays open
     * and the error is dropped.
     */
    private void shareApp() {
        try {
            EventTracker.trackEvent(this, EventTracker.mainActivityClickTabShare);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getAppName(this));
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose one"));
            drawerLayout.closeDrawers();
        } catch (Exception e) {
        }

    }

    /**
     * Prepares the device picker that searchDevices will later show. The bottom-sheet and dialog
     * branches do the same work and differ only in the picker type and in which show method their
     * Cancel buttons call. A tapped device becomes connectedDevice, gets deviceListener attached,
     * has its pairing type reset, and starts connecting. Fresh confirm and PIN dialogs are then
     * built for the listener to show if pairing is requested.
     */
    private void setupDeviceDialog() {
        GiftAds giftAds = com.studio.main.utils.prefs.AdsManager.getInstance().getGifAds();
        if (giftAds != null && giftAds.isBottomSheet()) {
            deviceSheet = DeviceBottomSheet.newInstance();
            deviceSheet.setListener(new DeviceBottomSheet.onDeviceItemClick() {
                @Override
                public void onItemClick(ConnectableDevice device) {
                    EventTracker.trackEvent(MainCastActivity.this, "click_connect_device");
                    try {
                        // Assigning before connect() means the listener and the dialogs below
                        // always work on connectedDevice, not on the local parameter.
                        connectedDevice = device;
                        connectedDevice.addListener(deviceListener);
                        connectedDevice.setPairingType(null);
                        connectedDevice.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cancel calls showDeviceSheet while connectedDevice is still set, so that
                    // call takes its first branch: it disconnects and clears the pending device
                    // instead of listing devices again. A further tap on connect is needed to see
                    // the list.
                    pairingDialog = new AlertDialog.Builder(MainCastActivity.this)
                            .setTitle("Pairing with TV")
                            .setMessage("Please confirm the connection on your TV")
                            .setPositiveButton("Okay", null)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showDeviceSheet();
                                }
                            })
                            .create();
                    // The typed PIN is trimmed before sending, so stray spaces around the code are
                    // not sent to the TV.
                    final EditText editText = new EditText(MainCastActivity.this);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);

                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    pinDialog = new AlertDialog.Builder(MainCastActivity.this)
                            .setTitle("Enter Pairing Code on TV")
                            .setView(editText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // connectedDevice may already have been cleared by a failure
                                    // or disconnect before OK is pressed. In that case nothing is
                                    // sent and the keyboard is left as is.
                                    if (connectedDevice != null) {
                                        String value = editText.getText().toString().trim();
                                        connectedDevice.sendPairingKey(value);

                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showDeviceSheet();
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }
                            })
                            .create();
                }
            });
        } else {
            // An existing dialog that is on screen is kept rather than replaced; in every other
            // case a new DeviceDialog is built.
            if (deviceDialog == null || !deviceDialog.isShowing()) {
                deviceDialog = new DeviceDialog(this);
            }
            deviceDialog.setListener(new DeviceDialog.onDeviceItemClick() {
                @Override
                public void onItemClick(ConnectableDevice device) {
                    EventTracker.trackEvent(MainCastActivity.this, "click_connect_device");
                    try {
                        connectedDevice = device;
                        connectedDevice.addListener(deviceListener);
                        connectedDevice.setPairingType(null);
                        connectedDevice.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in the sheet branch, Cancel here reaches showDeviceDialog while
                    // connectedDevice is set, which disconnects and clears it rather than
                    // reopening the list.
                    pairingDialog = new AlertDialog.Builder(MainCastActivity.this)
                            .setTitle("Pairing with TV")
                            .setMessage("Please confirm the connection on your TV")
                            .setPositiveButton("Okay", null)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showDeviceDialog();
                                }
                            })
                            .create();
                    final EditText editText = new EditText(MainCastActivity.this);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);

                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    pinDialog = new AlertDialog.Builder(MainCastActivity.this)
                            .setTitle("Enter Pairing Code on TV")
                            .setView(editText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (connectedDevice != null) {
                                        String value = editText.getText().toString().trim();
                                        connectedDevice.sendPairingKey(value);

                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showDeviceDialog();
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }
                            })
                            .create();
                }
            });
        }
    }

    /**
     * Builds the exit confirmation shown from onBackPressed once the user has rated. The dialog is
     * stored in finishDialog so onPause can close it. A native ad is placed in its frame only for
     * non-purchasers. Any failure while styling or showing the window is dropped, so Back then
     * does nothing visible.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_finish_app);
        finishDialog = dialog;
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.frl_native);
        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                finishDialog = null;
                // Sends the task to the background, then kills this process and exits, so the next
                // launch starts cold rather than resuming this activity.
                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        if (!AppUtils.isIapOke()) {
            AdsManager.getManager().showBanner(this, frameLayout, AppConstants.nativeExitId);
        }
        try {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } catch (Exception e) {
        }
    }
    /**
     * Offer shown to non-purchasers who tap a locked feature. Buy opens the premium screen. Watch
     * shows the default rewarded video only if one is loaded; otherwise the dialog just closes.
     * The reward itself is handled by the callback set in loadRewardedAd, using the currentTab
     * value set before this dialog opened.
     */
    private void showRewardDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_reward);
        ImageButton btnWatchNow = (ImageButton) dialog.findViewById(R.id.btnWatchNow);
        ImageButton btnBuyNow = (ImageButton) dialog.findViewById(R.id.btnBuyNow);
        LinearLayout llExit = (LinearLayout) dialog.findViewById(R.id.llExit);
        llExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                openPremium();
            }
        });
        btnWatchNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                if (AdsManager.getManager().hasDefaultAd()) {
                    AdsManager.getManager().showDefaultRewardedVideo(MainCastActivity.this);
                }
            }
        });
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Opens the playlist sheet of the shared cast fragment. It does nothing before any cast has
     * created that fragment, and any error from the sheet is swallowed.
     */
    private void showCastList() {
        try {
            if (castFragment != null) {
                EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickShowListPlay);
                castFragment.showPlaylistSheet();
            }

        } catch (Exception error) {
            error.toString();
        }
    }

    /**
     * Registers this activity as the callback of the PhotoSearchFragment singleton before showing
     * it, then switches the top bar to search mode. The keyboard is raised here only for
     * purchasers; for rewarded users, the ad callback's onDismiss does the same once the ad
     * closes.
     */
    private void showPhotoSearch() {
        try {
            PhotoSearchFragment.getInstance().setCallback(this);
            showFragment(PhotoSearchFragment.getInstance(), "main_to_func");
            setTitleMode(false, true);
            if (AppUtils.isIapOke()) {
                showKeyboard(this);
                searchEdit.requestFocus();
                searchEdit.setFocusable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showPhotoSearch for the PlaylistFragment singleton. Here the bar and keyboard
     * are set before the fragment swap rather than after it.
     */
    private void showYoutubeSearch() {
        try {
            PlaylistFragment.getInstance().setCallback(this);
            setTitleMode(false, true);
            if (AppUtils.isIapOke()) {
                showKeyboard(this);
                searchEdit.requestFocus();
                searchEdit.setFocusable(true);
            }
            showFragment(PlaylistFragment.getInstance(), "main_to_func");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses both pairing dialogs, then drops connectedDevice unless its isConnecting flag says
     * a connection is still under way. It dereferences pairingDialog, pinDialog and
     * connectedDevice without null checks. onDeviceDisconnected wraps the call in a try, so a null
     * there only skips the remaining steps.
     */
    void handleDisconnect(ConnectableDevice device) {
        if (pairingDialog.isShowing()) {
            pairingDialog.dismiss();
        }

        if (pinDialog.isShowing()) {
            pinDialog.dismiss();
        }

        if (!connectedDevice.isConnecting) {
            connectedDevice.removeListener(deviceListener);
            connectedDevice = null;
        }
    }

    /**
     * Detaches the listener before calling disconnect, then clears connectedDevice, so a later
     * searchDevices shows the picker instead of the disconnect dialog.
     */
    void handleConnectFailure(ConnectableDevice device) {
        if (device != null) {
            String connectFailedAlertMsg = "Failed to connect to " + device.getIpAddress();
        }

        if (connectedDevice != null) {
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            connectedDevice = null;
        }

    }

    /**
     * Receives the connection events of whichever device setupDeviceDialog attached it to, and
     * keeps the connect icon, the status text and the two device fields in step with them.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // A first-screen request shows the confirm-on-TV dialog. PIN_CODE and MIXED show the
            // code entry dialog, and any other type shows nothing. The isFinishing and null
            // checks, plus the empty catch, stop a late request from showing a dialog on a closing
            // activity.
            switch (pairingType) {
                case FIRST_SCREEN:
                    try {
                        if (!isFinishing() && pairingDialog != null) {
                            pairingDialog.show();
                        }
                    } catch (Exception e) {}

                    break;
                case PIN_CODE:
                case MIXED:
                    try {
                        if (!isFinishing() && pinDialog != null) {
                            pinDialog.show();
                        }
                    } catch (Exception e) {}

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            // The failure is handled for connectedDevice, not for the device argument of the
            // callback.
            handleConnectFailure(connectedDevice);
            EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectError);
            connectButton.setBackgroundResource(R.drawable.ic_connect_off);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // The status line uses the model name, while the friendly name is only saved for the
            // disconnect dialog.
            statusText.setText("Connected with " + device.getModelName());
            if (device.getFriendlyName() != null) {
                connectedName = device.getFriendlyName();
            }
            EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectSuccess);
            connectButton.setBackgroundResource(R.drawable.ic_connect_on);
            // From here on currentDevice is set, so openMedia, openVideos and the other cast paths
            // stop searching and go straight to the player.
            onDeviceConnected(connectedDevice);
            try {
                // Closes whichever of the confirm dialog, PIN dialog, device dialog or device
                // sheet is open on the UI thread. Each check skips a closing activity or an
                // unbuilt picker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && pairingDialog != null) {
                            if (pairingDialog.isShowing()) {
                                pairingDialog.dismiss();
                            }
                        }
                        if (!isFinishing() && pinDialog != null) {
                            if (pinDialog.isShowing()) {
                                pinDialog.dismiss();
                            }
                        }
                        if (!isFinishing() && deviceDialog != null) {
                            if (deviceDialog.isShowing()) {
                                deviceDialog.dismiss();
                            }
                        }
                        if (!isFinishing() && deviceSheet != null) {
                            if (deviceSheet.getDialog() != null && deviceSheet.getDialog().isShowing()) {
                                deviceSheet.dismiss();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }

            try {
                // Rate prompt after a successful connect, only while the stored RATED flag is
                // false. An even COUNTER_RATE shows the dialog and an odd one skips it. Example: a
                // counter of 4 shows it, and 3 does not. The counter is written back with the
                // value just read. Any exception, such as a missing preference, skips the prompt.
                if (!com.studio.main.utils.prefs.AdsManager.getInstance().get("RATED", Boolean.class)) {
                    EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityShowRateConnectSs);
                    int rateCounter = com.studio.main.utils.prefs.AdsManager.getInstance().get("COUNTER_RATE", Integer.class);
                    if (rateCounter % 2 == 0) {
                        RateDialog rateDialog = new RateDialog(MainCastActivity.this);
                        rateDialog.show();
                        com.studio.main.utils.prefs.AdsManager.getInstance().put("COUNTER_RATE", rateCounter);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            try {
                // The event is reported before handleDisconnect, so it is logged even if that call
                // throws.
                EventTracker.trackEvent(MainCastActivity.this, "connect_disconnect");
                handleDisconnect(connectedDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The icon and status reset sit outside the try, so they run even when
            // handleDisconnect fails.
            connectButton.setBackgroundResource(R.drawable.ic_connect_off);
            statusText.setText(R.string.not_connected);
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    };
    /**
     * With no label resource id (0), it falls back to the label stored as plain text; otherwise it
     * resolves the localized string.
     */
    public String getAppName(Context context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Acts as a toggle. When a device is set, it disconnects it if needed, detaches the listener
     * and clears it, without showing the list. Otherwise it shows the device dialog unless that is
     * already on screen. In bottom-sheet mode deviceDialog is null, so the call does nothing.
     */
    public void showDeviceDialog() {
        if (connectedDevice != null) {
            if (connectedDevice.isConnected()) {
                connectedDevice.disconnect();
            }
            connectedDevice.removeListener(deviceListener);
            connectedDevice = null;
        } else {

            if (deviceDialog != null) {
                try {
                    if (!deviceDialog.isShowing()) {
                        EventTracker.trackEvent(MainCastActivity.this, "show_list_connect");
                        deviceDialog.show();
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log("Error " + e.toString());
                }
            }
        }
    }

    /**
     * Same toggle for the bottom sheet. The isAdded check keeps a sheet that is already attached
     * from being shown a second time under the same tag.
     */
    public void showDeviceSheet() {
        if (connectedDevice != null) {
            if (connectedDevice.isConnected()) {
                connectedDevice.disconnect();
            }
            connectedDevice.removeListener(deviceListener);
            connectedDevice = null;
        } else {
            if (deviceSheet != null && !deviceSheet.isAdded()) {
                try {
                    EventTracker.trackEvent(MainCastActivity.this, "show_list_connect");
                    deviceSheet.show(getSupportFragmentManager(), "Device List");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds every view the other methods use, so it must run before anything touches those fields.
     * It then wires the drawer toggle, the keyboard search action, the main native banner and the
     * click listeners. setupDeviceDialog comes after the bindings. The premium entries are hidden
     * for purchasers, and loading a rewarded ad comes last.
     */
    public void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
        searchLayout = (RelativeLayout) findViewById(R.id.rlSearch);
        bannerImage = (ImageView) findViewById(R.id.banner);
        titleText = (TextView) findViewById(R.id.tvTitle);
        homeButton = (LinearLayout) findViewById(R.id.llHome);
        premiumButton = (LinearLayout) findViewById(R.id.llPremium);
        shareButton = (LinearLayout) findViewById(R.id.llShare);
        rateButton = (LinearLayout) findViewById(R.id.llRate);
        feedbackButton = (LinearLayout) findViewById(R.id.llFeedback);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        statusText = (TextView) findViewById(R.id.txv_status);
        menuButton = (LinearLayout) findViewById(R.id.llMenu);
        searchContainer = (LinearLayout) findViewById(R.id.llSearch);
        connectLayout = (LinearLayout) findViewById(R.id.llConnect);
        premiumTabLayout = (LinearLayout) findViewById(R.id.llPremiumTab);
        listLayout = (LinearLayout) findViewById(R.id.llList);
        connectButton = (ImageButton) findViewById(R.id.imgConnect);
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        backButton = (LinearLayout) findViewById(R.id.llBack);
        // The drawer toggle calls syncState() on open and close so the icon stays in sync. The custom menu
        // icon replaces the default indicator.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };
        // The default drawer indicator is turned off, so the custom menu icon is shown instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Handles the keyboard's search key with the same routing as submitSearch. The search
        // action is consumed even when the text is empty, while any other action returns false so
        // the framework handles it.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString().trim();
                    if (text.isEmpty()) {
                    } else {
                        if (currentFragment() instanceof PlaylistFragment) {
                            PlaylistFragment.getInstance().search(text);
                        } else if (currentFragment() instanceof PhotoSearchFragment) {
                            PhotoSearchFragment.getInstance().searchImages(text);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Fills the main screen's native ad frame with the nativeMainId placement. Unlike the exit
        // and disconnect dialogs, this call is not skipped for purchasers.
        FrameLayout frameLayout = findViewById(R.id.frl_native);
        AdsManager.getManager().showBanner(this, frameLayout, AppConstants.nativeMainId);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchContainer.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        premiumButton.setOnClickListener(this);
        premiumTabLayout.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        connectLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        setupDeviceDialog();

        // Purchasers never see the drawer or top-bar premium entries. onMessageEvent repeats this
        // when the purchase state changes later.
        if (AppUtils.isIapOke()) {
            premiumButton.setVisibility(View.GONE);
            premiumTabLayout.setVisibility(View.GONE);
        }
        loadRewardedAd();
    }

    /**
     * Builds a new list fragment each call and hands it the paths after the swap has been
     * requested.
     */
    public void showFileList(ArrayList<String> imagePaths) {
        try {
            mediaListFragment = MediaListFragment.newInstance();
            showFragment(mediaListFragment, "main_to_func");
            mediaListFragment.setFiles(imagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one HomeFragment instance. It is placed with a direct replace, not through
     * showFragment, so no ad placement key is involved, and the transaction still goes on the back
     * stack. The home title mode clears the search text and restores the menu button.
     */
    public void showHome() {
        try {
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, homeFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            setTitleMode(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts an audio list if currentDevice exists and is connected; otherwise it starts a device
     * search and the request is dropped. The shared cast fragment is created once and gets the
     * device only at creation; refreshFragments updates it after later connections. The trailing 1
     * is the mode passed with audio lists.
     */
    public void castAudio(ArrayList<AudioModel> models, int position) {
        if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
            searchDevices();
        } else {
            try {
                listLayout.setVisibility(View.VISIBLE);
                if (castFragment == null) {
                    castFragment = MediaPlayerFragment.newInstance();
                    castFragment.setDevice(currentDevice);
                }
                castFragment.setAudioList(models, position, 1);
                showFragment(castFragment, "main_to_func");
                listLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores its parameter and copies connectedDevice into currentDevice, then pushes that device
     * to every fragment created so far.
     */
    void onDeviceConnected(ConnectableDevice device) {
        setConnectedDevice(connectedDevice);
        refreshFragments();
    }

    /**
     * currentTab is set first so a later reward opens the right feature. Purchasers and tier-3
     * configs go straight in. Others get the reward dialog only when key_open is above 1 and an ad
     * is loaded; otherwise the premium screen. onCreate raises key_open by one per launch until it
     * reaches 2, so the reward dialog can only appear once that value has been raised to 2.
     */
    @Override
    public void openYoutube() {
        currentTab = 0;
        if (AppUtils.isIapOke()) {
            showYoutubeSearch();
            return;
        }

        if (AdConfig.getInstance(MainCastActivity.this).getBoolean2(AdConfig.jsonIsTier3)) {
            showYoutubeSearch();
            return;
        }
        if (com.studio.main.utils.prefs.AdsManager.getInstance().get("key_open", Integer.class) > 1 && AdsManager.getManager().hasDefaultAd()) {
            showRewardDialog();
        } else {
            openPremium();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Creates a new PhotoFragment each time and stores it, so refreshFragments can later pass it a
     * device. Here it is shown without a device.
     */
    @Override
    public void openPhoto() {
        try {
            titleText.setText("PHOTOS");
            photoFragment = PhotoFragment.newInstance(MainCastActivity.this);
            showFragment(photoFragment, "main_to_func");
            setTitleMode(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gating as openYoutube with currentTab 2, plus a bypass for
     * AppUtils.isConfigFlagEnabled. Without a loaded ad, both key_open branches open
     * PremiumMirrorActivity with FROM set to 1, so only the reward dialog depends on key_open.
     */
    @Override
    public void openScreenMirror() {
        currentTab = 2;
        if (AppUtils.isIapOke()) {
            showScreenMirror();
            return;
        }
        if(AppUtils.isConfigFlagEnabled()) {
            showScreenMirror();
            return;
        }

        if (AdConfig.getInstance(MainCastActivity.this).getBoolean2(AdConfig.jsonIsTier3)) {
            showScreenMirror();
            return;
        }
        if (com.studio.main.utils.prefs.AdsManager.getInstance().get("key_open", Integer.class) > 1) {
            if (AdsManager.getManager().hasDefaultAd()) {
                showRewardDialog();
                return;
            }
            Intent intent = new Intent(this, PremiumMirrorActivity.class);
            intent.putExtra("FROM", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PremiumMirrorActivity.class);
            intent.putExtra("FROM", 1);
            startActivity(intent);
        }
    }

    /**
     * Runs once the billing processor is ready. Owning any of the one-time, yearly, default
     * product, or holding the monthly subscription, stores IAP_OKE as true and marks ads removed
     * with 1. Otherwise ads are marked with 0. IAP_OKE is not written to false here.
     */
    @Override
    public void onBillingInitialized() {
        if (billingProcessor.isPurchased(AppConstants.buyOneTime) || billingProcessor.isPurchased(AppConstants.buyYear3DaysFree) || billingProcessor.isSubscribed(AppConstants.buyMonth3DaysFree)
                || billingProcessor.isPurchased(AppConstants.defaultProduct)) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE", true);
            AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
        } else {
            AdsManager.getManager().setAdsRemoved(getApplicationContext(), 0);
        }
    }

    /**
     * Any completed purchase, whatever its product id, sets the purchased flag and removes ads.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        DebugLog.getLogger().log("onProductPurchased");
        com.studio.main.utils.prefs.AdsManager.getInstance().put("IAP_OKE", true);
        AdsManager.getManager().setAdsRemoved(getApplicationContext(), 1);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        DebugLog.getLogger().log("onBillingError");
    }

    public void setConnectedDevice(ConnectableDevice connectedDevice) {
        currentDevice = connectedDevice;
    }

    @Override
    public void openIptv() {
        Toast.makeText(this, "Coming", Toast.LENGTH_SHORT).show();
    }

    /**
     * The two flags are independent. isSearch swaps the title for the search field, and isHome
     * decides between the menu and back buttons. Example: the search screens pass (false, true),
     * which hides the title, shows the search field and shows the back button. Only (true, ...)
     * clears the search text and resets the title to the home text.
     */
    public void setTitleMode(boolean isHome, boolean isSearch) {
        if(isSearch){
            titleText.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }

        if (isHome) {
            backButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            titleText.setText("CAST TO TV");
        } else {
            backButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the content with a new LinkFragment tagged by its class name, directly and without
     * an ad placement key, and adds it to the back stack.
     */
    @Override
    public void openAlbum(ArrayList<String> callBackResult) {
        try {
            linkFragment = LinkFragment.newInstance(this, callBackResult, this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, linkFragment,
                    LinkFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same connection gate and shared player as castAudio, with the video list passed in mode 2.
     * The screenModeId argument is not used here.
     */
    @Override
    public void openVideos(int screenModeId, ArrayList<VideoModel> videoList, int position) {
        if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
            searchDevices();
        } else {
            try {
                listLayout.setVisibility(View.VISIBLE);
                if (castFragment == null) {
                    castFragment = MediaPlayerFragment.newInstance();
                    castFragment.setDevice(currentDevice);
                }
                castFragment.setVideoList(videoList, position, 2);
                showFragment(castFragment, "main_to_func");
                listLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the user drop the current device. The name line is set only when a friendly name is
     * known. Disconnect detaches the listener, clears connectedDevice and resets the connect icon.
     * currentDevice keeps the old reference, and the cast paths catch that through isConnected().
     * Non-purchasers may see a store banner.
     */
    public void showDisconnectDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_disconnect);
        TextView tvNameDevice = (TextView) dialog.findViewById(R.id.tvNameDevice);
        TextView tvDisconnect = (TextView) dialog.findViewById(R.id.tvDisconnect);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        ImageView bannerDis = (ImageView) dialog.findViewById(R.id.bannerDis);
        if (connectedName != null) {
            tvNameDevice.setText("Disconnect with " + connectedName);
        }
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                if (connectedDevice != null) {
                    if (connectedDevice.isConnected()) {
                        connectedDevice.disconnect();
                    }
                    connectedDevice.removeListener(deviceListener);
                    connectedDevice = null;
                    EventTracker.trackEvent(MainCastActivity.this, EventTracker.connectClickDisconnect);
                    connectButton.setBackgroundResource(R.drawable.ic_connect_off);
                }
            }
        });
        if (!AppUtils.isIapOke()) {
            BannerAdsShop bannerAdsShop = com.studio.main.utils.prefs.AdsManager.getInstance().getBannerStore();
            // A banner shows only when the store config exists, is switched on and has at least
            // one item. The index is picked once, with AppUtils.randomInt over 0 to size-1, so the
            // image and the link it opens always come from the same item.
            if (bannerAdsShop != null && bannerAdsShop.isStatus() && bannerAdsShop.getItem().size() > 0) {
                final int index = AppUtils.randomInt(0, bannerAdsShop.getItem().size() - 1);
                bannerDis.setVisibility(View.VISIBLE);
                Glide.with(this).load(bannerAdsShop.getItem().get(index).getLink_image()).centerCrop().into(bannerDis);
                bannerDis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            EventTracker.trackEvent(MainCastActivity.this, EventTracker.playClickBannerDropDisconnect);

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAdsShop.getItem().get(index).getLink_store()));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Unlike most cast paths, this goes through replaceFragment, which adds the player on top of
     * the current screen, and it sets the online-photo title. The photo list is passed in mode 5.
     */
    @Override
    public void onPhotoSelected(int screenModeId, ArrayList<PhotoOlModel> photoList, int position) {
        if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
            searchDevices();
        } else {
            try {
                listLayout.setVisibility(View.VISIBLE);
                if (castFragment == null) {
                    castFragment = MediaPlayerFragment.newInstance();
                    castFragment.setDevice(currentDevice);
                }
                castFragment.setPhotoList(photoList, position, 5);
                replaceFragment(castFragment);
                titleText.setText("CAST PHOTO ONLINE");
                setTitleMode(false, false);
                listLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * commit() is asynchronous, so the list is set on the MusicFragment singleton before the
     * transaction actually runs. This works because the same instance is both placed and filled.
     */
    @Override
    public void openAlbumSongs(ArrayList<AudioModel> audioList) {
        try {
            musicFragment = MusicFragment.getInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, musicFragment, MusicFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            musicFragment.setAudioList(audioList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown by searchDevices in bottom-sheet mode when no device was found. Reload dismisses the
     * dialog and runs the whole search again, including the one-second wait; Feedback opens the
     * feedback dialog. Any failure while building or showing it is dropped.
     */
    public void showNoSourceDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_no_source);
            LinearLayout llExit = (LinearLayout) dialog.findViewById(R.id.llExit);
            TextView tvReload = (TextView) dialog.findViewById(R.id.tvReload);
            TextView tvFeedback = (TextView) dialog.findViewById(R.id.tvFeedback);
            ImageView banner = (ImageView) dialog.findViewById(R.id.banner);
            llExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            tvFeedback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    openFeedback();
                }
            });
            tvReload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    searchDevices();
                }
            });
            if (!AppUtils.isIapOke()) {
                BannerAdsShop bannerAdsShop = com.studio.main.utils.prefs.AdsManager.getInstance().getBannerStore();
                if (bannerAdsShop != null && bannerAdsShop.isStatus() && bannerAdsShop.getItem().size() > 0) {
                    final int index = AppUtils.randomInt(0, bannerAdsShop.getItem().size() - 1);
                    banner.setVisibility(View.VISIBLE);
                    Glide.with(this).load(bannerAdsShop.getItem().get(index).getLink_image()).centerCrop().into(banner);
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                EventTracker.trackEvent(MainCastActivity.this, EventTracker.playClickBannerDropNotFound);

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAdsShop.getItem().get(index).getLink_store()));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            dialog.getWindow().setAttributes(params);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The audio tabs fragment is created once and given currentDevice at creation. Later
     * connections reach it through refreshFragments.
     */
    @Override
    public void openAudio() {
        setTitleMode(false, false);
        try {
            titleText.setText("AUDIO");
            if (audioFragment == null) {
                audioFragment = AudioTabsFragment.newInstance(MainCastActivity.this, MainCastActivity.this);
                audioFragment.onDeviceSelected(currentDevice);
            }
            showFragment(audioFragment, "main_to_func");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * screenModeId picks how the shared player is filled. Ids 0 to 3 pass fileList as image paths
     * with the same id as mode, ids 0 to 3 are shown through showFragment, and id 4 passes the
     * tube models through replaceFragment. Any other id does nothing. Every branch first needs a
     * connected currentDevice and otherwise only starts a search. Example: id 2 with a ready
     * device calls setImagePaths(fileList, position, 2) and shows the player.
     */
    @Override
    public void openMedia(int screenModeId, ArrayList<String> fileList, int position, ArrayList<TubeModel> models) {
        switch (screenModeId) {
            case 0:
                if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
                    searchDevices();
                } else {
                    try {
                        if (castFragment == null) {
                            castFragment = MediaPlayerFragment.newInstance();
                            castFragment.setDevice(currentDevice);
                        }
                        castFragment.setImagePaths(fileList, position, 0);
                        showFragment(castFragment, "main_to_func");
                        // The online title is chosen from the selected path itself: a path
                        // containing "http" gets the online-photo title. position must be a valid
                        // index into fileList, or the catch below swallows the error after the
                        // player has already been requested.
                        if (fileList.get(position).contains("http")) {
                            titleText.setText("CAST PHOTO ONLINE");
                            setTitleMode(false, false);
                        }
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
                    searchDevices();
                } else {
                    try {

                        if (castFragment == null) {
                            castFragment = MediaPlayerFragment.newInstance();
                            castFragment.setDevice(currentDevice);
                        }
                        castFragment.setImagePaths(fileList, position, 1);
                        showFragment(castFragment, "main_to_func");
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
                    searchDevices();
                } else {
                    try {

                        if (castFragment == null) {
                            castFragment = MediaPlayerFragment.newInstance();
                            castFragment.setDevice(currentDevice);
                        }
                        castFragment.setImagePaths(fileList, position, 2);
                        showFragment(castFragment, "main_to_func");
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
                    searchDevices();
                } else {
                    try {

                        if (castFragment == null) {
                            castFragment = MediaPlayerFragment.newInstance();
                            castFragment.setDevice(currentDevice);
                        }
                        castFragment.setImagePaths(fileList, position, 3);
                        showFragment(castFragment, "main_to_func");
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (currentDevice == null || currentDevice != null && !currentDevice.isConnected()) {
                    searchDevices();
                } else {
                    try {

                        if (castFragment == null) {
                            castFragment = MediaPlayerFragment.newInstance();
                            castFragment.setDevice(currentDevice);
                        }
                        // For id 4, fileList is not used; the models list and position are passed
                        // instead.
                        castFragment.setTubeList(models, position, 4);
                        replaceFragment(castFragment);
                        titleText.setText("CAST YOUTUBE");
                        setTitleMode(false, false);
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Same gating as openYoutube, with currentTab 1 so a reward opens the photo search.
     */
    @Override
    public void openPhotoOnline() {
        currentTab = 1;
        if (AppUtils.isIapOke()) {
            showPhotoSearch();
            return;
        }

        if (AdConfig.getInstance(MainCastActivity.this).getBoolean2(AdConfig.jsonIsTier3)) {
            showPhotoSearch();
            return;
        }
        if (com.studio.main.utils.prefs.AdsManager.getInstance().get("key_open", Integer.class) > 1 && AdsManager.getManager().hasDefaultAd()) {
            showRewardDialog();
        } else {
            openPremium();
        }
    }

    /**
     * The billing processor gets the first look at every result; only results it does not handle
     * go to the default implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the playlist button first in every case. On the home screen, a user who has not rated
     * and has an even COUNTER_RATE gets the rate dialog, whose dismissal ends the process. An odd
     * counter takes the default Back. A rated user gets the exit dialog. On any other screen, the
     * back stack is popped, and the top bar is then set for whichever fragment is now in the
     * container.
     */
    @Override
    public void onBackPressed() {
        listLayout.setVisibility(View.GONE);
        if (currentFragment() != null && currentFragment() instanceof HomeFragment) {
            if (!com.studio.main.utils.prefs.AdsManager.getInstance().get("RATED", Boolean.class)) {
                int rateCounter = com.studio.main.utils.prefs.AdsManager.getInstance().get("COUNTER_RATE", Integer.class);
                if (rateCounter % 2 == 0) {
                    EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityShowRate);
                    RateDialog rateDialog = new RateDialog(MainCastActivity.this);
                    rateDialog.setDismissCallback(new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            moveTaskToBack(true);
                            Process.killProcess(Process.myPid());
                            System.exit(1);
                        }
                    });
                    rateDialog.show();
                    com.studio.main.utils.prefs.AdsManager.getInstance().put("COUNTER_RATE", rateCounter);
                } else {
                    super.onBackPressed();
                }
            } else {
                try {
                    showExitDialog();
                    EventTracker.trackEvent(this, EventTracker.mainActivityShowFinishApp);
                } catch (Exception e) {
                }
            }
        } else {
            super.onBackPressed();
            // The pop above has run when these checks look at the container, so they decide from
            // the screen the user returns to.
            if (currentFragment() != null && currentFragment() instanceof HomeFragment) {
                setTitleMode(true, false);
                // Back at home the keyboard is hidden as well, since the search screens may have
                // left it up.
                MainCastActivity.hideKeyboard(this, searchEdit);
            }
            if (currentFragment() != null && currentFragment() instanceof PhotoSearchFragment
                || currentFragment() instanceof PlaylistFragment) {
                setTitleMode(false, true);
            }
        }
    }

    /**
     * Routes every click registered in initViews by view id. The home entry only closes the
     * drawer; it does not navigate. Back goes through onBackPressed, so it gets the same rate and
     * exit handling as the system Back key.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPremiumTab:
                openPremiumTab(false);
                break;
            case R.id.llPremium:
                openPremiumTab(true);
                break;
            case R.id.llBack:
                EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickBack);
                onBackPressed();
                break;
            case R.id.llMenu:
                EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickMenu);
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.llSearch:
                submitSearch();
                break;
            case R.id.llHome:
                EventTracker.trackEvent(MainCastActivity.this, EventTracker.mainActivityClickTabHome);
                drawerLayout.closeDrawers();
                break;
            case R.id.llRate:
                showRateDialog();
                break;
            case R.id.llConnect:
                searchDevices();
                break;
            case R.id.llList:
                showCastList();
                break;
            case R.id.llFeedback:
                openFeedback();
                break;
            case R.id.llShare:
                shareApp();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView inside onCreate triggers this before initViews runs. The FIRST flag is
     * cleared before the premium screen opens, so it opens only on the first launch that sees the
     * flag set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (com.studio.main.utils.prefs.AdsManager.getInstance().get("FIRST", Boolean.class)) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("FIRST", false);
            openPremium();
        }
    }

    /**
     * The order matters: the layout is set, the launch counter is raised, the interstitial for
     * "main_to_func" is loaded, and the EventBus subscription is registered. Then views are bound,
     * billing starts, home is shown, the start time is stored, and AdInitializer runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cast);
        EventTracker.trackEvent(this, EventTracker.mainActivityOncreate);
        // key_open grows by one per launch and stops at 2, which is the value the feature gates
        // test with "> 1".
        int openApp = com.studio.main.utils.prefs.AdsManager.getInstance().get("key_open", Integer.class);
        if (openApp < 2) {
            com.studio.main.utils.prefs.AdsManager.getInstance().put("key_open", openApp + 1);
        }
        AdsManager.getManager().loadInterstitial(this, "main_to_func");
        // The EventBus registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        initBilling();
        showHome();
        com.studio.main.utils.prefs.AdsManager.getInstance().put("TIME_START", System.currentTimeMillis());
        AdInitializer.getInstance().show(new AdInitializer.ShowCallback() {
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any MessageEvent, whatever it carries, triggers a recheck of the purchase flag on the main
     * thread. Purchasers lose the premium entries and the banner image without a restart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (AppUtils.isIapOke()) {
            premiumButton.setVisibility(View.GONE);
            premiumTabLayout.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the exit dialog when the activity leaves the foreground. Any error from dismissing it
     * is dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (finishDialog != null) {
                finishDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a new VideoFragment each time with the current device, which may be null or
     * disconnected, and uses the "main_to_admod" placement key rather than "main_to_func".
     */
    @Override
    public void openVideo() {
        setTitleMode(false, false);
        try {
            titleText.setText("VIDEO");
            videoFragment = VideoFragment.newInstance(MainCastActivity.this);
            videoFragment.setDevice(currentDevice);
            showFragment(videoFragment, "main_to_admod");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pushes currentDevice into each fragment created so far; fragments not yet created are
     * skipped. It runs after each ready connection, which keeps the player and the media lists
     * aimed at the same device.
     */
    public void refreshFragments() {
        if (castFragment != null) {
            castFragment.setDevice(currentDevice);
        }
        if (photoFragment != null) {
            photoFragment.setDevice(currentDevice);
        }
        if (videoFragment != null) {
            videoFragment.setDevice(currentDevice);
        }
        if (audioFragment != null) {
            audioFragment.onDeviceSelected(currentDevice);
        }
    }
}
