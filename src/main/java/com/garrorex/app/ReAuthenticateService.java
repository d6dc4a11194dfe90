/*
 * Runnable that renews the user's login: it sets its thread priority, then, if a user is logged
 * in, reads the stored account and calls ReAuthenticate with its username and password. Every
 * exception is swallowed.
 */
package com.garrorex.app;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;

public class ReAuthenticateService implements Runnable {
    public ReAuthenticateService(boolean homeScreen) {
        if (homeScreen)
            highPriority = true;
    }
    
    boolean highPriority = false;
    /**
     * Application context, taken when the object is built.
     */
    Context context = App.AppContext();

    @Override
    public void run() {
        try {
            // setThreadPriority affects the thread that calls it, so this only works when run()
            // executes on its own thread.
            if (highPriority)
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            else
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Lib wsLib = new Lib();

            if (wsLib.IsUserLoggedIn(App.AppContext())) {
                MemberAccount account = wsLib.GetUser(context);
                wsLib.ReAuthenticate(context, account.Username, account.Password);
                Log.d("krg", "ReAuth service done");
            }
        } catch (Exception e) {

        }
    }

}
