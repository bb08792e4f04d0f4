package com.studio.main.connectsdk.discovery.provider;

import android.content.Context;

import com.amazon.whisperplay.discovery.MediaPlayer;
import com.amazon.whisperplay.discovery.PlayerDiscovery;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.service.FireTVService;
import com.studio.main.connectsdk.service.command.ServiceCommandError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the media players PlayerDiscovery finds to DiscoveryManager, one ConnectableDevice each
 * with a FireTVService. The player tells only its id and name: the id is the device's address on
 * the player network, and the name stands for both the friendly and the model name.
 */
public class FireTVDiscoveryProvider implements PlayerDiscovery.DiscoveryListener {
    private PlayerDiscovery playerDiscovery;
    /**
     * Devices reported, by player id; a player found again keeps its device.
     */
    private Map<String, ConnectableDevice> foundDevices = new ConcurrentHashMap<>();

    public FireTVDiscoveryProvider(Context context) {
        playerDiscovery = new PlayerDiscovery(context);
    }

    public void start() {
        playerDiscovery.startDiscovery(this);
    }

    /**
     * Stops looking; devices already reported stay listed.
     */
    public void stop() {
        playerDiscovery.stopDiscovery();
    }

    @Override
    public void discoveryFailure() {
        // Discovery is not restarted here; the failure is only reported.
        DiscoveryManager.getInstance().discoveryFailed(new ServiceCommandError("Cannot search for Fire TV players"));
    }

    @Override
    public void playerDiscovered(MediaPlayer player) {
        // A player reported again is ignored, so DiscoveryManager gets one addDevice per player
        // until that player is lost.
        if (foundDevices.containsKey(player.getDeviceId())) {
            return;
        }
        ConnectableDevice device = new ConnectableDevice(player.getDeviceId(), player.getName(), player.getName(),
                new FireTVService(player));
        // Stored before addDevice; playerLost can only remove a device that was recorded here.
        foundDevices.put(player.getDeviceId(), device);
        DiscoveryManager.getInstance().addDevice(device);
    }

    @Override
    public void playerLost(MediaPlayer player) {
        // remove gives null for a player never reported or already lost, so removeDevice runs at
        // most once per device.
        ConnectableDevice device = foundDevices.remove(player.getDeviceId());
        if (device != null) {
            DiscoveryManager.getInstance().removeDevice(device);
        }
    }
}
