package app.discovery2;

import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.NetworkState;

import app.discovery.rpc.RegistryClient;

/**
 * One discovery mechanism, identified by its id and the channel (transport id) its devices are
 * reached on.
 */
public interface Explorer {
    /** The transport id that this explorer uses for communication. */
    String getChannel();

    /** Start the explorer with the discovery callback and registry state. */
    void start(DiscoveryCallback callback, RegistryClient state, DiscoveryRecord publishSetUpdate)
            throws NotSupportedException;

    void onNetworkEvent(NetworkState networkEvent);

    void reset();

    /** The instance name. */
    String getId();

    /** Make the local device discoverable. */
    void startDiscoverable();

    void stopDiscoverable();

    /**
     * aggressive is passed by the caller for a full search.
     */
    void startSearch(boolean aggressive);

    void stopSearch();

    void resume();

    /** Forget the devices found. */
    void clearDevices();

    void stop(boolean completely);

    /** Release the explorer; it is not used again. */
    void close(boolean completely);

    /** Announce added and withdraw removed services. */
    void addDiscoveryRecord(DiscoveryRecord publishSetUpdate, boolean canRevert);

    void publish(boolean passiveOnly);
}
