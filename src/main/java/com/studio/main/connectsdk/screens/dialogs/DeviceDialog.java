/*
 * Builds a full-screen dialog listing cast targets grouped by name. onCreate copies
 * DiscoveryManager's compatible devices into currentDevices, groups them through getArrayTV into
 * tvObjects, and hands that same list to DeviceDialogAdapter, so later refills of tvObjects
 * followed by notifyDataSetChanged update the rows without a new adapter. Discovery callbacks run
 * reloadDevices on the UI thread, which rebuilds both lists and switches between the list and the
 * not-connected view. A tapped row is reduced to one ConnectableDevice and passed to the listener
 * given to setListener, and a store banner may be shown when AppUtils.isIapOke() is false.
 */
package com.studio.main.connectsdk.screens.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.connectsdk.core.Util;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.discovery.DiscoveryManagerListener;
import com.studio.main.connectsdk.service.command.ServiceCommandError;
import com.studio.main.models.BannerAdsShop;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.prefs.AdsManager;

import java.util.ArrayList;

/**
 * Dialog listing discovered devices grouped by display name; it registers itself with
 * DiscoveryManager only while it shows and setListener has been called.
 */
public class DeviceDialog extends Dialog implements DiscoveryManagerListener {

    /**
     * Created once in onCreate; it keeps a reference to tvObjects rather than a copy.
     */
    private DeviceDialogAdapter adapter;
    /**
     * Filled in onCreate from the compatible devices and read again on every discovery callback.
     */
    ArrayList<ConnectableDevice> currentDevices = new ArrayList<>();
    /**
     * Rows on screen; because the adapter reads this very list, it is only cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<TVObject> tvObjects = new ArrayList<>();
    private RecyclerView rcvDevice;
    /**
     * Null until setListener is called; while null, onStart skips registering with
     * DiscoveryManager and row taps are ignored.
     */
    private onDeviceItemClick mOnItemClickListener;
    private Context mContext;
    private LottieAnimationView laWifi;
    public static DeviceDialog deviceDialog;
    private ImageView banner;
    private LinearLayout llBack, llNotConnect;

    /**
     * The context is kept for Glide and for starting the banner's store link.
     */
    public DeviceDialog(Context context) {
        super(context);
        mContext = context;
    }

    // Groups devices sharing the same name into a single TV entry
    private ArrayList<TVObject> getArrayTV(ArrayList<ConnectableDevice> arr) {
        // Local result list, separate from the field of the same name. Example: devices named
        // "Living Room", "living room" and "Bedroom" give two entries: "Living Room" holding two
        // devices, since the first name seen is kept and the match ignores case, and "Bedroom"
        // holding one.
        ArrayList<TVObject> tvObjects = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            ConnectableDevice connectableDevice = arr.get(i);
            String tvName;
            if (connectableDevice.getFriendlyName() != null) {
                tvName = connectableDevice.getFriendlyName();
            } else {
                tvName = connectableDevice.getModelName();
            }

            ArrayList<ConnectableDevice> arrList = new ArrayList<>();
            arrList.add(connectableDevice);
            TVObject itemTV = new TVObject(tvName, arrList);
            // matchState ends as 1 when a matching name is found and 2 when none is, so the new entry
            // is added only after the whole list has been scanned.
            if (tvObjects.size() != 0) {
                int matchState = 0;
                for (int j = 0; j < tvObjects.size(); j++) {
                    if (tvName.equalsIgnoreCase(tvObjects.get(j).getTvName())) {
                        tvObjects.get(j).getArrType().add(connectableDevice);
                        matchState = 1;
                        break;
                    } else {
                        matchState = 2;
                    }
                }

                if (matchState == 2) {
                    tvObjects.add(itemTV);
                }
            } else {
                // The first device always opens a new entry, because there is nothing yet to
                // compare with.
                tvObjects.add(itemTV);
            }
        }

