/*
 * Presents a bottom-sheet dialog that lists the compatible devices found by DiscoveryManager,
 * grouped into TVObject rows by display name, and hands the chosen device to an onDeviceItemClick
 * listener. setListener stores that listener and registers the sheet for discovery events. Each
 * added, updated or removed device then rebuilds currentDevices and tvObjects in place and
 * refreshes the adapter. onViewCreated builds the first list, binds the adapter, shows the Wi-Fi
 * name and, in some cases, a promotional banner. A tapped row waits two seconds behind a loading
 * animation, then picks one device from its group and reports it.
 */
package com.studio.main.connectsdk.screens.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

public class DeviceBottomSheet extends BottomSheetDialogFragment implements DiscoveryManagerListener {
    /**
     * newInstance creates this only while it is null; otherwise it returns the existing fragment
     * together with its fields, including any listener already set.
     */
    public static DeviceBottomSheet deviceDialog = null;
    private ImageView bannerBottom;

    public static DeviceBottomSheet newInstance() {
        if (deviceDialog == null) {
            deviceDialog = new DeviceBottomSheet();
        }
        return deviceDialog;
    }

    /**
     * Receives the final device choice; while it is null, row taps do nothing at all, not even the
     * loading animation.
     */
    private onDeviceItemClick mOnItemClickListener;
    public interface onDeviceItemClick {
        public void onItemClick(ConnectableDevice connectableDevice);
    }

    private DeviceAdapter adapter;
    private TextView tvNameWifi;
    private LottieAnimationView laWifi;
    /**
     * Raw device snapshot; tvObjects below is its grouped form and is the same list object the
     * adapter holds, so it is only cleared and refilled, never reassigned.
     */
    ArrayList<ConnectableDevice> currentDevices = new ArrayList<>();
    private ArrayList<TVObject> tvObjects = new ArrayList<>();

    /**
     * Returns the connected Wi-Fi SSID for the header, or the text "List device" when Wi-Fi is not
     * connected or the SSID is reported as "<unknown ssid>" (matched ignoring case).
     */
    public String getWifiName(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String string = wifiInfo.getSSID();
            if ("<unknown ssid>".equalsIgnoreCase(string)) {
                return "List device";
            } else {
                return string;
            }
        } else {
            return "List device";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the Material bottom-sheet dialog theme; setStyle runs in onCreate so that the
        // style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Theme_Design_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.htbstudio.casttotv.smartview.mirrorcast.R.layout.bottom_sheet_layout_dialog, container, false);
    }


    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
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
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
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
    public void onDeviceRemoved(DiscoveryManager manager,
                                ConnectableDevice device) {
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
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists: it makes the window background transparent and sets the
        // animation style on the window's attribute object.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = com.htbstudio.casttotv.smartview.mirrorcast.R.style.DialogAnimation;
    }

    /**
     * Re-reads all compatible devices and regroups them. Both lists are filled in place because
     * the adapter holds tvObjects by reference; assigning a new list would leave the adapter
     * showing the old rows.
     */
    private void reloadDevices() {
        currentDevices.clear();
        currentDevices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        tvObjects.clear();
        tvObjects.addAll(getArrayTV(currentDevices));
    }

