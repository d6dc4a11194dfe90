/*
 * Stores tracking records in one SQLite table whose rows hold an id, a numeric record type and a
 * text payload, behind one shared helper instance. Callers get the helper from getInstance, add
 * rows with Insert, read them back with GetAll or Get, and remove a row by id with Delete once it
 * has been handled. A schema version change in either direction drops the table and recreates it
 * empty, so stored rows do not survive a version change.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TrackingDBOpenHelper extends SQLiteOpenHelper
{
    /**
     * Insert stores a record type as its ordinal (AppActivity 0, MessageStatus 1, AppError 2), so
     * the order of these constants is the value on disk; reordering them or inserting one before
     * an existing constant changes the meaning of rows already stored.
     */
    public static enum RecordType
    {
        AppActivity,
        MessageStatus,
        AppError
    }
    public static final String DATABASE_NAME = "Tracking.db";
    /**
     * Handed to the SQLiteOpenHelper constructor, which compares it with the version saved in the
     * database file to decide whether onCreate, onUpgrade or onDowngrade runs.
     */
    private static int DATABASE_VERSION = 4;

    private static final String Table_AppTracking = "AppTracking";
    private static final String id = "_id";
    /**
     * GetAll and Get read columns by position, so this order fixes the indexes: 0 is the id, 1 the
     * record type, 2 the data.
     */
    private static final String SELECT_ALL_FIELDS = "_id, RecordType,Data";
    private static final String recordType = "RecordType";
    private static final String recordData = "Data";
    private static TrackingDBOpenHelper _instance = null;

    /**
     * An INTEGER PRIMARY KEY column gets a row id from SQLite when an insert leaves it out. The
     * type column is declared text, but Insert writes an int ordinal and the readers fetch it with
     * getInt.
     */
    private static final String ACTIVETRACKING_TABLE_CREATE =
            "create table " + Table_AppTracking + " (" //Table AppTracking
                    + id + " INTEGER PRIMARY KEY, "
                    + recordType + " text, "
                    + recordData + " text) ";

    /**
     * Creates the helper on the first call and returns that same instance afterwards; the context
     * passed on later calls is ignored.
     */
    public static TrackingDBOpenHelper getInstance(Context context)
    {
        if(_instance == null)
        {
            _instance = new TrackingDBOpenHelper(context);
        }
        return _instance;
    }

    public TrackingDBOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ACTIVETRACKING_TABLE_CREATE);
    }

    /**
     * Does not migrate: all tracking rows are discarded and the table is rebuilt through onCreate.
     * Returns early when both versions are equal.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion == newVersion) return;
        db.execSQL("DROP TABLE IF EXISTS " + Table_AppTracking);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion == newVersion) return;
        db.execSQL("DROP TABLE IF EXISTS " + Table_AppTracking);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    /**
     * Returns the new row id. SQLiteDatabase.insert itself returns -1 on failure, and a row id of
     * 0 is also reported here as -1.
     */
    public long Insert(RecordType pRecordType, String pRecordData)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(recordType, pRecordType.ordinal());
        values.put(recordData, pRecordData);

        //Insert Row.
        long id = db.insert(Table_AppTracking, null, values);
        if (id > 0)
        {
            //Return row id.
            return id;
        }
        return -1;
    }

    /**
     * Deletes by primary key, passing the id as a bound argument. Returns true only when at least
     * one row was removed, and false when no row matched or an exception was thrown.
     */
    public boolean Delete(long id)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if(db.delete(Table_AppTracking, TrackingDBOpenHelper.id + " =?",
                    new String[]{String.valueOf(id)}) > 0)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * Walks the cursor from first to last. On an empty table moveToFirst leaves isAfterLast true,
     * so the list comes back empty. An exception is swallowed, and whatever rows were read before
     * it are returned.
     */
    public ArrayList<TrackingActivityRecord> GetAll()
    {
        ArrayList<TrackingActivityRecord> recordList = new ArrayList<TrackingActivityRecord>();
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from " + Table_AppTracking,
                    null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                recordList.add(new TrackingActivityRecord(cursor.getLong(0),
                        cursor.getInt(1), cursor.getString(2)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception ex)
        {
        }
        return recordList;
    }

    /**
     * Returns the row with the given id. When no row matches or the query throws, it returns the
     * record built by the no-argument constructor instead.
     */
    public TrackingActivityRecord Get(long pID)
    {
        TrackingActivityRecord record = new TrackingActivityRecord();
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from " + Table_AppTracking  + " where " +
                    id + " = " + Long.toString(pID), null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                record = new TrackingActivityRecord(cursor.getLong(0),
                        cursor.getInt(1), cursor.getString(2));
            }
            cursor.close();
        }
        catch (Exception ex)
        {
        }
        return record;
    }

}
