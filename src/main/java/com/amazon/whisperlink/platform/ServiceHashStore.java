package com.amazon.whisperlink.platform;

import app.discovery.rpc.Service;

import java.util.List;

/**
 * Store of service lists keyed by the hash of the list, so a device that announces only a hash
 * can be given its services again.
 */
public interface ServiceHashStore {
    /** Stores the services under the hash; returns the row id, or -1 on failure. */
    long a(String hash, List<Service> services);

    /** Keeps at most the given number of entries. */
    void b(int maxEntries);

    boolean c(String hash);

    List<Service> e(String hash);
}
