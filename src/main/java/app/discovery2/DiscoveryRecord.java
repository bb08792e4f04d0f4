/*
 * Holds services to add and sids to remove as two public hash sets, so duplicates collapse.
 */
package app.discovery2;

import app.discovery.rpc.Service;

import java.util.HashSet;
import java.util.Set;

public class DiscoveryRecord {
    public Set<Service> added = new HashSet<Service>();
    public Set<String> removedSids = new HashSet<String>();

    @Override
    public String toString() {
        return "added=" + added + ", removed sid(s)=" + removedSids;
    }
}
