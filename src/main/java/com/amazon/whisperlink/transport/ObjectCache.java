package com.amazon.whisperlink.transport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The object cache: services that in-process clients call by reference, keyed by service id.
 */
public class ObjectCache {
    /**
     * Static, so one cache is shared by the whole process. ConcurrentHashMap allows no null key or
     * value, so sid must not be null.
     */
    private static final ConcurrentMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

    /** Removes the service from the cache. */
    public static void remove(String sid) {
        cache.remove(sid);
    }

    /** Puts the object clients of sid are given; a null object removes the entry. */
    public static void put(String sid, Object target) {
        // A null target removes the entry, because ConcurrentHashMap cannot store a null value.
        if (target == null) {
            cache.remove(sid);
        } else {
            cache.put(sid, target);
        }
    }

    /**
     * Returns null when nothing is cached under sid.
     */
    static Object get(String sid) {
        return cache.get(sid);
    }
}
