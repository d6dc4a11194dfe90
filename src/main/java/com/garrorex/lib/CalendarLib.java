/*
 * Reads and writes the Android calendar provider through a ContentResolver. It inserts events with
 * an optional reminder and recurrence rule, finds them again by start time, organizer and title,
 * deletes events and calendars, lists writable calendars and colors, and creates a local calendar.
 * AddAppointment calls the private finder first, so an existing event with the same start, title
 * and location is reused unless its recurring or one-off nature changed, in which case it is
 * deleted and inserted anew. AddAppointment, DeleteCalendar and AddCalendar catch exceptions and
 * report failure as 0 or false.
 */
package com.garrorex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import androidx.core.content.ContextCompat;

import com.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarLib {

    /**
     * Stored as each inserted event's organizer and used by both finders as a match key, so only
     * events carrying this value are found again or replaced.
     */
    private final String ORGANIZER = "Fitness International";
    private final String CALENDAR_PROVIDER = "content://com.android.calendar/calendars";
    private final String EVENTS_PROVIDER = "content://com.android.calendar/events";
    private final String REMINDERS_PROVIDER = "content://com.android.calendar/reminders";
    private final String COLORS_PROVIDER = "content://com.android.calendar/colors";

    // Adds a non-recurring event with the given reminder
    public long AddAppointment(int calendarID, String eventTitle, String note,
                               String eventAddress,
                               Date eventDate, long event_length_min, boolean isAllDay,
                               int reminderMin, int reminderMethod) {
        // reminderCount -1, interval 0 and an empty intervalType make this a single, non-recurring
        // event.
        return AddAppointment(calendarID, eventTitle, note, eventAddress, eventDate, event_length_min, isAllDay, reminderMin, reminderMethod, -1, 0, "");
    }

    // Add an event at a reminderCount with all new data
    public long AddAppointment(int calendarID, String eventTitle, String note,
                               String eventAddress, int notUsed,
                               Date eventDate, long event_length_min,

                               boolean isAllDay, int reminderMin,
                               int reminderMethod, int reminderCount) {
        // notUsed is dropped; reminderCount is passed on, but interval 0 and an empty intervalType
        // keep the event non-recurring.
        return AddAppointment(calendarID, eventTitle, note, eventAddress, eventDate, event_length_min, isAllDay, reminderMin, reminderMethod, reminderCount, 0, "");
    }

    // Updates current event (removing old) if new notifiction found
    // Adds at a reminderCount with existing data except reminderCount
    public long AddAppointment(int calendarID, String eventTitle, String note,
                               String eventAddress,
                               Date eventDate, long event_length_min,

                               boolean isAllDay, int reminderMin,
                               int reminderMethod, int reminderCount, int interval, String intervalType) {
        long eventID;
        Uri insertedUri;

        EventData duplicateEvent;

        TimeZone mTimeZone;
        ContentValues values;
        ContentResolver cr = App.AppContext().getContentResolver();

        values = new ContentValues();
        mTimeZone = TimeZone.getDefault();

        try {
            // Matches on exact start millis, organizer, title and location; id 0 means no match.
            duplicateEvent = FindLAFEvent(eventDate, eventTitle, eventAddress);

            if (duplicateEvent.id != 0) {
                // The duplicate is kept only if both it and the request are recurring, or both are
                // one-off. For example, an existing one-off event with intervalType "W" is deleted
                // and re-added as weekly, while a change only in frequency or count still returns
                // the old event. A null intervalType throws here, and the method returns 0.
                if ((duplicateEvent.rrule == null && intervalType.length() > 0) || (duplicateEvent.rrule != null && intervalType.length() == 0)) {
                    // Need to delete and re-add the item
                    cr.delete(ContentUris.withAppendedId(Uri.parse(EVENTS_PROVIDER), duplicateEvent.id), null, null);
                } else {
                    // Returning the existing id keeps repeated calls from creating copies.
                    return duplicateEvent.id;
                }
            }


            // event insert
            if (calendarID == 0) calendarID = 1;//ID '1' normally the local phone calendar
            values.put(Events.CALENDAR_ID, calendarID);
            values.put(Events.ORGANIZER, ORGANIZER);
            values.put(Events.TITLE, eventTitle);
            // note and eventAddress must be non-null, since length() on null throws and is caught
            // as a failed insert returning 0.
            if (note.length() > 0) {
                values.put(Events.DESCRIPTION, note);
            }
            if (eventAddress.length() > 0) {
                values.put(Events.EVENT_LOCATION, eventAddress);
            }
            if (isAllDay) {
                values.put(Events.ALL_DAY, 1);
            }

            // Start is stored as epoch millis, the same value the finders compare against dtstart.
            Long timestartMillis = eventDate.getTime();
            values.put(Events.DTSTART, timestartMillis);

            // event_length_min is a long, so the product is computed in long; 90 minutes adds
            // 5,400,000 ms.
            Long timeendMillis = timestartMillis + (event_length_min * 60 * 1000);
            values.put(Events.DTEND, timeendMillis);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                values.put(Events.EVENT_COLOR_KEY, "");
            }
            values.put(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT);
            // Uses the device's default time zone id.
            values.put(Events.EVENT_TIMEZONE, mTimeZone.getID());

            // HAS_ALARM mirrors whether a reminder row will be inserted below.
            if (reminderMin > 0) values.put(Events.HAS_ALARM, 1);
            else values.put(Events.HAS_ALARM, 0);

            // The type is matched case-insensitively: "d" gives DAILY, "M" gives MONTHLY, and "W"
            // or any other letter gives WEEKLY. With interval 4 and "m" the rule becomes
            // "FREQ=MONTHLY;COUNT=4", while interval 0 leaves it open-ended.
            if (intervalType.trim().length() > 0) {
                String freq = "WEEKLY"; // W or unknown
                if (intervalType.toUpperCase().equals("D")) {
                    freq = "DAILY";
                } else if (intervalType.toUpperCase().equals("W")) {
                    // already weekly
                } else if (intervalType.toUpperCase().equals("M")) {
                    freq = "MONTHLY";
                }
                if (freq.length() > 0) {
                    freq = "FREQ=" + freq;
                    if (interval > 0) {
                        freq = freq + ";COUNT=" + Integer.toString(interval);
                    }
                    values.put("rrule", freq);
                }
            }

            // The new event's id is the last path segment of the returned URI; a null URI throws,
            // and the method returns 0.
            insertedUri = cr.insert(Uri.parse(EVENTS_PROVIDER), values);
            eventID = Long.parseLong(insertedUri.getLastPathSegment());

            // Save Reminder
            if (reminderMin > 0) {
                ContentValues remindervalues = new ContentValues(3);

                remindervalues.put(Reminders.EVENT_ID, eventID);
                remindervalues.put(Reminders.MINUTES, reminderMin);
                // reminderMethod is passed straight to the provider's METHOD column.
                remindervalues.put(Reminders.METHOD, reminderMethod);//// 0- default 1- alert
                // A failed reminder insert is swallowed, so the event id is still returned.
                try {
                    //event.ID is id of new event
                    cr.insert(Uri.parse(REMINDERS_PROVIDER), remindervalues);
                } catch (Exception e) {
                    // Reminder failed -- just nothing
                }
            }
            return eventID;
        } catch (Exception e) {
            // Appointment failed
            return 0;
        }
    }

    /**
     * Convenience overload that takes the resolver from the activity.
     */
    public ArrayList<CalendarColors> CalendarColorList(Activity activity) {
        ContentResolver cr;

        cr = activity.getContentResolver();
        return CalendarColorList(cr);
    }

    /**
     * Queries with no projection, so the column indexes read below depend on the provider's column
     * order; below API 14 the list is returned empty.
     */
    public ArrayList<CalendarColors> CalendarColorList(ContentResolver cr) {
        Uri uri;
        Cursor cursor;

        ArrayList<CalendarColors> calendarcolors = new ArrayList<CalendarColors>();
        // Requires API level 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uri = Uri.parse(COLORS_PROVIDER);
            cursor = cr.query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(4) == 1) {
                    calendarcolors.add(new CalendarColors(cursor.getInt(1), cursor.getString(4), cursor.getString(3)));
                }
            }
            cursor.close();
        }
        return calendarcolors;
    }

    /**
     * Convenience overload that takes the resolver from the activity.
     */
    public ArrayList<Calendar> CalanderList(Activity activity) {
        ContentResolver cr;

        cr = activity.getContentResolver();
        return CalanderList(cr);
    }

    /**
     * Returns only calendars the app owns and that are shown, and an empty list unless both
     * READ_CALENDAR and WRITE_CALENDAR are granted at runtime.
     */
    public ArrayList<Calendar> CalanderList(ContentResolver cr) {
        String[] EVENT_PROJECTION = null;
        Uri uri;
        Cursor cursor;

        ArrayList<Calendar> calendars = new ArrayList<Calendar>();

        // 1) Find all calendars on the phone that can write to
        // Android 6 requires special permissions
        if (ContextCompat.checkSelfPermission(App.AppContext(),
                Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(App.AppContext(),
                Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {

            // 0 = id
            // 1 = Calendar Access Level
            // 2 = Is Calendar Visible (hidden on older versions)
            // 3 = Display Name. If there is a personalized one then that is shown
            uri = Uri.parse(CALENDAR_PROVIDER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                EVENT_PROJECTION = new String[]{
                        Calendars._ID,                           // 0
                        Calendars.CALENDAR_ACCESS_LEVEL,        // 1
                        Calendars.VISIBLE,                              // 2
                        Calendars.CALENDAR_DISPLAY_NAME         // 3
                };
            } else {
                // Before API 14 the provider used these older column names, with a hidden flag in
                // place of visible.
                EVENT_PROJECTION = new String[]{
                        Calendars._ID,                           // 0
                        "access_level",        // 1
                        "hidden",                              // 2
                        "displayName"         // 3
                };
            }
            cursor = cr.query(uri, EVENT_PROJECTION, null, null, null);
            // Limit event list to only owned/edit calendars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                while (cursor.moveToNext()) {
                    // Keeps calendars with owner access that are shown: VISIBLE is 1 here, and
                    // hidden is 0 in the older branch.
                    if (cursor.getInt(1) == Calendars.CAL_ACCESS_OWNER && cursor.getInt(2) == 1) {
                        calendars.add(new Calendar(cursor.getInt(0), cursor.getString(3)));
                    }
                }
            } else {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(1) == Calendars.CAL_ACCESS_OWNER && cursor.getInt(2) == 0) {
                        calendars.add(new Calendar(cursor.getInt(0), cursor.getString(3)));
                    }
                }
            }
            cursor.close();
        }
        return calendars;
    }

    // Delete by calendar id
    public boolean DeleteCalendar(int calendarid) {
        try {
            Uri uri = Uri.parse(CALENDAR_PROVIDER);
            String[] parms = new String[]{Integer.toString(calendarid)};
            App.AppContext().getContentResolver().delete(uri, "_id=?", parms);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Delete by calendar name
    public boolean DeleteCalendar(String calendarName) {
        try {
            Uri uri = Uri.parse(CALENDAR_PROVIDER);
            String[] parms = new String[]{calendarName};
            App.AppContext().getContentResolver().delete(uri, "name=?", parms);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the match found by title and start time only, regardless of location; returns false
     * when nothing matches.
     */
    public boolean DeleteLAFEvent(String eventTitle, Date eventDate) {
        EventData duplicateEvent;

        duplicateEvent = FindLAFEvent(eventTitle, eventDate);
        if (duplicateEvent.id == 0) return false;
        try {
            if (duplicateEvent.id > 0) {
                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_PROVIDER), duplicateEvent.id);
                App.AppContext().getContentResolver().delete(deleteUri, null, null);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // Find Event for ORGANIZER
    public EventData FindLAFEvent(String eventTitle, Date eventDate) {
        String[] PROJECTION;
        ContentResolver cr;
        android.database.Cursor cursor;
        Uri uri;
        EventData duplicateEvent;

        cr = App.AppContext().getContentResolver();
        duplicateEvent = new EventData();
        uri = Uri.parse(EVENTS_PROVIDER);
        PROJECTION = new String[]{
                Events._ID, //0
                Events.RRULE, //1
                Events.STATUS, //2
                Events.DELETED //3
        };
        // Event start time
        Long eventTime = eventDate.getTime();
        cursor = cr.query(uri
                , PROJECTION
                , "dtstart=? and organizer=? and title=?"
                , new String[]{Long.toString(eventTime), ORGANIZER, eventTitle}
                , null);
        while (cursor.moveToNext()) {
            // Rows with DELETED set are skipped, since the provider can keep deleted events as
            // flagged rows until they are synced.
            if (cursor.getInt(3) == 0) {
                duplicateEvent.id = cursor.getInt(0);
                duplicateEvent.rrule = cursor.getString(1);
                duplicateEvent.status = cursor.getInt(2);
            }
        }
        cursor.close();

        return duplicateEvent;
    }

    // Find Event for ORGANIZER
    private EventData FindLAFEvent(Date eventDate, String eventTitle, String eventLocation) {
        String[] PROJECTION;
        ContentResolver cr;
        android.database.Cursor cursor;
        Uri uri;
        EventData duplicateEvent;

        cr = App.AppContext().getContentResolver();
        duplicateEvent = new EventData();
        uri = Uri.parse(EVENTS_PROVIDER);
        PROJECTION = new String[]{
                Events._ID, //0
                Events.RRULE, //1
                Events.STATUS, //2
                Events.DELETED //3
        };
        // Event start time
        Long eventTime = eventDate.getTime();
        cursor = cr.query(uri
                , PROJECTION
                , "dtstart=? and organizer=? and title=? and ifnull(eventLocation,'')=?"
                , new String[]{Long.toString(eventTime), ORGANIZER, eventTitle, eventLocation}
                , null);
        while (cursor.moveToNext()) {
            if (cursor.getInt(3) == 0) {
                duplicateEvent.id = cursor.getInt(0);
                duplicateEvent.rrule = cursor.getString(1);
                duplicateEvent.status = cursor.getInt(2);
            }
        }
        cursor.close();

        return duplicateEvent;
    }

    /**
     * Result holder for the finders; id 0 with the default rrule "" and status -1 means no event
     * was found.
     */
    private class EventData {
        public int id = 0;
        public String rrule = "";
        public int status = -1;
    }

    /**
     * One writable calendar as listed by CalanderList: its provider id and display name.
     */
    public class Calendar {
        public int id;
        public String name;

        public Calendar() {
        }

        public Calendar(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * One color row as read by CalendarColorList.
     */
    public class CalendarColors {
        public int id;
        public String color;
        public String type;

        public CalendarColors(int id, String type, String color) {
            this.id = id;
            this.type = type;
            this.color = color;
        }
    }

    /**
     * Creates a calendar owned by account, with displayName as the name the user sees; returns
     * false only if the insert throws.
     */
    public boolean AddCalendar(String name, String displayName, String accountName, String account) {

        try {
            Uri targetUri = Uri.parse(CALENDAR_PROVIDER);
            ContentValues values = new ContentValues();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                values.put(Calendars.ACCOUNT_NAME, account);
                values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
                values.put(Calendars.NAME, name);
                values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
                // Opaque ARGB color value for the new calendar.
                values.put(Calendars.CALENDAR_COLOR, 0xFF008080);
                values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
                values.put(Calendars.OWNER_ACCOUNT, account);
                // The calendar is inserted as a sync adapter for the local account, which the
                // provider requires for creating calendars. The account name and type go both in
                // the values and in the query parameters.
                targetUri = targetUri.buildUpon()
                        .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                        .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .build();
                App.AppContext().getContentResolver().insert(targetUri, values);
            } else {
                values.put("_sync_account", "Test1");
                values.put("_sync_account_type", "LOCAL");
                values.put("name", name);

                values.put("displayName", displayName);
                values.put("color", 0xFF008080);
                values.put("access_level", Calendars.CAL_ACCESS_OWNER);
                values.put("ownerAccount", true);
                values.put("sync_events", 1);
                targetUri = targetUri.buildUpon()
                        .appendQueryParameter("_sync_account", account)
                        .appendQueryParameter("_sync_account_type", "LOCAL")
                        .build();
                App.AppContext().getContentResolver().insert(targetUri, values);
            }

        } catch (Exception e1) {
            return false;
        }
        return true;
    }
}
