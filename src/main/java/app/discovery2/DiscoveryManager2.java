/*
 * Coordinates device discovery across the explorers registered with PlatformCoreManager, acting as
 * the DiscoveryCallback that those explorers report found and lost devices and services to. Found
 * devices and services are written to the DiscoveryStore taken from the RegistrarService, which is
 * then told of each addition or loss, while the ServiceNotifier relays device and channel changes.
 * Bulk operations such as discoverable and search run on every requested explorer, then throw one
 * IllegalStateException naming each explorer that failed. Devices arriving from connections are
 * validated, and their services are exchanged on background threads, with a synchronized set of
 * UUIDs allowing one exchange per device at a time. stopExplorers stops things in the reverse of
 * the order startExplorers starts them.
 */
package app.discovery2;

import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.NetworkState;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.DeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.DeviceType;
import app.discovery.rpc.Service;
import app.discovery2.exchange.ServiceExchanger;
import app.discovery2.notify.ServiceNotifier;
import app.platform.core.PlatformCoreManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;

public class DiscoveryManager2 implements DiscoveryCallback
{
    private final RegistrarService context;
    private final DiscoveryStore   store;
    private final ServiceNotifier  notifier;
    /**
     * UUIDs of devices with a service exchange in progress; it is a synchronized set because
     * exchange tasks run on their own threads and add to and remove from it concurrently.
     */
    private final Set<String>      exchangingDevices;
    private ExplorerGroup          explorers;

    /**
     * Runs one service exchange for a device reached over a connection, trying exchangeServices
     * first and requestServices second, then hands any result to the explorer group.
     */
    private class ServiceExchangeTask implements Runnable
    {
        private final Device   device;
        private final String   connectionId;
        private final Explorer explorer;
        private final String   channelKey;

        private ServiceExchangeTask(Device device, Explorer explorer, String connectionId, String channelKey)
        {
            this.explorer = explorer;
            this.device = device;
            this.connectionId = connectionId;
            this.channelKey = channelKey;
        }

        @Override
        public void run()
        {
            // Check if we are already exchanging services for this device.
            boolean alreadyExchanging = !exchangingDevices.add(device.getUuid());

            if (alreadyExchanging)
            {
                DeviceLog.info("DiscoveryManager", "Services already being exchanged for :" + device.getUuid());
                return;
            }

            try
            {
                // A null result from the first method is treated as failure, which triggers the
                // fallback below.
                DeviceServices remoteService = ServiceExchanger.exchangeServices(device, this.connectionId, store, DiscoveryManager2.this, explorer, false);

                if (remoteService == null)
                {
                    // Fall back to the other exchange method
                    remoteService = ServiceExchanger.requestServices(device, DiscoveryManager2.this, channelKey, explorer, store);
                }

                if (remoteService != null)
                {
                    // findLocalExplorer returns null when no LocalExplorer uses this channel, so
                    // the group may receive null as the local explorer.
                    getExplorerGroup().onServicesExchanged(findLocalExplorer(channelKey), remoteService);
                }
            }
            finally
            {
                // Runs even if an exchange throws, so a failed exchange does not block later
                // exchanges for the same device.
                exchangingDevices.remove(device.getUuid());
            }
        }
    }

    public DiscoveryManager2(RegistrarService context, EndpointDiscoveryService endpointDiscovery)
    {
        this.context = context;
        this.store = context.getDirectory();
        this.notifier = new ServiceNotifier(this);
        this.exchangingDevices = Collections.synchronizedSet(new HashSet<String>());
        this.explorers = new ExplorerGroup(endpointDiscovery);
    }

    /**
     * A null list means every explorer currently registered; an empty list is kept as is, so the
     * operation touches nothing and reports no failure.
     */
    private List<String> orAllExplorerIds(List<String> explorerIds)
    {
        if (explorerIds == null)
        {
            explorerIds = getExplorerIds();
        }
        return explorerIds;
    }

