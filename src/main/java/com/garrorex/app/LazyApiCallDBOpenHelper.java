/*
 * Keeps a queue of API calls waiting to be sent as rows of the PendingCalls table, with a method
 * name, a login flag, a JSON payload and millisecond timestamps. insert adds a row with
 * ProcessingDate and ErrorCount at 0. getAllToProcess stamps unclaimed or stale rows with the
 * current time and returns exactly the rows it stamped. delete removes a row by id and
 * incrementErrorCount counts a failed attempt. cleanup runs at the start of each getAllToProcess
 * and prunes rows that failed often and are older than a week. Any schema version change drops the
 * table, losing queued calls.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LazyApiCallDBOpenHelper extends SQLiteOpenHelper {
    private static LazyApiCallDBOpenHelper _instance = null;
    /**
     * Handed to the base constructor; onUpgrade and onDowngrade overwrite it with the version they
     * reach, which only affects helpers constructed afterwards.
     */
    private static int DATABASE_VERSION = 4;

    public static final String DATABASE_NAME = "PendingCalls.db";

    public enum RecordType {AppActivity, MessageStatus, AppError}

    private static final String Table_PendingCalls = "PendingCalls";

    private static final String id = "_id";
    private static final String requiresLogin = "RequiresLogin";
    private static final String methodName = "MethodName";
    private static final String jsonData = "JsonData";
    private static final String processingDate = "ProcessingDate";
    private static final String errorCount = "ErrorCount";
    private static final String createdDate = "CreatedDate";
    /**
     * This column order fixes the cursor indexes 0 to 3 read by getAll, getAllToProcess and get:
     * id, login flag, method, JSON.
     */
    private static final String SELECT_ALL_FIELDS = id + ", " + requiresLogin + "," + methodName + "," + jsonData;

    /**
     * _id INTEGER PRIMARY KEY aliases the rowid, so the value insert returns is this id. The date
     * columns hold epoch milliseconds.
     */
    private static final String PENDINGCALLS_TABLE_CREATE = "create table PendingCalls (_id INTEGER PRIMARY KEY, MethodName text, RequiresLogin int, JsonData text, ProcessingDate int,ErrorCount int,CreatedDate int)";

    public LazyApiCallDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates one shared helper on the first call; later contexts are ignored.
     */
    public static LazyApiCallDBOpenHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new LazyApiCallDBOpenHelper(context);
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PENDINGCALLS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // Dropping instead of migrating discards every pending call.
        db.execSQL("DROP TABLE IF EXISTS " + Table_PendingCalls);
        DATABASE_VERSION = newVersion;
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + Table_PendingCalls);
        DATABASE_VERSION = newVersion;
        this.onCreate(db);
    }

    public void cleanup() {
        try {
            Date wkBack = new Date();
            long longWkBack = wkBack.getTime() - 604800000; // one week back
            String strDate = Long.toString(longWkBack);
            // A row goes only when both hold: more than 10 failures, so 11 or more, and created
            // over a week ago. A row with 20 failures from yesterday stays.
            String sql = "delete from " + Table_PendingCalls + " where " + errorCount
                    + " > 10 and " + createdDate + " < " + strDate;
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * True only when a row with that id was removed; a missing id or any error gives false.
     */
    public boolean delete(long id) {
        boolean deleted = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            long rows = db.delete(Table_PendingCalls, LazyApiCallDBOpenHelper.id + " =?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                deleted = true;
            }
        } catch (Exception e) {
        }
        return deleted;
    }

    /**
     * Unlike the other methods this does not catch, so a database error reaches the caller.
     */
    public void incrementErrorCount(long id) {
        String sql = "update " + Table_PendingCalls + " set " + errorCount + " = " + errorCount + " + 1 " + "where " + LazyApiCallDBOpenHelper.id + " = " + Long.toString(id);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Reads every row, stamped or not, with no order clause; an error returns the rows read so
     * far.
     */
    public ArrayList<LazyApiCallRecord> getAll() {
        ArrayList<LazyApiCallRecord> items = new ArrayList<LazyApiCallRecord>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from PendingCalls", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long logDataId = cursor.getLong(0);
                int requiresLoginFlag = cursor.getInt(1);
                String method = cursor.getString(2);
                String json = cursor.getString(3);
                LazyApiCallRecord data = new LazyApiCallRecord(logDataId, requiresLoginFlag, method, json);
                items.add(data);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ex) {
        }
        return items;
    }

    /*

    This will stamp all records and then select all of the records "stamped" to be processed.
    Records not processed within 1/2 hour are also restamped. The idea is that records not processed
    will eventually be processed.

     */
    public synchronized ArrayList<LazyApiCallRecord> getAllToProcess() {
        ArrayList<LazyApiCallRecord> items = new ArrayList<LazyApiCallRecord>();
        try {
            cleanup();

            long milli30min = 1000 * 60 * 30;//(milli sec * sec * min).
            long milliTimeStamp = Calendar.getInstance().getTimeInMillis();

            SQLiteDatabase db = getReadableDatabase();

            // With now at T, rows never claimed (0) or claimed before T minus 1,800,000 ms get T.
            // A row claimed 10 minutes ago keeps its stamp and is not returned by this call.
            String sql = "update " + Table_PendingCalls + " set " + processingDate + " = "
                    + milliTimeStamp + " where " + processingDate
                    + " = 0 or " + processingDate + " < " + (milliTimeStamp - milli30min);
            db.execSQL(sql);

            // Matching the exact stamp returns only rows claimed by this call, in id order;
            // synchronized keeps two calls on this helper from interleaving.
            Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from PendingCalls where "
                    + processingDate + " = " + milliTimeStamp + " order by " + id, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long logDataId = cursor.getLong(0);
                int requiresLoginFlag = cursor.getInt(1);
                String method = cursor.getString(2);
                String json = cursor.getString(3);
                LazyApiCallRecord data = new LazyApiCallRecord(logDataId, requiresLoginFlag, method, json);
                items.add(data);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
        }
        return items;
    }

    /**
     * Returns the row with that id, or a record from the no-argument constructor when none matches
     * or the read fails.
     */
    public LazyApiCallRecord get(long idIn) {
        LazyApiCallRecord x = new LazyApiCallRecord();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String strId = Long.toString(idIn);
            Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from "
                    + Table_PendingCalls + " where " + id + " = " + strId, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                long logDataId = cursor.getLong(0);
                int requiresLoginFlag = cursor.getInt(1);
                String method = cursor.getString(2);
                String json = cursor.getString(3);
                x = new LazyApiCallRecord(logDataId, requiresLoginFlag, method, json);
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return x;
    }


    /**
     * Stores jsonDataArg as given, without encoding it; a String argument selects this overload
     * over the Object one.
     */
    public long insert(boolean requiresLoginArg, String methodNameArg, String jsonDataArg) {
        long saveStatus = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (requiresLoginArg) {
                values.put(LazyApiCallDBOpenHelper.requiresLogin, 1);
            } else {
                values.put(LazyApiCallDBOpenHelper.requiresLogin, 0);
            }
            values.put(LazyApiCallDBOpenHelper.methodName, methodNameArg);

            Gson gson = new Gson();
            values.put(LazyApiCallDBOpenHelper.jsonData, jsonDataArg);

            values.put(LazyApiCallDBOpenHelper.processingDate, 0);
            values.put(LazyApiCallDBOpenHelper.errorCount, 0);
            values.put(LazyApiCallDBOpenHelper.createdDate, new Date().getTime());

            // insertOrThrow throws instead of returning -1; the catch and the check below both
            // turn failure into -1.
            saveStatus = db.insertOrThrow(LazyApiCallDBOpenHelper.Table_PendingCalls, null, values);
            if (saveStatus <= 0) {
                saveStatus = -1;
            }
        } catch (Exception ex) {
            saveStatus = -1;
        }
        return saveStatus;
    }

    /**
     * Serializes payload with Gson before storing; a null payload is stored as the text null.
     */
    public long insert(boolean requiresLoginArg, String methodNameArg, Object payload) {
        long saveStatus = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (requiresLoginArg) {
                values.put(LazyApiCallDBOpenHelper.requiresLogin, 1);
            } else {
                values.put(LazyApiCallDBOpenHelper.requiresLogin, 0);
            }
            values.put(LazyApiCallDBOpenHelper.methodName, methodNameArg);

            Gson gson = new Gson();
            String jString1 = gson.toJson(payload);
            values.put(LazyApiCallDBOpenHelper.jsonData, jString1);
            values.put(LazyApiCallDBOpenHelper.processingDate, 0);
            values.put(LazyApiCallDBOpenHelper.errorCount, 0);
            values.put(LazyApiCallDBOpenHelper.createdDate, new Date().getTime());

            saveStatus = db.insertOrThrow(LazyApiCallDBOpenHelper.Table_PendingCalls, null, values);
            if (saveStatus <= 0) {
                saveStatus = -1;
            }
        } catch (Exception ex) {
            saveStatus = -1;
        }
        return saveStatus;
    }
}
