/*
 * Adapts a JmdnsManager to the explorer interface, using the id mdns on the inet channel. start
 * stores the callback and transport settings in volatile fields and starts the manager only if
 * mDNS was enabled at construction. Later network events restart or stop the manager with those
 * same stored values. Search and record calls are forwarded to a single lazily created manager,
 * whose methods decide the actual mDNS behaviour.
 */
package app.discovery.mdns;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.NetworkState;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.RegistryClient;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryRecord;
import app.discovery2.ExplorerAdapter;

public class JmdnsExplorer extends ExplorerAdapter {

    private final Context context;
    /**
     * Read once from PlatformManager in the constructor and never changed afterwards, so a later
     * change to the platform setting is not seen by this explorer.
     */
    private volatile boolean enabled = true;
    private volatile RegistryClient settings;
    private volatile DiscoveryCallback callback;
    private JmdnsManager manager;

    public JmdnsExplorer(Context context) {
        this.context = context;
        enabled = PlatformManager.isMdnsEnabled();
    }

    private synchronized void startIfEnabled() {
        if(isEnabled()) {
            // Uses whatever callback and settings the last start stored; if start was never
            // called, both are still null.
            getManager().start(callback, settings);
        } else {
            DeviceLog.debug("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start");
        }
    }

    /**
     * The manager is created lazily, so close, reset or stopSearch before start also creates it.
     */
    private synchronized JmdnsManager getManager() {
        if(manager == null) {
            manager = new JmdnsManager(context,this);
        }
        return manager;
    }

    @Override
    public String getId() {
        return "mdns";
    }

    @Override
    public String getChannel() {
        return "inet";
    }

    @Override
    public synchronized void close(boolean completely) {
        // Releases the manager regardless of enabled and of the completely argument.
        getManager().release();
    }

    @Override
    public void start(DiscoveryCallback callback, RegistryClient transportSettings, DiscoveryRecord local) {
        this.callback = callback;
        this.settings = transportSettings;
        startIfEnabled();
    }


    @Override
    public void addDiscoveryRecord(DiscoveryRecord local, boolean forceRefresh) {
        // Refresh ignores both arguments and takes the local device and descriptor from WhisperLinkUtil.
        getManager().setLocalDevice(WhisperLinkUtil.getLocalDevice(true));
        getManager().setDescriptor(WhisperLinkUtil.createDeviceManagerDescriptor());
    }

    @Override
    public void publish(boolean passiveOnly) {
        // mDNS announces and answers by itself while started.
    }

    @Override
    public void reset() {
        getManager().reset();
    }

    @Override
    public void stopSearch() {
        getManager().pause();
    }

    @Override
    public void startSearch(boolean aggressive) {
        // The aggressive flag is ignored; search resumes exactly as resume() does.
        getManager().resume();
    }

    @Override
    public void onNetworkEvent(NetworkState networkEvent) {
        DeviceLog.debug("JmdnsExplorer", "onNetworkEvent " + networkEvent.toString());
        // When d() is true, the manager is started again with the stored callback and settings.
        // Otherwise it is stopped as a request that did not come from the user.
        if(networkEvent.d()) {
            startIfEnabled();
        } else {
            stop(false);
        }
    }

    @Override
    public void resume() {
        getManager().resume();
    }

    @Override
    public synchronized void stop(boolean userRequest) {
        // Skipped when disabled, matching startIfEnabled, so a disabled explorer never starts or
        // stops the manager.
        if(isEnabled()) {
            getManager().stop();
        } else {
            DeviceLog.debug("JmdnsExplorer", "JmdnsExplorer is not enabled - stop ignored.");
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

}
