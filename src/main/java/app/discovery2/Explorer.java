package app.discovery2;

import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.f_2;

import app.discovery.rpc.RegistryClient;

/**
 * One discovery mechanism, identified by its transport id.
 */
public interface Explorer {
    /** The transport id that this explorer uses for communication. */
    String getTransportId();

    /** Initialize explorer with the discovery callback and registry state. */
    void initialize(DiscoveryCallback callback, RegistryClient state, DiscoveryRecord publishSetUpdate)
            throws NotSupportedException;

    void setListener(f_2 listener);

    void reset();

    /** The instance name. */
    String getIcName();

    void start();

    /**
     * isColdBoot is passed by the caller on activation.
     */
    void setActive(boolean isColdBoot);

    void resume();

    void clear();

    void stop();

    /** Announce added and withdraw removed services. */
    void sendChanges(DiscoveryRecord publishSetUpdate, boolean canRevert);

    void publish(boolean passiveOnly);
}
