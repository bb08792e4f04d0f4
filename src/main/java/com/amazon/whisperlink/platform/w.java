package com.amazon.whisperlink.platform;

/**
 * Platform features about applications.
 */
public class w {
    /** Decides which applications may offer platform-level services. */
    public interface c_2 extends l_2 {
        boolean k(String appId);
    }
}
