/*
 * A single check of whether an implementing object is currently enabled.
 */
package rpc.server;

public interface Enableable {
    boolean isEnabled();
}