        return tvObjects;
    }

    /**
     * Returns the SSID as WifiInfo reports it, which may carry surrounding quotes, or "List
     * device" when Wi-Fi is not connected or the SSID comes back as "<unknown ssid>".
     */
    public String getWifiName(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiInfo wifiInfo;
            wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            if ("<unknown ssid>".equalsIgnoreCase(ssid)) {
                return "List device";
            } else {
                return ssid;
            }

        } else {
            return "List device";
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        // A transparent window at full size lets the layout's own background and bounds define how
        // the dialog looks.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rcvDevice = findViewById(R.id.ohyeah);
        laWifi = findViewById(R.id.laWifi);
        banner = findViewById(R.id.banner);
        llBack = findViewById(R.id.llBack);
        llNotConnect = findViewById(R.id.llNotConnect);
        rcvDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        currentDevices.clear();
        currentDevices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        // With no devices the not-connected view replaces the list; reloadDevices can switch back
        // once devices appear.
        if (currentDevices.size() == 0) {
            llNotConnect.setVisibility(View.VISIBLE);
            rcvDevice.setVisibility(View.GONE);
        }
        // The banner is used only if the store entry exists, is enabled and has at least one item;
        // the index comes from AppUtils.randomInt between 0 and size minus one, so three items
        // give a choice among indexes 0 to 2.
        if (!AppUtils.isIapOke()) {
            BannerAdsShop bannerAds = AdsManager.getInstance().getBannerStore();
            if (bannerAds != null && bannerAds.isStatus() && bannerAds.getItem().size() > 0) {
                int random = AppUtils.randomInt(0, bannerAds.getItem().size() - 1);
                banner.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(bannerAds.getItem().get(random).getLink_image()).centerCrop().into(banner);
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity can throw when no app handles the store link; any such
                        // failure is swallowed and the tap does nothing.
                        try {
                            EventTracker.trackEvent(getContext(), EventTracker.playClickBannerDropScreenConnect);
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAds.getItem().get(random).getLink_store())));
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }

        // Filled in place so the list given to the adapter on the next line is the one later
        // reloads change.
        tvObjects.clear();
        tvObjects.addAll(getArrayTV(currentDevices));
        adapter = new DeviceDialogAdapter(tvObjects, getContext());
        rcvDevice.setAdapter(adapter);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceDialog.this.dismiss();
            }
        });

        adapter.setItemClick(new DeviceDialogAdapter.IItemClick() {
            @Override
            public void onItemClick(TVObject tvObject, int pos) {
                // Without a listener a tap does nothing, not even the service lookup below.
                if (mOnItemClickListener == null) return;
                try {
                    // A single-device group skips the lookup and sends its only device directly
                    // below.
                    if (tvObject.getArrType().size() != 1) {
                        // Prefer the webOS TV service; otherwise fall back to the first device
                        int matchState = 0;
                        for (int i = 0; i < tvObject.getArrType().size(); i++) {
                            ConnectableDevice cd = tvObject.getArrType().get(i);

                            if (cd.getConnectedServiceNames() == null) {
                                continue;
                            }
                            // Only a service-names string equal to "webOS TV", ignoring case,
                            // counts. Example: for a group whose first device reports "webOS TV",
                            // that device is sent, the loop breaks with matchState still 0, and no
                            // fallback runs.
                            boolean webOS = cd.getConnectedServiceNames().equalsIgnoreCase("webOS TV");

                            if (webOS) {
                                mOnItemClickListener.onItemClick(cd);
                                break;
                            } else {
                                matchState = 2;
                            }
                        }
                        // Fallback happens only if some device was checked without matching. When
                        // every device has null service names, matchState stays 0 and no callback
                        // fires.
                        if (matchState == 2) {
                            mOnItemClickListener.onItemClick(tvObject.getArrType().get(0));
                        }
                        // Returning here keeps the multi-device path from also sending the first
                        // device through the call below.
                        return;

                    }
                    mOnItemClickListener.onItemClick(tvObject.getArrType().get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        // The single changed device is not used; the whole list is re-read instead. The work goes
        // through Util.runOnUI because reloadDevices changes view visibility, and the null check
        // skips callbacks that arrive before onCreate.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    reloadDevices();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, final ConnectableDevice device) {
        // Handled exactly as an added device: a full re-read and redraw.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    reloadDevices();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeviceRemoved(final DiscoveryManager manager, final ConnectableDevice device) {
        // Handled exactly as an added device, so the removed one drops out when the list is
        // re-read.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    reloadDevices();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, final ServiceCommandError error) {
        // Redraws the current rows without re-reading devices, then shows the error message as a
        // long toast; anything thrown is printed.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-reads the compatible devices into the rows, and shows the list or the not-connected view.
     */
    private void reloadDevices() {
        currentDevices.clear();
        currentDevices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        tvObjects.clear();
        tvObjects.addAll(getArrayTV(currentDevices));
        // Visibility depends on the raw device count; grouping never turns a non-empty list into
        // zero rows, so both tests agree.
        llNotConnect.setVisibility(currentDevices.size() == 0 ? View.VISIBLE : View.GONE);
        rcvDevice.setVisibility(currentDevices.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Registers for discovery callbacks while showing, once setListener was called, and reads the
     * devices again, which may have come or gone while it was hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mOnItemClickListener != null) {
            // Registration depends on a listener, so a dialog shown before setListener gets no
            // discovery updates until its next start.
            DiscoveryManager.getInstance().addListener(this);
        }
        reloadDevices();
        // adapter is set here because Dialog runs onCreate before the first onStart.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops discovery callbacks while hidden, pairing with the addListener call in onStart.
        DiscoveryManager.getInstance().removeListener(this);
    }

    public void setListener(onDeviceItemClick onItemClickListener) {
        // Must be called before the dialog shows for onStart to register it with DiscoveryManager.
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * Receives the one device chosen for a tapped row.
     */
    public interface onDeviceItemClick {
        void onItemClick(ConnectableDevice cd);
    }
}
