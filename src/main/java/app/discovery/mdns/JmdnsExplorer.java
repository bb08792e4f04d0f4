package app.discovery.mdns;

import android.content.Context;

import com.amazon.whisperlink.platform.p;
import com.amazon.whisperlink.util.e_2;
import com.amazon.whisperlink.util.f_2;
import com.amazon.whisperlink.util.q;

import app.discovery.rpc.RegistryClient;
import app.discovery2.DiscoveryCallback;
import app.discovery2.DiscoveryRecord;
import app.discovery2.Explorer;

public class JmdnsExplorer implements Explorer {

    private final Context context;
    /**
     * The constructor overwrites this default with the platform setting.
     */
    private volatile boolean enabled = true;
    private volatile RegistryClient settings;
    private volatile DiscoveryCallback callback;
    private JmdnsManager manager;

    public JmdnsExplorer(Context context) {
        this.context = context;
        // Read once at construction; later changes to the setting are not seen.
        enabled = p.l().s();
    }

    private synchronized void startIfEnabled() {
        if(isEnabled()) {
            // The callback and settings from the last start call are reused on network-driven
            // restarts.
            getManager().start(callback, settings);
        } else {
            e_2.b("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start");
        }
    }

    /**
     * The manager is created lazily, so release, reset or pause before start also creates it.
     */
    private synchronized JmdnsManager getManager() {
        if(manager == null) {
            manager = new JmdnsManager(context,this);
        }
        return manager;
    }

    @Override
    public String getType() {
        return "mdns";
    }

    @Override
    public String getTransport() {
        return "inet";
    }

    @Override
    public synchronized void release() {
        getManager().release();
    }

    @Override
    public void start(DiscoveryCallback callback, RegistryClient transportSettings, DiscoveryRecord local) {
        this.callback = callback;
        this.settings = transportSettings;
        startIfEnabled();
    }


    @Override
    public void refresh(DiscoveryRecord local, boolean forceRefresh) {
        // Refresh ignores both arguments and takes the local device and descriptor from q.
        getManager().setLocalDevice(q.s(true));
        getManager().setDescriptor(q.m());
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void unregister() {
        // Throws a NullPointerException if called before start set the callback.
        callback.unregisterExplorer(this);
    }

    @Override
    public void reset(boolean forceReset) {
        getManager().reset();
    }

    @Override
    public void pause() {
        getManager().pause();
    }

    @Override
    public void onNetworkEvent(f_2 networkEvent) {
        e_2.b("JmdnsExplorer", "onNetworkEvent " + networkEvent.toString());
        // Network up restarts discovery; any other event stops it, as a non-user request.
        if(networkEvent.d()) {
            startIfEnabled();
        } else {
            stopIfEnabled(false);
        }
    }

    @Override
    public void resume() {
        getManager().resume();
    }

    @Override
    public synchronized void stopIfEnabled(boolean userRequest) {
        if(isEnabled()) {
            getManager().stop();
        } else {
            e_2.b("JmdnsExplorer", "JmdnsExplorer is not enabled - stop ignored.");
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

}
