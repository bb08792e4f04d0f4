package com.amazon.whisperplay.discovery;

import android.content.Context;

import com.amazon.whisperplay.discovery.impl.FlingDiscovery;

/**
 *  Discover mediaplayers on the local network.
 */
public class PlayerDiscovery {
    private Context context;

    /** Create a PlayerDiscovery.
     * 
     * @param context the application Context
     */
    public PlayerDiscovery(Context context) {
        this.context = context;
    }

    /**
     * Listener receiving discovery callbacks
     */
    public interface DiscoveryListener {
        /** A <code>discoveryFailure</code> indicates that {@link #startDiscovery(DiscoveryListener)}
         *  failed to establish a connection.
         */
        void discoveryFailure();

        /** A <code>MediaPlayer</code> is discovered on the network.
         * 
         * @param player the device found
         */
        void playerDiscovered(MediaPlayer player);

        /** A <code>MediaPlayer</code> was lost.
         * 
         * @param player the device lost
         */
        void playerLost(MediaPlayer player);
    }

    /** Start listening for player on the network. Players are added/removed using 
     *  {@link DiscoveryListener#playerDiscovered(MediaPlayer)} and
     *  {@link DiscoveryListener#playerLost(MediaPlayer)}.
     * 
     * @param listener The listener of player found/lost.
     */
    public void startDiscovery(DiscoveryListener listener) {
        // Discovery state is static in FlingDiscovery, so every PlayerDiscovery shares it and
        // starting again replaces the listener given earlier.
        FlingDiscovery.start(context, listener);
    }

    /** Stop discovery.
     */
    public void stopDiscovery() {
        // Stopping clears the shared listener and link for all PlayerDiscovery instances, not only
        // this one.
        FlingDiscovery.shutdown();
    }
}
