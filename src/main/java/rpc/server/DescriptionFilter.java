package rpc.server;

import com.amazon.whisperlink.util.n;

import app.discovery.rpc.CapabilityTypes;
import app.discovery.link.rpc.Description;
import app.discovery.rpc.ServiceCategory;
import app.discovery.rpc.ServiceProperty;

/**
 * Tests a description against the FILTERED_* constants. The constructor rejects null, so no getter
 * needs a null check.
 */
public final class DescriptionFilter {
    private final Description description;

    public DescriptionFilter(Description description) {
        if (description == null) {
            throw new IllegalArgumentException("Input service description is null");
        }
        this.description = description;
    }

    public String getServiceName() {
        return this.description.getServiceId();
    }

    public boolean hasCapability() {
        return n.b(this.description.getCapabilities(), CapabilityTypes.FILTERED_CAPABILITY);
    }

    public boolean hasServiceProperty() {
        return n.b(this.description.getProperties(), ServiceProperty.FILTERED_PROPERTY);
    }

    public boolean hasCategory() {
        return n.b(this.description.getCategories(), ServiceCategory.FILTERED_CATEGORY);
    }
}
