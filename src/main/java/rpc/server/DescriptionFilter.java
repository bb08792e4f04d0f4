package rpc.server;

import com.amazon.whisperlink.util.BitFlags;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceFlag;

/**
 * Tests what a description allows for connections from other devices: symmetric discovery
 * (platform access), local only (flag or access level), security. The constructor rejects null,
 * so no getter needs a null check.
 */
public final class DescriptionFilter {
    private final Service description;

    public DescriptionFilter(Service description) {
        if (description == null) {
            throw new IllegalArgumentException("Input service description is null");
        }
        this.description = description;
    }

    public String getServiceId() {
        return this.description.getSid();
    }

    public boolean requiresSymmetricDiscovery() {
        return this.description.getAccessLevel() == AccessLevel.PLATFORM.getValue();
    }

    public boolean isLocalOnly() {
        return BitFlags.hasFlag(this.description.getFlags(), ServiceFlag.LOCAL_ONLY) || this.description.getAccessLevel() == AccessLevel.LOCAL.getValue();
    }

    public boolean isSecure() {
        return WhisperLinkUtil.isSecureLevel(this.description.getSecurity());
    }
}
