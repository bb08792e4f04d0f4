package com.amazon.whisperlink.platform;

/**
 * Platform features about applications.
 */
public class AppFeatures {
    /** Decides which applications may offer platform-level services. */
    public interface TrustDecider extends PlatformFeature {
        boolean isTrusted(String appId);
    }
}
