package com.amazon.whisperlink.platform;

import android.content.Context;

import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import platform.init.PlatformInitializerBase;

/**
 * Binds callers to the platform of this process. The first bind starts the platform; the
 * listener hears onConnected once it runs, or onConnectFailed. The last unbind stops it.
 */
public class PlatformConnector {
    private static final String TAG = "PlatformConnector";

    /** The platform could not be started. */
    public static final int REASON_START_FAILED = 1;
    /** The listener was not bound. */
    public static final int REASON_NOT_BOUND = 2;

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onConnectFailed(int reason);

        void onDisconnectFailed(int reason);
    }

    private static final List<ConnectionListener> bound = new ArrayList<ConnectionListener>();
    private static PlatformCoreManager started;

    /**
     * Starts the platform in the background if needed, then tells the listener. context is the
     * application's, or null outside an application.
     */
    public static void bind(final Context context, final ConnectionListener listener) {
        ThreadPools.execute("PlatformConnector_bind", new Runnable() {
            @Override
            public void run() {
                synchronized (PlatformConnector.class) {
                    try {
                        if (started == null) {
                            started = new PlatformInitializerBase(context != null ? context.getApplicationContext() : null)
                                    .startPlatform();
                        }
                        if (!bound.contains(listener)) {
                            bound.add(listener);
                        }
                    } catch (Exception e) {
                        DeviceLog.error(TAG, "Failed to start the platform", e);
                        listener.onConnectFailed(REASON_START_FAILED);
                        return;
                    }
                }
                listener.onConnected();
            }
        });
    }

    /**
     * Unbinds the listener; the platform started by bind stops when no listener is left.
     */
    public static void unbind(ConnectionListener listener) {
        synchronized (PlatformConnector.class) {
            if (!bound.remove(listener)) {
                listener.onDisconnectFailed(REASON_NOT_BOUND);
                return;
            }
            if (bound.isEmpty() && started != null) {
                started.stop();
                started = null;
            }
        }
        listener.onDisconnected();
    }
}
