// Stand-in for Firebase Instance ID's result (see FirebaseInstanceId): carries the push token
// that App.onCreate reads with getToken().
package com.google.firebase.iid;

/**
 * No getId(), unlike Firebase's.
 */
public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
