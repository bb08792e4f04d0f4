/*
 * Receives Firebase Cloud Messaging pushes and passes each one straight to the base class without
 * handling it here.
 */
package com.studio.main.fbservice;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
