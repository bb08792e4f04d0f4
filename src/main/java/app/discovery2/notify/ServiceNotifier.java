package app.discovery2.notify;

import app.discovery.rpc.Device;
import app.discovery2.DiscoveryManager2;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.DeviceNotifier;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.ThreadPools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Tells other devices about the local device again when it changed for them: when a channel
 * changed, the devices reached on it; on request, the devices given. Sends run one after the
 * other in the background while the notifier is started.
 */
public class ServiceNotifier {
    private static final String TAG = "ServiceNotifier";

    private final DiscoveryManager2 manager;
    private ExecutorService executor;

    public ServiceNotifier(DiscoveryManager2 manager) {
        this.manager = manager;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = ThreadPools.newSingleThreadExecutor("ServiceNotifier");
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void onChannelChanged(String channel) {
        for (Device device : manager.getDiscoveryStore().getDevices(true)) {
            if (!WhisperLinkUtil.isLocalDevice(device) && device.getRoutes() != null && device.getRoutes().containsKey(channel)) {
                send(device, channel);
            }
        }
    }

    public void notifyDevicesChanged(List<Device> devicesChanged) {
        for (Device device : devicesChanged) {
            if (device.getRoutes() != null) {
                for (String channel : device.getRoutes().keySet()) {
                    send(device, channel);
                }
            }
        }
    }

    private synchronized void send(final Device device, final String channel) {
        if (executor == null) {
            DeviceLog.debug(TAG, "Not started, device not notified: " + WhisperLinkUtil.describeDevice(device));
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean sent = DeviceNotifier.sendToDevice(device, channel);
                    DeviceLog.debug(TAG, "Notified " + WhisperLinkUtil.describeDevice(device) + " on " + channel + ": " + sent);
                }
            });
        } catch (RejectedExecutionException e) {
            DeviceLog.debug(TAG, "Stopped, device not notified: " + WhisperLinkUtil.describeDevice(device));
        }
    }
}
