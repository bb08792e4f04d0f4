// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): the message
// type handed to FirebaseMessagingService.onMessageReceived; the app reads nothing from it.
package com.google.firebase.messaging;

public class RemoteMessage {
}
