/*
 * Registers the club geofences through GeofenceLib and then starts it with true, at default thread
 * priority, when run on a worker thread.
 */
package com.garrorex.services;

import android.content.Context;

import com.App;
import com.garrorex.lib.GeofenceLib;

public class UpdateGeofenceData implements Runnable {
    Context context;
    /**
     * A public string key kept as a static field.
     */
    public static String ForecastUpdated = "spotforecast.currentReadingUpdated";

    public UpdateGeofenceData() {
        context = App.AppContext();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        GeofenceLib geofenceLib = new GeofenceLib(context);
        geofenceLib.RegisterGenfenceClubs();
        geofenceLib.start(true);
    }
}
