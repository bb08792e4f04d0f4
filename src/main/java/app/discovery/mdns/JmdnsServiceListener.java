/*
 * Receives JmDNS service events, drops any whose name is null or contains the local device id, and
 * forwards the rest to a ServiceRegistry that it creates and owns. Added and removed events go
 * straight to the registry. A resolved event is first checked against the registry and then
 * resolved on a new thread of its own. resolvingNames keeps a second resolve of a name from
 * starting while that name is recorded as in progress. start and stop pass through to the
 * registry, and stop also forgets the names that are in progress.
 */
package app.discovery.mdns;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ThreadPools;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery2.DiscoveryCallback;
import app.discovery2.Explorer;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JmdnsServiceListener implements ServiceListener {
    private static final String TAG = "JmdnsServiceListener";
    private Object resolveLock = new Object();
    private Set<String> resolvingNames = Collections.synchronizedSet(new HashSet<String>());
    private ServiceRegistry registry;

    public JmdnsServiceListener (Explorer explorer, JmdnsManager manager, DiscoveryCallback discoveryCallback) {
        registry = new ServiceRegistry(explorer, manager, discoveryCallback);
    }


    @Override
    public void serviceAdded(final ServiceEvent event) {
        final String name = event.getName();
        DeviceLog.debug(TAG, String.format("Service Added: Service Name: %s ", name));
        if(!isRemoteService(name)) return;
        registry.addService(event.getType(), name, event.getDNS());
    }

    @Override
    public void serviceRemoved(final ServiceEvent event) {
        final String name = event.getName();
        DeviceLog.debug(TAG, String.format("Service Removed: Service Name: %s Service Type:  %s", name, event.getType()));
        if(!isRemoteService(name)) return;
        registry.removeService(name);
    }

    @Override
    public void serviceResolved(final ServiceEvent event) {
        final String name = event.getName();
        DeviceLog.debug(TAG, String.format("Service Resolved: Service Name: %s Service Type:  %s", name, event.getType()));
        if(!isRemoteService(name)) return;
        // Resolution goes ahead only for a name the registry has but has not yet resolved, or for
        // a new name that addRecord accepts now.
        if (registry.hasService(name)) {
            if(registry.isResolved(name)) {
                DeviceLog.debug(TAG, "Service already resolved");
                return;
            }
        } else {
            DeviceLog.debug(TAG, "Service record not exists");
            if(!registry.addRecord(name)) {
                DeviceLog.debug(TAG, "Service cannot be added during resolved");
                return;
            }
        }
        // The contains and add must happen under one lock so that two concurrent events for the
        // same name cannot both pass the check. The synchronized set alone makes each call atomic,
        // but not the pair.
        synchronized (resolveLock) {
            if(resolvingNames.contains(name))
                return;
            resolvingNames.add(name);
        }
        ThreadPools.runOnNewThread("JmDNS_resolve_" + name, new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the JmDNS callback thread. Exceptions are logged, and the finally
                    // block removes the name so a later resolved event can try again.
                    registry.resolve(event);
                } catch (Exception e) {
                    DeviceLog.warning(TAG, "Failed resolving service", e);
                } finally {
                    synchronized (resolveLock) {
                        resolvingNames.remove(name);
                    }
                }
            }
        });
    }

    protected synchronized void start() {
        registry.start();
    }

    protected synchronized void stop() {
        registry.stop();
        synchronized (resolveLock) {
            // Clearing lets the next resolved event for any name start a resolve. Threads still
            // running remove their names in finally, which does nothing for a name already
            // cleared.
            resolvingNames.clear();
        }
    }



    private boolean isRemoteService(String name) {
        String message;
        if (name == null) {
            message = "Service name is null.";
        } else if (name.contains(WhisperLinkUtil.getLocalId())) {
            message = "Local device found, skip";
        } else {
            return true;
        }
        DeviceLog.debug(TAG, message);
        return false;
    }

}
