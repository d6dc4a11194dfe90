/*
 * Stores app notifications in one SQLite table and provides inserts, updates, soft dismissal, hard
 * deletion, filtered lists, counts and reminder alarms. Every lookup that returns Notification
 * objects goes through getNotifications, which selects SELECT_ALL_FIELDS and maps each row by
 * fixed column index. Most queries add GetMemberIdWhere, so shared rows (MemberId 0) and the
 * logged-in customer's rows are visible, and most also hide rows whose ExpDt has passed. A row's
 * state lives in Viewed (0, 1 or 2) and Deleted. setReminder sets Viewed to 1 with a future
 * ReminderDt and an alarm. deleteExpired purges expired rows and dismissed rows older than ten
 * days.
 */
package com.garrorex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationsOpenHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "notifications.db";	
	/**
	 * Mutable: onUpgrade and onDowngrade overwrite it with the new version, which only affects
	 * helpers constructed afterwards, since the constructor reads it when passing the version to
	 * SQLiteOpenHelper.
	 */
	private static int DATABASE_VERSION = 4;
	/**
	 * Process-wide helper handed out by getInstance and created lazily on the first call.
	 */
	private static NotificationsOpenHelper _instance;
	
	/**
	 * Hours; setReminder falls back to it, so 24 gives 86,400,000 ms in a production build.
	 */
	public static double DEFAULT_REMINDER_TIME = 24;
	
	private static final String Table_Notifications = "Notifications";
	
	private static final String ID = "_id";			
	private static final String MemberId = "MemberId";
	private static final String NoticeId = "NoticeId";
	private static final String Category = "Category";
	private static final String Title = "Title";
	private static final String ActionTitle = "ActionTitle";
	private static final String RemindTitle = "RemindTitle";
	private static final String DismissTitle = "DismissTitle";
	private static final String Summary = "Summary";
	private static final String Detail = "Detail";
	private static final String ExtraInfo = "ExtraInfo";
	private static final String URL = "URL";
	private static final String Viewed = "Viewed";
	private static final String ReminderPeriod = "ReminderPeriod";	
	private static final String ReminderDt = "ReminderDt";
	private static final String ExpDt = "ExpDt";
	private static final String CreateDt = "CreateDt";
	private static final String Icon = "Icon";
	private static final String Deleted = "Deleted";
	private static final String DeletedDate = "DeletedDate";
	private static final String ShowPopup = "ShowPopup";
	
	//database indexes
	private static final int _id = 0;			
	private static final int _memberId = 1;
	private static final int _noticeId = 2;
	private static final int _category = 3;
	private static final int _title = 4;
	private static final int _actionTitle = 5;
	private static final int _remindTitle = 6;
	private static final int _dismissTitle = 7;
	private static final int _summary = 8;
	private static final int _detail = 9;
	private static final int _extraInfo = 10;
	private static final int _url = 11;
	private static final int _viewed = 12;
	private static final int _reminderPeriod = 13;	
	private static final int _reminderDt = 14;
	private static final int _expDt = 15;
	private static final int _createDt = 16;
	private static final int _icon = 17;
	private static final int _showPopup = 18;
	private static final int _deleted = 19;
	private static final int _deletedDate = 20;
	
	/**
	 * This order fixes the cursor positions used by the index constants above, not the create
	 * statement's order; for example ShowPopup is 19th here (index 18) although the table declares
	 * it right after Viewed.
	 */
	private static final String SELECT_ALL_FIELDS = ID + ", " + MemberId + "," + NoticeId + "," + Category + "," + Title + "," + ActionTitle + "," + RemindTitle + "," + DismissTitle + "," +
								Summary + "," + Detail + "," + ExtraInfo + "," + URL  + "," + Viewed + "," + ReminderPeriod + "," +
								ReminderDt + "," + ExpDt + "," + CreateDt + "," + Icon + "," + ShowPopup + "," + Deleted + "," + DeletedDate;
	
	/**
	 * The date columns (ReminderDt, ExpDt, CreateDt, DeletedDate) hold epoch milliseconds compared
	 * against Calendar.getTimeInMillis, and ExpDt 0 means no expiry. ReminderPeriod holds
	 * comma-separated hours such as "24,48". _id is an INTEGER PRIMARY KEY, so it is the SQLite
	 * rowid, supplied by callers on insert.
	 */
	private static final String NOTICICATIONS_TABLE_CREATE =
        	"create table " + Table_Notifications + " (" + ID + " INTEGER PRIMARY KEY, " + MemberId + " integer, " + NoticeId + " integer, " + Category + " text, " +
        						Title + " text, " + ActionTitle + " text, " + RemindTitle + " text, " + DismissTitle + " text, " +
        						Summary + " text, " + Detail + " text, " + ExtraInfo + " text, " + URL + " text, " + Viewed + " integer, " +
        						ShowPopup + " integer, " + ReminderPeriod + " string, " + 
        						ReminderDt + " integer, " + ExpDt + " integer, " + CreateDt + " integer, " + Icon + " blob, "
        						+ Deleted + " integer, " + DeletedDate + " integer)";
        						
	/**
	 * deleteExpired purges a dismissed row once its DeletedDate is older than this: 10 ×
	 * 86,400,000 = 864,000,000 ms.
	 */
	private long KEEP_DELETED_TIME = DateUtils.DAY_IN_MILLIS * 10;	//10 days
	
	public NotificationsOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Builds the helper from the first Context passed; later calls ignore their argument and get
	 * the same instance.
	 */
	public static NotificationsOpenHelper getInstance(Context context) {
        if (_instance == null) {
        	_instance = new NotificationsOpenHelper(context);
        }
        return _instance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Creates the table at the current layout, including Deleted and DeletedDate, so fresh
		// installs need none of the alter steps in onUpgrade.
		db.execSQL(NOTICICATIONS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion == newVersion)
		{
			 return;
		}
		// Below version 3 the table is dropped and rebuilt, which discards every stored
		// notification.
		if(oldVersion < 3)
		{
			db.execSQL("DROP TABLE IF EXISTS Notifications");
			DATABASE_VERSION = newVersion;
			onCreate(db);
		}
		else
		{
			
			// From version 3 upward the rows are kept and the two dismissal columns are added,
			// with existing rows getting Deleted 0 so they stay active.
			db.execSQL("alter table " + Table_Notifications + " add " + Deleted + " boolean default 0");
			db.execSQL("alter table " + Table_Notifications + " add " + DeletedDate + " integer");
			DATABASE_VERSION = newVersion;
			
			
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion == newVersion)
		{
			 return;
		}
		// Any downgrade drops and rebuilds the table, so all rows are lost.
		db.execSQL("DROP TABLE IF EXISTS Notifications");
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	public boolean deleteAll()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Hard-deletes every row of every member; returns false only if opening the database
			// or running the statement throws.
			db.execSQL("delete from " + Table_Notifications);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Returns the row ids (the ids their system notifications were posted under) of rows whose
	 * expiry has passed, then deletes those rows; an ExpDt of 0 means "never expires" and is left
	 * alone.
	 */
	public ArrayList<Integer> deleteExpired()
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			
			// The same calendar instant is reused below, so the id scan and the delete agree on
			// which rows count as expired.
			Cursor cursor = db.rawQuery("select " + NoticeId + " from " + Table_Notifications + " where (" + ExpDt + " > 0 and " + ExpDt + " < " + Long.toString(calendar.getTimeInMillis()) + ")", null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				list.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
			// The query gives the expired rows' NoticeIds (their message types); the ids their
			// system notifications were posted under are the rows' own ids.
			ArrayList<Integer> types = list;
			list = new ArrayList<Integer>();
			// Must run before the delete below because it reads the rows being removed. It scans
			// all members without filters and re-checks expiry itself. Example: an expired row
			// with NoticeId 7 and _id 1001 puts 1001 in the result.
			for (Notification n : getAllNotificationsAllMembers())
				if (types.contains(n.NoticeId) && n.ExpDt > 0 && n.ExpDt < calendar.getTimeInMillis())
					list.add((int) n._id);
			// Removes expired rows of every member, not only those of the current one.
			db.delete(Table_Notifications, "(" + ExpDt + " > 0 and " + ExpDt + " < ?)", new String[]{Long.toString(calendar.getTimeInMillis())});
			
			// Also purges rows dismissed more than KEEP_DELETED_TIME ago, and their ids are not
			// added to the result. Exceptions are swallowed, and the ids gathered before the
			// failure are returned.
			db.execSQL("delete from " + Table_Notifications + " where " + Deleted + "=1 and " + DeletedDate + " < " + Long.toString(new Date().getTime() - KEEP_DELETED_TIME));
			
			
		}
		catch(Exception e)
		{
		}
		return list;
	}
	
	public boolean deleteNotification(long rowId)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Permanent delete by row id; returns true only when a row was removed, and false for
			// a missing id or an error.
			if (db.delete(Table_Notifications, ID + " =?", new String[] { String.valueOf(rowId) }) > 0)
				return true;
		}
		catch(Exception e)
		{

		}
		return false;
	}
	
	public boolean dismissNotification(long rowId)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Soft delete: the row stays but leaves the active lists and counts until
			// deleteExpired purges it ten days later. Returns true even when no row has this id,
			// because execSQL reports no row count.
			db.execSQL("Update " + Table_Notifications + " set " + Deleted + "=1, " + DeletedDate + "=" + Long.toString(new Date().getTime()) + " where " + ID + "=" + Long.toString(rowId));
			return true;
		}
		catch(Exception e)
		{

		}
		return false;
	}
	
	public ArrayList<Notification> getActiveNotifications()
	{
		return getActiveNotifications(false);
	}
	
	/**
	 * Returns undismissed, unexpired rows visible to the current member, ordered by CreateDt
	 * ascending unless descending is set.
	 */
	public ArrayList<Notification> getActiveNotifications(boolean descending) 
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		String where = " where " + Deleted + "=0 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere();
		if(descending) 
		{
			where = where + " order by " + CreateDt + " desc";
		}
		else 
		{
			where = where + " order by " + CreateDt;
		}
		return getNotifications(where);
	}
	
	public ArrayList<Notification> getActiveNotificationsDesc() 
	{ 
		return getActiveNotifications(true);
	}

	public ArrayList<Notification> getDeletedNotifications() 
	{
		return getDeletedNotifications(false);
	}
	
	public ArrayList<Notification> getDeletedNotificationsDesc() 
	{
		return getDeletedNotifications(true);
	}
	
	public ArrayList<Notification> getDeletedNotifications(boolean descending)
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Returns dismissed rows that have not yet expired; rows past ExpDt are left out even
		// while deleteExpired has not removed them.
		String where = " where " + Deleted + "=1 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere();
		if(descending) 
		{
			where = where + " order by " + CreateDt + " desc";
		}
		else 
		{
			where = where + " order by " + CreateDt;
		}
		return getNotifications(where);
	}
	
	public ArrayList<Notification> getAllNotifications()
	{
		return getAllNotifications(false);
	}
	
	public ArrayList<Notification> getAllNotificationsDesc() 
	{
		return getAllNotifications(true);
	}

	public ArrayList<Notification> getAllNotifications(boolean descending) 
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Dismissed and undismissed rows alike; only the expiry and member filters apply.
		String where = " where ("+ ExpDt + " = 0 or " + ExpDt + " > " +  Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere();
		if(descending) 
		{
			where = where + " order by " + CreateDt + " desc";
		}
		else 
		{
			where = where + " order by " + CreateDt;
		}
		return getNotifications(where);
	}
	
	
	/**
	 * count(*) yields a single row, so the loop reads it once; any error leaves the result at 0.
	 */
	public int getActiveNotificationCount()
	{
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			Cursor cursor = db.rawQuery("select count(*) from " + Table_Notifications + " where " + Deleted + "=0 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere(), null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return count;
	}
	/**
	 * Same filter as getDeletedNotifications, returned as a number.
	 */
	public int getDeletedNotificationCount()
	{
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			Cursor cursor = db.rawQuery("select count(*) from " + Table_Notifications + " where " + Deleted + "=1 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere(), null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return count;
	}
	
	/**
	 * Counts undismissed, unexpired rows with Viewed 0; rows marked read (1) or processed (2) are
	 * not counted.
	 */
	public int getUnreadNotificationCount()
	{
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			Cursor cursor = db.rawQuery("select count(*) from " + Table_Notifications + " where "  + Deleted + "=0 and " + " " + Viewed + " =0 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere(), null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return count;
	}
	
	/**
	 * Uses the same filter as getActiveNotificationCount.
	 */
	public int getNotificationCount()
	{
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			Cursor cursor = db.rawQuery("select count(*) from " + Table_Notifications + " where " + Deleted + "=0 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere(), null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return count;
	}
	
	/**
	 * Looks up by row id without the member filter, so it can return another member's row; a miss
	 * yields a newly constructed Notification rather than null.
	 */
	public Notification getNotification(long id)
	{
		ArrayList<Notification> list = getNotifications(" where " + ID + " = " + Long.toString(id));
		if(list.size() == 0) 
		{
			return new Notification();
		}
		else 
		{
			return list.get(0);
		}
	}
	
	/**
	 * Adds the member filter, so a row owned by another member is treated as missing.
	 */
	public Notification getNotificationById(long id)
	{
		ArrayList<Notification> list = getNotifications(" where " + ID + " = " + Long.toString(id) + " and " + GetMemberIdWhere());
		if(list.size() == 0) 
		{
			return new Notification();
		}
		else 
		{
			return list.get(0);
		}
	}
	
	/**
	 * Returns the first undismissed row with this NoticeId for the current member, with no expiry
	 * filter and no order by, so with several matches SQLite decides which one comes back.
	 */
	public Notification getNotificationByType(int type)
	{
		ArrayList<Notification> list = getNotifications(" where " + Deleted + "=0 and " + NoticeId + " = " + Integer.toString(type) + " and " + GetMemberIdWhere());
		if(list.size() == 0) 
		{
			return new Notification();
		}
		else 
		{
			return list.get(0);
		}
	}
	
	/**
	 * A blank clause keeps the SQL valid while applying no filter, so the result includes expired
	 * and dismissed rows of every member.
	 */
	public ArrayList<Notification> getAllNotificationsAllMembers() 
	{		
		return getNotifications(" ");
	}

	/**
	 * The where argument is appended as-is after the table name, so it must begin with a space and
	 * may carry its own order by.
	 */
	private ArrayList<Notification> getNotifications(String where) 
	{
		ArrayList<Notification> list = new ArrayList<Notification>();
		try
		{			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from " + Table_Notifications + where, null);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{			
				int LoopCount = 0;
				//Split Reminder periods info int array from string where comma delimited
				String rp = cursor.getString(_reminderPeriod);
				// ReminderPeriod is split on commas and entries that fail to parse are skipped,
				// which leaves zeros at the end of the array. Example: "24,x,48" gives [24, 48,
				// 0], and an empty string gives [0]. A null value throws here and ends the scan
				// with the rows read so far.
				String[] rpsplit = rp.split(",");
				int[] _reminderPeriods = new int[rpsplit.length];
				
				for(int i=0;i<rpsplit.length;i++)
				{
					try
					{
						_reminderPeriods[LoopCount] = Integer.parseInt(rpsplit[i]);
						LoopCount++;
					}
					catch(Exception e)
					{
						
					}
				}				
				byte[] blob = cursor.getBlob(_icon);								
				list.add(new Notification(cursor.getLong(_id), cursor.getInt(_noticeId), cursor.getInt(_memberId), cursor.getString(_category), 
						cursor.getString(_title),cursor.getString(_actionTitle),cursor.getString(_remindTitle),cursor.getString(_dismissTitle),
						cursor.getString(_summary),cursor.getString(_detail),cursor.getString(_extraInfo),cursor.getString(_url),
						cursor.getInt(_viewed),cursor.getInt(_showPopup),_reminderPeriods, cursor.getLong(_reminderDt), cursor.getLong(_expDt), 
						cursor.getLong(_createDt), blob, cursor.getInt(_deleted), cursor.getInt(_deletedDate)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
			
		}
		return list;
	}
	
	public ArrayList<Notification> getReminderNotifications()
	{
		try
		{
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// Returns rows that were given a reminder (Viewed 1) and whose ReminderDt has passed,
			// for the current member, with no expiry filter.
			ArrayList<Notification> list = getNotifications(" where " + Deleted + "=0 and " + Viewed + " = 1 and " + ReminderDt + " < " + Long.toString(calendar.getTimeInMillis()) + " and " + GetMemberIdWhere());			
			return list;
		}	
		catch(Exception e)
		{
			return new ArrayList<Notification>();
		}
	}

	/**
	 * Matches noticeID against the row id column and parses ReminderPeriod as getNotifications
	 * does; a missing row or any exception yields the single default [24].
	 */
	public int[] getReminderTimeOptions(long noticeID)
    {
		try
    	{
			SQLiteDatabase db = this.getReadableDatabase();
    	    Cursor cursor = db.rawQuery("select " + SELECT_ALL_FIELDS + " from " + Table_Notifications + " where " + ID + " = " + Long.toString(noticeID), null);
    		cursor.moveToFirst();
    		if (!cursor.isAfterLast()) 
    		{
    			int LoopCount = 0;
				//Split Reminder periods info int array from string where comma delimited
				String rp = cursor.getString(_reminderPeriod);
				String[] rpsplit = rp.split(",");
				int[] _reminderPeriods = new int[rpsplit.length];
				
				for(int i=0;i<rpsplit.length;i++)
				{
					try
					{
						_reminderPeriods[LoopCount] = Integer.parseInt(rpsplit[i]);
						LoopCount++;
					}
					catch(Exception e)
					{
						
					}
				}
    			
    			cursor.close();
    			return _reminderPeriods;
    		}
    	    else 
    	    {
    	    	cursor.close();
    		return new int[]{24};
    		}
    		} catch(Exception e){
    		//Something bad happened, set defaults
    		return new int[]{24};
    	}
    }
	
    public long insertNotification(Notification notice)
    {    	
    	// Takes the row id from notice._id but ignores the object's Viewed and dismissal state,
    	// since the overload starts every new row fresh.
    	return insertNotification(notice._id, notice.NoticeId, notice.Category, notice.Title, notice.ActionTitle, notice.RemindTitle,
    								notice.DismissTitle, notice.Summary, notice.Detail, notice.ExtraInfo, notice.URL,
    								notice.ReminderPeriod, notice.ExpDt, notice.CreateDt, notice.Icon);

    }
	
	public long insertNotification(long noticeID, int noticeNo, String category, String title, String actionTitle, String remindTitle, String dismissTitle,
									String summary, String detail, String extraInfo, String url, int[] reminder, long expDt, long createDt, byte[] icon)
	{
		try
		{
			// Joins the reminder hours into comma-separated text: null becomes "0" and {24, 48}
			// becomes "24,48".
			String reminderCSV;
			if(reminder==null) 
			{
				reminderCSV = "0";
			}
			else
			{
				reminderCSV = "";
				for(int x=0;x<reminder.length;x++)
				{
					if(x>0)
					{
						reminderCSV += ",";
					}
					reminderCSV += Integer.toString(reminder[x]); 
				}
			}
			
			SQLiteDatabase db = this.getWritableDatabase();
			
	        ContentValues initialValues = new ContentValues();
	        // The caller's id becomes the rowid, so inserting an id that already exists makes
	        // insert fail, and this method then returns -1.
	        initialValues.put(ID, noticeID);
			initialValues.put(NoticeId, noticeNo);
	        initialValues.put(Category, category);
	        initialValues.put(Title, title);
	        initialValues.put(ActionTitle, actionTitle);
	        initialValues.put(RemindTitle, remindTitle);
	        initialValues.put(DismissTitle, dismissTitle);
	        initialValues.put(Summary, summary);	        
	        initialValues.put(Detail, detail);
	        initialValues.put(ExtraInfo, extraInfo);
	        initialValues.put(URL, url);
	        initialValues.put(ReminderPeriod, reminderCSV);
	        initialValues.put(ExpDt, expDt);
	        initialValues.put(CreateDt, createDt);
	        initialValues.put(Icon, icon);
	        // New rows start undismissed, unread and without a reminder time.
	        initialValues.put(Deleted, 0);
	        initialValues.put(DeletedDate, 0);
	        initialValues.put(Viewed, 0);
	        initialValues.put(ReminderDt, 0);
	        // Tags the row with the saved customer's ID, or with 0 (visible to everyone) when no
	        // customer is saved; the loggedIn flag used by GetMemberIdWhere is not consulted here.
	        initialValues.put(MemberId, GetMemberId());
	        
	        
	        long id = db.insert(Table_Notifications, null, initialValues);
	        // Only a positive row id counts as success; anything else, including a failed insert,
	        // returns -1.
	        if(id>0) 
	        {
	        	return id;
	        }
		}
		catch(Exception e)
        {
        	
        }
        return -1L;
	}
	
	/**
	 * Viewed states: 0 counts as unread, 1 is read and is what getReminderNotifications selects,
	 * and 2 is processed and drops out of both.
	 */
	public boolean markAsActive(long rowId)
	{
		return setViewed(rowId, 0);
	}
	
	public boolean markAsProcessed(long rowId)
	{
		return setViewed(rowId, 2);
	}
	
	public boolean markAsRead(long rowId)
	{
		return setViewed(rowId, 1);
	}
	
	/**
	 * Counts this NoticeId's unexpired rows for the current member, dismissed ones included, so a
	 * dismissed notice still reports as existing.
	 */
	public boolean notificationExists(int noticeId)
	{
		boolean exists = false;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			long nowMilli = calendar.getTimeInMillis();			
			Cursor cursor = db.rawQuery("select count(*) from " + Table_Notifications + " where " + NoticeId + " = " + Integer.toString(noticeId) + " and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(nowMilli) + ") and " + GetMemberIdWhere(), null);
			cursor.moveToFirst();
			int count = 0;
			while (cursor.isAfterLast() == false)
			{
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
			if(count>0)
			{
				exists = true;
			}
		}
		catch(Exception e)
		{
			
		}
		return exists;
	}

	// Non-positive reminder hours fall back to the default reminder time
	public boolean setReminder(long rowId, int reminderHours, boolean showPopup)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Example: reminderHours 0 in a production build gives 24 h = 86,400,000 ms; a
			// non-production build scales this by 0.10 to 2.4 h = 8,640,000 ms.
			double tempdbl = DEFAULT_REMINDER_TIME;
			if(reminderHours>0) {
				tempdbl = (double) reminderHours;
			}
			if (!App.Prod)
			{
				tempdbl = tempdbl * .10d;  //In test builds, shorten the reminder delay
			}
			tempdbl = (tempdbl * 60) * 60 * 1000;  //Convert hours to milliseconds for reminder time
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			long nowMilli = calendar.getTimeInMillis();  //Get current time in milliseconds
			nowMilli = nowMilli + (long)tempdbl;  //Get sum of current time in milliseconds with reminder delay time in milliseconds. 
			ContentValues args = new ContentValues();
			args.put(ReminderDt, nowMilli);
			// Viewed 1 together with ReminderDt is what getReminderNotifications selects once that
			// time has passed.
			args.put(Viewed, 1);
			if(showPopup) { args.put(ShowPopup, 1); } else { args.put(ShowPopup, 0); }
			// The alarm is scheduled only when a row with this id was actually updated.
			if (db.update(Table_Notifications, args, ID + "=" + rowId, null)>0)
			{
				AlarmManager am = (AlarmManager)App.AppContext().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("com.garrorex.app.AlarmReceiverNotifications.Process");
				intent.setClass(App.AppContext(), AlarmReceiverNotifications.class);
				// to differentiate alarms by type, we add the id to the type
				intent.setType("msg/" + Long.toString(rowId));
				// Every row shares request code 0, but the type makes each row's intent distinct,
				// so FLAG_CANCEL_CURRENT replaces only an earlier alarm for the same row.
				PendingIntent pi = PendingIntent.getBroadcast(App.AppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// Fires AlarmReceiverNotifications at the same epoch time stored in ReminderDt,
				// waking the device if it is asleep.
				am.set(AlarmManager.RTC_WAKEUP, nowMilli, pi);
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}

	/**
	 * Stores showPopup as given without a range check; returns true only if a row with this id was
	 * updated.
	 */
	public boolean setShowPopup(long rowId, int showPopup) {
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put(ShowPopup, showPopup);
			if (db.update(Table_Notifications, args, ID + "=" + rowId, null)>0) {
				return true;
			}
		}
		catch(Exception e) {
			
		}
		return false;
	}
	
	/**
	 * Loads the saved CustomerBasic object on every call and returns 0 when none is found.
	 */
	private int GetMemberId()
	{
		Util util = new Util();
		CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
    	if(customer==null)
    	{
    		return 0;
    	}
    	else
    	{
    		return customer.ID;
    	}
	}
	
	/**
	 * Builds the member clause: when logged out, or logged in with no saved customer, only
	 * MemberId 0 rows match. When logged in as customer 42 it yields "(MemberId=0 or MemberId =
	 * 42)".
	 */
	private String GetMemberIdWhere()
	{
		boolean loggedIn = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getBoolean("loggedIn", false);
		if(loggedIn)
		{
			Util util = new Util();
			CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
			if(customer==null) {
				return MemberId + "=0";
			}
			else {
				return "(" + MemberId + "=0 or " + MemberId + " = " + Integer.toString(customer.ID) + ")";
			}
		}
		else
		{
			return MemberId + "=0";
		}
	}
	
	/**
	 * Shared by markAsActive, markAsRead and markAsProcessed; returns true only if a row with this
	 * id was updated.
	 */
	private boolean setViewed(long rowId, int value)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put(Viewed, value);
			if (db.update(Table_Notifications, args, ID + "=" + rowId, null)>0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}

	/**
	 * Sets Deleted to value and stamps DeletedDate with the current time whatever the value is, so
	 * clearing the flag also refreshes the date.
	 */
	private boolean setDeleted(long rowId, int value)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put(Deleted, value);
			args.put(DeletedDate, new Date().getTime());
			if (db.update(Table_Notifications, args, ID + "=" + rowId, null)>0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}
	
	/**
	 * The row is chosen by notice._id; NoticeId, MemberId, ShowPopup, ReminderDt and DeletedDate
	 * keep their stored values.
	 */
	public boolean updateNotification(Notification notice)
	{
		return updateNotification(notice._id, notice.Category, notice.Title, notice.ActionTitle, notice.RemindTitle, notice.DismissTitle,
									notice.Summary, notice.Detail, notice.ExtraInfo, notice.URL, notice.Viewed, notice.ReminderPeriod, notice.ExpDt, notice.CreateDt, notice.Icon);
	}

	public boolean updateNotification(long rowId, String category, String title, String actionTitle, String remindTitle, String dismissTitle, String summary,
									String detail, String extraInfo, String url, int viewed, int[] reminder, long expDt, long createDt, byte[] icon)
	{
		try 
		{
			String reminderCSV;
			if(reminder==null) 
			{
				reminderCSV = "0";
			}
			else 
			{
				reminderCSV = "";
				for(int x=0;x<reminder.length;x++)
				{
					if(x>0)
					{
						reminderCSV += ",";
					}
					reminderCSV += Integer.toString(reminder[x]); 
				}
			}			
			
			SQLiteDatabase db = this.getWritableDatabase();
			
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(Category, category);
	        initialValues.put(Title, title);
	        initialValues.put(ActionTitle, actionTitle);
	        initialValues.put(RemindTitle, remindTitle);
	        initialValues.put(DismissTitle, dismissTitle);
	        initialValues.put(Summary, summary);	        
	        initialValues.put(Detail, detail);	
	        initialValues.put(ExtraInfo, extraInfo);
	        initialValues.put(URL, url);
	        initialValues.put(Viewed, viewed);
	        initialValues.put(ReminderPeriod, reminderCSV);	        
	        initialValues.put(ExpDt, expDt);
	        initialValues.put(CreateDt, createDt);
	        initialValues.put(Icon, icon);
	        // Writing Deleted 0 un-dismisses the row on every update.
	        initialValues.put(Deleted, 0);
	        
	        long numRows = db.update(Table_Notifications, initialValues, ID + " =?", new String[] { String.valueOf(rowId) });
	        // Success means exactly one row changed; a missing id returns false.
	        if (numRows == 1) 
	        {
	        	return true;
	        }
        }
        catch(Exception e)
        {
        }
        return false;
	}
	
	/**
	 * This only reads data. It returns non-dismissed, unexpired rows with
	 * Category '1', oldest first, and returns null if building the query throws.
	 */
	public ArrayList<Notification> getPopupNotifications() {
		ArrayList<Notification> list = new ArrayList<Notification>();
		try
		{
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			String t = " where " + Category + " = '1' and " + Deleted + "=0 and (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(calendar.getTimeInMillis()) + ") and " + GetMemberIdWhere();
			
			list = getNotifications(t  + " order by " + CreateDt + " asc ");			
			
		}catch(Exception e){
			return null;
		}
		return list;
	}
 
}
