/*
 * Keeps a local SQLite copy of a customer's workout calendar and its event types, and tracks which
 * rows still need uploading. Incoming changes arrive through DataSync as add or delete records;
 * the screen reads rows by time range, saves new entries, edits notes and soft-deletes rows.
 * IsDownloaded carries the sync state: 0 for rows created here and not yet uploaded, 1 for rows in
 * sync, and 2 for synced rows whose note or deleted flag changed here. The upload queries select
 * rows by that flag. WorkoutCalendar_Update gives a local row its SourceId and a new flag, and
 * WokroutCalendar_UpdateFlag sets a row back to 1.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WorkoutCalendarDBOpenHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final String DATABASE_NAME = "WorkoutCalendar.db";
    /**
     * Passed to the SQLiteOpenHelper constructor; opening a file stored at another version runs
     * onUpgrade or onDowngrade, which also write the new version here.
     */
    private static int DATABASE_VERSION = 3;
    private static final String Table_WorkoutCalendar = "WorkoutCalendar";
    private static final String Table_EventType = "EventType";
    private static WorkoutCalendarDBOpenHelper _instance = null;
    /**
     * Rows have no declared primary key. A synced row is found by SourceTableId plus SourceId, and
     * a local row by ClassSchedulesID, EventTypeId, ClubId, CustomerID and LongStartDate. Start
     * and end are stored twice, as text and as epoch milliseconds; filters and sorting use only
     * the millisecond columns.
     */
    private static final String WORKOUTCALENDAR_TABLE_CREATE = "create table WorkoutCalendar ( SourceTableId integer, SourceId integer,"
            + "EventTypeId  interger,EventDescription text,ClubId  integer,ClubName text,StartDate text,EndDate text,"
            + "LongStartDate integer,LongEndDate integer,Attended integer,AmenityId integer,ClassSchedulesID integer,InstructorName text,ParentId integer,"
            + "Notes text,InstructorId integer,IsDownloaded integer,CustomerID integer,IsDeleted integer default 0)";

    /**
     * EventType rows are joined to calendar rows on EventTypeId to supply the Color of each entry.
     */
    private static final String EVENTTYPE_TABLE_CREATE = "create table EventType (EventTypeId integer," +
            "Description text,Color text,IsActive integer,LocationInfo,AdditionalInfo,CanDelete)";

    /**
     * Lazily creates one shared helper; the Context from the first call is kept, and the contexts
     * passed by later calls are ignored.
     */
    public static WorkoutCalendarDBOpenHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new WorkoutCalendarDBOpenHelper(context);
        }
        return _instance;
    }

    public WorkoutCalendarDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper when the database file is new, and by onUpgrade and onDowngrade
     * after they drop both tables.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EVENTTYPE_TABLE_CREATE);
        db.execSQL(WORKOUTCALENDAR_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion)
            return;
        // Both tables are dropped before onCreate runs, because its plain create table statements
        // would fail on existing tables. Every row is lost, including local entries still marked 0
        // or 2 that were never uploaded.
        db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutCalendar);
        db.execSQL("DROP TABLE IF EXISTS " + Table_EventType);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws when the stored version is higher than
        // DATABASE_VERSION; here a downgrade rebuilds the tables empty, just as an upgrade does.
        if (oldVersion == newVersion)
            return;
        db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutCalendar);
        db.execSQL("DROP TABLE IF EXISTS " + Table_EventType);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    /**
     * Column names used in the SQL strings and as ContentValues keys; DataSync also uses them as
     * the JSON keys it reads from each record.
     */
    private static final String colSourceTableID = "SourceTableId";
    private static final String colSourceID = "SourceId";
    private static final String colEventTypeID = "EventTypeId";
    private static final String colEventDescription = "EventDescription";
    private static final String colClubID = "ClubId";
    private static final String colClubName = "ClubName";
    private static final String colStartDate = "StartDate";
    private static final String colEndDate = "EndDate";
    private static final String colLongStartDate = "LongStartDate";
    private static final String colLongEndDate = "LongEndDate";
    private static final String colAttended = "Attended";
    private static final String colAmenityID = "AmenityId";
    private static final String colClassSchedulesID = "ClassSchedulesID";
    private static final String colInstructorName = "InstructorName";
    private static final String colParentID = "ParentId";
    private static final String colNotes = "Notes";
    private static final String colInstructorID = "InstructorId";
    private static final String colIsDownloaded = "IsDownloaded";
    private static final String colIsDeleted = "IsDeleted";
    private static final String colCustomerID = "CustomerID";


    /**
     * Columns of the EventType table, also used as JSON keys in EventType sync records.
     */
    private static final String colDescription = "Description";
    private static final String colColor = "Color";
    private static final String colIsActive = "IsActive";
    private static final String colLocationInfo = "LocationInfo";
    private static final String colAdditionalInfo = "AdditionalInfo";
    private static final String colCanDelete = "CanDelete";

    /**
     * Applies a batch of sync records in list order. Each record names a table (EventType; any
     * other name goes to WorkoutCalendar), an action ("a" to add or update, "d" to delete,
     * anything else ignored) and a JSON body. An error inside an action is swallowed and only
     * skips that record, for example a missing JSON key. The result turns false only when the
     * record itself cannot be read, and the loop still goes on with the rest.
     */
    public boolean DataSync(ArrayList<SyncData> records) {
        JSONObject obj;
        boolean blnSuccess = true;

        Lib lib = new Lib();
        // result is reset for each record, so records for rows that already exist are always
        // updated.
        long result = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < records.size(); i++) {
            SyncData record = records.get(i);
            result = 0;

            try {
                Json json = new Json();
                obj = new JSONObject(record.data);

                if (record.table.equalsIgnoreCase("EventType")) {

                    if (record.action.equalsIgnoreCase("a")) {
                        try {


                            ContentValues values = new ContentValues();
                            values.put(colEventTypeID, obj.getString(colEventTypeID));
                            values.put(colDescription, obj.getString(colDescription));
                            values.put(colColor, obj.getString(colColor));
                            values.put(colIsActive, obj.getString(colIsActive));
                            values.put(colLocationInfo, obj.getString(colLocationInfo));
                            values.put(colAdditionalInfo, obj.getString(colAdditionalInfo));


                            // Upsert: the row with this EventTypeId is updated in place, and a new
                            // row is inserted only when the update changed 0 rows. For example, a
                            // record for EventTypeId 4 overwrites row 4 if it exists and adds it
                            // otherwise. CanDelete is not written.
                            if (db.update(Table_EventType, values, colEventTypeID + "=?", new String[]{obj.getString(colEventTypeID)}) == 0) {

                                values.put(colEventTypeID, obj.getString(colEventTypeID));

                                result = db.insert(Table_EventType, null, values);

                            }
                        } catch (Exception e) {
                            //Do nothing
                        }

                    } else if (record.action.equalsIgnoreCase("d")) {
                        try {
                            // Hard delete; event types have no IsDeleted flag.
                            db.execSQL("delete from " + Table_EventType + " where " + colEventTypeID + "=?", new Object[]{obj.getString(colEventTypeID)});
                        } catch (Exception e) {
                            //Do nothing
                        }
                    }
                } else {


                    if (record.action.equalsIgnoreCase("a")) {
                        try {
                            // Each row is stamped with the customer currently stored on the
                            // device, not with one from the JSON. If LoadObject yields null,
                            // reading ID throws and the record is skipped silently.
                            int customerId = ((CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic")).ID;
                            // Read as an int first, so a non-numeric EventTypeId throws and skips
                            // the record before anything is written.
                            int id = obj.getInt(colEventTypeID);
                            ContentValues values = new ContentValues();
                            values.put(colSourceTableID, obj.getString(colSourceTableID));
                            values.put(colSourceID, obj.getString(colSourceID));
                            values.put(colEventTypeID, String.valueOf(id));
                            values.put(colEventDescription, obj.getString(colEventDescription));
                            values.put(colClubID, obj.getString(colClubID));
                            values.put(colClubName, obj.getString(colClubName));
                            values.put(colStartDate, obj.getString(colStartDate));
                            // The text date is kept as it arrived, and its epoch-millisecond form
                            // is stored for range queries; a date that cannot be parsed becomes 0.
                            values.put(colLongStartDate, GetLongTime(obj.getString(colStartDate)));
                            values.put(colEndDate, obj.getString(colEndDate));
                            values.put(colLongEndDate, GetLongTime(obj.getString(colEndDate)));
                            values.put(colAttended, obj.getString(colAttended));
                            values.put(colAmenityID, obj.getString(colAmenityID));
                            values.put(colClassSchedulesID, obj.getString(colClassSchedulesID));
                            values.put(colInstructorName, obj.getString(colInstructorName));
                            values.put(colParentID, obj.getString(colParentID));
                            values.put(colNotes, obj.getString(colNotes));
                            // Rows written from sync records start as in sync (1).
                            values.put(colIsDownloaded, 1);
                            values.put(colCustomerID, customerId);
                            values.put(colSourceTableID, obj.getString(colSourceTableID));
                            values.put(colSourceID, obj.getString(colSourceID));

                            long ldblSourceID = Long.parseLong(obj.getString(colSourceID));

                            // A non-numeric SourceTableId or SourceId throws here and skips the
                            // record before any write.
                            if (IsExistingUpload(Integer.parseInt(obj.getString(colSourceTableID)), ldblSourceID) > 0) {
                                // Row already exists

                                if (result <= 0) {
                                    // For an existing row, only Notes, Attended and ParentId are
                                    // refreshed; its times, club, type and IsDownloaded flag keep
                                    // their local values.
                                    ContentValues values2 = new ContentValues();
                                    // An empty incoming note leaves the stored note unchanged, so
                                    // a note written on the device is not blanked by a record that
                                    // carries none.
                                    if(!obj.getString(colNotes).isEmpty()) {
                                        values2.put(colNotes, obj.getString(colNotes));
                                    }
                                    values2.put(colAttended, obj.getString(colAttended));
                                    values2.put(colParentID, obj.getString(colParentID));

                                    db.update(Table_WorkoutCalendar, values2,
                                            colSourceTableID + "=? and " + colSourceID + "=?",
                                            new String[]{obj.getString(colSourceTableID), obj.getString(colSourceID)});
                                }
                            } else {
                                // This is the only path that writes EventDescription, ClubName,
                                // the dates and AmenityId for incoming rows.
                                result = db.insert(Table_WorkoutCalendar, null, values);
                            }
                        } catch (Exception ex) {
                            //Do nothing
                        }
                    } else if (record.action.equalsIgnoreCase("d")) {

                        try {
                            // Hard delete by SourceTableId and SourceId. It removes the row
                            // whatever its IsDeleted or IsDownloaded state was.
                            db.execSQL("delete from " + Table_WorkoutCalendar + " where " + colSourceTableID + " = ? and " + colSourceID + " = ?",
                                    new Object[]{obj.getString(colSourceTableID), obj.getString(colSourceID)});
                        } catch (Exception ex) {
                            //Do nothing
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when the record itself fails, for example invalid JSON or a null table
                // or action. The result stays false for the whole batch, but later records are
                // still applied.
                blnSuccess = false;
            }
        }

        return blnSuccess;
    }

    /**
     * Counts rows with this SourceTableId and SourceId, soft-deleted ones included; an error
     * reports 0, which makes DataSync insert.
     */
    private int IsExistingUpload(int sourceTableId, long sourceId) {
        try {
            String sSQL = "Select * from " + Table_WorkoutCalendar +
                    " where " + colSourceTableID + "=" + sourceTableId + " and " + colSourceID + "=" + sourceId;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(sSQL, null);
            int i = c.getCount();
            c.close();
            return i;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns the customer's non-deleted entries that lie wholly inside StartDate to EndDate in
     * epoch milliseconds, earliest first. The inner join drops rows whose EventTypeId has no
     * EventType row, so entries appear only once their event type has been synced. On a query
     * error, the rows read so far are returned.
     */
    public ArrayList<WorkoutItem> WokroutCalendar_SelectAll(long StartDate, long EndDate) {
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");

        int customerId = customer.ID;
        ArrayList<WorkoutItem> calendars = new ArrayList();
        // The loop reads by column position (15 and 16 are LongStartDate and LongEndDate, 17 is
        // InstructorId), so adding or moving a column here shifts those indexes.
        String sSQL = "select  distinct " + colSourceTableID + "," + colSourceID + "," + "t." + colEventTypeID + "," + colEventDescription + "," + colClubID + "," + colClubName + "," + colStartDate
                + "," + colEndDate + "," + colAttended + "," + colAmenityID + " ," + colClassSchedulesID + "," + colInstructorName + "," + colParentID + " ," + colNotes + ",t."
                + colColor + "," + colLongStartDate + "," + colLongEndDate + "," + colInstructorID + " from " + Table_WorkoutCalendar
                + " inner join EventType t on t." + colEventTypeID + " = " + Table_WorkoutCalendar + "." + colEventTypeID + "  where " + colLongStartDate + ">=" + StartDate + " AND " + colLongEndDate + "<=" + EndDate +
                " and " + colCustomerID + " = " + customerId + " and " + colIsDeleted + " = 0 order by " + colLongStartDate + " ";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(sSQL, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {

                WorkoutItem _workoutItem = new WorkoutItem();
                _workoutItem.SourceTableID = c.getInt(0);
                _workoutItem.SourceID = c.getLong(1);
                _workoutItem.EventTypeID = c.getInt(2);
                _workoutItem.EventDescription = c.getString(3);
                _workoutItem.ClubID = c.getInt(4);
                _workoutItem.ClubName = c.getString(5);
                // Dates are rebuilt from the millisecond columns, not parsed from the stored text.
                _workoutItem.StartDate = new Date(c.getLong(15));
                _workoutItem.EndDate = new Date(c.getLong(16));
                _workoutItem.LongStartDate = c.getLong(15);
                _workoutItem.LongEndDate = c.getLong(16);
                _workoutItem.Attended = c.getInt(8);
                _workoutItem.AmenityID = c.getInt(9);
                _workoutItem.ClassSchedulesID = c.getInt(10);
                _workoutItem.InstructorName = c.getString(11);
                _workoutItem.ParentID = c.getInt(12);
                String notes = c.getString(13);
                // A NULL note becomes an empty string, so callers never get null Notes.
                _workoutItem.Notes = (notes == null) ? "" : c.getString(13);
                _workoutItem.EventColor = c.getString(14);
                _workoutItem.CustomerID = customerId;
                _workoutItem.InstructorID = c.getInt(17);

                // Formats the start as 12-hour time in the default time zone and locale; for
                // example, 14:05 gives 02:05 PM.
                DateFormat df = new SimpleDateFormat("hh:mm a");
                String startTime = df.format(_workoutItem.StartDate);
                _workoutItem.WorkoutTime = startTime;

                calendars.add(_workoutItem);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {

        }
        return calendars;
    }

    /**
     * Selects locally created, not deleted rows (IsDownloaded 0) for upload. EventId is filled from
     * ClassSchedulesID, and WorkoutCalendar_Update later matches rows back on that same field.
     */
    public ArrayList<NewWorkoutCalendarEntry> WorkoutCalendar_AllToUpload(int customerId) {
        ArrayList<NewWorkoutCalendarEntry> noteList = new ArrayList();
        // IsDownloaded is compared with the text '0'. SQLite converts it to a number for the
        // integer column, so this matches the 0 written by WorkoutCalendar_Save.
        String selectQuery = "select  distinct " + colEventTypeID + "," + colClubID + "," + colLongStartDate + "," + colLongEndDate + "," + colClassSchedulesID + "," + colInstructorID + "," + colNotes + "," + colAmenityID + " from " + Table_WorkoutCalendar + " where " + colIsDownloaded + " = '0' "
                + " AND " + colCustomerID + "=" + customerId + " AND " + colIsDeleted + " = 0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            // Move to first row
            c.moveToFirst();
            while (!c.isAfterLast()) {
                NewWorkoutCalendarEntry _workoutItem = new NewWorkoutCalendarEntry();
                _workoutItem.EventTypeId = c.getInt(0);
                _workoutItem.ClubId = c.getInt(1);
                // StartDate is built from LongStartDate, so WorkoutCalendar_Update can turn it
                // back into the same milliseconds when it matches the row.
                _workoutItem.StartDate = new Date(c.getLong(2));
                _workoutItem.EndDate = new Date(c.getLong(3));
                _workoutItem.EventId = c.getInt(4);
                _workoutItem.InstructorId = c.getInt(5);
                _workoutItem.Note = c.getString(6);
                _workoutItem.CustomerId = customerId;


                noteList.add(_workoutItem);
                c.moveToNext();
            }
        } catch (Exception ex) {
            //do nothing
        }
        return noteList;
    }

    /**
     * Returns SourceTableId, SourceId and note for the customer's rows flagged 2. IsDeleted is not
     * filtered, so rows soft-deleted through WorkoutCalendar_Delete appear here too, and Note may
     * be null.
     */
    public ArrayList<WorkoutCalendarNote> WorkoutCalendar_UploadNotes(int customerId) {
        ArrayList<WorkoutCalendarNote> noteList = new ArrayList();
        String selectQuery = "select  distinct " + colSourceTableID + "," + colSourceID + "," + colNotes + " from " + Table_WorkoutCalendar + " where " + colIsDownloaded + " = 2 " + " AND " + colCustomerID + "=" + customerId;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            // Move to first row
            c.moveToFirst();
            while (!c.isAfterLast()) {
                WorkoutCalendarNote _workoutItem = new WorkoutCalendarNote();
                _workoutItem.SourceTableId = c.getInt(0);
                _workoutItem.SourceId = c.getLong(1);
                _workoutItem.Note = c.getString(2);

                noteList.add(_workoutItem);
                c.moveToNext();
            }
        } catch (Exception ex) {
            //do nothing
        }
        return noteList;
    }


    /**
     * eventTypeList is pasted as written into an IN list and must be comma-separated ids, for
     * example "1,3,5"; only active types are returned.
     */
    public ArrayList<EventType> WorkoutCalendar_EventTypeGetAll(String eventTypeList) {
        ArrayList<EventType> noteList = new ArrayList();
        String selectQuery = "select " + colEventTypeID + "," + colDescription + "," + colColor + "," + colIsActive + "," + colLocationInfo + "," + colAdditionalInfo +
                " from " + Table_EventType + " where " + colIsActive + " = 1 and " + colEventTypeID + " in (" + eventTypeList + ")";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            // Move to first row
            c.moveToFirst();
            while (!c.isAfterLast()) {
                EventType _workoutItem = new EventType();
                _workoutItem.EventTypeId = c.getInt(0);
                _workoutItem.EventDescription = c.getString(1);
                _workoutItem.Color = c.getString(2);
                _workoutItem.IsActive = c.getInt(3);
                _workoutItem.LocationInfo = c.getString(4);
                _workoutItem.AdditionalInfo = c.getString(5);

                noteList.add(_workoutItem);
                c.moveToNext();
            }
        } catch (Exception ex) {
            //do nothing
        }
        return noteList;
    }

    /**
     * Returns the active event type with this id, or null when there is none: with no row, getInt
     * throws and the catch leaves item null.
     */
    public EventType WorkoutCalendar_EventTypeGetByTypeID(int eventTypeID) {
        EventType item = null;
        String selectQuery = "select " + colEventTypeID + "," + colDescription + "," + colColor + "," + colIsActive + "," + colLocationInfo + "," + colAdditionalInfo +
                " from " + Table_EventType + " where " + colIsActive + " = 1 and " + colEventTypeID + " = " + eventTypeID;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            // Move to first row
            c.moveToFirst();

            int eventTypeId = c.getInt(0);
            item = new EventType();
            item.EventTypeId = eventTypeId;
            item.EventDescription = c.getString(1);
            item.Color = c.getString(2);
            item.IsActive = c.getInt(3);
            item.LocationInfo = c.getString(4);
            item.AdditionalInfo = c.getString(5);

        } catch (Exception ex) {
            //do nothing
        }
        return item;
    }

    /**
     * Inserts a locally created entry and returns true only when a row is added. A match found by
     * IsExisting, a failed insert (-1) or an exception all give false. New rows get SourceTableId
     * 5, IsDownloaded 0 and no SourceId. The caller must fill LongStartDate and LongEndDate,
     * because every read filters on them.
     */
    public boolean WorkoutCalendar_Save(WorkoutItem item) {
        boolean blnSuccess = false;
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase localDbObj = this.getWritableDatabase();

            values.put(colSourceTableID, 5);
            values.put(colEventDescription, item.EventDescription);
            values.put(colClubID, item.ClubID);
            values.put(colClubName, item.ClubName);
            values.put(colInstructorID, item.InstructorID);
            // The text columns get Date.toString output; reads rely on the millisecond columns
            // instead.
            values.put(colStartDate, String.valueOf(item.StartDate));
            values.put(colLongEndDate, item.LongEndDate);
            values.put(colEndDate, String.valueOf(item.EndDate));
            values.put(colInstructorName, item.InstructorName);
            values.put(colIsDownloaded, 0);
            values.put(colLongStartDate, item.LongStartDate);
            values.put(colClassSchedulesID, item.ClassSchedulesID);
            values.put(colEventTypeID, item.EventTypeID);
            values.put(colCustomerID, item.CustomerID);
            values.put(colClubID, item.ClubID);

            int existingRecord = IsExisting(item);
            if (existingRecord == 0) {
                long ldbl = localDbObj.insert(Table_WorkoutCalendar, null, values);
                if (ldbl > 0) {
                    blnSuccess = true;
                }
            }

        } catch (Exception ex) {
            blnSuccess = false;

        }
        return blnSuccess;
    }

    /**
     * Counts live rows with the same schedule, type, club and customer at this start time. A count
     * of 0 lets WorkoutCalendar_Save insert, and an error also returns 0.
     */
    private int IsExisting(WorkoutItem item) {
        try {
            long startDate = item.LongStartDate;
            String dateFilter = "";
            // For EventTypeID 3 any row starting within 3 ms of this one counts as a
            // duplicate. Other types
            // need an exact start time.
            if (item.EventTypeID == 3) {
                // For example, a start of 1000 matches rows starting anywhere from 997 to 1003,
                // since between includes both ends.
                dateFilter = " and " + colLongStartDate + " between " + (startDate - 3l) + " and " + (startDate + 3l);
            } else {
                dateFilter = " and " + colLongStartDate + " = " + startDate;
            }

            String sSQL = "Select * from " + Table_WorkoutCalendar +
                    " where " + colClassSchedulesID + "=" + item.ClassSchedulesID +
                    " and " + colEventTypeID + "=" + item.EventTypeID +
                    " and " + colClubID + "=" + item.ClubID +
                    " and " + colCustomerID + "=" + item.CustomerID +
                    " and " + colIsDeleted + " = 0" +
                    dateFilter;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(sSQL, null);
            int i = c.getCount();
            c.close();
            return i;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Writes the item's note and returns true when at least one row changed; the row's IsDeleted
     * state is not checked.
     */
    public boolean WokroutCalendar_NotesUpdate(WorkoutItem item) {
        boolean blnSuccess = false;
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase localDbObj = this.getWritableDatabase();
            values.put(colNotes, item.Notes);
            int updatedRecords = 0;
            //if it has a ID, it is in the database already, use SourceTableID and SourceID as the primary key
            //Otherwise use the ClassSchedulesID,EventTypeID,ClubID and LongStartDate as the key;
            if (item.SourceID > 0) {
                // Only synced rows (SourceID above 0) are marked 2, so that
                // WorkoutCalendar_UploadNotes picks them up. A local row stays at 0, and its note
                // goes out through WorkoutCalendar_AllToUpload.
                values.put(colIsDownloaded, 2);
            }
            if (item.SourceID > 0) {
                updatedRecords = localDbObj.update(Table_WorkoutCalendar, values,
                        colSourceTableID + "=" + item.SourceTableID
                                + " and " + colSourceID + "=" + item.SourceID, null);
            } else {
                // LongStartDate is quoted, but SQLite converts the text for the integer column, so
                // the match is numeric.
                updatedRecords = localDbObj.update(Table_WorkoutCalendar, values,
                        colClassSchedulesID + "=" + item.ClassSchedulesID +
                                " and " + colLongStartDate + "='" + item.LongStartDate +
                                "' and " + colEventTypeID + "=" + item.EventTypeID +
                                " and " + colClubID + "=" + item.ClubID +
                                " and " + colCustomerID + "=" + item.CustomerID, null);
            }
            if (updatedRecords > 0) blnSuccess = true;
        } catch (Exception ex) {
            blnSuccess = false;

        }
        return blnSuccess;
    }

    /**
     * Soft delete: sets IsDeleted to the given value instead of removing the row, and finds the
     * row in the same two ways as WokroutCalendar_NotesUpdate. Returns true when a row changed.
     */
    public boolean WorkoutCalendar_Delete(WorkoutItem item, int isDeleted) {
        boolean blnSuccess = false;
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase localDbObj = this.getWritableDatabase();
            values.put(colIsDeleted, isDeleted);

            int updatedRecords = 0;
            if (item.SourceID > 0) {
                // A synced row is marked 2, so WorkOutCalendar_SelectAllDeleted reports it when
                // isDeleted is 1. A local row is only hidden, and the IsDeleted = 0 filter in
                // WorkoutCalendar_AllToUpload keeps it from being uploaded.
                values.put(colIsDownloaded, 2);
            }
            if (item.SourceID > 0) {
                updatedRecords = localDbObj.update(Table_WorkoutCalendar, values,
                        colSourceTableID + "=" + item.SourceTableID
                                + " and " + colSourceID + "=" + item.SourceID, null);
            } else {
                updatedRecords = localDbObj.update(Table_WorkoutCalendar, values,
                        colClassSchedulesID + "=" + item.ClassSchedulesID +
                                " and " + colLongStartDate + "='" + item.LongStartDate +
                                "' and " + colEventTypeID + "=" + item.EventTypeID +
                                " and " + colClubID + "=" + item.ClubID +
                                " and " + colCustomerID + "=" + item.CustomerID, null);
            }
            if (updatedRecords > 0) blnSuccess = true;

        } catch (Exception ex) {
            blnSuccess = false;
        }
        return blnSuccess;
    }


    /**
     * Links a locally created row to its uploaded copy by storing sourceID and the given
     * IsDownloaded value. The row is matched the way WorkoutCalendar_AllToUpload built the entry:
     * EventId is compared with ClassSchedulesID, and StartDate is turned back into LongStartDate
     * milliseconds.
     */
    public boolean WorkoutCalendar_Update(NewWorkoutCalendarEntry item, int isDownloaded, int sourceID) {
        boolean blnSuccess = false;
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase localDbObj = this.getWritableDatabase();
            values.put(colIsDownloaded, isDownloaded);
            values.put(colSourceID, sourceID);
            Calendar cal = Calendar.getInstance();
            cal.setTime(item.StartDate);
            // This equals item.StartDate.getTime(); for example, an entry built from 1000 ms gives
            // 1000 again, so the row still matches.
            long longStartTime = cal.getTimeInMillis();
            localDbObj.update(Table_WorkoutCalendar, values,
                    colClassSchedulesID + "=" + item.EventId +
                            " and " + colLongStartDate + "='" + longStartTime +
                            "' and " + colEventTypeID + "=" + item.EventTypeId +
                            " and " + colClubID + "=" + item.ClubId +
                            " and " + colCustomerID + "=" + item.CustomerId, null);
        } catch (Exception ex) {
            blnSuccess = false;
        }
        return blnSuccess;
    }

    /**
     * Sets the row with this SourceTableId and SourceId back to in sync (1), clearing the 2 left
     * by a note edit or soft delete. The arguments come as sourceId, then sourceTableId, the
     * reverse of IsExistingUpload.
     */
    public boolean WokroutCalendar_UpdateFlag(long sourceId, int sourceTableId) {
        boolean blnSuccess = false;
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase localDbObj = this.getWritableDatabase();
            values.put(colIsDownloaded, 1);
            localDbObj.update(Table_WorkoutCalendar, values, colSourceTableID + "=" + sourceTableId + " and " + colSourceID + "=" + sourceId, null);

        } catch (Exception ex) {
            blnSuccess = false;
        }
        return blnSuccess;
    }

    /**
     * Converts a sync date string to epoch milliseconds through
     * com.garrorex.lib.Lib.ConvertStringToDate. Any failure, including a null date, gives 0, which
     * falls before any positive range start in WokroutCalendar_SelectAll.
     */
    private long GetLongTime(String sDate) {
        try {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            Date _date = com.garrorex.lib.Lib.ConvertStringToDate(sDate);
            cal.setTime(_date);
            return cal.getTimeInMillis();
        } catch (Exception e) {
            return 0l;
        }
    }

    /**
     * Returns the keys of the customer's synced rows that were soft-deleted here (IsDownloaded 2,
     * IsDeleted 1); only SourceTableId and SourceId are filled.
     */
    public ArrayList<WorkoutCalendarDeletedEvent> WorkOutCalendar_SelectAllDeleted(int customerId) {

        ArrayList<WorkoutCalendarDeletedEvent> eventIds = new ArrayList<>();
        String sSQL = "select  distinct " + colSourceTableID + "," + colSourceID + "," + colNotes + " from " + Table_WorkoutCalendar + " where "
                + colIsDownloaded + " = 2 " + " and " + colIsDeleted + "= 1 AND " + colCustomerID + "=" + customerId;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(sSQL, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                WorkoutCalendarDeletedEvent id = new WorkoutCalendarDeletedEvent();
                id.SourceTableId = c.getInt(0);
                id.SourceId = c.getLong(1);
                eventIds.add(id);
                c.moveToNext();
            }
        } catch (Exception ex) {
            //do nothing
        }
        return eventIds;
    }

}
