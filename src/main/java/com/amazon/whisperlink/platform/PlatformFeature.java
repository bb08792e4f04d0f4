package com.amazon.whisperlink.platform;

/**
 * Marks a platform feature: a plug-in object that the platform hands out by its interface
 * (PlatformManager.getFeature).
 */
public interface PlatformFeature {
}
