/*
 * Lists TV devices found by the shared DiscoveryManager, grouped by display name, and connects to
 * one when its row is tapped. Each discovery callback rebuilds devices and listDevices from
 * getCompatibleDevices() and notifies the adapter. The adapter holds the same listDevices object,
 * so the list is refreshed in place. A tap shows the Wi-Fi animation, waits two seconds, picks one
 * device from the group and hands it to deviceClickListener, which connects and closes the
 * activity. The activity registers itself as a discovery listener in onCreate and unregisters in
 * onDestroy.
 */
package com.studio.main.ui.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.connectsdk.core.Util;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.discovery.DiscoveryManagerListener;
import com.studio.main.connectsdk.screens.dialogs.DeviceDialog;
import com.studio.main.connectsdk.screens.dialogs.TVObject;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;

public class ConnectDeviceActivity extends AppCompatActivity implements DiscoveryManagerListener {
    /**
     * Last step of a tap: receives the chosen device. It is set in onCreate, and the row click
     * handler does nothing while it is null.
     */
    private DeviceDialog.onDeviceItemClick deviceClickListener;
    private DeviceListAdapter adapter;
    private LottieAnimationView wifiAnimation;
    private TextView wifiNameView;

    // Groups devices that share a display name into a single entry
    private ArrayList<TVObject> groupDevicesByName(ArrayList<ConnectableDevice> allDevices) {
        ArrayList<TVObject> groupDevice = new ArrayList<>();
        for (int j = 0; j < allDevices.size(); j++) {
            ConnectableDevice device = allDevices.get(j);
            // The friendly name wins and the model name is the fallback key. Matching is
            // case-insensitive, so "Living Room" and "living room" end up in one TVObject named
            // after whichever device came first.
            String name = device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName();

            ArrayList<ConnectableDevice> arrType = new ArrayList<>();
            arrType.add(device);
            // 2 means no existing group matched and 1 means the device was added to one. For
            // example, devices A "TV", B "tv" and C "Box" give two groups: "TV" [A, B] and "Box"
            // [C].
            int matchState = 2;
            if (groupDevice.size() != 0) {
                for (int i = 0; i < groupDevice.size(); i++) {
                    if (name.equalsIgnoreCase(groupDevice.get(i).getTvName())) {
                        groupDevice.get(i).getArrType().add(device);
                        matchState = 1;
                        break;
                    }
                }
                if (matchState == 2) {
                    groupDevice.add(new TVObject(name, arrType));
                }
            } else {
                groupDevice.add(new TVObject(name, arrType));
            }
        }
        return groupDevice;
    }

    ArrayList<ConnectableDevice> devices = new ArrayList<>();
    private ArrayList<TVObject> listDevices = new ArrayList<>();

    /**
     * Rebuilds both lists from the manager's current compatible devices. Clearing first stops
     * entries piling up across callbacks, and changing listDevices in place keeps the adapter's
     * reference valid.
     */
    private void reloadDevices() {
        devices.clear();
        devices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        listDevices.clear();
        listDevices.addAll(groupDevicesByName(devices));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        wifiNameView = findViewById(R.id.tvNameWifi);

        String wifiName = getWifiName(ConnectDeviceActivity.this);
        wifiNameView.setText(wifiName);
        RecyclerView recyclerDevice = findViewById(R.id.ohyeah);
        wifiAnimation = findViewById(R.id.laWifi);

        recyclerDevice.setLayoutManager(new LinearLayoutManager(this));
        devices.clear();
        devices.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        // listDevices is a fresh, empty list on creation, so no clear is needed before this
        // addAll.
        listDevices.addAll(groupDevicesByName(devices));
        adapter = new DeviceListAdapter(listDevices, this);
        recyclerDevice.setAdapter(adapter);
        // Registered only after the adapter exists, so callbacks that pass the adapter null check
        // refresh a list that is already bound.
        DiscoveryManager.getInstance().addListener(this);
        // A tap connects the picked device and closes the list.
        deviceClickListener = new DeviceDialog.onDeviceItemClick() {
            @Override
            public void onItemClick(ConnectableDevice cd) {
                cd.connect();
                finish();
            }
        };

        adapter.setOnItemClickListener(new DeviceListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TVObject tvObject, int position) {
                if (deviceClickListener != null) {
                    wifiAnimation.setVisibility(View.VISIBLE);
                    // The device is chosen 2000 ms after the tap, from the group as it was bound
                    // to the row, while the animation stays visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A group of one connects its only device directly.
                                if (tvObject.getArrType().size() == 1) {
                                    deviceClickListener.onItemClick(tvObject.getArrType().get(0));
                                } else {
                                    // Prefer the first webOS service; otherwise fall back to the first device
                                    boolean checkOther = false;
                                    for (int i = 0; i < tvObject.getArrType().size(); i++) {
                                        ConnectableDevice device = tvObject.getArrType().get(i);
                                        // A device with null service names is skipped. If every
                                        // device in the group is skipped, checkOther stays false
                                        // and nothing is connected.
                                        if (device.getConnectedServiceNames() != null) {
                                            if (device.getConnectedServiceNames().equalsIgnoreCase("webOS TV")) {
                                                deviceClickListener.onItemClick(device);
                                                return;
                                            } else {
                                                checkOther = true;
                                            }
                                        }
                                    }
                                    // Reached only when some device reported service names but
                                    // none matched "webOS TV". The group's first device is used
                                    // then.
                                    if (checkOther) {
                                        deviceClickListener.onItemClick(tvObject.getArrType().get(0));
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

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        // Any add, removal or update triggers a full rebuild rather than a targeted change to one
        // row.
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
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                // Same full rebuild as onDeviceAdded; the device argument is not used.
                if (adapter != null) {
                    reloadDevices();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    // Same full rebuild again, so an updated name can move a device into another
                    // group.
                    reloadDevices();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        // On failure the list stays as it is and is redrawn, and the error message appears in a
        // long toast. Exceptions from either step are only logged.
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();

            Toast.makeText(ConnectDeviceActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters so the singleton manager no longer calls into this activity once it is gone.
        DiscoveryManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Returns the connected Wi-Fi SSID for the header. It returns "List device" when Wi-Fi is not
     * connected or Android reports "<unknown ssid>". The SSID comes straight from WifiInfo, so it
     * may keep the quotes Android puts around it.
     */
    public String getWifiName(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            if (("<unknown ssid>").equalsIgnoreCase(ssid)) {
                return "List device";
            }
            return ssid;
        }
        return "List device";
    }

}
