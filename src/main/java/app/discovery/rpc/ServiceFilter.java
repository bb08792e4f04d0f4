/*
 * Declares the three filter calls served by ServiceFilterProcessor: adding or removing a
 * string-to-string filter map tied to a RegistrarListener callback, and refresh, which returns a
 * boolean.
 */
package app.discovery.rpc;

import java.util.Map;

import org.apache.thrift.TException;

public interface ServiceFilter {
  void removeServiceFilter(Map<String, String> filter, RegistrarListener callback) throws TException;
  
  void addServiceFilter(Map<String, String> filters, RegistrarListener callback) throws TException;
  
  boolean refresh(Map<String, String> filters, RegistrarListener callback) throws TException;
}
