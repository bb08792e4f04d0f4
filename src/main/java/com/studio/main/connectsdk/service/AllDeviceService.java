/*
 * An Android service that ties discovery to its own life: onCreate gives DiscoveryManager the
 * application context, each start request starts discovery, and destruction stops it.
 */
package com.studio.main.connectsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.studio.main.connectsdk.discovery.DiscoveryManager;

/**
 * Runs device discovery while the app is up; starting it again is harmless.
 */
public class AllDeviceService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before start(), which reads the context to reach the Wi-Fi service.
        DiscoveryManager.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DiscoveryManager.getInstance().start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DiscoveryManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
