/*
 * Keeps RegistrarListener callbacks grouped by callback type, where the set of accepted types is
 * fixed at construction. addCallback stores a deep copy under a supported type, and getCallbacks
 * returns a copy of that type's set. removeCallbacks drops callbacks by matching their service id
 * against a uuid. Every public method is synchronized on the instance, so the map and its sets
 * change under a single lock.
 */
package rpc.server;

import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Service;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceCallbackRegistry {
    /**
     * Having a key in this map is what makes a type supported. The value stays null until the
     * first callback for that type is added.
     */
    private final Map<Class<?>, Set<RegistrarListener>> callbacksByType = new HashMap();

    /**
     * A null or empty array leaves the map empty, so every later add is rejected. Duplicate types
     * collapse into one key.
     */
    public DeviceCallbackRegistry(Class<?>[] supportedClasses) {
        if (supportedClasses != null && supportedClasses.length != 0) {
            for (Class type : supportedClasses) {
                this.callbacksByType.put(type, null);
            }
        }
    }

    /**
     * Rejects a null type or callback, and any type not given to the constructor, and logs the
     * reason.
     */
    private boolean isValidCallback(Class<?> type, RegistrarListener callback) {
        if (type == null || callback == null) {
            DeviceLog.debug("DeviceCallbackRegistry", new StringBuilder().append("Input callback interface or device callback is null, callbackInterface=").append(type).append(", deviceCallback=").append(WhisperLinkUtil.describeDeviceCallback(callback)).toString());
            return false;
        }
        if (!this.callbacksByType.containsKey(type)) {
            DeviceLog.debug("DeviceCallbackRegistry", new StringBuilder().append("Input callback interface is not supported, callbackInterface=").append(type).append(", deviceCallback=").append(WhisperLinkUtil.describeDeviceCallback(callback)).toString());
            return false;
        }
        return true;
    }

    public synchronized boolean addCallback(Class<?> type, RegistrarListener callback) {
        DeviceLog.info("DeviceCallbackRegistry", new StringBuilder().append("Adding callback, type=").append(type == null ? "null" : type.getName()).append(", callback=").append(WhisperLinkUtil.describeDeviceCallback(callback)).toString());
        if (!isValidCallback(type, callback)) {
            DeviceLog.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback");
            return false;
        }

        Set callbacksByInterface = this.callbacksByType.get(type);
        if (callbacksByInterface == null) {
            callbacksByInterface = new HashSet();
            this.callbacksByType.put(type, callbacksByInterface);
        }
        // A deep copy is stored, so later changes to the caller's object do not alter what the
        // registry holds.
        RegistrarListener clientCallback = callback.deepCopy();
        callbacksByInterface.add(clientCallback);
        return true;
    }

    /**
     * Returns a new HashSet, so callers can iterate it outside the lock while other threads add or
     * remove callbacks. A null type, an unsupported type or a type with no callbacks gives an
     * empty set instead.
     */
    public synchronized Set<RegistrarListener> getCallbacks(Class<?> type) {
        if (type == null) {
            DeviceLog.info("DeviceCallbackRegistry", "Input callback interface or device callback is null");
            return Collections.emptySet();
        }
        if (!this.callbacksByType.containsKey(type)) {
            return Collections.emptySet();
        }
        Set callbacksByInterface = this.callbacksByType.get(type);
        if ((callbacksByInterface == null) || (callbacksByInterface.isEmpty())) {
            return Collections.emptySet();
        }
        DeviceLog.debug("DeviceCallbackRegistry", new StringBuilder().append("Interface=").append(type.getName()).append(" has callbacks=").append(callbacksByInterface.size()).toString());
        return new HashSet(callbacksByInterface);
    }

    /**
     * A callback is removed when its service description is null, when its sid is empty by
     * StringUtil.isEmpty, or when uuid is non-empty and the sid contains it. With uuid "abc", sid
     * "x-abc-1" is removed and sid "zzz" is kept. With an empty uuid, only callbacks with a null
     * description or an empty sid are removed.
     */
    public synchronized void removeCallbacks(String uuid) {
        Iterator entryIterator = this.callbacksByType.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            Class callbackInterface = (Class)entry.getKey();
            Set callbacks = (Set)entry.getValue();

            // A supported type that has never had a callback still maps to null, so it is skipped
            // here.
            if (callbacks == null) {
                continue;
            }
            Iterator callbackI = callbacks.iterator();
            while (callbackI.hasNext()) {
                RegistrarListener callback = (RegistrarListener)callbackI.next();
                Service clientDescription = callback.getCallbackService();
                if (clientDescription == null) {
                    DeviceLog.info("DeviceCallbackRegistry", new StringBuilder().append("Removing device callback, callbackInterface=").append(callbackInterface == null ? "null" : callbackInterface.getName()).append(", deviceCallback=").append(WhisperLinkUtil.describeDeviceCallback(callback)).toString());
                }
                else {
                    String clientUuid = clientDescription.getSid();
                    // Keep callbacks with a client id that does not contain the given uuid
                    if (!StringUtil.isEmpty(clientUuid) && (StringUtil.isEmpty(uuid) || !clientUuid.contains(uuid))) {
                        continue;
                    }
                    DeviceLog.info("DeviceCallbackRegistry", new StringBuilder().append("Removing device callback, callbackInterface=").append(callbackInterface == null ? "null" : callbackInterface.getName()).append(", deviceCallback=").append(WhisperLinkUtil.describeDeviceCallback(callback)).toString());
                }
                // Removing through the iterator keeps the ongoing iteration valid; calling remove
                // on the set directly would make the next step of the loop fail.
                callbackI.remove();
            }
        }
    }
}
