package rpc.server;

import app.discovery.link.rpc.Description;

public abstract class BaseServiceProcessor extends BaseService implements ServiceProcessor {
    protected Description description;

    protected BaseServiceProcessor(Description description) {
        this.description = description;
        // Called from the constructor, so an overriding getSupportedClasses runs before subclass
        // fields are initialized.
        initRegistry();
    }

    private void initRegistry() {
        Class[] supportedClasses = getSupportedClasses();
        DeviceCallbackRegistry deviceCallbackRegistry = new DeviceCallbackRegistry(supportedClasses);
    }

    /**
     * null means no supported classes. DeviceCallbackRegistry accepts null or an empty array.
     */
    protected Class[] getSupportedClasses() {
        return null;
    }

    public final Description getDescription() {
        return this.description;
    }
}
