package com.amazon.whisperplay.discovery.impl;

import com.amazon.whisperlink.util.q;

import app.discovery.rpc.c_2;
import app.discovery.rpc.f_2;
import app.discovery.rpc.w2;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

class RegistrarCallback extends f.a.a.h.b implements w2.b {
    /**
     * Static, so the service of the most recently constructed callback applies to every instance.
     */
    private static String mService;

    RegistrarCallback(String service) {
        mService = service;
    }

    @Override
    public Object D() {
        return this;
    }

    @Override
    public void W(String route) throws TException {
    }

    @Override
    public void e(String route) throws TException {

    }

    @Override
    public void h(f_2 device, c_2 service, String route) throws TException {
        // Devices for which q.F is true are ignored for both add and remove events.
        if (q.F(device)) {
            return;
        }

        if (service.k().equals(mService)) {
            // Additions on the "tcomm" route are not reported. Removal of any route reports the
            // player lost, even when other routes remain.
            if (!route.equals("tcomm")) {
                String msg = "RegistrarCb: service added - " + device.n() + " [" + route + "]";

                FlingDiscovery.onDeviceAdded(device);
            }
        }
    }

    @Override
    public void N(f_2 device, c_2 service, String route) throws TException {
        if (q.F(device)) {
            return;
        }
        
        if (service.k().equals(mService)) {
            String msg = "RegistrarCb: route removed - " + device.n() + " [" + route
                    + "] remain routes" + device.l().toString();

            FlingDiscovery.onDeviceRemoved(device);
        }
    }

    @Override
    public TProcessor u() {
        return new w2.c_2<>(this);
    }
}
