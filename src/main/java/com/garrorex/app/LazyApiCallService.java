/*
 * Runnable that drains the lazy API call queue at background priority, then announces completion
 * with a local broadcast whose action is ServiceFinished.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;

public class LazyApiCallService implements Runnable {

    Context context;
    /**
     * Action string that receivers register for through LocalBroadcastManager, which delivers only
     * within this app's process.
     */
    public static String ServiceFinished = "garrorex.LazyApiCallService";

    public LazyApiCallService() {
        context = App.AppContext();
    }

    public void run() {
        ApiCallResults results = new ApiCallResults();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Any exception from the queue run is caught here, so the completion broadcast below is
        // still sent.
        try {
            LazyApiCallLib lazyApicalls = new LazyApiCallLib();
            lazyApicalls.processApiCalls();
        } catch (Exception ex) {
            String errMsg = ex.getMessage();
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ServiceFinished);
        broadcastIntent.putExtra("status", results.Success);
        broadcastIntent.putExtra("message", results.Message);
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(broadcastIntent);
        return;

    }
}
