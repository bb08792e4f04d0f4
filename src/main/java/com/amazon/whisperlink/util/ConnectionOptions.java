/*
 * Carries per-connection settings from a caller to the connection code. The nested Builder holds
 * the values, and the private constructor copies them and checks the idle timeout. Afterwards the
 * fields can only be read, through getters. buildOptions turns the nullable cacheable and reusable
 * flags into TransportConfig.Options and passes on only the flags that were set.
 */
package com.amazon.whisperlink.util;

import app.discovery.rpc.ConnectionInfo;
import com.amazon.whisperlink.transport.TransportConfig;

public class ConnectionOptions {
    private String target;
    private ConnectionInfo filter;
    private int priority;
    /**
     * Boxed so that null can mean "not set": buildOptions skips null flags, and the is* getters
     * read null as false.
     */
    private Boolean reusable;
    private Boolean cacheable;
    private Boolean secure;
    private int idleTimeout;
    private int connectTimeout;

    private ConnectionOptions(ConnectionOptions.Builder builder) {
        this.cacheable = builder.cacheable;
        this.reusable = builder.reusable;
        this.target = builder.target;
        this.secure = builder.secure;
        this.priority = builder.priority;
        int sendTimeout = builder.sendTimeout;
        this.idleTimeout = builder.idleTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.filter = builder.filter;
        // -1 is accepted as a special value, and zero or any positive value passes; any other
        // negative throws. For example, -1 is kept and -5 is rejected.
        if (this.idleTimeout < 0 && this.idleTimeout != -1) {
            throw new IllegalArgumentException("Invalid idle timeout value:" + this.idleTimeout);
        }
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * A flag left null is not set on the TransportConfig builder, so that builder's own default
     * applies to it.
     */
    public TransportConfig.Options buildOptions() {
        TransportConfig.Options.Builder optionsBuilder = new TransportConfig.Options.Builder();
        if (this.cacheable != null) {
            optionsBuilder.setCacheable(this.cacheable);
        }

        if (this.reusable != null) {
            optionsBuilder.setReusable(this.reusable);
        }

        return optionsBuilder.build();
    }

    public ConnectionInfo getFilter() {
        return this.filter;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Boolean.TRUE.equals returns false for null, so an unset flag reads as not cacheable.
     */
    public boolean isCacheable() {
        return Boolean.TRUE.equals(this.cacheable);
    }

    public boolean isSecure() {
        return Boolean.TRUE.equals(this.secure);
    }

    /**
     * Fields start as null or 0 until set, and each build() call constructs a new
     * ConnectionOptions from the current values.
     */
    public static class Builder {
        private String target;
        private ConnectionInfo filter;
        private Boolean reusable;
        private Boolean cacheable;
        private Boolean secure;
        private int priority;
        private int sendTimeout;
        private int idleTimeout;
        private int connectTimeout;

        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }

        public Builder setTarget(String target) {
            this.target = target;
            return this;
        }

        public Builder setFilter(ConnectionInfo filter) {
            this.filter = filter;
            return this;
        }
    }
}
