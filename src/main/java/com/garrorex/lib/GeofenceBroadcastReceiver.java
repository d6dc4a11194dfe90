/*
 * Handles geofence transitions delivered by broadcast: the first triggering geofence's request ID
 * selects a GeofenceTarget, and its id or name plus the trigger location, accuracy and distance
 * form a tracking message. Exit and dwell each log one track record per triggering geofence
 * through InsertUserTrack. Dwell also posts a notification throttled by a timestamp in default
 * SharedPreferences, and exit removes it.
 */
package com.garrorex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.garrorex.app.NotificationsLib;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Triggered by the Geofence. The target club is looked up from the request ID of the first
 * triggering Geofence; on dwell a notification is posted, on exit it is removed.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared by postNotice and removeNotice so an exit removes the notification a dwell posted.
     */
    public static int GEOFENCE_MESSAGE_ID = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceLib lib = new GeofenceLib(context);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            geofencingEvent.getErrorCode();
        } else {
            // Get the transition type.
            int geofencingTransition = geofencingEvent.getGeofenceTransition();

            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            Location triggerLocation = geofencingEvent.getTriggeringLocation();
            float currentAccuracy= triggerLocation.getAccuracy();
            double currentLat = triggerLocation.getLatitude();
            double currentLong = triggerLocation.getLongitude();
            int i;

            GeofenceSettings Settings=lib.getTargets();
            // Every record of this event describes the first triggering geofence, even when
            // several were triggered.
            float distance=triggerLocation.distanceTo(Settings.getTarget(((Geofence) triggeringGeofences.get(0)).getRequestId()).toLocation());
            GeofenceTarget Target=lib.getTargets().getTarget(((Geofence) triggeringGeofences.get(0)).getRequestId());
            int clubid=Target.id;
            String clubinfo = "clubid="+Target.id;
            // A target id of 0 falls back to the name, giving "clubid=<name>" instead of
            // "clubid=0".
            if(Target.id==0) {
                clubinfo = "clubid="+Target.name;
            }
            // Locale.US keeps "." as the decimal separator, giving e.g.
            // ",lat=1.234567,long=2.345678,accuracy=12,distancefromclub=35.5".
            String uservalues = ",lat="+String.format(Locale.US, "%.6f", currentLat)+",long="+String.format(Locale.US, "%.6f", currentLong)+",accuracy="+String.format(Locale.US, "%.0f", currentAccuracy)+",distancefromclub="+String.format(Locale.US, "%.1f", distance);

            switch(geofencingTransition) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    for (i = 0; i < triggeringGeofences.size(); i++) {
                    }
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    for (i = 0; i < triggeringGeofences.size(); i++) {
                        removeNotice(context);
                        //insert into tbl_UserTrack
                        new GeofenceLib(context).InsertUserTrack(false,"GetGeoFenceExitCoordinates",getTrackingMsg("exit",context, clubinfo,uservalues),clubid);

                    }
                    break;
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    for (i = 0; i < triggeringGeofences.size(); i++) {
                        Geofence gf = (Geofence) triggeringGeofences.get(i);
                        // The track record is written on each dwell whether or not the throttle
                        // let the notification through.
                        postNotice(context,"Tap to open your Membership Card.");

                        //insert into tbl_UserTrack
                        new GeofenceLib(context).InsertUserTrack(false,"GeoFenceEntryNotificationSent",getTrackingMsg("entry",context, clubinfo,uservalues),clubid);
                    }
                    break;
                default:
                    //unknown transition
            };
        }

    }
    //get message
    private String getTrackingMsg(String SlotType, Context context, String clubinfo, String UserValues){

        // Builds "clubinfo,radius=R" plus the user values; R is GeofenceLib's exit or entry
        // radius, or 0 for any other slot type.
        GeofenceLib lib = new GeofenceLib(context);
        int Radius = 0;
        if(SlotType.equals("exit")){
            Radius=lib.Radius_Exit;
        }
        else if(SlotType.equals("entry")){
            Radius=lib.Radius_Entry;
        }
        String msg = clubinfo+",radius=" + Radius+ UserValues;
        return msg;
    }

    private void postNotice(Context context, String msg) {

            NotificationsLib lib =new NotificationsLib();
            GeofenceLib glib = new GeofenceLib(context);
                Calendar calnow = Calendar.getInstance();
                long now = calnow.getTimeInMillis();
                long LastNoticeTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("LastPostNoticeTime",0);

                // Math.abs also lets a stored time ahead of the clock expire. With
                // Frequency_SendNotification 30, posts need more than 1,800,000 ms between them;
                // the stored default 0 lets a first dwell through, and the timestamp advances only
                // when a notice is posted.
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // post at most once per Frequency_SendNotification minutes
                if (Math.abs(LastNoticeTime-now)>glib.Frequency_SendNotification*60*1000 ) {
                    ed.putLong("LastPostNoticeTime", now);
                    ed.apply();

                    lib.PostNotification(NotificationsLib.Action.QR,"Open Membership Card", msg, GEOFENCE_MESSAGE_ID );
                }

    }

    private void removeNotice(Context context)
    {
        NotificationsLib lib = new NotificationsLib();
        lib.RemoveNotification(GEOFENCE_MESSAGE_ID);

    }

}
