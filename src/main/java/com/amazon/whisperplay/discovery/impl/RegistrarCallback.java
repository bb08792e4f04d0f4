/*
 * Receives registrar discovery events on the callback server and turns those for the configured
 * service id into FlingDiscovery add and remove calls. Local devices are skipped. Additions over
 * the tcomm route are ignored, while removals on any route pass through.
 */
package com.amazon.whisperplay.discovery.impl;

import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.Service;
import app.discovery.rpc.Device;
import app.discovery.rpc.DiscoveryService;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import rpc.server.BaseCallbackService;

class RegistrarCallback extends BaseCallbackService implements DiscoveryService.DiscoveryIface {
    /**
     * Static, so each new instance overwrites the id that every instance compares against.
     */
    private static String mService;

    RegistrarCallback(String service) {
        mService = service;
    }

    @Override
    public Object getTarget() {
        return this;
    }

    /**
     * Completion and write notifications need no action here.
     */
    @Override
    public void discoverableComplete(String route) throws TException {
    }

    @Override
    public void discoverableWritten(String route) throws TException {

    }

    @Override
    public void serviceAdded(Device device, Service service, String route) throws TException {
        // Local devices are ignored for both add and remove events.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }

        if (service.getSid().equals(mService)) {
            // A device seen only on the tcomm route is never reported as added.
            if (!route.equals("tcomm")) {
                String msg = "RegistrarCb: service added - " + device.getUuid() + " [" + route + "]";

                FlingDiscovery.onDeviceAdded(device);
            }
        }
    }

    @Override
    public void serviceRemoved(Device device, Service service, String route) throws TException {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        
        // Unlike serviceAdded, removals are reported whatever the route.
        if (service.getSid().equals(mService)) {
            String msg = "RegistrarCb: route removed - " + device.getUuid() + " [" + route
                    + "] remain routes" + device.getRoutes().toString();

            FlingDiscovery.onDeviceRemoved(device);
        }
    }

    @Override
    public TProcessor getProcessor() {
        return new DiscoveryService.Processor<>(this);
    }
}
