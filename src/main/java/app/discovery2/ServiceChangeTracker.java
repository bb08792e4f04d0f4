/*
 * Collects service changes into a pending DiscoveryRecord under the object's monitor. A service
 * whose sid is in the record's removed set cancels that removal; any other service is appended to
 * the added list. takePending returns the current record, starts an empty one and sets the flag
 * that apply then clears.
 */
package app.discovery2;

import app.discovery.rpc.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceChangeTracker {
    private boolean hasChanges;
    private DiscoveryRecord pending;

    public ServiceChangeTracker() {
        reset();
    }

    public synchronized boolean add(Service svc) {
        List<Service> svcList = new ArrayList();
        svcList.add(svc);
        return apply(svcList);
    }

    public synchronized boolean apply(List<Service> svcChanges) {
        for (Service svc : svcChanges) {
            if (this.pending.removedSids.contains(svc.sid)) {
                this.pending.removedSids.remove(svc.sid);
            } else {
                this.pending.added.add(svc);
            }
        }
        // Reports true once after the pending record has been taken.
        if (!this.hasChanges) {
            return false;
        }
        this.hasChanges = false;
        return true;
    }

    public synchronized void reset() {
        this.pending = new DiscoveryRecord();
        this.hasChanges = false;
    }

    public synchronized DiscoveryRecord takePending() {
        DiscoveryRecord change;
        change = this.pending;
        this.pending = new DiscoveryRecord();
        this.hasChanges = true;
        return change;
    }
}
