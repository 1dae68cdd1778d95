/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging, not served by Maven Central).
 * No messages arrive and no token is issued. Only the members the app calls, written from its callers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service: it gets received messages and new tokens.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
