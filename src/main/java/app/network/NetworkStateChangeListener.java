/*
 * Tracks which network is active and reports connectivity snapshots to the platform. onReceive
 * stores each broadcast's extras (the no-connectivity flag, mobile permission, bluetooth state)
 * into fields and connectionState. It then calls dispatchAction, which sends connectivity and
 * mobile actions to handleConnectivityChange and bluetooth changes to refreshState. Every report
 * goes through postState, which queues a copy of connectionState on the handler; publishState then
 * hands that copy to PlatformManager. Between broadcasts, activeNetworkType holds the network last
 * accepted as connected, and pendingTask holds a WaitForAddressTask that can delay a report until
 * an address exists.
 */
package app.network;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.NetworkState;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.concurrent.Future;

/**
 * This class listens for system intents related to network connectivity as well
 * as bluetooth adapter state changes and mobile preference intents. When it
 * senses a change in the state of the network it posts a runnable to update
 * listeners of the state.
 * 
 */
public class NetworkStateChangeListener extends BroadcastReceiver {
    private static final String TAG = "NetworkStateChangeListener";
    // network type used when there is no active network
    private static final int ACTIVE_NETWORK_TYPE_NONE = 8;
    /**
     * Mutable flags updated in place by applyNetworkFlags, setBluetoothOn and setMobileAllowed;
     * only copies of it leave this class through postState.
     */
    protected NetworkState connectionState;
    private Handler handler;
    /**
     * Set only from EXTRA_NO_CONNECTIVITY of connectivity broadcasts and false at start, so a
     * mobile intent that arrives before any connectivity broadcast takes the disconnected branch
     * of handleConnectivityChange.
     */
    private boolean connected = false;

    /**
     * Network last accepted as connected, or ACTIVE_NETWORK_TYPE_NONE; each connectivity change
     * compares against it to decide whether a loss must be reported.
     */
    private int activeNetworkType = ACTIVE_NETWORK_TYPE_NONE;

    /**
     * Future of the WaitForAddressTask submitted when connectionState.d() is true; it is cancelled
     * and cleared whenever the accepted network is lost.
     */
    private Future<Object> pendingTask = null;

    public NetworkStateChangeListener(
            Context context, Handler handler)
    {
        // Rejected here because postState dereferences the handler for every report, including the
        // one this constructor posts.
        if (handler == null) {
            throw new IllegalArgumentException(
                    "Input handler is null");
        }
        this.handler = handler;
        connectionState = new NetworkState();

        // Initial flags come from the platform's current active network, so the first posted state
        // reflects it before any broadcast arrives; connected is left false.
        activeNetworkType = getActiveNetworkType(context);
        applyNetworkFlags(activeNetworkType);
        setBluetoothOn(BluetoothAdapter.STATE_OFF);
        setMobileAllowed(false);

        // Each post passes a new NetworkState built from connectionState, never connectionState itself.
        postState(new NetworkState(
                connectionState));
    }

    /**
     * Bluetooth changes have already been written into connectionState by setBluetoothOn in
     * onReceive, so only a fresh copy needs posting; context is not read.
     */
    private void refreshState(Context context) {
        postState(new NetworkState(
                connectionState));
    }

    /**
     * Reconciles activeNetworkType with the platform. For example, if wifi was active and wifi
     * drops while ethernet is now active, the first post carries both flags false and the second
     * carries ethernet's flags. If the recorded network is still connected, nothing is posted.
     */
    private void handleConnectivityChange(Context context) {
        ConnectivityManager connManager = null;

        // The service is looked up only when the last connectivity broadcast reported a
        // connection; a missing manager sends control to the disconnected branch below.
        if (isConnected()) {
            // only get connectivity manager if we are actually connected.
            connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                DeviceLog.error(TAG,
                        "No connectivity manager found on platform");
            }
        }

        if (isConnected() && connManager != null) {
            // check if the last active network is still alive
            boolean lastActiveNetworkAlive = isNetworkConnected(activeNetworkType, connManager);

            DeviceLog.debug(TAG, "lastActiveNetwork, "
                    + activeNetworkType + ", is connected? "
                    + lastActiveNetworkAlive);
            // Same network still up: return without posting, so repeated broadcasts for one
            // network produce no duplicate reports.
            if (lastActiveNetworkAlive) {
                return;
            }
            // The active network is not connected anymore
            if (activeNetworkType != ACTIVE_NETWORK_TYPE_NONE) {
                activeNetworkType = ACTIVE_NETWORK_TYPE_NONE;
                applyNetworkFlags(ACTIVE_NETWORK_TYPE_NONE);
                // Network connectivity lost, stop pending task (if any). It
                // will be recreated once the connectivity is back.
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }
                postState(new NetworkState(connectionState));
            }

