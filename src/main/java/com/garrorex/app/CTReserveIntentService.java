/*
 * Runs in the background, and only when the connection check does not return -1. It refreshes the
 * saved CustomerBasic record, then fetches upcoming amenity appointments and turns each one into
 * an UpcomingReservation. The reservations are sorted by start time and saved under
 * "upcomingCTReservations" through Util, and then an ACTION_RESP broadcast with no extras tells
 * receivers to load that saved list. Any exception ends the run early with no save and no
 * broadcast.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CTReserveIntentService extends IntentService {

    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.CTRESERVATION";

    private Lib lib = new Lib();
    private Util util = new Util();

    /**
     * Constructor.
     */
    public CTReserveIntentService() {
        super("CTReserveIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CustomerBasic cb = null;
        if (com.garrorex.lib.Lib.ConnectionState() != -1) {
            try {
                // Get basic customer info.
                cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                if (cb == null) // Hasn't been saved yet.
                    cb = lib.GetCustomerInfo(this);

                if (cb != null)
                    util.SaveObject(App.AppContext(), "CustomerBasic", cb);

                ArrayList<UpcomingReservation> upcomingCTReservations = new ArrayList<>();
                ArrayList<UpcomingReservation> upcomingReservations = new ArrayList<>();

                ArrayList<UpcomingAmenityAppointment> appointments = lib.GetAmenityAppointmentsUpcoming(this);

                // Convert amenity appointments to reservations
                if (appointments != null && appointments.size() > 0) {
                    for (UpcomingAmenityAppointment appointment : appointments) {
                        UpcomingReservation res = new UpcomingReservation();
                        res.TypeID = 2; // 2 is Amenity
                        res.AppointmentID = appointment.AmenititesAppointmentID;
                        res.StartDateTime = appointment.StartTime;
                        res.EndDateTime = appointment.EndTime;
                        res.Notes = appointment.Notes;
                        res.ClubID = appointment.ClubID;
                        res.ClubDescription = appointment.ClubDescription;
                        res.AmenityDescription = appointment.AmenityDescription;
                        res.OtherCustomerNames = appointment.OtherCustomerNames;

                        // For the comparator, need the start time in milliseconds.
                        String toConvert = appointment.StartTime.replace("T", " ");
                        // Locale.US keeps parsing independent of the device locale. The time
                        // itself is read in the device's default time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        Date date = formatter.parse(toConvert);
                        res.startTime = date.getTime();

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                        res.day = cal.get(Calendar.DAY_OF_WEEK);

                        upcomingCTReservations.add(res);
                    }
                }

                Collections.sort(upcomingCTReservations, new Comparator<UpcomingReservation>() {
                    public int compare(UpcomingReservation obj1, UpcomingReservation obj2) {
                        // Compares the long values directly instead of subtracting them, because a
                        // difference cast to int could overflow and flip the order.
                        return (obj1.startTime < obj2.startTime) ? -1 : ((obj1.startTime > obj2.startTime) ? 1 : 0);
                    }
                });

                // Save them to disk.
                util.SaveObject(App.AppContext(), "upcomingCTReservations", upcomingCTReservations);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_RESP);
                sendBroadcast(broadcastIntent);

            } catch (Exception ex) {
            }
        }
    }
}
