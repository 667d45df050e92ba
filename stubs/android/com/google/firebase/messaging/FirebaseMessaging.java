// Stand-in for Google's cloud push messaging (stubs/): not rebuilt; topic subscriptions go nowhere.
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // No cloud to subscribe with.
    }
}
