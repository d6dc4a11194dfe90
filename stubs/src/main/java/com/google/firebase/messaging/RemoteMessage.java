// Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served here: a push message
// as its data map. Built from a map, so a test can hand a message to the app's messaging service
// by calling its onMessageReceived.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