    private Set<String> enableDiscoverableOn(List<String> explorerIds)
    {
        return setDiscoverableOn(explorerIds, true);
    }

    private Set<String> disableDiscoverableOn(List<String> explorerIds)
    {
        return setDiscoverableOn(explorerIds, false);
    }

    /**
     * Tries every id, even after a failure, and returns the ids that failed; an id with no
     * registered explorer, including an empty id, counts as failed.
     */
    private Set<String> setDiscoverableOn(List<String> explorerIds, boolean enabled)
    {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds)
        {
            Explorer explorer = getExplorer(explorerId);
            boolean failed = true;
            if (explorer != null)
            {
                try
                {
                    if (enabled)
                    {
                        explorer.startDiscoverable();
                    }
                    else
                    {
                        explorer.stopDiscoverable();
                    }
                    failed = false;
                }
                catch (Throwable e)
                {
                    DeviceLog.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + explorerId, e);
                }
            }
            if (failed)
            {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    /**
     * Same pattern as setDiscoverableOn: each id is tried, and unknown ids or explorers that throw
     * go into the returned set.
     */
    private Set<String> startSearchOn(List<String> explorerIds, boolean aggressively)
    {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds)
        {
            Explorer explorer = getExplorer(explorerId);
            boolean failed = true;
            if (explorer != null)
            {
                try
                {
                    explorer.startSearch(aggressively);
                    failed = false;
                }
                catch (Throwable e)
                {
                    DeviceLog.debug("DiscoveryManager", "Fail to search on explorer, explorer id=" + explorer.getId());
                    explorerId = explorer.getId();
                }
            }
            if (failed)
            {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    /**
     * Collects the ids whose explorer is missing or throws on stopSearch, without stopping early.
     */
    private Set<String> stopSearchOn(List<String> explorerIds)
    {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds)
        {
            Explorer explorer = getExplorer(explorerId);
            boolean failed = true;
            if (explorer != null)
            {
                try
                {
                    explorer.stopSearch();
                    failed = false;
                }
                catch (Throwable e)
                {
                    DeviceLog.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + explorerId, e);
                }
            }
            if (failed)
            {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    /**
     * Returns the first LocalExplorer whose channel equals channelKey, or null if none matches.
     */
    private LocalExplorer findLocalExplorer(String channelKey)
    {
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers)
        {
            if (explorer instanceof LocalExplorer && explorer.getChannel().equals(channelKey))
            {
                return (LocalExplorer) explorer;
            }
        }
        return null;
    }

    /**
     * Turns a non-empty failure set into one exception, so callers learn about all failed ids at
     * once; for example, failures on "a" and "b" give a message listing both.
     */
    private void checkFailures(Set<String> failedExplorers, String operation)
    {
        if (!failedExplorers.isEmpty())
        {
            throw new IllegalStateException(operation + " failed on explorers, explorers ids=" + failedExplorers);
        }
    }

    /**
     * Null-tolerant, and swallows any Throwable, so one explorer failing to stop does not prevent
     * the rest from stopping.
     */
    private void stopExplorer(Explorer explorer, boolean completely)
    {
        if (explorer != null)
        {
            try
            {
                explorer.stop(completely);
            }
            catch (Throwable e)
            {
                DeviceLog.debug("DiscoveryManager", "Fail to stop the explorer", e);
            }
        }
    }

    /**
     * Passes the event to the group and to each explorer, then notifies each channel that was
     * marked as changed.
     */
    public void onNetworkEvent(NetworkState networkEvent)
    {
        DeviceLog.debug("DiscoveryManager", "onNetworkEvent " + networkEvent.toString());

        Set<String> changed = new HashSet<String>();
        // The explorer collection is read before the group handles the event, so the explorers
        // notified below are those registered when the event arrived.
        Collection<Explorer> snapshot = getExplorers();
        explorers.onNetworkEvent(networkEvent);
        for (Explorer explorer : snapshot)
        {
            explorer.onNetworkEvent(networkEvent);
            // A channel is reported as changed only when the event's check fails for it; each
            // channel is notified once, since the set drops duplicates from explorers sharing a
            // channel.
            if (!networkEvent.c(explorer.getChannel()))
            {
                changed.add(explorer.getChannel());
            }
        }
        // Notifications are sent only after every explorer has handled the event.
        for (String key : changed)
        {
            notifier.onChannelChanged(key);
        }
    }

    /**
     * Takes the pending record from the announcer once, refreshes the group, then offers that same
     * record to every explorer.
     */
    public void reAnnounceRecords(boolean aggressively)
    {
        DiscoveryRecord update = context.getAnnouncer().takePending();
        DeviceLog.debug("DiscoveryManager", "reAnnounceDiscoveryRecords() update=" + update);

        explorers.refresh();

        for (Explorer explorer : getExplorers())
        {
            try
            {
                explorer.addDiscoveryRecord(update, aggressively);
            }
            catch (Exception e)
            {
                DeviceLog.error("DiscoveryManager", "Explorer " + (explorer != null ? explorer.getId() : "null") + " failed adding discovery record for " + update, e);
            }
        }
    }

    /**
     * Starts the notifier and the explorer group before the individual explorers, each of which is
     * given this manager as its callback along with the pending record.
     */
    public void startExplorers()
    {
        DeviceLog.debug("DiscoveryManager", "starting explorers");

        DeviceLog.perf("DiscoveryManager", "DiscoveryManager_Start", "Perf Logging", DeviceLog.PerfEvent.START);

        notifier.start();
        ExplorerGroup explorersGroup = getExplorerGroup();
        explorersGroup.start();

        List<Explorer> failedOnStart = new ArrayList<Explorer>();
        DiscoveryRecord update = context.getAnnouncer().takePending();
        DeviceLog.debug("DiscoveryManager", "update=" + update);
        for (Explorer explorer : getExplorers())
        {
            try
            {
                explorer.start(this, context, update);
            }
            catch (NotSupportedException ex)
            {
                DeviceLog.error("DiscoveryManager", "Failed to start an explorer: " + explorer.getId(), ex);
                failedOnStart.add(explorer);
            }
        }

        PlatformCoreManager platformCoreManager = PlatformCoreManager.getInstance();
        // Explorers that could not start are unregistered after the loop rather than inside it, so
        // the collection being walked is not changed during iteration.
        for (Explorer explorer : failedOnStart)
        {
            String id = explorer.getId();
            platformCoreManager.removeExternalService(id);
        }

        DeviceLog.perf("DiscoveryManager", "DiscoveryManager_Start", "Perf Logging", DeviceLog.PerfEvent.END);
    }

    /**
     * Enables discoverable mode on the given explorers, or on all of them when the list is null;
     * throws IllegalStateException listing each id that failed.
     */
    public void startDiscoverable(int discoverableFlags, List<String> explorerIds) throws IllegalStateException
    {
        checkFailures(enableDiscoverableOn(orAllExplorerIds(explorerIds)), "Start discoverable");
    }

    /**
     * Starts searching on the given explorers, or on all of them when the list is null, passing
     * aggressivePull to each.
     */
    public void startSearch(Service service, List<String> explorerIds, boolean aggressivePull) throws IllegalStateException
    {
        checkFailures(startSearchOn(orAllExplorerIds(explorerIds), aggressivePull), "Start search");
    }

    /**
     * Shuts down in the reverse of the start order: each explorer first, then the group, then the
     * notifier.
     */
    public void stopExplorers(boolean completely)
    {
        DeviceLog.debug("DiscoveryManager", "Stopping explorers");
        for (Explorer explorer : getExplorers())
        {
            stopExplorer(explorer, completely);
        }
        ExplorerGroup explorerGroup = getExplorerGroup();
        explorerGroup.stop();
        notifier.stop();
    }

    /**
     * Disables discoverable mode on the given explorers, or on all of them when the list is null;
     * any failures are reported together.
     */
    public void stopDiscoverable(List<String> explorerIds) throws IllegalStateException
    {
        checkFailures(disableDiscoverableOn(orAllExplorerIds(explorerIds)), "Stop discoverable");
    }

    /**
     * Stops searching on the given explorers, or on all of them when the list is null.
     */
    public void stopSearch(List<String> explorerIds) throws IllegalStateException
    {
        checkFailures(stopSearchOn(orAllExplorerIds(explorerIds)), "Stop search");
    }

    public void notifyDevicesChanged(List<Device> devicesChanged)
    {
        notifier.notifyDevicesChanged(devicesChanged);
    }

    @Override
    public ExplorerGroup getExplorerGroup()
    {
        return explorers;
    }

    /**
     * Returns true only when the store accepted the device; rejects the local device, and replaces
     * a WhisperCast display that has the same CDS id, moving its services to the new device.
     */
    @Override
    public boolean onDeviceFound(Explorer explorer, Device foundDevice)
    {
        // If this is the local device then we should ignore - we don't want to add
        // ourself as a remote device
        if (WhisperLinkUtil.isLocalDevice(foundDevice))
        {
            DeviceLog.error("DiscoveryManager", "Local device re-discovered again! This should not happen");
            return false;
        }

        List<Service> duplicateServices = null;
        // The duplicate search runs over every stored device returned by getDevices(true), matched
        // by CDS id rather than UUID.
        List<Device> allDevices = store.getDevices(true);
        Device duplicateDevice = DeviceUtil.findDeviceByCdsId(allDevices, foundDevice.getCdsId());
        if (duplicateDevice != null)
        {
            if (duplicateDevice.getDeviceType() != DeviceType.WHISPER_CAST_DISPLAY.getValue())
            {
                DeviceLog.debug("DiscoveryManager", "Found CDS Duplicate that is not a WhisperCastDisplay! New Device=" + WhisperLinkUtil.describeDevice(foundDevice)
                        + " duplicate=" + WhisperLinkUtil.describeDevice(duplicateDevice));
            }
            else
            {
                DeviceLog.info("DiscoveryManager", "Found duplicate WhisperCast device - removing and transferring services");
                // The old device's services are read before onDeviceLost removes it from the
                // store, so they can be replayed onto the new device.
                duplicateServices = store.getServicesOf(duplicateDevice.getUuid());
                // Remove the duplicate device before adding the found one.
                onDeviceLost(explorer, duplicateDevice);
            }
        }
        boolean deviceAdded = store.addDevice(explorer, foundDevice);
        DeviceLog.info("DiscoveryManager", "deviceFound(): uuid=" + WhisperLinkUtil.describeDevice(foundDevice) + " explorer=" + explorer.getId() + " updated="
                + deviceAdded);
        if (deviceAdded)
        {
            // The context is told about the device before any services are transferred to it.
            context.shouldDeferAnnounce(explorer, foundDevice);
            if (duplicateServices != null)
            {
                // Transfer the collected services to the added device.
                for (Service service : duplicateServices)
                {
                    DeviceLog.debug("DiscoveryManager", "service transferred: device=" + WhisperLinkUtil.describeDevice(foundDevice) + ", service=" + service.getSid());
                    onServiceFound(explorer, service, foundDevice);
                }
            }
        }
        return deviceAdded;
    }

    @Override
    public void onExplorerStopped(Explorer explorer)
    {
        context.notifyDiscoverableComplete(explorer);
    }

    /**
     * Stores the service and then notifies the context; no check is made on whether the store
     * already held it.
     */
    @Override
    public void onServiceFound(Explorer explorer, Service service, Device device)
    {
        store.addService(service, device);
        context.notifyServiceAdded(explorer, service, device);
    }

    @Override
    public void onServiceLost(Explorer explorer, Service service, Device device)
    {
        DeviceLog.debug("DiscoveryManager", "serviceLost: device=" + device.getUuid() + ", service=" + service.getSid() + ", explorer=" + explorer.getId());
        // The context is notified only when the store actually removed the service, so losing an
        // unknown service is silent.
        if (store.removeServiceById(device.getUuid(), service.getSid()))
        {
            context.notifyServiceLost(explorer, service, device);
        }
    }

    @Override
    public void onDeviceLost(Explorer explorer, Device device)
    {
        // Services are read before removeDevice, so the list holds what the device had when it was
        // lost.
        List<Service> servicesToBeNotified = store.getServicesOf(device.getUuid());
        boolean updated = store.removeDevice(explorer, device);
        DeviceLog.debug("DiscoveryManager", "deviceLost(): uuid=" + WhisperLinkUtil.describeDevice(device) + " explorer=" + explorer.getId() + " updated=" + updated);
        // Nothing is notified when the store reports no change, such as a device this explorer
        // never added.
        if (updated)
        {
            if (servicesToBeNotified != null)
            {
                for (Service service : servicesToBeNotified)
                {
                    context.notifyServiceLost(explorer, service, device);
                }
            }
            context.onDeviceLost(explorer, device);
        }
    }

    @Override
    public DiscoveryStore getDiscoveryStore()
    {
        return store;
    }

    @Override
    public void onExplorerAdded(Explorer explorer)
    {
        context.notifyDiscoverableWritten(explorer);
    }

    /**
     * Refreshes the local store and then asks every registered explorer to clear the devices it
     * holds.
     */
    public void clearExternalDevices()
    {
        DeviceLog.debug("DiscoveryManager", "clearExternalDevices()");
        store.refreshLocalStore();

        List<String> explorerKeys = getExplorerIds();
        for (String key : explorerKeys)
        {
            // Ids are resolved again one by one, and any id that no longer maps to an explorer is
            // skipped.
            Explorer explorer = getExplorer(key);
            if (explorer != null)
            {
                explorer.clearDevices();
            }
        }
    }

    /**
     * Accepts only a non-null device with a UUID and exactly one route; each rejection records its
     * own counter metric and logs a warning. For example, a device with 0 routes counts under
     * NO_ROUTES and one with 2 routes under MULTIPLE_ROUTES.
     */
    private boolean validateDevice(Device device)
    {
        String failureString;

        if (device == null)
        {
            DeviceLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NULL", DeviceLog.Metrics.Type.COUNTER, 1.0);
            failureString = "Remote device is null";
        }
        else if (device.getUuid() == null)
        {
            DeviceLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_UUID", DeviceLog.Metrics.Type.COUNTER, 1.0);
            failureString = "Remote device has no UUID";
        }
        else if (device.getRoutesSize() == 0)
        {
            DeviceLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", DeviceLog.Metrics.Type.COUNTER, 1.0);
            failureString = "Remote device has no routes :" + device.getUuid();
        }
        else if (device.getRoutesSize() != 1)
        {
            DeviceLog.recordMetric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", DeviceLog.Metrics.Type.COUNTER, 1.0);
            failureString = "Remote device has multiple routes :" + WhisperLinkUtil.describeDeviceWithRoutes(device);
        }
        else
        {
            return true;
        }
        DeviceLog.warning("DiscoveryManager", failureString);
        return false;
    }

    /**
     * Starts a service exchange with a device found from a connection.
     */
    public void processConnectedDevice(Device device, String connectionId)
    {
        // validateDevice guarantees exactly one route, so the channel key below is always present.
        if (!validateDevice(device))
        {
            return;
        }

        // No need to use other routes, as this device structure should only ever have one.
        String channelKey = device.getRoutes().keySet().iterator().next();
        // Work out which explorer to use to exchange service information.
        Set<Explorer> validExplorers = getExplorersByChannel(channelKey);
        // A channel that no registered explorer uses ends processing without an exchange.
        if (validExplorers.size() == 0)
        {
            DeviceLog.info("DiscoveryManager", "Could not process device found from connection as channel :" + channelKey + " is not related to any explorer.");
            return;
        }

        Explorer explorer = null;
        // The loop keeps the last explorer visited unless it meets one with id "mdns", so if the
        // set holds "mdns" and one other, "mdns" is chosen; with no "mdns" the choice follows
        // HashSet order.
        if (validExplorers.size() > 1 && "inet".equals(channelKey))
        {
            // Two explorers for INET, MDNS and DS2.. we prefer to use that.
            for (Explorer possibleExplorer : validExplorers)
            {
                explorer = possibleExplorer;
                if ("mdns".equals(possibleExplorer.getId()))
                {
                    break;
                }
            }
        }
        else
        {
            // Pick any explorer in the set.
            explorer = validExplorers.iterator().next();
        }

        // Exchange services on a background thread.
        ThreadPools.runOnNewThread("DiscoveryManager_SvcExchng", new ServiceExchangeTask(device, explorer, connectionId, channelKey));
    }

    /**
     * Checks in the background that each device's device manager answers on the channels of the
     * explorers that found it; a device that does not answer on a channel is lost for the
     * explorers of that channel.
     */
    public void verifyConnectivity(List<Device> devices)
    {
        // Schedules one check per device and channel; a device with two routes yields two
        // independent tasks, and devices with no routes map are skipped.
        for (final Device device : devices)
        {
            if (device.getRoutes() == null)
            {
                continue;
            }
            for (final String channel : device.getRoutes().keySet())
            {
                ThreadPools.execute("DiscoveryManager_Verify", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The check runs on a pool thread with 5000 as its timeout argument; if it
                        // fails, the device is lost only for the explorers on that channel.
                        if (!WhisperLinkUtil.isDeviceManagerReachable(device, channel, 5000))
                        {
                            DeviceLog.warning("DiscoveryManager", "Device not reachable on " + channel + ": " + WhisperLinkUtil.describeDevice(device));
                            // Explorers are looked up when the task runs, not when it was
                            // scheduled.
                            for (Explorer explorer : getExplorersByChannel(channel))
                            {
                                onDeviceLost(explorer, device);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Ids come back in the order of the collection from getExplorers, with room sized to the
     * explorer count.
     */
    public List<String> getExplorerIds()
    {
        Collection<Explorer> explorers = getExplorers();
        List<String> explorerIds = new ArrayList<String>(explorers.size());
        for (Explorer explorer : explorers)
        {
            explorerIds.add(explorer.getId());
        }
        return explorerIds;
    }

    /**
     * Reads the device from the store with true as the second argument and may throw TException;
     * getDevice below uses getDeviceInfo instead.
     */
    public Device fetchDevice(String uuid) throws TException
    {
        return store.getDevice(uuid, true);
    }

    public Device getDevice(String uuid)
    {
        return store.getDeviceInfo(uuid);
    }

    /**
     * Null or empty ids return null without consulting PlatformCoreManager; otherwise the lookup
     * result is returned directly and may itself be null.
     */
    public Explorer getExplorer(String id)
    {
        if (StringUtil.isEmpty(id))
        {
            return null;
        }
        else
        {
            return PlatformCoreManager.getInstance().getExternalService(id);
        }
    }

    /**
     * The explorer list lives in PlatformCoreManager rather than in this class, so every method
     * sees the current registrations.
     */
    protected Collection<Explorer> getExplorers()
    {
        return PlatformCoreManager.getInstance().getExternalServices();
    }

    /**
     * Gets all of the explorers for the given channel.
     */
    public Set<Explorer> getExplorersByChannel(String key)
    {
        Collection<Explorer> explorers = getExplorers();
        // The capacity of twice the explorer count leaves room for every explorer to match without
        // rehashing.
        Set<Explorer> validExplorers = new HashSet<>(explorers.size() * 2);
        for (Explorer explorer : explorers)
        {
            if (key.equals(explorer.getChannel()))
            {
                validExplorers.add(explorer);
            }
        }

        return validExplorers;
    }
}
