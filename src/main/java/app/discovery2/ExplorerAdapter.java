/*
 * Gives ten Explorer methods empty bodies so that a subclass need override only the calls it
 * handles; the adapter keeps no state of its own.
 */
package app.discovery2;

public abstract class ExplorerAdapter implements Explorer {
    @Override
    public void clearDevices() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void addDiscoveryRecord(DiscoveryRecord record, boolean pull) {
    }

    @Override
    public void startSearch(boolean aggressive) {
    }

    @Override
    public void stopSearch() {
    }

    @Override
    public void startDiscoverable() {
    }

    @Override
    public void stopDiscoverable() {
    }

    @Override
    public void stop(boolean completely) {
    }

    @Override
    public void close(boolean completely) {
    }
}
