/*
 * Caches banners and their image data in a local SQLite database with two tables, Banner and
 * BannerImage, linked by the image ID column. Insert_Banner and Insert_BannerImage each update a
 * row by ID and insert only when no row matched, and every banner upsert resets IsReady to 0.
 * getBanners returns only unexpired banners that have IsReady 1, so new or changed banners stay
 * hidden until SetBannerReady runs. deleteExpired drops banners missing from a given ID list, and
 * deleteImages then drops images no banner still references. Any schema version change drops and
 * recreates both tables, and getInstance hands every caller one shared helper.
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
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BannersOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Banners.db";
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both
	 * discard every cached banner and image.
	 */
	private static int DATABASE_VERSION = 4; //Modify version to add changes to database

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static BannersOpenHelper _instance = null;

	//***** TABLE_ Declarations
	
	private static final String Table_Banner = "Banner";
	private static final String Table_BannerImage = "BannerImage";

	//***** COLUMN_ Declarations
	private static final String colBannerID = "BannerID";
	private static final String colImageID = "ImageID";
	private static final String colImageBinary = "ImageBinary";
	private static final String colActionTypeID = "BannerActionTypeID";
	private static final String colActionType = "BannerActionType";
	private static final String colActionEndPoint = "ActionEndPoint";
	private static final String colButtonName = "ManualBannerButtonName";
	private static final String colBannerTitle = "ManualBannerTitle";
	private static final String colDescription = "ManualBannerDescription";
	private static final String colPriority = "Priority";
	private static final String colRotateInSeconds = "BannerRotateInSeconds";
	private static final String colRefreshInMinutes = "BannerRefreshInMinutes";
	private static final String colStartDate = "StartDate";
	private static final String colEndDate = "EndDate";
	private static final String colCustomerID = "CustomerID";
	private static final String colIsManualBanner = "IsManualBanner";
	private static final String colManualColorCode = "ManualColorCode";
	private static final String colIsActive = "IsActive";
	private static final String colIsReady = "IsReady";

	/**
	 * Neither table has a primary key, so one row per BannerID holds only because Insert_Banner
	 * updates before it inserts. SQLite stores the boolean columns as integers, which is why
	 * getBanners compares IsReady to 1 and reads IsManualBanner with getInt.
	 */
	private static final String Banner_TABLE_CREATE = 
			"create table " + Table_Banner + " ("
					+ colBannerID + " integer, "
					+ colImageID + " integer, "
					+ colActionTypeID + " Integer,"
					+ colActionType + " text,"
					+ colActionEndPoint + " text,"
					
					+ colButtonName + " text,"
					+ colBannerTitle + " text,"
					+ colDescription + " text,"
                    + colPriority + " integer,"
                    + colRotateInSeconds + " integer,"
                    + colRefreshInMinutes + " integer, "
                    + colStartDate + " integer, "
                    + colEndDate + " integer, "
                    + colCustomerID + " integer, "
                    + colIsManualBanner + " boolean,"
                    + colManualColorCode + " text,"
                    + colIsActive + " boolean,"
                    + colIsReady + " boolean"
					+ ")";
	
	private static final String BannerImage_TABLE_CREATE = 
			"create table " + Table_BannerImage + " ("
					+ colImageID + " integer, "
					+ colImageBinary + " blob"
					+ ")";

	//constructor
	public BannersOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once for a new database file, and again from onUpgrade and onDowngrade after both
		// tables are dropped.
		db.execSQL(Banner_TABLE_CREATE);
		db.execSQL(BannerImage_TABLE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the versions match, the tables and their rows are left in place.
		if(oldVersion == newVersion) return;
		// Cached rows are discarded rather than migrated, and come back only through later Insert_
		// calls.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
		db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);

		// Records the new version in the static field, so a helper constructed later in this
		// process opens with the same version.
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Without this override, SQLiteOpenHelper's default onDowngrade throws, so the database
		// could not open after a version decrease.
		if(oldVersion == newVersion) return;
		db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
		db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}

	/**
	 * Keeps the context from the first call and ignores the contexts passed to later calls.
	 */
	public static BannersOpenHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new BannersOpenHelper(context);
		}
		return _instance;
	}

	/**
	 * Returns the new row ID only when a row was inserted. An update of an existing banner, a
	 * failed insert or any exception all return -1. For example, if banner 7 already exists the
	 * update count is 1, inserted stays 0, and the result is -1.
	 */
	public long Insert_Banner(Banner input) {
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			String where = BannersOpenHelper.colBannerID + " =?";
			String[] whereArgs = {String.valueOf(input.BannerID)};
			long inserted = 0;
			ContentValues values = new ContentValues();
			values.put(BannersOpenHelper.colImageID, input.ImageID);
			values.put(BannersOpenHelper.colActionEndPoint, input.ActionEndPoint);
			values.put(BannersOpenHelper.colActionTypeID, input.BannerActionTypeID);
			values.put(BannersOpenHelper.colActionType, input.BannerActionType);
			
			values.put(BannersOpenHelper.colBannerTitle, input.ManualBannerTitle);
			values.put(BannersOpenHelper.colButtonName, input.ManualBannerButtonName);
			values.put(BannersOpenHelper.colDescription, input.ManualBannerDescription);
			values.put(BannersOpenHelper.colPriority, input.Priority);
			// Dates are stored as epoch milliseconds so that getBanners can compare EndDate with
			// the current time. A null date throws here, the exception is caught below, nothing is
			// written and the method returns -1.
			long iStartDate = input.StartDate.getTime();
			long iEndDate = input.EndDate.getTime();
			values.put(BannersOpenHelper.colStartDate, iStartDate);
			values.put(BannersOpenHelper.colEndDate, iEndDate);
			values.put(BannersOpenHelper.colRotateInSeconds, input.BannerRotateInSeconds);
			values.put(BannersOpenHelper.colRefreshInMinutes, input.BannerRefreshInMinutes);
			values.put(BannersOpenHelper.colCustomerID, input.CustomerID);
			values.put(BannersOpenHelper.colIsManualBanner, input.IsManualBanner);
			values.put(BannersOpenHelper.colManualColorCode, input.ManualColorCode);
			values.put(BannersOpenHelper.colManualColorCode, input.ManualColorCode);
			// Every upsert hides the banner from getBanners until SetBannerReady sets the flag
			// again.
			values.put(BannersOpenHelper.colIsReady, 0);
			// The ID is compared as a quoted literal. SQLite applies the column's integer affinity
			// to it, so '7' still matches BannerID 7.
			long affectedRows = db.update(BannersOpenHelper.Table_Banner, values, BannersOpenHelper.colBannerID + "='" + input.BannerID + "'", null);
			if (affectedRows == 0) {
				// insert new row
				values.put(BannersOpenHelper.colBannerID, input.BannerID);
				inserted = db.insert(BannersOpenHelper.Table_Banner, null, values);
			}			

			// db.insert returns -1 on failure, so only a real row ID passes this test.
			if (inserted > 0)
				return inserted;
		} catch (Exception e) {  
		}
		return -1;
	}

	/**
	 * Uses the same update-then-insert scheme as Insert_Banner, keyed by ImageID. It returns the
	 * row ID only after an insert and -1 after an update or an error.
	 */
	public long Insert_BannerImage(int ImageID, String ImageBinary)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			long inserted = 0;
			ContentValues values = new ContentValues();
			values.put(BannersOpenHelper.colImageBinary, ImageBinary);
			long affectedRows = db.update(BannersOpenHelper.Table_BannerImage, values, BannersOpenHelper.colImageID + "='" + ImageID + "'", null);
			if (affectedRows == 0) {
				// insert new row
				values.put(BannersOpenHelper.colImageID, ImageID);
				inserted = db.insert(BannersOpenHelper.Table_BannerImage, null, values);
			}

			if (inserted > 0)
				return inserted;
		} catch (Exception e) {

		}
		return -1;
	}

	/**
	 * Reads banners whose EndDate is 0 or still in the future and whose IsReady is 1, ordered by
	 * ascending Priority so lower numbers come first.
	 */
	public ArrayList<Banner> getBanners()
	{ 
		String selectQuery = "";
		// For example, at a current time of 1,000,000 ms, rows with EndDate 0 or 1,200,000 pass
		// and a row with 900,000 is excluded.
		selectQuery += " where (" + colEndDate + " = 0 or " + colEndDate + " > " + Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) + ")";
		selectQuery += " and " + colIsReady + " = 1";
		selectQuery += " order by " + colPriority + " asc";
		ArrayList<Banner> banners = new ArrayList<Banner>();
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// The column order here fixes the cursor indexes read below, so the list and the getX
			// calls must change together.
			String sqlQuery = "select " + BannersOpenHelper.colBannerID + ", b." + BannersOpenHelper.colImageID + ", " + BannersOpenHelper.colActionTypeID + "," + BannersOpenHelper.colActionType + "," + BannersOpenHelper.colActionEndPoint + ","
            		   + BannersOpenHelper.colButtonName + "," + BannersOpenHelper.colBannerTitle + "," + BannersOpenHelper.colDescription + ","
            	       + BannersOpenHelper.colPriority + "," + BannersOpenHelper.colRotateInSeconds + "," +  BannersOpenHelper.colRefreshInMinutes + ", " + BannersOpenHelper.colIsManualBanner + "," + BannersOpenHelper.colManualColorCode + ","
            	       + BannersOpenHelper.colCustomerID +
            	       " from " + BannersOpenHelper.Table_Banner + " b " + selectQuery;
			Cursor cursor = db .rawQuery(sqlQuery, null);
			
			// Move to first row
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Banner banner = new Banner();
					banner.BannerID = cursor.getInt(0);
					banner.ImageID = cursor.getInt(1);
					banner.BannerActionTypeID = cursor.getInt(2);
					banner.BannerActionType = cursor.getString(3);
					banner.ActionEndPoint = cursor.getString(4);
				
					banner.ManualBannerButtonName = cursor.getString(5);
					banner.ManualBannerTitle = cursor.getString(6);
					banner.ManualBannerDescription = cursor.getString(7);
					
					banner.Priority = cursor.getInt(8);
					banner.BannerRotateInSeconds = cursor.getInt(9);
					banner.BannerRefreshInMinutes = cursor.getInt(10);
					// Any non-zero stored value reads as true.
					banner.IsManualBanner = cursor.getInt(11) > 0 ? true : false;
					banner.ManualColorCode = cursor.getString(12);
					banner.CustomerID = cursor.getInt(13);

					
				banners.add(banner);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception ex)
		{
		}
		// After an exception, the list holds only the banners read before it was thrown.
		return banners;
	}

	/**
	 * Returns true when at least one BannerImage row has this ID, and false when none does or the
	 * query fails.
	 */
	public boolean IsImageExist(int imageID)
	{ 
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sqlQuery = "select " + BannersOpenHelper.colImageID + ", " + BannersOpenHelper.colImageBinary + " from " + BannersOpenHelper.Table_BannerImage + " where " + BannersOpenHelper.colImageID + " ='" + Integer.toString(imageID) + "'";
			Cursor cursor = db .rawQuery(sqlQuery, null);
			
			// Move to first row
			cursor.moveToFirst();
			boolean exists = !cursor.isAfterLast();
			cursor .close();
			if (exists)
				return true;
		}
		catch (Exception ex)
		{}
		return false;
	}

	/**
	 * BannerIDs is a comma-separated ID list placed as-is inside NOT IN. With "3,7", every banner
	 * except 3 and 7 is deleted, and an empty string deletes all banners.
	 */
	public void deleteExpired(String BannerIDs)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
            Calendar cal = Calendar.getInstance(Locale.getDefault());
			String where = "";
			
			Lib lib = new Lib();
			if (lib.IsUserLoggedIn(App.AppContext())) {
				CustomerBasic customerBasic = (CustomerBasic) (new Util()).LoadObject(App.AppContext(), "CustomerBasic");
				int customerId = customerBasic.ID;
			}
			where += !BannerIDs.isEmpty() ? " where " + colBannerID + " not in (" + BannerIDs + ")" : "";

			db.execSQL("delete from " + Table_Banner  + where);

		} catch (Exception e) {
		}
	}

	/**
	 * Run after deleteExpired, so that the images of banners it removed are also deleted.
	 */
	public void deleteImages()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			db.execSQL("delete from " + Table_BannerImage  + " where " + colImageID + " not in(select " + colImageID + " from " + Table_Banner + ")");

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the image data of the first row with this ID, or null when there is no such row or
	 * the query fails.
	 */
	public byte[] GetImageBinary(int imageID)
	{ 
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sqlQuery = "select " + BannersOpenHelper.colImageBinary + " from " + BannersOpenHelper.Table_BannerImage + " where " + BannersOpenHelper.colImageID + " ='" + Integer.toString(imageID) + "'";
			Cursor cursor = db .rawQuery(sqlQuery, null);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				byte[] imageBlob = cursor.getBlob(0);
				cursor.close();
				return imageBlob;
			}
			cursor.close();
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * There is no where clause, so every banner is marked ready. Call it only after all banners
	 * and their images are stored, or getBanners will return banners whose images are missing.
	 */
	public void SetBannerReady()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("Update " + BannersOpenHelper.Table_Banner + " set " + BannersOpenHelper.colIsReady + " = 1 ");
		}
		catch (Exception e) {
		}
	}
}
