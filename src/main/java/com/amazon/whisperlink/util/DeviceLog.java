package com.amazon.whisperlink.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log and metrics front of the platform. Messages go to java.util.logging under the logger
 * "whisperlink", prefixed with their tag; metrics are gathered in a handle and written to the
 * debug log when the handle is recorded.
 */
public class DeviceLog {
    public static final String CACHE_MISS_PREFIX = "CACHE_MISS_";

    private static final Logger LOGGER = Logger.getLogger("whisperlink");

    /**
     * Marks the start or the end of a timed step written by perf.
     */
    public enum PerfEvent {
        START,
        END
    }

    public static class Metrics {
        public enum Type {
            COUNTER,
            RECORD,
            START_TIMER,
            STOP_TIMER,
            REMOVE_TIMER
        }

        /**
         * Counters and timers of one unit of work. RECORD writes what was gathered and clears it.
         */
        public static class Handle {
            private final Map<String, Double> values = new HashMap<String, Double>();
            private final Map<String, Long> timers = new HashMap<String, Long>();

            synchronized void apply(String name, Type type, double value) {
                switch (type) {
                case COUNTER:
                    Double old = values.get(name);
                    values.put(name, (old == null ? 0.0D : old) + value);
                    break;
                case START_TIMER:
                    timers.put(name, System.currentTimeMillis());
                    break;
                case STOP_TIMER:
                    Long start = timers.remove(name);
                    if (start != null) {
                        values.put(name, (double) (System.currentTimeMillis() - start));
                    }
                    break;
                case REMOVE_TIMER:
                    timers.remove(name);
                    break;
                case RECORD:
                    if (!values.isEmpty()) {
                        debug("Metrics", values.toString());
                    }
                    values.clear();
                    timers.clear();
                    break;
                default:
                    break;
                }
            }
        }
    }

    private static void log(Level level, String tag, String message, Throwable t) {
        if (LOGGER.isLoggable(level)) {
            LOGGER.log(level, tag + ": " + message, t);
        }
    }

    public static void debug(String tag, String message) {
        log(Level.FINE, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(Level.FINE, tag, message, t);
    }

    public static void info(String tag, String message) {
        log(Level.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        log(Level.INFO, tag, message, t);
    }

    public static void warning(String tag, String message) {
        log(Level.WARNING, tag, message, null);
    }

    public static void warning(String tag, String message, Throwable t) {
        log(Level.WARNING, tag, message, t);
    }

    public static void error(String tag, String message) {
        log(Level.SEVERE, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(Level.SEVERE, tag, message, t);
    }

    public static Metrics.Handle getMetrics() {
        return new Metrics.Handle();
    }

    /**
     * A null handle or a null name (other than for RECORD) records nothing.
     */
    public static void recordMetric(Metrics.Handle metrics, String name, Metrics.Type type, double value) {
        if (metrics == null || (name == null && type != Metrics.Type.RECORD)) {
            return;
        }
        metrics.apply(name, type, value);
    }

    public static void perf(String tag, String name, String message, PerfEvent event) {
        debug(tag, message + " " + name + " " + event + " at " + System.currentTimeMillis());
    }
}
