package com.amazon.whisperlink.platform;

/**
 * Platform features about applications.
 */
public class AppFeatures {
    /** Decides which applications may offer platform-level services. */
    public interface TrustDecider extends l_2 {
        boolean k(String appId);
    }
}
