/*
 * Plug-in contract that lets a component supply its own host of system services, built against the
 * platform's registry.
 */
package app.platform.core;

import app.discovery.rpc.RegistryClient;

public interface ServiceFactory {

    ServiceHost createSystemServices(RegistryClient registry);
}
