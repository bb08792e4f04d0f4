/*
 * Keeps an in-memory map from device id to DeviceServicesRecord for discovered devices and their
 * services, and ties service lists to short snapshot hashes held by the platform's hash store. The
 * constructor seeds the map with the local device's record and schedules a recurring task that
 * runs purgeInactive and then updateHashProvider. addDevice, addService and removeDevice feed the
 * map, while the getters turn records into Device and DeviceServices views, applying online state
 * and priority filtering. Instance methods that touch the map are synchronized on this object; the
 * static hash helpers reach the hash store through PlatformCoreManager and do nothing when no
 * manager or provider exists.
 */
package app.discovery2;

import app.discovery.rpc.DeviceServices;
import app.discovery.rpc.Device;
import app.discovery.rpc.Service;
import app.platform.core.ServicesByHashHandle;
import app.platform.core.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.ServiceHashStore;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscoveryStore {
   private static final int MAX_DEVICE_ENTRIES = 300;
   private static final int MAX_SERVICES = 2000;
   private static final long DEFAULT_PURGE_INTERVAL = 43200000L;
   private static final String DEBUG_TAG = "DiscoveryStore";
   private static final String HASH_SERVICE_PROVIDER_UNEXISTING_MSG = "hash service provider doesn't exist";

   /**
    * Used only as the initial map capacity and as the size threshold in purgeInactive; the map
    * itself may grow past it.
    */
   private final int maxEntries;
   /**
    * Passed to the hash store on each tick of the scheduled task in updateHashProvider.
    */
   private final int maxServices;
   private final Map<String, DeviceServicesRecord> storesByDevice;
   /**
    * Shared by every instance and by the static helpers, so sorting and hashing use one order.
    */
   private static ServiceIdComparator idComparator = new ServiceIdComparator();
   /**
    * Read by the scheduled task each time it runs; a value of 0 makes the task throw instead of
    * purging.
    */
   private volatile long purgeIntervalMs;
   
   public DiscoveryStore() {
      this(MAX_DEVICE_ENTRIES, MAX_SERVICES, DEFAULT_PURGE_INTERVAL);
   }
   
   public DiscoveryStore(int maxEntries, int maxServices, long purgeInterval) {
      this.maxEntries = maxEntries;
      this.maxServices = maxServices;
      this.purgeIntervalMs = purgeInterval;
      storesByDevice = new HashMap<String, DeviceServicesRecord>(maxEntries);
      
      // The local device's record is created up front because getLocalServices and
      // refreshLocalStore look it up by the local id without creating it.
      Device localDevice = WhisperLinkUtil.getLocalDevice(true);
      DeviceServicesRecord localStore = new DeviceServicesRecord(localDevice);
      storesByDevice.put(WhisperLinkUtil.getLocalId(), localStore);
      
      // Both the initial delay and the period come from purgeIntervalMs, so the first purge
      // happens one full interval after construction.
      ThreadPools.scheduleAtFixedRate("DiscoveryStore_purge", new Runnable() {

         @Override
         public void run() {
            
            if (purgeIntervalMs == 0){
               throw new RuntimeException("cancel");
            }
            
            purgeInactive();
            
            // Runs after the purge on the same tick, handing maxServices to the hash store.
            updateHashProvider();
         }
      }, purgeIntervalMs, purgeIntervalMs);
   }
   
   /**
    * The hash provider of the platform's device manager feature, or null when there is none.
    */
   private static ServiceHashStore hashProvider(PlatformManager pcm) {
      ServicesByHashHandle handle = pcm.getFeature(ServicesByHashHandle.class);
      return handle != null ? handle.getServicesByHash() : null;
   }

   /**
    * Returns -1 both when no platform manager exists and when it has no hash provider; otherwise
    * it returns whatever the provider returns, which saveSnapshotHash compares against -1.
    */
   private static long saveHash(String hash, List<Service> services) {
      PlatformManager pcm = PlatformCoreManager.getCurrentInstance();
      long hashId = -1;
      ServiceHashStore p =
            null;
      if (pcm != null) {
         p = hashProvider(pcm);
         if (p != null) {
            hashId = p.a(hash, services);
         } else {
            DeviceLog.debug(DEBUG_TAG, HASH_SERVICE_PROVIDER_UNEXISTING_MSG);
         }
      }
      return hashId;
   }
   
   public static void sortServices(List<Service> services) {
      if (services == null) {
         DeviceLog.error(DEBUG_TAG, "Invalid input null services, can't sort");
         return;
      }
      Collections.sort(services, idComparator);
   }
   
   /**
    * computeSnapshotHash sorts the given list in place, so the caller's list ends up ordered by
    * service id.
    */
   public static void saveSnapshotHash(String deviceId, List<Service> services) {
      if (services == null || services.isEmpty()) {
         DeviceLog.warning(DEBUG_TAG, "services is in valid, don't save to database");
         return;
      }
      String hash = computeSnapshotHash(services);
      if (StringUtil.isEmpty(hash)) {
         DeviceLog.error(DEBUG_TAG, "services are not empty, but snapshot hash is empty");
         return;
      } else {
         DeviceLog.debug(DEBUG_TAG, String.format("Adding hash %s for services from device %s", hash, deviceId));
         // Any result other than -1 counts as saved; -1 falls through to the error log below.
         if (saveHash(hash,services) != -1) {
            return;
         }
      }
      DeviceLog.error(DEBUG_TAG, "Fail to save hash services pair into database");
   }

   /**
    * Returns a new list holding the services that pass hasPriorityAtMost against the device's
    * priority, leaving the input unchanged; a null input gives null, not an empty list.
    */
   public static List<Service> filterServices(List<Service> services, Device device) {
      if (services == null) {
         return null;
      }
      List<Service> filteredServices = new ArrayList<Service>();
      int devicePriority = WhisperLinkUtil.getDevicePriority(device);
      for (Service service : services) {
         if (WhisperLinkUtil.hasPriorityAtMost(service, devicePriority)) {
            filteredServices.add(service);
         }
      }

      return filteredServices;
   }

   /**
    * Non-empty input is sorted by service id before hashing, so the same set of services yields
    * the same hash whatever order it arrived in.
    */
   public static String computeSnapshotHash(List<Service> services) {
      final String hash;
      if (services == null || services.isEmpty()) {
         // An empty or null list gets the full SHA-1 hex digest of the empty string, without the
         // truncation applied below.
         hash = com.amazon.whisperlink.util.HashUtil.sha1Hex("");
      } else {
         Collections.sort(services, idComparator);
         hash = com.amazon.whisperlink.util.HashUtil.sha1Hex(services.toString());
         int length = hash.length();
         // SHA-1 hex is 40 characters long, so a non-empty list yields its first 10 characters;
         // the ternary only matters for a shorter string.
         return hash.substring(0, (length > 10) ? 10 : length);
      }
      return hash;
   }
   
   private void updateHashProvider() {
      PlatformManager pcm = PlatformCoreManager.getCurrentInstance();
      ServiceHashStore p = null;
      if (pcm != null) {
         p = hashProvider(pcm);
         if (p != null) {
            p.b(maxServices);
         }
      }
   }
   
   
   /**
    * Orders services by the natural String order of their sid, which is what makes snapshot hashes
    * independent of insertion order.
    */
   public static class ServiceIdComparator implements Comparator<Service> {
      @Override
      public int compare(Service s1, Service s2) {
         return s1.getSid().compareTo(s2.getSid());
      }
   }
   
   /**
    * The record is disabled for this explorer rather than removed from the map; entries leave the
    * map only through purgeInactive or refreshLocalStore.
    */
   public synchronized boolean removeDevice(Explorer explorer, Device device) {
      String deviceId = device.getUuid();
      if (storesByDevice.containsKey(deviceId)) {
         DeviceServicesRecord store = storesByDevice.get(deviceId);
         return store.disable(explorer);
      } else {
         // No corresponding entry found.
         return false;
      }
   }
   
   public synchronized boolean removeServiceById(String udn, String accessRelativeUrl) {
      // An unknown udn has no record, so nothing is removed.
      DeviceServicesRecord deviceStore = this.getStore(udn);
      // The short-circuit keeps an unknown udn from reaching removeService on a null record.
      boolean removed = deviceStore != null && deviceStore.removeService(accessRelativeUrl);
      return removed;
   }
   
   public synchronized boolean addDevice(Explorer explorer, Device device) {
      boolean changed = false;
      String deviceId = device.getUuid();
      DeviceServicesRecord store = storesByDevice.get(deviceId);
      if (store == null) {
         store = new DeviceServicesRecord(device);
         storesByDevice.put(deviceId, store);
         changed = true;
      }
      // Enable runs even for a record just created, and its result is ORed in, so the call reports
      // a change if either step made one.
      changed |= store.enable(explorer, device);

      return changed;
   }
   
   public synchronized boolean addService(Service service, Device device) {
      boolean changed = false;
      String deviceId = device.getUuid();
      // A service with an empty sid is rejected before any record is created, even for an unknown
      // device.
      if (StringUtil.isEmpty(service.getSid())) {
         DeviceLog.warning(DEBUG_TAG, "Empty service id from " + deviceId + " is not supported");
      } else if (storesByDevice.containsKey(deviceId)) {
         DeviceServicesRecord store = storesByDevice.get(deviceId);
         changed |= store.addService(service);
      } else {
         // For an unknown device a new record is built directly with this service, and the call
         // always reports a change.
         DeviceServicesRecord deviceServicesPair = new DeviceServicesRecord(device, service);
         storesByDevice.put(deviceId, deviceServicesPair);
         changed = true;
      }
      return changed;
   }
   
   /**
    * Not synchronized itself, but getLocalServices is; as a side effect the local service list is
    * sorted and its snapshot hash is saved.
    */
   public List<Service> getServices() {
      Device self = WhisperLinkUtil.getLocalDevice(false);
      List<Service> services = getLocalServices();
      saveSnapshotHash(self.getUuid(), services);
      return services;
   }
   
   /**
    * Drops every store except the one of the local device.
    */
   public synchronized void refreshLocalStore() {
      String localId = WhisperLinkUtil.getLocalId();
      // The local record is taken out before clearing and put back afterwards, so it survives.
      DeviceServicesRecord local = storesByDevice.remove(localId);
      storesByDevice.clear();
      storesByDevice.put(localId, local);
   }
   
   public synchronized List<DeviceServices> getDeviceStores() {
      List<DeviceServices> devices = new ArrayList<DeviceServices>();
      for (Map.Entry<String, DeviceServicesRecord> entry : storesByDevice.entrySet()) {
         // getDeviceOf asks for online devices only, so records without an enabled explorer are
         // left out; their services are filtered by the device's priority.
         Device device = getDeviceOf(entry);
         if (device != null) {
            List<Service> services = entry.getValue().getAllServices();
            devices.add(new DeviceServices(device, DiscoveryStore.filterServices(services, device)));
         }
      }
      return devices;
   }
   
   public synchronized Device getDevice(String deviceId, boolean isOnline) {
      Device device = null;
      if (StringUtil.isEmpty(deviceId)) {
         return null;
      } else if (deviceId.equals(WhisperLinkUtil.getLocalId())) {
         device = WhisperLinkUtil.getLocalDevice(true);
      } else {
         DeviceServicesRecord deviceStore = getStore(deviceId);
         if (deviceStore == null) {
            return null;
         }
         // An online query needs an enabled record; an offline query returns the record whatever
         // its state.
         if (isOnline && deviceStore.hasEnabled() || !isOnline) {
            device = deviceStore.getRecord(isOnline);
         }
      }
      return device;
   }
   
   public synchronized Device getDeviceFromEntry(Map.Entry<String, DeviceServicesRecord> entry, boolean isOnline) {
      if (entry == null) {
         return null;
      }
      
      Device device = null;
      String deviceId = entry.getKey();
      DeviceServicesRecord store = entry.getValue();
      
      if (StringUtil.isEmpty(deviceId) || store == null) {
         return null;
      } else if (WhisperLinkUtil.getLocalId().equals(deviceId)) {
         device = WhisperLinkUtil.getLocalDevice(true);
      } else {
         // Same online rule as getDevice: with isOnline false the record's device is returned even
         // when nothing is enabled.
         if ((isOnline && store.hasEnabled() || !isOnline)) {
            device = store.getRecord(isOnline);
         }
      }

      return device;
   }
   
   public synchronized DeviceServicesRecord getStore(String id) {
      return storesByDevice.get(id);
   }
   
   public synchronized List<Device> getDevices(boolean isOnline) {
      List<Device> devices = new ArrayList<Device>(storesByDevice.size());
      for (Map.Entry<String, DeviceServicesRecord> entry : storesByDevice.entrySet()) {
         Device device = getDeviceFromEntry(entry, isOnline);
         if (device != null) {
            devices.add(device);
         }
      }
      return devices;
   }
   
   /**
    * Unlike getDeviceStores, this includes every record with all routes and all services, without
    * online or priority filtering.
    */
   public synchronized List<DeviceServices> getAllStores() {
      List<DeviceServices> stores = new ArrayList<DeviceServices>();
      for (DeviceServicesRecord store : storesByDevice.values()) {
         stores.add(new DeviceServices(store.getAllRoutes(), store.getAllServices()));
      }
      return stores;
   }
   
   public synchronized List<Device> getDevicesWithService(String serviceId, boolean onlineDevices) {
      List<Device> devices = new ArrayList<Device>();
      for (Map.Entry<String, DeviceServicesRecord> entry : storesByDevice.entrySet()) {
         DeviceServicesRecord store = entry.getValue();
         // Unlike getDevices, the local id gets no special case here; its device comes from its
         // own record.
         Device device = store.getRecord(onlineDevices);
         if (device == null) {
            continue;
         }
         // An empty serviceId returns every device that has a record for the requested online
         // state; otherwise the service must exist and pass the priority check against its device.
         if (!StringUtil.isEmpty(serviceId)) {
            Service t = store.getServiceIf(onlineDevices, serviceId);
            if (t == null || !WhisperLinkUtil.hasPriorityAtMost(t, WhisperLinkUtil.getDevicePriority(device))) {
               continue;
            }
         }
         devices.add(device);
      }
      return devices;
   }
   
   public synchronized Device getDeviceInfo(String udn) {
      Device device = null;
      if (StringUtil.isEmpty(udn)) {
         return null;
      }
      DeviceServicesRecord store = getStore(udn);
      if (store != null) {
         device = store.getFilteredRecord();
      }
      return device;
   }
   
   public synchronized Device getDeviceOf(Map.Entry<String, DeviceServicesRecord> entry) {
      return getDeviceFromEntry(entry, true);
   }
   
   public synchronized Service getService(String udn, String accessRelativeUrl) {
      DeviceServicesRecord store = getStore(udn);
      // A record with no enabled explorer answers null even when it still holds the service.
      if (store != null && store.hasEnabled()) {
         return store.getService(accessRelativeUrl);
      } else {
         return null;
      }
   }
   
   public synchronized String getSnapshotHash() {
      return computeSnapshotHash(getLocalServices());
   }
   
   public synchronized List<Service> getLocalServices() {
      DeviceServicesRecord local = getStore(WhisperLinkUtil.getLocalId());
      // Relies on the local record set up in the constructor and kept by refreshLocalStore.
      return local.getServices(true);
   }
   
   public synchronized List<Service> getServicesOf(String udn) {
      DeviceServicesRecord store = getStore(udn);
      return store != null ? store.getAllServices() : Collections.<Service> emptyList();
   }
   
   /**
    * An empty hash, a missing manager or provider, or a null lookup result all yield an empty
    * list, so callers never get null.
    */
   public List<Service> getServicesByHash(String hash) {
      if (StringUtil.isEmpty(hash)) {
         return Collections.<Service> emptyList();
      }
      PlatformManager pcm = PlatformCoreManager.getCurrentInstance();
      ServiceHashStore p = null;
      List<Service> services = null;
      if (pcm != null) {
         p = hashProvider(pcm);
         services = p != null ? p.e(hash) : null;
      }
      if (services == null) {
         return Collections.<Service> emptyList();
      } else {
         return services;
      }
   }

   /**
    * Answers false when no platform manager or no hash provider exists, so a missing store looks
    * the same as an unknown hash.
    */
   public boolean containsHash(String hash) {
      PlatformManager pcm = PlatformCoreManager.getCurrentInstance();
      ServiceHashStore p = null;
      if (pcm != null) {
        p = hashProvider(pcm);
         if (p != null) {
            return p.c(hash);
         } else {
            DeviceLog.debug(DEBUG_TAG, HASH_SERVICE_PROVIDER_UNEXISTING_MSG);
         }
      }
      return false;
   }

   /**
    * Once the store holds more than maxEntries devices, removes every store that is no longer valid.
    */
   public synchronized void purgeInactive() {
      // With maxEntries 300, a map of 300 entries is left alone; at 301 the sweep below removes
      // every record without an enabled explorer, which may be many more than one.
      if (storesByDevice.size() <= maxEntries) {
         return;
      }
      Iterator<Map.Entry<String, DeviceServicesRecord>> iter = storesByDevice.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry<String, DeviceServicesRecord> e = iter.next();
         DeviceServicesRecord store = e.getValue();
         if (store != null && !store.hasEnabled()) {
               // Removing through the iterator avoids a ConcurrentModificationException while
               // walking the entry set.
               iter.remove();
         }
      }
   }
}
