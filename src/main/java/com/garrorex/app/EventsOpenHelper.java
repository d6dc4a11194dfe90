/*
 * Keeps a local SQLite table of events keyed by EventID, holding integer start and end times, a
 * title and a location. Callers insert rows, list upcoming events, look one up by exact start
 * time, and update or delete by id. Each method opens the database through the helper and returns
 * LocalEvents objects or success values. A version change drops and recreates the table,
 * discarding stored events.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventsOpenHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "FitnessIntlEventsDB";
	/**
	 * Passed to the constructor; onUpgrade also writes the new version here, which affects only
	 * helpers created afterwards in this process.
	 */
	private static int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "Events";
	private static final String EVENTS_TABLE_CREATE = 
			"create table "
			+ TABLE_EVENTS + " ("
			+ "EventID " + "integer primary key, "
			+ "StartDate " + "integer not null, "
			+ "EndDate " + "integer not null, "
			+ "Title " + "text not null, "
			+ "Location " + "integer not null)";
	
	private static final String EventID = "EventID";
	private static final String StartDate = "StartDate";
	private static final String EndDate = "EndDate";
	private static final String Title = "Title";
	private static final String Location = "Location";
	
	public EventsOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(EVENTS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == newVersion)
			return;
		
		// The table is dropped rather than migrated, so every stored event is lost on upgrade.
		String sql = "DROP TABLE IF EXISTS " + TABLE_EVENTS;
		db.execSQL(sql);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	public long insertToEventsTable(long eventID, long startDate, long endDate, String title, String location) {
		
		long rowVal = -1;
		SQLiteDatabase localDB = EventsOpenHelper.this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(EventID, eventID);
		cv.put(StartDate, startDate);
		cv.put(EndDate, endDate);
		cv.put(Title, title);
		cv.put(Location, location);

		rowVal = localDB.insert(TABLE_EVENTS, null, cv);

        // EventID is the integer primary key, so the row id returned equals eventID; a duplicate
        // id makes insert return -1, and an id of zero or below is also reported as -1.
        return (rowVal > 0 ? rowVal : -1);
	}
	
	public ArrayList<LocalEvents> getAllEvents() {
		ArrayList<LocalEvents> LocalEventsList = new ArrayList<LocalEvents>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Current time in epoch milliseconds; only events starting strictly after it are returned,
		// earliest first, so the comparison means something only if StartDate holds milliseconds.
		long todaysMillis = cal.getTime().getTime();
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS + " WHERE " + StartDate + " > " + todaysMillis + " ORDER BY " + StartDate, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Columns are read by position, relying on the create order EventID, StartDate,
			// EndDate, Title, Location.
			LocalEventsList.add(new LocalEvents(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		
		return LocalEventsList;
	}
	
	public LocalEvents getEventsByStartTime(long EventStartTime) {
		LocalEvents LocalEvent = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS + " WHERE " + StartDate + " = " + EventStartTime + " ORDER BY " + StartDate, null);
		
		cursor.moveToFirst();
		// With several events at the same start time the loop keeps the last row read; with none
		// it returns null.
		while (!cursor.isAfterLast()) {
			LocalEvent = new LocalEvents(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4));
			cursor.moveToNext();
		}
		cursor.close();
		
		return LocalEvent;
	}
	
	public boolean updateEvents(LocalEvents LocalEvent) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(StartDate, LocalEvent.StartDate);
		cv.put(EndDate, LocalEvent.EndDate);
		cv.put(Title, LocalEvent.Title);
		cv.put(Location, LocalEvent.Location);
		long returnVal = db.update(TABLE_EVENTS, cv, EventID + " =?", new String[] {String.valueOf(LocalEvent.EventID)});
		// True only when exactly one row with this EventID changed; an unknown id gives false.
		return returnVal == 1;
	}
	
	public boolean deleteLocalEvent(LocalEvents LocalEvent) {
		boolean deleteSuccessful = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// True when at least one row with the id was removed.
		deleteSuccessful = db.delete(TABLE_EVENTS, EventID + " =?", new String[] {String.valueOf(LocalEvent.EventID)}) > 0;
		return deleteSuccessful;
	}

}
