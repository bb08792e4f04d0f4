package com.studio.main.connectsdk.service.sessions;

/**
 * Handle for media started on a device; a back-end hands one out with each launch.
 */
public class LaunchSession {
}
