/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging, not served by Maven Central).
 * No messages arrive and no token is issued. Only the members the app calls, written from its callers.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInitEnabled;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
