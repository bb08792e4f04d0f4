package com.amazon.whisperlink.platform.provider;

import android.content.Context;

import java.util.Map;

/**
 * Provide a map from interface class to implementation object.
 */
public interface ServiceProvider {
    /**
     * Returns a map from interface class to implementation object.
     * 
     * @param context
     *            the context
     * @return map from interface class to implementation object.
     */
    Map<Class<?>, Object> getServices(Context context);
}