            // check if current active network is connected
            NetworkInfo currActive = connManager.getActiveNetworkInfo();
            // The platform may report no active network yet; activeNetworkType then stays NONE
            // until a later broadcast.
            if (null != currActive) {
                DeviceLog.debug(TAG, "currActiveNetwork: "
                        + currActive.getType() + " "
                        + currActive.getTypeName());
                // Also filters by type: anything but wifi, ethernet, or mobile while
                // connectionState.b() is true is ignored, leaving activeNetworkType at NONE.
                if (isNetworkConnected(currActive.getType(), connManager)) {
                    DeviceLog.debug(TAG, "currActiveNetwork: "
                            + currActive.getType() + " "
                            + currActive.getTypeName() + " is connected");

                    activeNetworkType = currActive.getType();
                    applyNetworkFlags(activeNetworkType);
                    // When d() is true the report is deferred: the task polls for an address on a
                    // pool thread, then the Runnable calls postState, which hands the copy to the
                    // handler. pendingTask keeps the Future so a later loss can cancel it.
                    if (connectionState.d()) {
                        // Schedule a wait-for-address task before posting
                        pendingTask = ThreadPools
                                .submit(TAG,
                                        new WaitForAddressTask(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Once ipv4 address is
                                                        // available, post
                                                        // connectivity change
                                                        // message
                                                        DeviceLog.info(TAG,
                                                                "IPv4 address availability confirmed - posting connectivity change");
                                                        postState(new NetworkState(
                                                                connectionState));
                                                    }
                                                }));
                    } else {
                        postState(new NetworkState(connectionState));
                    }
                }
            }
        } else {
            // No connectivity: if the last active network was wifi, ethernet
            // or allowed mobile, report it as lost.
            if (activeNetworkType == ConnectivityManager.TYPE_WIFI
                    || activeNetworkType == ConnectivityManager.TYPE_ETHERNET
                    || (connectionState.b() && activeNetworkType == ConnectivityManager.TYPE_MOBILE))
            {
                // Both flags are cleared before the loss is posted, so the posted copy carries the
                // lost state.
                applyNetworkFlags(ACTIVE_NETWORK_TYPE_NONE);
                // Network connectivity lost, stop pending task (if any). It
                // will be recreated once the connectivity is back.
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }
                postState(new NetworkState(connectionState));
            }

            // Reset even when nothing was posted, e.g. when the last type was mobile while
            // connectionState.b() was false, so the next connected broadcast compares against
            // NONE.
            activeNetworkType = ACTIVE_NETWORK_TYPE_NONE;
            DeviceLog.debug(TAG,
                    "No connectivity, returning");
            return;
        }
    }

    /**
     * True only for wifi, ethernet, or mobile while connectionState.b() is true, and only when the
     * platform's NetworkInfo for that type exists and is connected; NONE and other types return
     * false without a query.
     */
    private boolean isNetworkConnected(int activeNetwork, ConnectivityManager connManager) {
        if (activeNetwork == ConnectivityManager.TYPE_WIFI
                || activeNetwork == ConnectivityManager.TYPE_ETHERNET
                || (connectionState.b() && activeNetwork == ConnectivityManager.TYPE_MOBILE))
        {
            final NetworkInfo conInfo = connManager
                    .getNetworkInfo(activeNetwork);
            return (conInfo != null && conInfo.isConnected());
        }
        return false;
    }

    /**
     * h receives true only for wifi or ethernet; i receives true for those and also for mobile
     * when connectionState.b() is true. NONE sets both false, and so does mobile while b() is
     * false.
     */
    private void applyNetworkFlags(int activeNetworkType) {
        if (activeNetworkType == ConnectivityManager.TYPE_WIFI
                || activeNetworkType == ConnectivityManager.TYPE_ETHERNET)
        {
            connectionState.h(true);
        } else {
            connectionState.h(false);
        }

        if (activeNetworkType == ConnectivityManager.TYPE_WIFI
                || activeNetworkType == ConnectivityManager.TYPE_ETHERNET
                || (connectionState.b() && activeNetworkType == ConnectivityManager.TYPE_MOBILE))
        {
            connectionState.i(true);
        } else {
            connectionState.i(false);
        }
    }

    /**
     * Returns the raw type of the platform's active network whether or not it is supported; a null
     * context, a missing manager or no active network all give ACTIVE_NETWORK_TYPE_NONE.
     */
    protected int getActiveNetworkType(Context context) {
        if (context == null) {
            return ACTIVE_NETWORK_TYPE_NONE;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            DeviceLog
                    .error(TAG,
                            "isWifiOrEthernetConnected: returning false: No connectivity manager found");
            return ACTIVE_NETWORK_TYPE_NONE;
        }
        NetworkInfo info = connManager
                .getActiveNetworkInfo();
        if (info != null) {
            int activeNetworkType = info.getType();
            DeviceLog
                    .debug(TAG,
                            "isWifiOrEthernetConnected: current active network: "
                                    + activeNetworkType);
            return activeNetworkType;
        } else {
            DeviceLog
                    .debug(TAG,
                            "isWifiOrEthernetConnected: returning false: No active network");
        }
        return ACTIVE_NETWORK_TYPE_NONE;
    }

    /**
     * Covers exactly the three actions that onReceive and dispatchAction act on.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.amazon.whisperplay.intent.mobile");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    protected boolean isConnected() {
        return connected;
    }

    /**
     * Other actions do nothing. This runs after onReceive has stored the intent's extras, so the
     * handlers read updated fields.
     */
    protected void dispatchAction(Context context, String action) {
        if (ConnectivityManager.CONNECTIVITY_ACTION
                .equals(action)
                || "com.amazon.whisperplay.intent.mobile"
                        .equals(action))
        {
            handleConnectivityChange(context);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED
                .equals(action))
        {
            refreshState(context);
        }
    }

    /**
     * Publishing always happens on the handler's thread in post order, so snapshots reach the
     * platform in the order they were posted.
     */
    protected void postState(final NetworkState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                publishState(state);
            }
        });
    }

    /**
     * synchronized serializes this with any direct caller outside the handler. The NetworkState goes to
     * the platform.
     */
    protected synchronized void publishState(
            final NetworkState state) {
        DeviceLog
                .debug(TAG, connectionState.toString());
        PlatformManager.getInstance()
                .onNetworkEvent(state);
    }

    /**
     * Any value other than STATE_ON counts as off, including the -1 that onReceive passes when the
     * extra is missing.
     */
    protected void setBluetoothOn(int state) {
        connectionState
                .f((state == BluetoothAdapter.STATE_ON) ? true : false);
    }

    protected void setMobileAllowed(boolean mobileAllowed) {
        DeviceLog
                .info(TAG,
                        "setIsMobileConnectionAllowed "
                                + mobileAllowed);
        // Only connectionState changes here; the flags are recomputed only if
        // handleConnectivityChange reaches applyNetworkFlags.
        connectionState.g(mobileAllowed);
    }

    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // getAction can return null; no branch matches then, and dispatchAction ignores it.
        final String action = intent.getAction();
        DeviceLog.info(TAG,
                "onReceive intent : " + action);
        if (ConnectivityManager.CONNECTIVITY_ACTION
                .equals(action))
        {
            boolean noConnectivity = intent
                    .getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                            false);
            // A missing extra counts as connected.
            setConnected(!noConnectivity);
        } else if ("com.amazon.whisperplay.intent.mobile"
                .equals(action))
        {
            boolean allowed = intent
                    .getBooleanExtra(
                            "com.amazon.whisperplay.intent.mobile.extra",
                            false);
            // A missing extra counts as not allowed. Example: if mobile becomes allowed while wifi
            // is still connected, handleConnectivityChange finds wifi alive and returns, so no new
            // state is posted.
            setMobileAllowed(allowed);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED
                .equals(action))
        {
            setBluetoothOn(intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1));
        }

        // Dispatch must follow the stores above, because handleConnectivityChange reads connected
        // and connectionState.
        dispatchAction(context, action);
    }
}
