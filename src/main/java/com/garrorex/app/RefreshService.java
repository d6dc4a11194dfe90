/*
 * IntentService that, when a connection exists, asks the server for its time and stores the
 * device-minus-server offset in seconds. The offset goes into the "ServerTimeDiff" entry of
 * private_preferences and into any saved check-in values.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.App;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RefreshService extends IntentService {

    public RefreshService(String name) {
        super(name);
    }

    /**
     * No-argument constructor, which Android needs to create the service itself.
     */
    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        refreshTimeDifference();
    }

    private void refreshTimeDifference() {
        // A ConnectionState of -1 skips the refresh, and nothing is fetched or stored.
        if (com.garrorex.lib.Lib.ConnectionState() != -1) {
            com.garrorex.api.Lib libServices = new com.garrorex.api.Lib();
            String serverTime = libServices.ServerTime(getApplicationContext());
            if (serverTime != null) {
                Date date = com.garrorex.lib.Lib.ConvertStringToUTCDate(serverTime);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Changing the time zone does not move the instant, so getTimeInMillis still
                    // equals the parsed server time.
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long systemTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                            .getTimeInMillis();
                    // Positive when the device clock is ahead. A device at 12:00:05 UTC and a
                    // server at 12:00:00 give 5000 ms, stored as 5 seconds; integer division
                    // truncates, so 5999 ms also gives 5.
                    long difference = systemTime - calendar.getTimeInMillis();

                    Context context = App.AppContext();

                    // save the offset in seconds
                    long timeDiff = difference / 1000;
                    SharedPreferences pref = context.getSharedPreferences("private_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("ServerTimeDiff", timeDiff);
                    // apply writes asynchronously and does not report failure.
                    editor.apply();

                    // update the stored check-in values
                    AppUtil appUtil = new AppUtil();
                    CheckinValues2 checkinVals = appUtil.GetCheckinValues();
                    if (checkinVals != null) {
                        // Narrowed to int, which holds offsets in seconds up to about 68 years.
                        checkinVals.TimeDiff = (int) timeDiff;
                        appUtil.SaveCheckinValues(checkinVals);
                    }
                }
            }
        }
    }
}
