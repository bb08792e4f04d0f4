package com.amazon.whisperlink.transport;

/**
 * A transport the platform knows by its scheme (its channel name). Specs are ordered by their
 * configuration.
 */
public interface TransportSpec extends Comparable<TransportSpec> {
    TransportConfig getConfig();

    String getScheme();

    boolean isConnectionOriented();

    void start();

    void stop();
}
