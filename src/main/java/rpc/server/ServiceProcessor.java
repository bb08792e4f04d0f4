/*
 * A Service that can also report itself to a registry client for a list of names.
 */
package rpc.server;

import app.discovery.rpc.RegistryClient;

import java.util.List;

import org.apache.thrift.TException;

public interface ServiceProcessor extends Service {
    void notifyServices(RegistryClient registryClient, List<String> serviceList) throws TException;
}