    // Groups devices by display name; devices sharing a name end up in one TVObject
    private ArrayList<TVObject> getArrayTV(ArrayList<ConnectableDevice> arrayDevice) {
        ArrayList<TVObject> listTV = new ArrayList<>();
        for (int i = 0; i < arrayDevice.size(); i++) {
            ConnectableDevice cbConnect = arrayDevice.get(i);
            String tvName;
            // Uses the friendly name, falling back to the model name when no friendly name is set.
            if (cbConnect.getFriendlyName() != null) {
                tvName = cbConnect.getFriendlyName();
            } else {
                tvName = cbConnect.getModelName();
            }
            ArrayList<ConnectableDevice> arrConnect = new ArrayList<>();
            arrConnect.add(cbConnect);

            TVObject tvObject;
            // matchState is 0 before any comparison, 1 when an existing group with the same name
            // (ignoring case) took the device, and 2 after a group did not match.
            int matchState = 0;

            if (listTV.size() != 0) {
                for (int j = 0; j < listTV.size(); j++) {
                    if (tvName.equalsIgnoreCase(listTV.get(j).getTvName())) {
                        listTV.get(j).getArrType().add(cbConnect);
                        matchState = 1;
                        break;
                    } else {
                        matchState = 2;
                    }
                }
                // Example: the names "Living TV", "Bedroom" and "living tv" give two rows, "Living
                // TV" with two devices and "Bedroom" with one; the spelling seen first names the
                // row.
                if (matchState == 2) {
                    tvObject = new TVObject(tvName, arrConnect);
                    listTV.add(tvObject);
                }
            } else {
                tvObject = new TVObject(tvName, arrConnect);
                listTV.add(tvObject);
            }


        }
        return listTV;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNameWifi = view.findViewById(com.htbstudio.casttotv.smartview.mirrorcast.R.id.tvNameWifi);
        // The header shows the Wi-Fi name read at view creation and does not change if the network
        // changes while the sheet is open.
        String wifiName = getWifiName(getContext());
        tvNameWifi.setText(wifiName);
        RecyclerView rcvListDevice = view.findViewById(com.htbstudio.casttotv.smartview.mirrorcast.R.id.ohyeah);
        laWifi = view.findViewById(com.htbstudio.casttotv.smartview.mirrorcast.R.id.laWifi);
        bannerBottom = view.findViewById(com.htbstudio.casttotv.smartview.mirrorcast.R.id.bannerBottom);

        rcvListDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        // Takes the compatible devices at view creation; discovery callbacks read them again.
        currentDevices.clear();
            currentDevices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
            // The banner appears only when AppUtils.isIapOke() is false and the store banner
            // config exists, is enabled and has at least one item; one item is chosen by a random
            // index.
            if(!AppUtils.isIapOke()) {
                BannerAdsShop bannerAdsShop = AdsManager.getInstance().getBannerStore();
                if(bannerAdsShop != null) {
                    if (bannerAdsShop.isStatus() && bannerAdsShop.getItem().size() > 0) {
                        int i = AppUtils.randomInt(0, bannerAdsShop.getItem().size() - 1);
                        bannerBottom.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(bannerAdsShop.getItem().get(i).getLink_image())
                                .centerCrop()
                                .into(bannerBottom);
                        // The click handler reuses the same index i, so the store link it opens
                        // belongs to the image that was shown. A failure to track the event or to
                        // start the activity is swallowed.
                        bannerBottom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    EventTracker.trackEvent(getContext(), EventTracker.playClickBannerDropBottomSheetConnect);
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAdsShop.getItem().get(i).getLink_store())));
                                } catch (Exception e){}
                            }
                        });
                    }
                }
            }

            tvObjects.clear();
            tvObjects.addAll(getArrayTV(currentDevices));
            // A new adapter is created at each view creation and bound to tvObjects, which the
            // discovery callbacks later refill through reloadDevices.
            rcvListDevice.setAdapter(adapter = new DeviceAdapter(tvObjects, getContext()));

            adapter.setItemClick(new DeviceAdapter.IItemClick() {
                @Override
                public void onItemClick(TVObject tvObject, int position) {
                    if (mOnItemClickListener != null) {
                        // Shows the loading animation, then resolves the choice 2000 ms later on a
                        // Handler. The tapped TVObject is captured, so that group is what gets
                        // resolved.
                        laWifi.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ConnectableDevice cbConnect;
                                    // A group with a single device reports that device directly,
                                    // without looking at its services.
                                    if (tvObject.getArrType().size() == 1) {
                                        mOnItemClickListener.onItemClick(tvObject.getArrType().get(0));
                                    } else {
                                        // Prefer the webOS service; otherwise fall back to the first device
                                        int matchState = 0;
                                        // Devices with no connected service names are skipped; if
                                        // none has a name, matchState stays 0 and no device is reported.
                                        for (int i = 0; i < tvObject.getArrType().size(); i++) {
                                            cbConnect = tvObject.getArrType().get(i);
                                            if (cbConnect.getConnectedServiceNames() == null)
                                                continue;
                                            String typeTV = cbConnect.getConnectedServiceNames();
                                            if (typeTV.equalsIgnoreCase("webOS TV")) {
                                                mOnItemClickListener.onItemClick(cbConnect);
                                                return;
                                            } else {
                                                matchState = 2;
                                            }
                                        }
                                        // Example: for devices whose service names are "DLNA" and
                                        // "webOS TV", the second device is reported; for "DLNA"
                                        // and "DIAL", the first device is reported.
                                        if (matchState == 2) {
                                            mOnItemClickListener.onItemClick(tvObject.getArrType().get(0));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                }
            });
    }


    /**
     * Must be called before the sheet receives discovery events or reports taps, because it both
     * stores the listener and registers this fragment with DiscoveryManager.
     */
    public void setListener(onDeviceItemClick itemClick) {
        mOnItemClickListener = itemClick;
        DiscoveryManager.getInstance().addListener(this);
    }


}
