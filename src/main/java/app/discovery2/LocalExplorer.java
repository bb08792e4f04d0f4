/*
 * Explorer for the transports listed in ICNAMES, created only through fromId. Its discovery work
 * is a publish through ServiceExchanger, using the callback and registry state that start stored.
 */
package app.discovery2;

import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.NetworkState;

import app.discovery.rpc.RegistryClient;

import app.discovery2.exchange.ServiceExchanger;

import java.util.HashMap;
import java.util.Map;

public class LocalExplorer
        extends ExplorerAdapter {

    /**
     * Maps each supported transport id to the instance name; getChannel returns the key and getId
     * returns the value.
     */
    private static final Map<String, String> ICNAMES;

    static {
        ICNAMES = new HashMap<String, String>();
        ICNAMES.put("inet", "icinet");
        ICNAMES.put("cloud", "ictcomm");
    }

    private final String transportId;
    private final String icName;
    private DiscoveryCallback callback;
    private RegistryClient state;

    /**
     * Returns null for any transport id without an ICNAMES entry, so callers must check the
     * result.
     */
    public static LocalExplorer fromId(String transId) {
        String icname = ICNAMES.get(transId);
        return (icname != null) ? new LocalExplorer(transId, icname) : null;
    }

    private LocalExplorer(String transId, String icName) {
        this.transportId = transId;
        this.icName = icName;
    }

    private void onStart() {
    }

    @Override
    public void onNetworkEvent(NetworkState networkEvent) {
        // Depending on the event, it either calls onStart, which does nothing, or publishes at
        // once.
        if (networkEvent.d()) {
            onStart();
        } else {
            publish(false);
        }
    }

    @Override
    public void publish(boolean push) {
        ServiceExchanger.publish(this, callback, state);
    }

    @Override
    public String getChannel() {
        return transportId;
    }

    @Override
    public String getId() {
        return icName;
    }

    @Override
    public void start(DiscoveryCallback callback, RegistryClient state,
            DiscoveryRecord publishSetUpdate) throws NotSupportedException {
        this.callback = callback;
        this.state = state;
        onStart();
    }

}
