package app.discovery2;

/**
 * Every Explorer lifecycle method is a no-op here, so subclasses override only the ones they use.
 */
public abstract class ExplorerAdapter implements Explorer {
    @Override
    public void clear() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void sendChanges(DiscoveryRecord record, boolean pull) {
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
