/*
 * Declares the eleven calls a device answers over Thrift: adding and removing listeners, looking
 * up user, device and service information, swapping service lists, and notices of remote services
 * found or lost. DeviceServiceProcessor decodes incoming messages and hands each known method name
 * to one of these.
 */
package app.discovery.rpc;

import java.util.List;

import org.apache.thrift.TException;

public interface DeviceService {
  void registerUserListener(RegistrarListener listener, boolean singleton) throws TException;
  
  UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException;
  
  DeviceServices getDeviceServices() throws TException;
  
  void remoteServicesFound(Device dev, List<Service> service, String for_id) throws TException;
  
  Service getLocalService(String sid) throws TException;
  
  DeviceServices getDeviceServicesBySid(String sid) throws TException;
  
  DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String for_id) throws TException;
  
  void remoteServicesLost(Device dev, List<Service> service, String for_id) throws TException;
  
  void deregisterUserListener(RegistrarListener listener) throws TException;
  
  RegistrarListener getDataExporterFor(String sid) throws TException;
  
  Device getFullDeviceInfo() throws TException;
}
