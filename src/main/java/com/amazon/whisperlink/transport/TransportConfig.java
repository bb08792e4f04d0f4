package com.amazon.whisperlink.transport;

/**
 * Properties of a transport. Transports with a lower priority value are preferred.
 */
public class TransportConfig implements Comparable<TransportConfig> {
    private boolean connectionless;
    private boolean secure;
    private int priority;

    public void setConnectionless(boolean connectionless) {
        this.connectionless = connectionless;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isConnectionless() {
        return connectionless;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(TransportConfig other) {
        return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
    }

    /**
     * How a connection may be kept: cached for the same target, or reused by other callers.
     */
    public static class Options {
        private final boolean cacheable;
        private final boolean reusable;

        private Options(Builder builder) {
            this.cacheable = builder.cacheable;
            this.reusable = builder.reusable;
        }

        public boolean isCacheable() {
            return cacheable;
        }

        public boolean isReusable() {
            return reusable;
        }

        public static class Builder {
            private boolean cacheable;
            private boolean reusable;

            public Builder setCacheable(boolean cacheable) {
                this.cacheable = cacheable;
                return this;
            }

            public Builder setReusable(boolean reusable) {
                this.reusable = reusable;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }
}
