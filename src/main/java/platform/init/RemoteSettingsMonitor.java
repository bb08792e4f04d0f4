/*
 * Answers setting lookups from LocalSettings, keeps the listeners handed to those lookups, and
 * turns a JSON object of service ids into a set. getSetting stores the listener, when one is
 * given, and reads the value with the context of the PlatformManager instance. Listeners are kept
 * at most once for each target, key and listener, in a list guarded by its own lock.
 */
package platform.init;

import android.util.JsonReader;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettings;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RemoteSettingsMonitor implements RemoteSettings {
    /**
     * hashCode is not overridden here, so this prefix tells instances apart in log lines.
     */
    private final String tag = Integer.toString(hashCode()) + " ";
    /**
     * Every read and write synchronizes on this list; the contains check in addListener keeps one
     * entry per key.
     */
    private List<ListenerKey> listeners = new LinkedList();

    @Override
    public String getSetting(RemoteSettings.Target target, String key, String defaultValue, RemoteSettings.Listener listener) {
        if (listener != null) {
            // The listener is stored before the setting is read.
            addListener(target, key, listener);
        }
        // PlatformManager.getInstance() must already be set up when this runs.
        return LocalSettings.get(PlatformManager.getInstance().getContext(), target, key, defaultValue);
    }

    // Falls back to the default service id set when the value cannot be parsed.
    @Override
    public Set<String> parseServiceIds(String json) {
        // Returned only after a parse failure.
        Set<String> defaultServiceIds = new HashSet<>();
        defaultServiceIds.add("amzn.aiv.messaging");
        Set<String> serviceIds = new HashSet<>();
        // When StringUtil.isEmpty accepts the input, an empty set is returned, not the defaults.
        if (StringUtil.isEmpty(json)) {
            return serviceIds;
        }
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            // The accepted form is {"serviceIds":["a","b"]}, giving {a, b}; input that is not an
            // object, such as [], throws here and yields the defaults.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("serviceIds")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        serviceIds.add(reader.nextString());
                    }
                    reader.endArray();
                } else {
                    // Any other name, such as {"other":1}, makes the whole input fail, so ids read
                    // before it are dropped and the defaults come back.
                    throw new IllegalArgumentException("Unknown JSON name=" + name);
                }
            }
            // {} gives an empty set, and repeated ids collapse into one.
            return serviceIds;
        } catch (Exception e2) {
            DeviceLog.error("RemoteSettingsMonitorImpl", this.tag + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + json, e2);
            return defaultServiceIds;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void removeListener(RemoteSettings.Target source, String serviceName, RemoteSettings.Listener listener) {
        // Removal works with a new key because ListenerKey compares by value.
        ListenerKey listenerKey = new ListenerKey(source, serviceName, listener);
        synchronized (this.listeners) {
            this.listeners.remove(listenerKey);
        }
    }

    public void addListener(RemoteSettings.Target source, String serviceName, RemoteSettings.Listener listener) {
        ListenerKey listenerKey = new ListenerKey(source, serviceName, listener);
        synchronized (this.listeners) {
            if (!this.listeners.contains(listenerKey)) {
                this.listeners.add(listenerKey);
            }
        }
    }

    private class ListenerKey {
        private final RemoteSettings.Listener listener;
        private final String serviceName;
        private final RemoteSettings.Target source;

        public ListenerKey(RemoteSettings.Target source2, String serviceName2, RemoteSettings.Listener listener2) {
            this.source = source2;
            this.serviceName = serviceName2;
            this.listener = listener2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ListenerKey.class != o.getClass()) {
                return false;
            }
            ListenerKey that = (ListenerKey) o;
            // The listener is compared by identity and the target by reference; serviceName must
            // not be null, since equals and hashCode call methods on it.
            if (this.listener != that.listener || !this.serviceName.equals(that.serviceName) || this.source != that.source) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (((this.source.hashCode() * 31) + this.serviceName.hashCode()) * 31) + this.listener.hashCode();
        }
    }
}
