// Stand-in for Firebase Instance ID: firebase-iid is served, but its getInstance() needs a Firebase
// project (an initialised FirebaseApp) and a real push token Google's servers. It hands out a token
// made on this machine: a random UUID, kept in the app's
// SharedPreferences so it stays the same across launches. The Task is already complete, so
// listeners added to it run on the main thread.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The real library finds the app through its own start-up; the stand-in asks App.
        SharedPreferences prefs = App.AppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
