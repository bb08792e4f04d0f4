package com.amazon.whisperlink.platform;

import java.util.Map;

/**
 * A plug-in that adds platform features to the features map.
 */
public interface FeatureRegistrar {
    void registerFeatures(Map<Class<? extends PlatformFeature>, PlatformFeature> services);
}
