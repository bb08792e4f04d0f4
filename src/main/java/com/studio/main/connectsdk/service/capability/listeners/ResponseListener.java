package com.studio.main.connectsdk.service.capability.listeners;

import com.studio.main.connectsdk.service.command.ServiceCommandError;

/**
 * Result of one request to a device: exactly one of the two methods is called.
 */
public interface ResponseListener<T> {
    /**
     * object may be null, for example for a Void result.
     */
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
