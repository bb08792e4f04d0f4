package com.amazon.whisperlink.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of plug-in objects, looked up by the interfaces they implement.
 */
public class PluginRegistry {
    private final List<Object> plugins = new ArrayList<Object>();

    public synchronized void add(Object plugin) {
        if (plugin != null && !plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    /**
     * The plug-ins that are instances of type, in the order they were added.
     */
    public synchronized <T> List<T> getAll(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Object plugin : plugins) {
            if (type.isInstance(plugin)) {
                result.add(type.cast(plugin));
            }
        }
        return result;
    }
}
