// Stand-in for Firebase Cloud Messaging's service base class, which is not served here (push needs
// Google's servers): LafFirebaseMessagingService overrides the two callbacks below; nothing on this
// machine calls them except a test delivering a RemoteMessage or a token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
