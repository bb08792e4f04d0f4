package com.studio.main.connectsdk.service.command;

/**
 * Failure reported by a device service or by discovery; the text is read with getMessage().
 */
public class ServiceCommandError extends Error {

    /**
     * It extends Error, so catch (Exception) does not catch it when thrown.
     */
    public ServiceCommandError(String message) {
        super(message);
    }
}
