/*
 * Keeps a local SQLite copy of a training-video catalogue in four tables: videos, categories,
 * video-to-category links and audiences. DataSync applies a batch of sync records to these tables,
 * either adding or updating and deleting by id, and stores two audience filter strings in the
 * default shared preferences. The read methods rebuild PTVideo and PTVideoCategory objects,
 * filtered by category, parent category, active flags, the current time and a comma-separated list
 * of audience ids. buildInPlaceholders turns that id list into bound "?" arguments. One shared
 * instance comes from getInstance, and the schema is either extended in place or dropped and
 * rebuilt on a version change.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingVideoRating;
import com.garrorex.lib.Json;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PTVideoDBOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "PTVideos.db";
	/**
	 * Not final: onUpgrade and onDowngrade overwrite it with the new version, and the constructor
	 * passes it to SQLiteOpenHelper as the wanted schema version.
	 */
	private static int DATABASE_VERSION = 6;
	/**
	 * Lazily created shared helper; getInstance keeps the Context of the first call for every
	 * later caller.
	 */
	private static PTVideoDBOpenHelper _instance=null;
	public static double DEFAULT_REMINDER_TIME=24;

	private static final String Table_PTVideos = "TrainingVideos_Video";
	private static final String colVideoID = "VideoID";
	private static final String colInternalVideoID = "InternalVideoID";
	private static final String colVideoName = "VideoName";
	private static final String colVideoDuration = "VideoDuration";
	private static final String colVideoDescription = "VideoDescription";
	private static final String colVideoThumbnail = "VideoThumbnail";
	private static final String colHDVideoSize = "HDVideoSize";
	private static final String colSDVideoSize = "SDVideoSize";
	private static final String colHDVideoLink = "HDVideoLink";
	private static final String colSDVideoLink = "SDVideoLink";
	private static final String colStreamLink = "StreamLink";
	private static final String colStartDate = "StartDate";
	private static final String colEndDate = "EndDate";
	private static final String colIsActive = "IsActive";
	private static final String colRating = "Rating";
	private static final String colCreatedDate = "CreatedDate";
	private static final String colModifiedDate = "ModifiedDate";
	private static final String colIsDownloaded = "IsDownloaded";
	
	private static final String Table_Categories = "TrainingVideos_Category";
	private static final String colCategoryID = "CategoryID";
	private static final String colBrandID = "BrandID";
	private static final String colParentCategoryID = "ParentCategoryID";
	private static final String colCategoryName = "CategoryName";
	private static final String colDescription = "Description";
	private static final String colSeq = "Seq";
	private static final String colImage = "Image";
	private static final String colIcon = "Icon";
	private static final String colAudienceID = "AudienceID";
	private static final String colTextColor = "TextColor";
	
	private static final String Table_VideoCategories = "TrainingVideos_VideoCategory";
	private static final String colVideoCategoryID = "VideoCategoryID";
	
	private static final String Table_Audiences = "TrainingVideos_IntendedAudience";
	private static final String colAudience = "Audience";
	
	private static final String Table_SubCategories = "TrainingVideos_SubCategory";
	
	/**
	 * No column in any of these tables is declared a key, so DataSync keeps one row per id by
	 * running an update first and inserting only when no row changed. Dates are stored as epoch
	 * milliseconds, and for StartDate and EndDate a value of 0 means no bound.
	 */
	private static final String PTVideos_TABLE_CREATE = "create table "
			+ Table_PTVideos + " ("+colVideoID+" integer, "+
			colInternalVideoID+" text,"+
			colVideoName+" text,"+
			colVideoDuration+" integer,"+
			colVideoDescription+" text,"+
			colVideoThumbnail+" blob,"+
			colHDVideoSize+" integer,"+
			colSDVideoSize+" integer,"+
			colHDVideoLink+" text,"+
			colSDVideoLink+" text,"+
			colStreamLink+" text,"+
			colStartDate+" integer,"+
			colEndDate+" integer,"+
			colIsActive+" integer,"+
			colRating+" double,"+
			colCreatedDate+" integer,"+
			colModifiedDate+" integer,"+
			colIsDownloaded+" integer"+
			")";
	
	/**
	 * ParentCategoryID lets categories nest; GetCategories2 lists the active children of one
	 * parent, ordered by Seq.
	 */
	private static final String Categories_TABLE_CREATE = "create table "
			+ Table_Categories + " ("+colCategoryID+" integer, "+
			colParentCategoryID+" integer, "+
			colCategoryName+" text,"+
			colDescription+" text,"+
			colSeq+" integer,"+
			colImage+" blob,"+
			colIcon+" blob,"+
			colAudienceID+" integer,"+
			colIsActive+" integer,"+
			colCreatedDate+" integer,"+
			colModifiedDate+" integer,"+
			colTextColor+" integertext"+
			")";
	
	/**
	 * Links a video to a category. It has its own Seq, AudienceID and IsActive, which the video
	 * queries use for ordering and filtering instead of the video's own values.
	 */
	private static final String VideoCategories_TABLE_CREATE = "create table "
			+ Table_VideoCategories + " ("+colVideoCategoryID+" integer, "+
			colCategoryID+" integer,"+
			colVideoID+" integer,"+
			colSeq+" integer,"+
			colAudienceID+" integer,"+
			colIsActive+" integer,"+
			colCreatedDate+" integer,"+
			colModifiedDate+" integer"+
			")";
	
	private static final String Audiences_TABLE_CREATE = "create table "
			+ Table_Audiences + " ("+colAudienceID+" integer, "+
			colAudience+" text,"+
			colVideoName+" text,"+
			colIsActive+" integer,"+
			colCreatedDate+" integer,"+
			colModifiedDate+" integer"+
			")";
	
	public PTVideoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Returns the same helper on every call; only the first call's context is used to build it.
	 */
	public static PTVideoDBOpenHelper getInstance(Context pContext)
	{
		if(_instance==null)
		{
			_instance= new PTVideoDBOpenHelper(pContext);
		}
		return _instance;
	}
	/**
	 * Runs only when the database file has no schema yet, or when onUpgrade and onDowngrade call
	 * it after dropping the tables. It creates all four tables empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PTVideos_TABLE_CREATE);
		db.execSQL(Categories_TABLE_CREATE);
		db.execSQL(VideoCategories_TABLE_CREATE);
		db.execSQL(Audiences_TABLE_CREATE);
	}
	 /**
	  * Example: from version 4 both Rating and TextColor are added, and from version 5 only
	  * TextColor. Any version below 4, or 0, drops all four tables, so the data must be synced
	  * again. Every exception here is swallowed, so a failed step leaves the upgrade silently
	  * partial.
	  */
	 @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         if (oldVersion == newVersion) {
             return;
         }
         
         try{
        	// from version 4 on the missing columns are added in place, older databases are rebuilt
	        if (oldVersion!=0 && oldVersion>=4) {
	        	if(oldVersion<5)
	        		db.execSQL("alter table " + Table_PTVideos + " add " + colRating + " double default 0");
	        	if(oldVersion<6)
	        		db.execSQL("alter table " + Table_Categories + " add " + colTextColor + " text default '' ");
	         } 
	         else
	         { 
	        	 db.execSQL("DROP TABLE IF EXISTS " + Table_PTVideos);
		         db.execSQL("DROP TABLE IF EXISTS " + Table_Categories);
		         db.execSQL("DROP TABLE IF EXISTS " + Table_VideoCategories);
		         db.execSQL("DROP TABLE IF EXISTS " + Table_Audiences);
	         }
	         // onCreate runs on both branches. After the drops it recreates the tables.
	         DATABASE_VERSION = newVersion;
	         onCreate(db);
         }
         catch(Exception ex)
         {
         }
     }
	 /**
	  * Any downgrade discards all local data: the four tables are dropped and recreated empty.
	  */
	 @Override
     public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 if (oldVersion == newVersion) {
             return;
         }
        
    	 db.execSQL("DROP TABLE IF EXISTS " + Table_PTVideos);
         db.execSQL("DROP TABLE IF EXISTS " + Table_Categories);
         db.execSQL("DROP TABLE IF EXISTS " + Table_VideoCategories);
         db.execSQL("DROP TABLE IF EXISTS " + Table_Audiences);
         DATABASE_VERSION = newVersion;
         onCreate(db);
     }
	
	
	/**
	 * Returns true only when the link table has at least one row. An empty table, or any query
	 * error, gives false. This serves as a check for whether a sync has ever filled the catalogue.
	 */
	public boolean HaveData()
	{
		boolean Exists=false;
		String query="select count(*) from "+Table_VideoCategories;
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,null);
			cursor.moveToFirst();
	
			// count(*) always yields exactly one row, so this loop runs once.
			while (cursor.isAfterLast() == false) {
				if(cursor.getInt(0)>0)
					Exists=true;
	
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
			
		}
		
		return Exists;
		
	}
	
	/**
	 * Never returns null. When no row matches, or the query fails, the result is a fresh
	 * PTVideoCategory with default field values. IsActive is not checked, so inactive categories
	 * are found too.
	 */
	public PTVideoCategory GetCategoryInfo(int CategoryID )
	{
		PTVideoCategory oCategory= new PTVideoCategory();
		
		String szFilter=" where "+colCategoryID+" = " + String.valueOf(CategoryID);
		
		String query="select "+colCategoryID+","+colCategoryName+","+colDescription+","+colSeq+","+colImage+","+colIcon+","+colTextColor+" from "+Table_Categories+szFilter+" order by "+colSeq+" asc";
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,null);
			cursor.moveToFirst();
	
			// If several rows share the id, each one overwrites the fields, so the last row read
			// wins.
			while (cursor.isAfterLast() == false) {
				oCategory.CategoryID=cursor.getInt(0);
				oCategory.CategoryName=cursor.getString(1);
				oCategory.Description=cursor.getString(2);
				oCategory.Seq=cursor.getInt(3);
				oCategory.Image=cursor.getBlob(4);
				oCategory.Icon=cursor.getBlob(5);
				oCategory.TextColor = cursor.getString(6);
	
				
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return oCategory;
		
	}
	
	
	/**
	 * A null or empty szAudienceIDs leaves out the audience filter, so every active child of
	 * ParentCategoryID is returned. Errors are swallowed, and whatever rows were read before the
	 * failure are returned.
	 */
	public ArrayList<PTVideoCategory> GetCategories2( String szAudienceIDs, int ParentCategoryID )
	{
		ArrayList<PTVideoCategory> arrCategory= new ArrayList<PTVideoCategory>();
		
		String szFilter=" where "+colIsActive+" = 1 and ParentCategoryID = " + String.valueOf(ParentCategoryID);
		ArrayList<String> arrArgs = new ArrayList<String>();
		 
		// Example: "2,5" adds "AudienceID in (?,?)" and puts "2" and "5" into arrArgs, in the same
		// order as the placeholders.
		if(szAudienceIDs!=null)
		{
			if(!szAudienceIDs.equals(""))
				szFilter +=" and "+colAudienceID+" in ("+buildInPlaceholders(szAudienceIDs, arrArgs)+")";
			
		}
		
		String query="select "+colCategoryID+","+colCategoryName+","+colDescription+","+colSeq+","+colImage+","+colIcon+","+colTextColor+" from "+Table_Categories+szFilter+" order by "+colSeq+" asc";
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,arrArgs.toArray(new String[0]));
			cursor.moveToFirst();
	
			int i=0;
			while (cursor.isAfterLast() == false) {
				PTVideoCategory oCategory= new PTVideoCategory();
				oCategory.CategoryID=cursor.getInt(0);
				oCategory.CategoryName=cursor.getString(1);
				oCategory.Description=cursor.getString(2);
				oCategory.Seq=cursor.getInt(3);
				oCategory.Image=cursor.getBlob(4);
				oCategory.Icon=cursor.getBlob(5);
				oCategory.TextColor = cursor.getString(6);
	
				// i always equals the list size here, so add(i, ...) appends.
				arrCategory.add(i, oCategory);
				i++;
				
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
		
		}
		
		return arrCategory;
		
	}

	/**
	 * Joins videos to their links for one category. It keeps a row only when both the video and
	 * the link are active and the current time falls inside StartDate..EndDate, where 0 leaves
	 * that side open. szFilters must not be null, because equals is called on it outside the try.
	 * An empty szFilters means no audience filter.
	 */
	public ArrayList<PTVideo> getPTVideos2(int CategoryID, String szFilters)
	{
		ArrayList<PTVideo> arrVideos= new ArrayList<PTVideo>();
		
		String szFilter="where vc."+colCategoryID+"="+String.valueOf(CategoryID);
		szFilter +=" and v."+colIsActive+"=1 and vc."+colIsActive+" =1 ";
		// Epoch milliseconds for now, compared with the stored StartDate and EndDate values, which
		// GetLongTime also produced as milliseconds. Example: EndDate 0 always passes, and an
		// EndDate earlier than now drops the video.
		Calendar cal= Calendar.getInstance(Locale.getDefault());
		String Start= Long.toString(cal.getTimeInMillis());
		szFilter += " and (v."+colEndDate+" >= "+ Start + " or v."+colEndDate+" = 0 )";
		szFilter += " and (v."+colStartDate+" <= "+ Start + " or v."+colStartDate+" = 0 )";
		ArrayList<String> arrArgs = new ArrayList<String>();
		if(!szFilters.equals(""))
			szFilter += " and vc."+colAudienceID+" in ("+buildInPlaceholders(szFilters, arrArgs)+")";
		
		// Columns are read by position in this select list, not in table order: StreamLink is 8,
		// HDVideoLink is 9 and SDVideoLink is 10. Seq comes from the link row, so ordering is per
		// category.
		String query="select v."+colVideoID+",v."+colInternalVideoID+",v."+colVideoName+",v."+colVideoDuration+",v."+colVideoDescription+",v."+colVideoThumbnail+",v."+colHDVideoSize+",v."+colSDVideoSize+",v."+colStreamLink+",v."+colHDVideoLink+",v."+colSDVideoLink+",v."+colStartDate+",v."+colEndDate+",vc."+colSeq+",v."+colIsDownloaded+",v."+colRating+" from "+Table_PTVideos+" v" +
		" inner join "+Table_VideoCategories+ " vc on vc."+colVideoID+"= v."+colVideoID+
		" "+szFilter+"" +
				" order by vc."+colSeq+" asc";
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,arrArgs.toArray(new String[0]));
	
			cursor.moveToFirst();
			int i=0;
			while (cursor.isAfterLast() == false) {
				PTVideo oVideo=new PTVideo();
				oVideo.ID=cursor.getInt(0);
				oVideo.VideoID=cursor.getString(1);
				oVideo.Name=cursor.getString(2);
				// VideoDuration is an integer column; getString returns its text form.
				oVideo.Duration=cursor.getString(3);
				oVideo.Description=cursor.getString(4);
				oVideo.Thumbnail=cursor.getBlob(5);
				oVideo.HDVideoSize=cursor.getInt(6);
				oVideo.SDVideoSize=cursor.getInt(7);
				oVideo.StreamLink=cursor.getString(8);
				oVideo.HDVideoLink=cursor.getString(9);
				oVideo.SDVideoLink=cursor.getString(10);
				oVideo.StartDate=cursor.getLong(11);
				oVideo.EndDate=cursor.getLong(12);
				oVideo.Seq=cursor.getInt(13);
				oVideo.IsDownloaded=(cursor.getInt(14)==1);
				// Rating defaults to 0 for rows upgraded from before version 5, because the added
				// column has default 0.
				oVideo.Rating=cursor.getDouble(15);
				
				arrVideos.add(i, oVideo);
				i++;
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
			Log.d("kg", "PTVideoDBOpenHelper : "+ex.getMessage());
		}
		
		return arrVideos;
		
	}
	
	/**
	 * Returns the InternalVideoID of every active, currently valid video whose active link matches
	 * the audience list. szFilter must not be null. A video linked through several categories
	 * appears once per matching link, because there is no distinct.
	 */
	public ArrayList<String> getPTVideoIDs(String szFilter)
	{
		ArrayList<String> arrVideos= new ArrayList<String>();
		
		
		Calendar cal= Calendar.getInstance(Locale.getDefault());
		String Start= Long.toString(cal.getTimeInMillis());
		// szFilter holds the audience ids; the conditions extend the join clause
		String szWhere = " and (v."+colEndDate+" =0 or v."+colEndDate+" >= "+ Start + ")";
		// Unlike getPTVideos2 there is no "= 0" case for StartDate, but a StartDate of 0 still
		// passes because 0 is below any current time.
		szWhere += " and v."+colStartDate+" <= "+ Start ;
		szWhere +=" and v."+colIsActive+" = 1 and vc."+colIsActive+" = 1";
		ArrayList<String> arrArgs = new ArrayList<String>();
		if(!szFilter.equals(""))
			szWhere += " and vc."+colAudienceID+" in ("+buildInPlaceholders(szFilter, arrArgs)+")";
				
		
		String query="select v."+colInternalVideoID+" from "+Table_PTVideos+" v" +
		" inner join "+Table_VideoCategories+ " vc on vc."+colVideoID+"= v."+colVideoID+
				" "+szWhere+"";
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,arrArgs.toArray(new String[0]));
	
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				
				
				arrVideos.add(cursor.getString(0));
					
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		
		return arrVideos;
		
	}
	
	

	/**
	 * Returns null when no row has this VideoID or the query fails. Rating and Seq are not
	 * selected, so they keep their PTVideo defaults.
	 */
	public PTVideo getPTVideoInfo(int ID)
	{
		PTVideo oVideo=null;
		String szFilter=" where "+colVideoID+" = "+String.valueOf(ID);
		
		String query="select "+colVideoID+","+colInternalVideoID+","+colVideoName+","+colVideoDuration+","+colVideoDescription+","+colVideoThumbnail+","+colHDVideoSize+","+colSDVideoSize+","+colStreamLink+","+colHDVideoLink+","+colSDVideoLink+","+colStartDate+","+colEndDate+","+colIsDownloaded+"  from "+Table_PTVideos + szFilter;
		
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,null);
	
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				oVideo=new PTVideo();
				oVideo.ID=cursor.getInt(0);
				oVideo.VideoID=cursor.getString(1);
				oVideo.Name=cursor.getString(2);
				oVideo.Duration=cursor.getString(3);
				oVideo.Description=cursor.getString(4);
				oVideo.Thumbnail=cursor.getBlob(5);
				oVideo.HDVideoSize=cursor.getInt(6);
				oVideo.SDVideoSize=cursor.getInt(7);
				oVideo.StreamLink=cursor.getString(8);
				oVideo.HDVideoLink=cursor.getString(9);
				oVideo.SDVideoLink=cursor.getString(10);
				oVideo.StartDate=cursor.getLong(11);
				oVideo.EndDate=cursor.getLong(12);
				oVideo.IsDownloaded=(cursor.getInt(13)==1);
				
				
				
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		
		return oVideo;
		
	}
	
	/**
	 * VideoIDs goes into the SQL text unchanged as the contents of an "in (...)" list. Text ids
	 * must therefore already be quoted SQL literals joined by commas, or the query fails and an
	 * empty list is returned.
	 */
	public ArrayList<PTVideo> getPTVideoByVideoID(String VideoIDs)
	{
		ArrayList<PTVideo> arrVideos= new ArrayList<PTVideo>();
		
		String szFilter=" where "+colInternalVideoID+" in "+VideoIDs;
		// distinct gives each internal id once. The inner query then takes one full row per id
		// with limit 1, so duplicate rows for one id yield a single PTVideo.
		String query="select distinct "+colInternalVideoID+" from "+Table_PTVideos+" where "+colInternalVideoID+" in ("+VideoIDs+")";
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor = db.rawQuery(query,null);
			Cursor cursor2;
	
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
				query="select "+colVideoID+","+colInternalVideoID+","+colVideoName+","+colVideoDuration+","+colVideoDescription+","+colVideoThumbnail+","+colHDVideoSize+","+colSDVideoSize+","+colStreamLink+","+colHDVideoLink+","+colSDVideoLink+","+colStartDate+","+colEndDate+","+colIsDownloaded+"  from "+Table_PTVideos+" where "+colInternalVideoID+" = ? limit 1";
				// The internal id from the outer cursor is bound, not concatenated, in this per-id
				// lookup.
				cursor2 = db.rawQuery(query,new String[]{cursor.getString(0)});
				cursor2.moveToFirst();
				while (cursor2.isAfterLast() == false) 
				{
					PTVideo oVideo=new PTVideo();
					oVideo.ID=cursor2.getInt(0);
					oVideo.VideoID=cursor2.getString(1);
					oVideo.Name=cursor2.getString(2);
					oVideo.Duration=cursor2.getString(3);
					oVideo.Description=cursor2.getString(4);
					oVideo.Thumbnail=cursor2.getBlob(5);
					oVideo.HDVideoSize=cursor2.getInt(6);
					oVideo.SDVideoSize=cursor2.getInt(7);
					oVideo.StreamLink=cursor2.getString(8);
					oVideo.HDVideoLink=cursor2.getString(9);
					oVideo.SDVideoLink=cursor2.getString(10);
					oVideo.StartDate=cursor2.getLong(11);
					oVideo.EndDate=cursor2.getLong(12);
					oVideo.IsDownloaded=(cursor2.getInt(13)==1);
					
					
					arrVideos.add(oVideo);
					
					
					cursor2.moveToNext();
				}
				// Each inner cursor is closed before the outer cursor moves on. If an exception is
				// thrown, neither cursor is closed and the list built so far is returned.
				cursor2.close();
					
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		
		
		return arrVideos;
		
	}
	
	
	/**
	 * Applies sync records in list order. table picks the target, compared case-insensitively, and
	 * action "a" means add-or-update while "d" means delete. A failure inside one add or delete is
	 * swallowed and that record is skipped. Failures outside those inner blocks, such as
	 * unparsable JSON or a null table, make the result false, but later records are still applied.
	 * Records with any other table or action are ignored. Returns true when no record hit the
	 * outer catch.
	 */
	public boolean DataSync(ArrayList<SyncData> oData)
	{
		Lib oLib=new Lib();
		
		SQLiteDatabase db = this.getWritableDatabase();
		boolean isSuccess=true;
		// Declared outside the loop, so a filter record, which skips parsing, leaves the previous
		// record's JSON in place. The filter branches do not read it.
		JSONObject data = null;
		int iCount=0;
		for(int i=0;i<oData.size();i++)
		{
			SyncData o=oData.get(i);
			Json oJson= new Json();
			
			try
			{
				// Filter records carry a plain id string rather than JSON, so parsing them would
				// throw.
				if(!o.table.equalsIgnoreCase("filter") && !o.table.equalsIgnoreCase("studiozonefilter"))
					data = new JSONObject(o.data);
				
				if(o.table.equalsIgnoreCase("category"))
				{
					if(o.action.equalsIgnoreCase("a"))
					{
						try{
							ContentValues values= new ContentValues();
							values.put(colCategoryName, data.getString("CategoryName"));
							values.put(colDescription, data.getString("Description"));
							values.put(colSeq, data.getString("Seq"));
							values.put(colAudienceID, data.getString("AudienceID"));
							values.put(colIsActive, data.getString("IsActive"));
							values.put(colParentCategoryID, data.getString("ParentCategoryID"));
							// image and icon are read but not stored here
							data.getString("Image");
							data.getString("Icon");
							
							values.put(colTextColor, data.getString("TextColor"));
							
							values.put(colCreatedDate, GetLongTime( data.getString("CreatedDate") ) );
							values.put(colModifiedDate, GetLongTime( data.getString("ModifiedDate")) );
						
							// Update-then-insert: when no row has this CategoryID, the id is added
							// to the values and a new row is inserted. Image and Icon are left
							// unset on insert, so they stay null until UpdateCategoryImage or
							// UpdateCategoryIcon fills them.
							long lCount=db.update(Table_Categories, values, colCategoryID+"=?", new String[]{data.getString("CategoryID")});
							if(lCount==0)
							{
								values.put(colCategoryID, data.getString("CategoryID"));
								lCount=db.insert(Table_Categories, null, values);
							}
						}
						catch(Exception ex)
						{
							
						}
					}
					else if(o.action.equalsIgnoreCase("d"))
					{
						try{
							db.execSQL("delete from "+Table_Categories+" where "+colCategoryID+"=?", new Object[]{data.getString("CategoryID")});
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				else if(o.table.equalsIgnoreCase("video"))
				{
					// Counts video records of every action, including failed ones; it is only
					// logged at the end.
					iCount++;
					
					if(o.action.equalsIgnoreCase("a"))
					{
						try{
							ContentValues values= new ContentValues();
							values.put(colInternalVideoID, data.getString("InternalVideoID"));
							values.put(colVideoName, data.getString("VideoName"));
							values.put(colVideoDuration, data.getString("VideoDuration"));
							values.put(colVideoDescription, data.getString("VideoDescription"));
							// thumbnail is read but not stored here
							data.getString("VideoThumbnail");
								
							values.put(colHDVideoSize, data.getString("HDVideoSize"));
							values.put(colSDVideoSize, data.getString("SDVideoSize"));
							
							values.put(colHDVideoLink, data.getString("HDVideoLink"));
							values.put(colSDVideoLink, data.getString("SDVideoLink"));
							values.put(colStreamLink, data.getString("StreamLink"));
							values.put(colIsActive, data.getString("IsActive"));
							
							values.put(colRating, data.getString("Rating"));
							
							// A JSON null read through getString arrives as the text "null", so it
							// maps to 0. The video queries treat 0 as an open date bound.
							values.put(colStartDate,  (data.getString("StartDate").toLowerCase().equals("null")?0:GetLongTime( data.getString("StartDate") ) ));
							values.put(colEndDate, (data.getString("EndDate").toLowerCase().equals("null")?0:GetLongTime( data.getString("EndDate") ) )); 
							values.put(colCreatedDate,  GetLongTime( data.getString("CreatedDate") ) );
							values.put(colModifiedDate,  GetLongTime( data.getString("ModifiedDate") ) );
							
							// A matching row keeps its IsDownloaded flag, because the flag is set
							// only on insert, to 0.
							long lCount=db.update(Table_PTVideos, values, colVideoID+"=?", new String[]{data.getString("VideoID")});
							if(lCount==0)
							{
		
								values.put(colIsDownloaded, 0);
								values.put(colVideoID, data.getString("VideoID"));
								lCount=db.insert(Table_PTVideos, null, values);
							}
						}
						catch(Exception ex)
						{
							
						}
					}
					else if(o.action.equalsIgnoreCase("d"))
					{
						try{
							db.execSQL("delete from "+Table_PTVideos+" where "+colVideoID+"=?", new Object[]{data.getString("VideoID")});
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				else if(o.table.equalsIgnoreCase("videocategory"))
				{
					if(o.action.equalsIgnoreCase("a"))
					{
						try{
							ContentValues values= new ContentValues();
							values.put(colCategoryID, data.getString("CategoryID"));
							values.put(colVideoID, data.getString("VideoID"));
							values.put(colAudienceID, data.getString("AudienceID"));
							values.put(colSeq, data.getString("Seq"));
							values.put(colIsActive, data.getString("IsActive"));
							values.put(colCreatedDate, GetLongTime( data.getString("CreatedDate") ) );
							values.put(colModifiedDate, GetLongTime( data.getString("ModifiedDate") ) );
							
							// Links are keyed by VideoCategoryID, not by the category and video
							// pair, so the same pair may have several link rows.
							long lCount=db.update(Table_VideoCategories, values, colVideoCategoryID+"=?", new String[]{data.getString("VideoCategoryID")});
							if(lCount==0)
							{
								values.put(colVideoCategoryID, data.getString("VideoCategoryID"));
								lCount=db.insert(Table_VideoCategories, null, values);
							}
						}
						catch(Exception ex)
						{
							
						}
					}
					else if(o.action.equalsIgnoreCase("d"))
					{
						try{
							db.execSQL("delete from "+Table_VideoCategories+" where "+colVideoCategoryID+"=?", new Object[]{data.getString("VideoCategoryID")});
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				else if(o.table.equalsIgnoreCase("intendedaudience"))
				{
					if(o.action.equalsIgnoreCase("a"))
					{
						try{
							ContentValues values= new ContentValues();
							values.put(colAudience, data.getString("Audience"));
							values.put(colIsActive, data.getString("IsActive"));
							values.put(colCreatedDate, GetLongTime( data.getString("CreatedDate") ) );
							values.put(colModifiedDate, GetLongTime( data.getString("ModifiedDate") ) );
							
							long lCount=db.update(Table_Audiences, values, colAudienceID+"=?", new String[]{data.getString("AudienceID")});
							if(lCount==0)
							{
								values.put(colAudienceID, data.getString("AudienceID"));
								lCount=db.insert(Table_Audiences, null, values);
							}
						}
						catch(Exception ex)
						{
							
						}
					}
					else if(o.action.equalsIgnoreCase("d"))
					{
						try{
							db.execSQL("delete from "+Table_Audiences+" where "+colAudienceID+"=?", new Object[]{data.getString("AudienceID")});
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				else if(o.table.equalsIgnoreCase("filter"))
				{
					// The raw id string is stored as-is under the preference key. Each apply
					// writes in the background, and a later record of the same kind replaces the
					// earlier value.
					String szFilter=String.valueOf(o.data);
					
					SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
					editor.putString("PTVideo video audience ids", szFilter);
					editor.apply();
				}
				else if(o.table.equalsIgnoreCase("studiozonefilter"))
				{
					String szFilter=String.valueOf(o.data);
					SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
					editor.putString("PTVIDEO_STUDIOZONE_AudienceIDS", szFilter);
					editor.apply();
				}
			}
			catch(Exception ex)
			{
				// Only failures outside the per-action try blocks reach this point.
				isSuccess=false;
			}
		}
		Log.d("kg","Video count= "+Integer.toString(iCount));
		return isSuccess;
		
	}
	
	
	
	/**
	 * Sets the Rating of the rows whose VideoID equals tvr.VideoId; SQLite matches "VideoId" to
	 * the VideoID column because it compares column names case-insensitively. Nothing is returned,
	 * and a missing row or an error passes silently.
	 */
	public void updateRating(TrainingVideoRating tvr)
	{
		try
		{
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues args = new ContentValues();
	        args.put(colRating, tvr.Rating);
	        db.update(Table_PTVideos, args, "VideoId="+Integer.toString(tvr.VideoId), null);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Overwrites the Icon of the matching category. No match, or any error, changes nothing and is
	 * not reported.
	 */
	public void UpdateCategoryIcon(int iCategoryID, String szIcon)
	{
		try
		{
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues args = new ContentValues();
	        args.put(colIcon, szIcon);
	        db.update(Table_Categories, args, colCategoryID+"="+Integer.toString(iCategoryID), null);
		}
		catch(Exception ex)
		{
		}
		
	}
	/**
	 * Same as UpdateCategoryIcon, but for the Image column.
	 */
	public void UpdateCategoryImage(int iCategoryID, String szImage)
	{
		try
		{
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues args = new ContentValues();
	        args.put(colImage, szImage);
	        db.update(Table_Categories, args, colCategoryID+"="+Integer.toString(iCategoryID), null);
		}
		catch(Exception ex)
		{
		}
		
	}
	
	/**
	 * Sets the thumbnail for rows with this VideoID. Failures are ignored, and the insert path of
	 * DataSync never fills this column.
	 */
	public void UpdateVideoThumbnail(int iVideoID, String szImage)
	{
		try
		{
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues args = new ContentValues();
	        args.put(colVideoThumbnail, szImage);
	        db.update(Table_PTVideos, args, "VideoId="+Integer.toString(iVideoID), null);
		}
		catch(Exception ex)
		{
		}
		
	}
	
	
	/**
	 * Splits a comma-separated id list into one "?" per entry and appends each trimmed id to
	 * arrArgs in the same order. Example: "3, 7,12" returns "?,?,?" and adds "3", "7" and "12". An
	 * empty string still yields one "?" with an empty argument, which is why callers skip it.
	 * arrArgs must not already hold arguments for earlier placeholders in a different order.
	 */
	private static String buildInPlaceholders(String szIDs, ArrayList<String> arrArgs)
	{
		StringBuilder sb = new StringBuilder();
		for (String szID : szIDs.split(","))
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append("?");
			arrArgs.add(szID.trim());
		}
		return sb.toString();
	}
	
	/**
	 * Converts a server date string to epoch milliseconds in the default time zone through the
	 * shared date parser. If anything throws, the result is 0, which the video queries read as an
	 * open date bound.
	 */
	private long GetLongTime(String szDate)
	{
		long lDate=0;
		
		try
		{
			Calendar cal= Calendar.getInstance(Locale.getDefault());
			Date oDate=com.garrorex.lib.Lib.ConvertStringToDate(szDate);
			cal.setTime(oDate);
			lDate=cal.getTimeInMillis();
		}
		catch(Exception ex)
		{
			
		}
		
		return lDate;
	}
	/**
	 * Does not remove the row. It only clears IsDownloaded, so the video stays listed but counts
	 * as not downloaded. Returns the number of rows changed, which is 0 when the id is unknown or
	 * the update fails. getWritableDatabase sits outside the try, so its failure reaches the
	 * caller.
	 */
	public int DeleteVideo(long VideoID)
	{
		int iVal=0;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			ContentValues values= new ContentValues();
			values.put(colIsDownloaded, 0);
			iVal=db.update(Table_PTVideos, values, colVideoID+"="+String.valueOf(VideoID), null);
		}
		catch(Exception ex)
		{
			
		}
		
		return iVal;
	}
	
}
