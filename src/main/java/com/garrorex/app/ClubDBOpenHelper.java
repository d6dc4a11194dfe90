/*
 * Serves a prebuilt SQLite file of clubs, classes, schedules, hours, amenities, instructors,
 * dynamic text and home page layout. getInstance fixes the database folder, and open then copies
 * club.db from the app assets on first use and opens it into the shared mDb handle that every
 * query method reads afterwards. Most readers return an empty list, null or "" when mDb is null,
 * so open must succeed before they give data. Right after a fresh copy, CleanUpClubDB deletes
 * clubs outside the allowed brands and tags the names of clubs from other brands. The schedule
 * readers turn a weekday id (1 = Sunday to 7 = Saturday, as Calendar.DAY_OF_WEEK) and a time
 * stored on one fixed date into the millisecond time of the next occurrence, and
 * MinutesUntilClassStartsAtClub turns that into minutes using the club's time zone from
 * GetClubTimeZone.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.App;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomePageSuggestedClasses;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.garrorex.lib.Lib;
import com.garrorex.lib.DistanceCalc;
import java.text.ParseException;
import java.util.Locale;
import android.app.SearchManager;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import java.util.Iterator;
import java.util.TimeZone;
import android.content.SharedPreferences;
import android.util.Log;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;

public class ClubDBOpenHelper extends SQLiteOpenHelper{

	/**
	 * Created lazily by getInstance and then shared. Because the constructor is public, other
	 * instances can exist, and each of those needs its own initializeDatabase and open, since mDb
	 * and DATABASE_PATH belong to the instance.
	 */
	private static ClubDBOpenHelper mInstance = null;
	public static final String DATABASE_NAME = "club.db";
	/**
	 * Only reaches SQLiteOpenHelper. The file itself is opened with SQLiteDatabase.openDatabase,
	 * so the helper's version check, onCreate and onUpgrade run only if getReadableDatabase or
	 * getWritableDatabase is called, and nothing in this class calls them.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The one handle every query uses. doOpen or returnDB set it, and closeDb or deleteDb close
	 * it. The empty close override at the end of the class leaves it open.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Built once when the class loads. It is used only as the projection map in getLikeCityNames,
	 * where it limits which column names a search caller may ask for.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	/**
	 * A folder path without a trailing slash. Each method appends "/" plus DATABASE_NAME, so until
	 * initializeDatabase runs the path is just "/club.db".
	 */
	private String DATABASE_PATH = "";
	private boolean mCreateDatabase;
	private boolean mUpdateDatabase;
    /**
     * Static, so all instances share it. The licensed-amenity readers store the message of the
     * last exception they caught here. Nothing in this class clears it, so it can hold an old
     * message, or null when an exception had no message.
     */
    public static String _lastError = "";
 
    private Context _context;
    
    /**
     * Constructor takes and keeps a reference
     * of the passed context in order to access to the application assets and
     * resources.
     */
    public ClubDBOpenHelper(Context context) {
        // No cursor factory is given, so default cursors are used; the name and version matter
        // only to the base class.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this._context = context;   
    }   

    /**
     * Must run before open, returnDB, deleteDb or lastUpdateDate, because all of them build their
     * file path from this folder.
     */
    public void initializeDatabase(String filesPath){
        this.DATABASE_PATH = filesPath;
    }
    
    /**
     * Synchronized, so two threads calling it at once cannot build two instances. The context of
     * the first caller is kept and later contexts are ignored.
     */
    public static synchronized ClubDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ClubDBOpenHelper(context);
			// getDatabasePath returns a File inside the app's database folder, and its parent is
			// that folder whatever name is passed. This is the directory club.db is copied into.
			mInstance.initializeDatabase(context.getDatabasePath("x").getParent());
		}
		return mInstance;
	}
    
    
	/**
	 * Calls doOpen up to 10 times and sleeps 62 ms after every failed try. A database that never
	 * opens therefore costs about 10 × 62 = 620 ms before false comes back. Synchronized on the
	 * instance so two callers cannot copy the asset at the same time.
	 */
	public synchronized boolean open() {
		for (int i=0;i<10;i++){
			if (doOpen()) return true;
			try{
				// An interrupt ends only the current sleep: it is swallowed and the next attempt
				// starts at once.
				Thread.sleep(62);;
			}catch(Exception ex){			
			}
		}
		return false;
    }   
 
	/**
	 * Returns true at once when mDb is already open. Otherwise it opens the file if it exists, or
	 * copies it from the assets, opens it and runs CleanUpClubDB. Every exception ends in false,
	 * and open decides whether to try again.
	 */
	private boolean doOpen(){    	
     	boolean databaseOpened = false;
		String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
     	
		// Reuses a handle that is still open, so repeated opens do no file work.
		if(mDb != null && mDb.isOpen())
			databaseOpened = true;
		else if(!databaseOpened){
			try {
				// Only the file's presence is tested. An existing file is opened as it is and is
				// never copied or filtered again; deleteDb is what forces a new copy on the next
				// open.
				if (checkdatabase(myPath)) {
					mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);									
				} else {
					try {
					  _context.getAssets();
					  
					  // This is the only path that runs CleanUpClubDB, so brand filtering and name
					  // suffixes happen once per copied file. A later change of brand has no
					  // effect on a file that already exists.
					  copyDatabase();		
					  
					  mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);
					  CleanUpClubDB();
					}catch (Exception ex){
					  // A copy that failed part way is deleted, so the next open copies again.
					  if (mDb == null) new File(myPath).delete();
					}
				    // When the copy or the open failed, mDb is still null here and isOpen throws
				    // NullPointerException. The outer catch turns that into false so open can try
				    // again.
				    if(mDb.isOpen())
					    databaseOpened = true;
				}
			} catch (Exception mSQLException) {
			}
		}       	    	
		
		return  databaseOpened;
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     */
    private boolean checkdatabase(String dbfile){    		
    	boolean checkdb = false;
    	
    	try{
            // File.exists does not throw SQLiteException, so the catch never changes the result;
            // the answer is simply whether the path exists.
            File dbfileH = new File(dbfile);
    		checkdb = dbfileH.exists();
    	}
    	catch(SQLiteException e){
    		
    	}
    	
    	return checkdb;
    }
    
    /**
     * Overwrites DATABASE_PATH/club.db with the asset of the same name, 1024 bytes at a time. Any
     * IOException, including a missing asset, goes back to doOpen.
     */
    private void copyDatabase() throws IOException{
    			
    	//Open your local db as the input stream
		InputStream myInput = _context.getAssets().open(DATABASE_NAME);
		
		// Path to the just created empty db
		String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;
		
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which stops the loop.
		while ((length = myInput.read(buffer))>0){
		  myOutput.write(buffer, 0, length);
		}
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();	
    }

    /**
     * Closes the handle, then removes the file with SQLiteDatabase.deleteDatabase, which also
     * removes the journal and WAL side files. mDb keeps its closed handle, so the next doOpen sees
     * it is not open, finds no file and copies a fresh one.
     */
    public boolean deleteDb(){
    	try{
    		if(mDb!= null)
    			mDb.close();
    	}catch(Exception ex){}
    	
    	String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
    	
        File fl = new File(myPath);
        boolean successful = true;
        try{
            // deleteDatabase returns false when nothing was deleted. If it throws, the initial
            // true is what the method returns.
            successful = SQLiteDatabase.deleteDatabase(fl);
        }catch(Exception Ex){}
        
        return successful;
    	
    }
    
    /**
     * Reports the file's last-modified time. File.lastModified gives 0 for a missing file, so the
     * result is then the epoch.
     */
    public Date lastUpdateDate(){
    	Date dt;
    	
    	String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
    	File fl = new File(myPath);
    	dt = new Date(fl.lastModified());
		
    	return dt;

    }
    
	/**
	 * Reopens the existing file without copying or filtering it. With no file present,
	 * openDatabase throws an SQLiteException, which is a subclass of SQLException, and null is
	 * returned.
	 */
	public SQLiteDatabase returnDB() throws SQLException 
	{
		
		String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
		try{
			if (this.mDb != null){
				if (!this.mDb.isOpen())
					mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);
			}else{
				mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);
			}
		}catch(SQLException sqle){       
			return null;
		}
		
     return mDb;
	}
 
    /**
     * The base class calls this only from getReadableDatabase or getWritableDatabase. Because the
     * file is opened directly, the flag stays false in the flows shown here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	this.mCreateDatabase = true;
    }
    
    /**
     * Same as onCreate: only a version check inside the base helper's own open would reach this,
     * and that open is not used here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    	this.mUpdateDatabase = true;
    }

    /**
     * Throws NullPointerException if open never succeeded. This is the way to close mDb, since
     * close() is overridden to do nothing.
     */
    public void closeDb(){
    	this.mDb.close();
    }
    
    /**
     * Can return null before open, or a closed handle after closeDb or deleteDb; callers must
     * check before querying.
     */
    public SQLiteDatabase DB(){
    	return this.mDb;
    }
    

    /**
     * Reads every Club row with CountryCode 'CAN' through cursorToClub. That method takes fields
     * by column position, so the Club table's column order must match it.
     */
    public List<Club> getCanadianClubs() {
        List<Club> clubs = new ArrayList<Club>();
        String condition = "CountryCode = 'CAN'";
        if (mDb != null)
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try{
                        Club club = cursorToClub(cursor);
                        clubs.add(club);
                        cursor.moveToNext();
                    }catch(Exception ex){}
                }
                cursor.close();
            }
        }
        return clubs;
    }
    
    /**
     * Counts every Club row. Unlike most readers it does not check mDb, so it needs a successful
     * open first.
     */
    public long getCount()
    {
    	String sql = "SELECT COUNT(*) FROM Club";
    	SQLiteStatement statement = mDb.compileStatement(sql);
    	long count = statement.simpleQueryForLong();
    	return count;
    }
    
    /**
     * Builds a map from Title (column 2) to Name (column 1). HashMap keeps no order, so the SQL
     * sort is lost, and when two managers share a title the one read last replaces the other.
     */
    public HashMap<String, String> getClubManagers(String clubId)
    {
    	HashMap<String, String> dataSource = new HashMap<String, String>();
    	String queryString = "SELECT EmployeeId, Name, Title, Club_Id FROM ClubManagers WHERE Club_Id = ? order by Title asc";
    	if(this.mDb != null)
    	{
    		Cursor cursor = mDb.rawQuery(queryString, new String[] { String.valueOf(clubId) });
	    	if(cursor != null)
	    	{
	    		cursor.moveToFirst();
	    		while (!cursor.isAfterLast()) 
	    		{
                  try{
                	dataSource.put(cursor.getString(2), cursor.getString(1));
                	cursor.moveToNext();
                  }
                  catch(Exception ex){}

                }
	    		cursor.close();
	    	}
    	}
    	return dataSource;
    }
    
    /**
     * Converts the int to text so both overloads run the same bound query.
     */
    public Club getClubByClubID(int clubID) {
          return getClubByClubID(Integer.toString(clubID));
    }
    
    /**
     * If several rows share the id, each one replaces the previous and the last is returned. Null
     * means no row, or no open database.
     */
    public Club getClubByClubID(String clubId) 
    {
		  Club club = null;
          String queryString = "SELECT * FROM Club WHERE CLUB_ID = ?";
          if(this.mDb != null)
          {
              Cursor cursor = mDb.rawQuery(queryString, new String[] { String.valueOf(clubId) }); 
              
              if(cursor != null)
              {
            	  cursor.moveToFirst();
              	  while (!cursor.isAfterLast()) {
                    try{
                    club = cursorToClub(cursor);
                    cursor.moveToNext();
                    }
                    catch(Exception ex){}
              	  }
              	  cursor.close();
              }
          }
          return club;
    }
    
    public ClassInfo getClassByClassID(int classesId) {
		  ClassInfo classInfo = null;
        // The id is spliced into the SQL between quotes, so it is compared as text. The column
        // order here matches the argument order of the ClassInfo constructor below, and the last
        // matching row wins.
        String queryString = "SELECT classes_id, [name], [description], class_category_id, what_to_bring, calories, youtube_id, CardioEffort, BalanceEffort, ToneEffort, DanceEffort FROM Class WHERE CLASSES_ID = '" + classesId + "'";
        if(this.mDb != null)
        {
            Cursor cursor = mDb.rawQuery(queryString, null); 
            
            if(cursor != null)
            {
          	  cursor.moveToFirst();
            	  while (!cursor.isAfterLast()) {
                  classInfo = new ClassInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                		  cursor.getInt(3), cursor.getString(4), cursor.getString(5),
                		  cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                		  cursor.getInt(9), cursor.getInt(10));
                  cursor.moveToNext();
            	  }
            	  cursor.close();
            }
        }
        return classInfo;
}
    
    public List<Club> getNearestClubs(double Latitude, double Longitude){
    	// The search radius comes from the app settings through AppUtil. A club is kept only when
    	// its distance from the given point is below that radius.
    	int distance = new AppUtil().GetSearchRadious(App.AppContext());
    	List<Club> clubs = new ArrayList<Club>();
    	String condition = "LAT <= '" + Double.toString(Latitude + 1.0) + 
    			"' and LAT >= '" + Double.toString(Latitude - 1.0) + 
    			"' AND LON >= '" + Double.toString(Longitude + 1.0) + 
    			"' and LON <= '" + Double.toString(Longitude - 1.0) + "'";
    	if (this.mDb != null) 
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, Latitude, Longitude);
                    
                    // The test is strictly below, so a club at exactly the radius is left out.
                    // getDistance is measured from the point passed to cursorToClub.
                    if (club.getDistance() < distance){
                    	clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                
                // Sorts nearest first. Collections.sort is stable, so clubs at equal distance keep
                // the order the query returned them in.
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club c1, Club c2) {
                    	if (c1.getDistance() < c2.getDistance()){
                    		return -1;
                    	}else if (c1.getDistance() > c2.getDistance()){
                    		return 1;
                    	}
                    	else{
                    		return 0;
                    	}
                    }
                });     
                
                cursor.close();
            }
        }
    	return clubs;
    }
    
    /**
     * Loads every club, sorts by distance from the point and returns the first one. With an empty
     * Club table or a null mDb the list is empty and get(0) throws IndexOutOfBoundsException, so
     * callers need at least one club.
     */
    public Club getNearestClub(double Latitude, double Longitude)
    {
    	new AppUtil();
    	List<Club> nearestClubsToCurrentLocation = new ArrayList<Club>();
    	String condition = null;
    	if (this.mDb != null) 
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, Latitude, Longitude);
                    
                    nearestClubsToCurrentLocation.add(club);
                    cursor.moveToNext();
                }
                
                Collections.sort(nearestClubsToCurrentLocation, new Comparator<Club>() {
                    public int compare(Club c1, Club c2) {
                    	if (c1.getDistance() < c2.getDistance()){
                    		return -1;
                    	}else if (c1.getDistance() > c2.getDistance()){
                    		return 1;
                    	}
                    	else{
                    		return 0;
                    	}
                    }
                });     
                
                cursor.close();
            }
        }
    	return nearestClubsToCurrentLocation.get(0);
    }

    /**
     * Serves a map view. The query keeps clubs with LAT between the bottom-right and top-left
     * latitudes and LON between the top-left and bottom-right longitudes. It then sorts them by
     * distance from the center and returns at most 20.
     */
    public List<Club> getNearestClubs(double centerLatitude, double centerLongitude,
								  double topLeftLatitude, double topLeftLongitude,
								  double bottomRightLatitude, double bottomRightLongitude)
    {
        final int maximumDisplayNumberOfClubs = 20;
        List<Club> clubs = new ArrayList<Club>();
        List<Club> displayClubsOnMap = new ArrayList<Club>();
        String condition = "LAT <= '" + Double.toString(topLeftLatitude) +
                           "' and LAT >= '" + Double.toString(bottomRightLatitude) +
                           "' AND LON >= '" + Double.toString(topLeftLongitude) +
                           "' and LON <= '" + Double.toString(bottomRightLongitude) + "'";
        if (this.mDb != null)
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Distance is measured from the map center, not from a corner, so the 20 kept
                    // are the ones closest to the middle of the view.
                    Club club = cursorToClub(cursor, centerLatitude, centerLongitude);
                    clubs.add(club);
                    cursor.moveToNext();
                }

                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club c1, Club c2) {
                        if (c1.getDistance() < c2.getDistance()){
                            return -1;
                        }else if (c1.getDistance() > c2.getDistance()){
                            return 1;
                        }
                        else{
                            return 0;
                        }
                    }
                });

                // The count is the smaller of the list size and 20. For example, 35 clubs in view
                // give the 20 nearest, and 7 give all 7.
                int numberOfClubs = 0;
                if (clubs.size() < maximumDisplayNumberOfClubs)
                {
                    numberOfClubs = clubs.size();
                }
                else
                {
                    numberOfClubs = maximumDisplayNumberOfClubs;
                }

                for (int clubIndex = 0; clubIndex < numberOfClubs; clubIndex++)
                {
                    displayClubsOnMap.add(clubs.get(clubIndex));
                }

                cursor.close();
            }
        }
        return displayClubsOnMap;
    }

    /**
     * An int radius with brandID -1, so the brand filter is not added.
     */
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, int distance)
    {
        return getNearestClubsByDistance(Latitude, Longitude, distance, -1);
 }
    
    /**
     * Same as the int overload but for a fractional radius; -1 again means every brand.
     */
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, double distance)
    {
        return getNearestClubsByDistance(Latitude, Longitude, distance, -1);
	}
    

    /**
     * Clubs from the coordinate condition are measured from the given point, kept when below
     * distance, and sorted nearest first. A brandID other than -1 also limits the rows to that
     * Brand_ID.
     */
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, int distance, int brandID)
    {
    	List<Club> clubs = new ArrayList<Club>();
    	String condition = "LAT <= '" + Double.toString(Latitude + 1.0) + 
    			"' and LAT >= '" + Double.toString(Latitude - 1.0) + 
    			"' AND LON >= '" + Double.toString(Longitude + 1.0) + 
    			"' and LON <= '" + Double.toString(Longitude - 1.0) + "'";

        // The brand id is an int, so it is appended as a bare number, for example " and Brand_ID =
        // 3".
        if (brandID != -1) condition += " and Brand_ID = " + brandID;

        if (this.mDb != null) 
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, Latitude, Longitude);
                    
                    if (club.getDistance() < distance){
                    	clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club c1, Club c2) {
                    	if (c1.getDistance() < c2.getDistance()){
                    		return -1;
                    	}else if (c1.getDistance() > c2.getDistance()){
                    		return 1;
                    	}
                    	else{
                    		return 0;
                    	}
                    }
                });     
                
                cursor.close();
            }
        }
    	return clubs;
    }
    
    /**
     * Same steps as the int overload, with a double radius compared against getDistance.
     */
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, double distance, int brandID)
    {
    	List<Club> clubs = new ArrayList<Club>();
    	String condition = "LAT <= '" + Double.toString(Latitude + 1.0) + 
    			"' and LAT >= '" + Double.toString(Latitude - 1.0) + 
    			"' AND LON >= '" + Double.toString(Longitude + 1.0) + 
    			"' and LON <= '" + Double.toString(Longitude - 1.0) + "'";
        
        if (brandID != -1) condition += " and Brand_ID = " + brandID;
                
        if (this.mDb != null) 
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, Latitude, Longitude);
                    
                    if (club.getDistance() < distance){
                    	clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club c1, Club c2) {
                    	if (c1.getDistance() < c2.getDistance()){
                    		return -1;
                    	}else if (c1.getDistance() > c2.getDistance()){
                    		return 1;
                    	}
                    	else{
                    		return 0;
                    	}
                    }
                });     
                
                cursor.close();
            }
        }
    	return clubs;
    }
    
    
	
	/**
	 * Uses today's weekday from the device calendar, where 1 is Sunday and 7 is Saturday.
	 */
	public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		int dayID = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return getSuggestedClasses(dayID, myLatitude, myLongitude, distance, instructorsArray, classesArray);
	}

	/**
	 * Runs the single-day query for daysSpan consecutive weekdays starting today and joins the
	 * lists in day order. A span above 7 is cut to 7, so each weekday is asked for at most once. A
	 * span of 0 or less returns an empty list.
	 */
	public ArrayList<HomePageSuggestedClasses> getSuggestedClassesMultiDays(int daysSpan, double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		ArrayList<HomePageSuggestedClasses> suggestedClasses = new ArrayList<HomePageSuggestedClasses>();

		int dayID = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		if (daysSpan > 7){
            daysSpan = 7;
        }

		for (int i = 0; i < daysSpan; i++) {
            ArrayList<HomePageSuggestedClasses> daySuggestedClasses = getSuggestedClasses(dayID, myLatitude, myLongitude, distance, instructorsArray, classesArray);
            for(HomePageSuggestedClasses SuggestedClasses :  daySuggestedClasses)
            {
                suggestedClasses.add(SuggestedClasses);
            }
            // After Saturday (7) comes Sunday (1). For example, today Friday (6) with a span of 3
            // asks for 6, then 7, then 1.
            if (dayID == 7) dayID = 1;   // wrap
            else dayID = dayID + 1;
        }

        return suggestedClasses;
	}

	
	/**
	 * Builds a union query for one weekday: classes taught by favorite instructors (type 1) and
	 * favorite classes at nearby clubs (type 2). It then keeps only rows whose start, placed on
	 * that weekday's date, lies after now.
	 */
	public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(int dayID, double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		ArrayList<HomePageSuggestedClasses> suggestedClasses = new ArrayList<HomePageSuggestedClasses>();
		
        // Same pattern as the stored Time text, so a value parses directly once its date part has
        // been swapped.
        SimpleDateFormat mDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date eventDate = new Date();
        Calendar calendar = Calendar.getInstance();
        int todayID = calendar.get(Calendar.DAY_OF_WEEK);
        long now = calendar.getTimeInMillis();
        
        // Moves the calendar to the date of dayID. A later weekday is dayID − today days ahead, an
        // earlier weekday lands in the next week, and today's id stays on today. Example: today
        // Thursday (5) and dayID Monday (2) give (7 − 5) + 2 = 4 days ahead.
        if (dayID > todayID){
			calendar.add(Calendar.DATE, dayID - todayID);
		}
		else if (dayID < todayID){			
			calendar.add(Calendar.DATE, (7 - todayID) + dayID);
		} 
		eventDate = calendar.getTime();
		
		// Takes only the first 10 characters, the yyyy-MM-dd date. This replaces the stored date
		// part of each Time value below.
		String startDate = mDateTimeFormatter.format(eventDate).substring(0, 10);
		
		// Each favorites object returns its ids already formatted for an SQL IN list, so they are
		// spliced in unchanged.
		String instructorIDs = instructorsArray.listForSql();
		String classIDs = classesArray.listForSql();
		
		// The int overload is chosen, so clubs of every brand are searched.
		List<Club> nearestClubs =  getNearestClubsByDistance(myLatitude, myLongitude, distance); 
		String clubIDs = "";
		if (nearestClubs.size() > 0)
		{
			for (Club club : nearestClubs){
				// Ids are quoted and joined by commas, then the last comma is cut; clubs 12 and 40
				// become '12','40'.
				clubIDs = clubIDs + "'" + club.club_id + "',";
			}
			
			clubIDs = clubIDs.substring(0, clubIDs.length() - 1);
		}
		
		// Nothing is returned unless at least one favorite instructor exists. Nothing is returned
		// either when there are neither nearby clubs nor favorite classes.
		if (instructorIDs.length() == 0 || (clubIDs.length() == 0 && classIDs.length() == 0)) 
			return suggestedClasses;
				
		String query = "";
				
		// Type 1 rows: every scheduled class of a favorite instructor at any club, with its club
		// and class details.
		if (instructorIDs.length() > 0)
		{
			query = query + "select 1 as type, ii.InstructorId as InstructorId, ii.InstructorName as InstructorName, sc.DAY_ID as DAY_ID, sc.START_TIME as START_TIME, t.TimeID as TimeID, t.Time as Time, c.CLUB_ID as CLUB_ID, c.DESCRIPTION as DESCRIPTION, c.ADDRESS as ADDRESS, c.CITY as CITY, c.STATE as STATE, c.ZIP as ZIP, cl.CLASSES_ID as CLASSES_ID, cl.NAME as NAME ";
			query = query + " from InstructorInfo ii ";
			query = query + " join ClassSchedule sc on ii.InstructorId = sc.INSTRUCTOR_ID ";
			query = query + " join Time t on t.TimeID = sc.START_TIME join Club c on c.CLUB_ID = sc.CLUB_ID ";
			query = query + " join Class cl on cl.CLASSES_ID = sc.CLASSES_ID ";
			query = query + " where ii.InstructorId in (" + instructorIDs + ") ";
		} 
		
		// Type 2 rows need both lists: favorite classes scheduled at one of the nearby clubs.
		// Because the type column differs, a class that matches both selects appears once as type
		// 1 and once as type 2.
		if (clubIDs.length() > 0 && classIDs.length() > 0)
		{
			if (query.length() > 0) 
			{
				query = query + " union ";
			}
			
			query = query + "select 2 as type, ii.InstructorId as InstructorId, ii.InstructorName as InstructorName, sc.DAY_ID as DAY_ID, sc.START_TIME as START_TIME, t.TimeID as TimeID, t.Time as Time, c.CLUB_ID as CLUB_ID, c.DESCRIPTION as DESCRIPTION, c.ADDRESS as ADDRESS, c.CITY as CITY, c.STATE as STATE, c.ZIP as ZIP, cl.CLASSES_ID as CLASSES_ID, cl.NAME as NAME ";
			query = query + " from InstructorInfo ii ";
			query = query + " join ClassSchedule sc on ii.InstructorId = sc.INSTRUCTOR_ID ";
			query = query + " join Time t on t.TimeID = sc.START_TIME join Club c on c.CLUB_ID = sc.CLUB_ID ";
			query = query + " join Class cl on cl.CLASSES_ID = sc.CLASSES_ID ";
			query = query + " where cl.CLASSES_ID in (" + classIDs + ") "; 
			query = query + "  and c.CLUB_ID in (" + clubIDs + ") ";
		}

			query = query + "and sc.DAY_ID = '" + dayID + "' ";
			// Type 1 rows come before type 2, and each group is ordered by its start time's
			// TimeID.
			query = query + "order by type, t.TimeID ";
		
		if (this.mDb != null) 
        {
            // Every value is already spliced into the query text, so no bind arguments are passed.
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try{
                    // The stored Time carries a fixed date. Swapping it for the target date gives
                    // the full start time of that day's occurrence, which is parsed for the
                    // comparison with now.
                    String time = cursor.getString(cursor.getColumnIndex("Time")).replace("1900-01-01", startDate);
                    Date date = mDateTimeFormatter.parse(time);                    
                    calendar.setTime(date);
                    // now is taken once at the top, so a class that starts while this loop runs
                    // still counts as upcoming. classTime keeps the raw stored text, while
                    // startTime holds the dated version.
                    if (date.getTime() > now)
                    {
                    	HomePageSuggestedClasses sc = new HomePageSuggestedClasses();
                    	sc.classId = cursor.getString(cursor.getColumnIndex("CLASSES_ID"));
                    	sc.className = cursor.getString(cursor.getColumnIndex("NAME"));
                    	sc.classTime = cursor.getString(cursor.getColumnIndex("Time"));
                    	sc.startTime = time;
                    	sc.classDayId = cursor.getInt(cursor.getColumnIndex("DAY_ID"));
                    	sc.clubAddress = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                    	sc.clubCity = cursor.getString(cursor.getColumnIndex("CITY"));
                    	sc.clubId = cursor.getString(cursor.getColumnIndex("CLUB_ID"));
                    	sc.clubName = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    	sc.clubState = cursor.getString(cursor.getColumnIndex("STATE"));
                    	sc.clubZip = cursor.getString(cursor.getColumnIndex("ZIP"));
                    	sc.instructorId = cursor.getString(cursor.getColumnIndex("InstructorId"));
                    	sc.instructorName = cursor.getString(cursor.getColumnIndex("InstructorName"));
                    	suggestedClasses.add(sc);
                    }
                    cursor.moveToNext();
                    }
                    catch(Exception ex){}
				}
                cursor.close();
			}
		}
			
		return suggestedClasses;
	}
 
    /**
     * Returns every club, measured from the given point and sorted nearest first; no radius is
     * applied.
     */
    public List<Club> getAllClubs(double currentLatitude, double currentLongitude)
    {
        List<Club> clubs = new ArrayList<Club>();
        
        if(this.mDb != null)
        {
            // No selection, so the full Club table is read.
            Cursor cursor = mDb.query("Club", null, null, null, null, null, null);
            if(cursor != null) 
            {
              cursor.moveToFirst();
              while (!cursor.isAfterLast()) {
                Club club = cursorToClub(cursor, currentLatitude, currentLongitude);
                clubs.add(club);
                cursor.moveToNext();
              }
              
              Collections.sort(clubs, new Comparator<Club>() {
                  public int compare(Club c1, Club c2) {
                  	if (c1.getDistance() < c2.getDistance()){
                  		return -1;
                  	}else if (c1.getDistance() > c2.getDistance()){
                  		return 1;
                  	}
                  	else{
                  		return 0;
                  	}
                  }
              });      
              
              cursor.close();
            }
        }
        
        return clubs;
    }
    
    /**
     * The string is search text, not a club id. It goes to getNearestClubsByBrand with -1, which
     * means every brand.
     */
    public List<Club> getNearestClubs(String ClubId)
    {
         return getNearestClubsByBrand(ClubId, -1);
    }

	/**
	 * Matches clubs by free text. The uppercased term must equal "City, ST", equal the state id,
	 * or appear inside the club description or the state name from the States table. SQLite's = is
	 * case-sensitive while LIKE ignores ASCII case, so only the first two tests depend on the
	 * uppercasing.
	 */
	public List<Club> getNearestClubsByBrand(String city, int brandId) {
		ArrayList<Club> clubs = new ArrayList<Club>();

		// The "city" argument is uppercased once and reused for every placeholder. For example,
		// "dallas, tx" becomes "DALLAS, TX" and matches a row whose City || ', ' || State gives
		// exactly that text.
		String stateOfInterest = city.toUpperCase();
		String whereClause =    "  where ("
	            + "City"
	            + " || ', ' || "
	            + "c.State=?"
				+ " or "
				+ "c.State = ?"
				+ " or "
				+ "DESCRIPTION LIKE ?"
				+ "  or "
				+ "st.STATE LIKE ?)" ;
		// The two LIKE arguments are wrapped in %, so the term may appear anywhere in the value.
		String[] whereArgs = new String[] { stateOfInterest, stateOfInterest, "%" + stateOfInterest + "%", "%" + stateOfInterest + "%" };

		String sort = " order by CITY ASC";

		// The join with States can give one club several rows; DISTINCT folds them into one. The
		// brand filter is appended after the OR group, so it applies to all four tests. Results
		// are sorted by city.
		String rawQuery = "select DISTINCT c.* from " + "Club c inner join States st on st.STATE_ID = c.STATE " + (brandId != -1 ? whereClause + " and BRAND_ID=" + brandId : whereClause) + sort;

		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(rawQuery, whereArgs);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// cursorToClubCity takes no coordinates, so these clubs are not measured from
					// any point here.
					clubs.add(cursorToClubCity(cursor, city));
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}



		return clubs;
	}

	/**
	 * Passes -1 as the brand to remove, so the search covers every brand.
	 */
	public List<Club> getNearestClubsByCity(String city, double latitude, double longitude,int brandId) {
		return getNearestClubsByCity(city, latitude, longitude, brandId, -1);
	}

	/**
	 * Same text match as getNearestClubsByBrand, but each club is measured from the given point
	 * and the list is sorted nearest first. RemoveBrandId, when not -1, is appended as a Brand_ID
	 * condition.
	 */
	public List<Club> getNearestClubsByCity(String city, double Latitude, double Longitude,int BrandId, int RemoveBrandId) {
		List<Club> clubs = new ArrayList<Club>();
		
		String stateOfInterest = city.toUpperCase();
		String whereClause =    "  where ("
	            + "City"
	            + " || ', ' || "
	            + "c.State=?"
				+ " or "
				+ "c.State = ?"
				+ " or "
				+ "DESCRIPTION LIKE ?"
				+ "  or "
				+ "st.STATE LIKE ?)" ;
		String[] whereArgs = new String[] { stateOfInterest, stateOfInterest, "%" + stateOfInterest + "%", "%" + stateOfInterest + "%" };
		String rawQuery = "select DISTINCT c.* from " + "Club c inner join States st on st.STATE_ID = c.STATE " + (RemoveBrandId != -1 ? whereClause + " and BRAND_ID=" + RemoveBrandId : whereClause);
		
		if (mDb != null) 
		{
			Cursor cursor = mDb.rawQuery(rawQuery, whereArgs);
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					clubs.add(cursorToClub(cursor, Latitude, Longitude));
					cursor.moveToNext();
				}

				Collections.sort(clubs, new Comparator<Club>() {

					@Override
					public int compare(Club club1, Club club2) {
						// Ordering is important.  This comparator, in order to sort, should return less than 0 to have club1 listed before club2
						if (club1.getDistance() < club2.getDistance())
							return -1;
						if (club1.getDistance() > club2.getDistance())
							return 1;

						return 0;
					}
				});
				// Make sure to close the cursor.
				cursor.close();
			}
		}

		return clubs;
	}

	
	/**
	 * Returns every Club row, built with the String overload of cursorToClub and left in table
	 * order.
	 */
	public List<Club> getAllClubs(String city) {
		List<Club> clubs = new ArrayList<Club>();

		if (mDb != null) {
			Cursor cursor = mDb.query("Club", null, null, null, null,
					null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Club club = cursorToClub(cursor, city);
					clubs.add(club);
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}

		return clubs;
	}	
	
	/**
	 * Lists each class scheduled at least once at the clubs from getNearestClubs(lat, lon), sorted
	 * by name. DISTINCT folds repeated schedule rows of one class into a single entry.
	 */
	public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude)
	{
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		// The id list comes back quoted and joined by commas. With no nearby clubs it is empty,
		// and SQLite's empty IN list matches nothing.
		String clubIds = GetNearestClubIDs(getNearestClubs(latitude, longitude));
		String rawQuery = "select DISTINCT c.[NAME],c.[DESCRIPTION], c.[CLASSES_ID] from " +
				"Class c inner join ClassSchedule cs on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
				" where cs.[CLUB_ID] IN ("+clubIds+") " +
				"order by c.[NAME] asc";
		
		if (mDb != null) 
		{
			Cursor cursor = mDb.rawQuery(rawQuery, null);
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AerobicClass playCat = new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2)	);
					classes.add(playCat);
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}
		
		return classes;
	}

	
	/**
	 * Clubs come from the radius search. The first select takes classes scheduled as themselves
	 * (SubstituteClassId 0). The second takes classes that replace another class in a row that is
	 * not canceled. UNION removes duplicates across both halves, and the className alias is the
	 * sort key.
	 */
	public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude, int radius)
	{
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		String clubIds = GetNearestClubIDs(getNearestClubsByDistance(latitude, longitude, radius));
		String rawQuery = "select DISTINCT c.name as className, c.description, c.classes_id from " + "Class" + " c inner join " + "ClassSchedule" + " cs on cs."
                            + "[CLASSES_ID]" + " = c." + "[CLASSES_ID]" + " where cs."
                            + "[CLUB_ID]"
                            + " IN (" + clubIds + ") and cs." + "SubstituteClassId"+ " = 0 "
                            + "union select c.name as className, c.description, c.classes_id from " + "Class" + " c inner join " + "ClassSchedule" + " cs on cs." 
                            + "[SubstituteClassId]" + " = c." + "[CLASSES_ID]" + " where cs."
                            + "[CLUB_ID]" 
                            + " IN (" + clubIds + ") and cs." + "SubstituteClassId"+ " != 0"
                            + " and cs." + "ClassCanceled"+ " = 0 "
                            + "order by className asc ";
		
		if (mDb != null) 
		{
			Cursor cursor = mDb.rawQuery(rawQuery, null);
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AerobicClass playCat = new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2)	);
					classes.add(playCat);
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}
		
		return classes;
	}
	
	
	/**
	 * Text-search version: clubs come from getNearestClubs(city), and each class scheduled there
	 * is listed once, sorted by name.
	 */
	public ArrayList<AerobicClass> getNearestClasses(String city)
	{
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		String clubIds = GetNearestClubIDs(getNearestClubs(city));
		String rawQuery = "select DISTINCT c.[NAME],c.[DESCRIPTION], c.[CLASSES_ID] from " + "Class" + " c inner join " + "ClassSchedule" + " cs on cs."
                            + "[CLASSES_ID]" + " = c." + "[CLASSES_ID]" + "  where cs."
                            + "[CLUB_ID]" 
                            + " IN ("+clubIds+") " +                          
		                    "order by c.[NAME] asc";
		
		if (mDb != null) 
		{
			Cursor cursor = mDb.rawQuery(rawQuery, null);
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AerobicClass playCat = new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2)	);
					classes.add(playCat);
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}
		
		return classes;
	}
		
	

	
	/**
	 * Reads columns 0 and 1 of select *, so the Amenity table's first two columns must be its id
	 * and description.
	 */
	public ArrayList<Amenity> getAllAmenities()
	{
		ArrayList<Amenity> rValue = new ArrayList<Amenity>();
    	
    	if (mDb != null)
    	{
			Cursor cursor = mDb.rawQuery("select * from Amenity order by " + "[Description]" +  " asc" , null);
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Amenity clubCat = new Amenity(cursor.getInt(0), cursor.getString(1));
					rValue.add(clubCat);
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
    	}
		
		return rValue;
	}
	
	/**
	 * Produces one list item per favorite, in input order. A favorite with no saved time gets a
	 * bare class-and-club item. Otherwise the schedule row for that exact club, class, weekday and
	 * time is read, with cancellation or substitute text, or a "no longer offered" item when no
	 * such row exists.
	 */
	public ArrayList<FavoriteClassListItem> getFavoriteClasses(FavoriteClasses3 favoriteClasses)
	{
		ArrayList<FavoriteClassListItem> rValue = new ArrayList<FavoriteClassListItem>();
		String rawQuery;
		String canceledInfo;
		Cursor cursor;
		String weekDay;
		
	     boolean isCanceled = false;
			
	     weekDay = Integer.toString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));		
		 SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");	
		
		// In the timed branch, an item that throws is dropped by the surrounding catch, so the
		// output can be shorter than the input.
		for (int i=0;i<favoriteClasses.size();i++)
		{
			// An empty ClassHours marks a favorite saved without a time slot. Such an item gets "
			// " as its time and "TBD" as its instructor.
			if (favoriteClasses.get(i).ClassHours.equals(""))
			{
				// Selecting from class and club with both ids bound gives a row only when the
				// class and the club both exist. If either is missing, the "Unknown class" item is
				// used.
				rawQuery = "select club.club_id, club.description, club.address, class.classes_id, class.name" 
				+ " from class, club where class.classes_id = ? and club.club_id = ?";
	
			    cursor = mDb.rawQuery(rawQuery, new String[] { String.valueOf(favoriteClasses.get(i).ClassId), String.valueOf(favoriteClasses.get(i).ClubId) });
			    		
				if (cursor.moveToFirst())
				{
		  			rValue.add(new FavoriteClassListItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
		  					 cursor.getString(3), cursor.getString(4), " ", "TBD", 0, "",false, 0));
				}
				else
				{
					// Built from the saved ids alone, with "Unknown class" in one text slot, so
					// the list still has an entry for this favorite.
					rValue.add(new FavoriteClassListItem(favoriteClasses.get(i).ClubId, "", favoriteClasses.get(i).ClassId, 
							 "Unknown class", "", "", "", 0,"",false, 0));
				}
				cursor.close();
			}		
 		  else
	 		{
				try
				{
			    		rawQuery = "select ii.instructorName, c.NAME, cb.[description] as [ClubName], cb.[address], cb.[city], cs.[ClassCanceled], cs.[CanceledDate], cs.[SubstituteClassId], " + 
			    		"cs.[SubstituteInstructorId], cs.[SubstituteDate], ii2.instructorName from " + 
			    		"ClassSchedule cs join " + "Class" + " c on " +
			    		"cs.[CLASSES_ID] = c.[CLASSES_ID] join " + "Club " + " cb on cb.CLUB_ID = cs.CLUB_ID join " + 
			    		"Time" + " t1 on t1.[TimeID] = " + "cs.[START_TIME]" + " left join " +
			    		"InstructorInfo" + " ii on ii.[InstructorId] = cs.[Instructor_Id]" +
			    		" left join " + "InstructorInfo" + " ii2 on ii2.[InstructorId] = cs.[SubstituteInstructorId]" +
			    		" where cs.CLUB_ID = ?" +
							"   and cs.classes_id = ?" +
							"   and cs.day_id = ?" +
			                "   and t1.Time = ?" +
							" order by day_id, t1.Time";
			    		// The time argument adds the same fixed date prefix the Time table stores.
			    		// A saved "18:30:00.000" must match the stored value character for
			    		// character.
			    		String[] scheduleArgs = new String[] {
			    				String.valueOf(favoriteClasses.get(i).ClubId),
			    				String.valueOf(favoriteClasses.get(i).ClassId),
			    				String.valueOf(favoriteClasses.get(i).ClassDay),
			    				"1900-01-01 " + favoriteClasses.get(i).ClassHours };
			    		// Every per-item value is reset here so that text from the previous
			    		// favorite cannot carry over.
			    		canceledInfo = "";
			    		isCanceled = false;
			    		boolean classNotOffered = false;
			    		String ClubDescription = "";
			    		String ClubCity = "";
			    		String ClassName = "";
			    		String InstructorName = "";
			    		String TimeSlot = "";
			    		String SubstituteInstructorName = "";
			    		String substituteClassName = "";
			    		int substituteClassId = 0;
			    		
			    		try
			    		{
						    cursor = mDb.rawQuery(rawQuery, scheduleArgs);

				 			// Rows found means the slot still exists. An empty result marks the
				 			// slot as no longer offered, and the fallback below looks the class
				 			// and the club up separately.
				 			if (cursor != null && cursor.getCount() > 0) 
				 			{
					 			cursor.moveToFirst();

						 		// Normally there is one row. If several match, each overwrites the
						 		// fields and the last one wins.
						 		while (!cursor.isAfterLast()) 
						 		{
	 
					                ClubDescription = cursor.getString(2);
					                ClubCity = cursor.getString(3) +" "+ cursor.getString(4);
					                ClassName = cursor.getString(1);
					                SubstituteInstructorName = cursor.getString(10);
			                        InstructorName = cursor.getString(0);
			                		// A null or empty instructor name becomes "TBD".
			                		if (InstructorName == null)
			                			InstructorName = "";
			                		if (InstructorName.equals(""))
			                			InstructorName = "TBD";

				                    substituteClassId = cursor.getInt(cursor.getColumnIndex("SubstituteClassId"));
				                    
				                    // A positive SubstituteClassId means another class runs in
				                    // this slot; its name is fetched for SubstituteClassName.
				                    if (substituteClassId > 0) {
				                            String substituteClassSQL = "select c.NAME from " + "Class" + " c where c.classes_id = " + "'"
				                                            + substituteClassId + "' ";

				                            try {
				                                    Cursor cursor1 = mDb.rawQuery(substituteClassSQL, null);

				                                    if (cursor1 != null && cursor1.getCount() > 0) {
				                                            cursor1.moveToFirst();
				                                            substituteClassName = cursor1.getString(0);
				                                    }

				                                    cursor1.close();
				                            } catch (Exception ex) {
				                            }
				                    }
					                
					                // Column 5 is ClassCanceled. A cancellation takes priority,
					                // and the substitute-instructor branch is then not checked.
					                if (cursor.getInt(5) ==1)
					                {
										isCanceled = true;
										String canceledDate;
										canceledDate = cursor.getString(6);
										String canceledText = "Class Canceled";
										// An empty CanceledDate keeps the plain text; otherwise
										// the date is parsed as MM-dd-yyyy.
										if (canceledDate.length() != 0) 
										{
											SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
											SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d");
										    Date curDate = new Date();
										    Date cancelDate = sdf.parse(canceledDate);

										    long cancel = cancelDate.getTime();
										    long current = curDate.getTime();

										    // 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, which is
										    // six days and fits in an int. A cancel date more than
										    // six days from now shows "until" with the date as
										    // "MMM d"; a nearer one keeps "Class Canceled".
										    if (cancel > current + (6*24*60*60*1000))
										    {
										    	canceledText = "Class Canceled until " + sdf2.format(cancelDate.getTime());
										    }
										}
										canceledInfo = canceledText;
					                }
					                else if (cursor.getInt(8) > 0)
					                {
										// Reached when column 8, the substitute instructor id, is
										// above 0. Column 9 holds the substitute date as
										// MM-dd-yyyy and column 10 the substitute's name.
										String substituteDate;
										substituteDate = cursor.getString(9);
										SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
										SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d");
									    Date curDate = new Date();
									    Date subDate = sdf.parse(substituteDate);

									    long sub = subDate.getTime();
									    long current = curDate.getTime();

									    // Same six-day rule as above: a later date reads "Sub
									    // until MMM d - name", and a nearer one reads "Sub MMM d -
									    // name".
									    if (sub > current + (6*24*60*60*1000))
									    {
									       canceledInfo = "Sub until " + sdf2.format(subDate.getTime()) + " - " + cursor.getString(10);
									    }
									    else
									    {
									       canceledInfo = "Sub " + sdf2.format(subDate.getTime()) + " - " + cursor.getString(10);
									    } 
					                }
					                cursor.moveToNext();
					                
					            }
					       		try {
					       			cursor.close();
					 			} catch (Exception ex) {
					 				
					 			}
				 			}
				 			else if (cursor != null)
				 				classNotOffered = true;
			    		}
			    		catch(Exception ex)
			    		{
			    			
			    		}
			    		
			    		// No schedule entry for this time slot: look up the class and club on their own.
			    		if (classNotOffered)
			    		{	    		
			    			// isCanceled is set so the item shows as not running, even though no
			    			// cancellation row exists.
			    			isCanceled = true;
			    			rawQuery = "select " + "NAME" + " from " + "Class" + " where " + "classes_id" + " = ? ";
		  		    		ClassName = "";
						    try
						    {
						       cursor = mDb.rawQuery(rawQuery, new String[] { String.valueOf(favoriteClasses.get(i).ClassId) });
						 			
						       if (cursor != null && cursor.getCount() > 0) {
						 					cursor.moveToFirst();
						 					
							 			ClassName = cursor.getString(0);
							 		
						 		}
				  		 		try {
				  		 			cursor.close();
				  				} catch (Exception ex) {
				  				}
						    }
				  	    	catch(Exception ex)
				  	    	{
				  	    		ClassName = "";
				  	    	}		  	    
	
				  	    	// When there is no club row, the description becomes "Club Closed" and
				  	    	// the city stays empty.
				  	    	rawQuery = "select description, address, city  from " + "Club" + " where " + "Club_Id" + " = ? ";
				   		    ClubDescription = "";
				  		    ClubCity = "";
						    try
						    {
						       cursor = mDb.rawQuery(rawQuery, new String[] { String.valueOf(favoriteClasses.get(i).ClubId) });
						 			
						       if (cursor == null)
				 				   ClubDescription = "";					 	
				 			   else if (cursor.getCount() <= 0) 
				 				   ClubDescription = "Club Closed";
				 			   else
				 			   {
					 			 		cursor.moveToFirst();
					 			
					 			 		ClubDescription = cursor.getString(0);
					 			 		ClubCity = cursor.getString(1) +" "+ cursor.getString(2);
				 			   }
				 			  try
				 			  {
				 					  cursor.close();
				 			  }
				 			  catch(Exception ex)
				 			  {
				 			
				 			  }
						    }
				  	    	catch(Exception ex)
				  	    	{
						    	ClubCity = "";
							}
						  	    
				  		    SubstituteInstructorName = "";
						    canceledInfo = "This class is no longer offered in this time slot.";
			    		}
			   				// The display slot is rebuilt from the saved time and weekday whatever
			   				// happened above. If parsing fails it stays "", so the item shows just
			   				// "@".
			   				TimeSlot = "";
							try
							{
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.sss");
								Date curDate2 = sdf.parse(favoriteClasses.get(i).ClassHours);	
							    Calendar d2=Calendar.getInstance();
							    d2.setTime(curDate2);
							    // Parsing only a time gives a day in 1970. Setting DAY_OF_WEEK
							    // moves the date within that week, and only the weekday and the
							    // time are printed.
							    d2.set(Calendar.DAY_OF_WEEK, favoriteClasses.get(i).ClassDay);
							    // Example: ClassDay 2 with "18:30:00.000" prints "Mon 6:30 PM" in
							    // an English locale; the default locale names the day.
							    SimpleDateFormat tf1 = new SimpleDateFormat("EEE h:mm a");
							    TimeSlot = tf1.format(d2.getTime());
							}
			    			catch(Exception ex)
							{
				    		
							}

			  		    try
			  		    {
			  		    // A failure while building the item loses only this item; the loop goes on
			  		    // with the next favorite.
			  		    FavoriteClassListItem fcli = new FavoriteClassListItem(favoriteClasses.get(i).ClubId, ClubDescription,		  					 
		  					 ClubCity, favoriteClasses.get(i).ClassId, ClassName, "@"+TimeSlot,
		  					 InstructorName, 0, canceledInfo, isCanceled, substituteClassId);
			  		    
			  		    // Substitute names are set after construction, and stay "" when no
			  		    // substitute row was found.
			  		    fcli.SubstituteClassName = substituteClassName;
			  		    fcli.SubstituteClassInstructor = SubstituteInstructorName;

				  		rValue.add(fcli);
			  		    }
			  		    catch(Exception ex)
			  		    {
			  		    		
			  		    }
				}
				catch(Exception e)
				{
				}
	 		}
			
		}
		return rValue;
	}

	/**
	 * Returns a FavoriteClubs2 object which contains a list of FavoriteClub2 objects for the specified
	 * clubs. Each FavoriteClub2 object contains club id, name, phone number, today's hours,
	 * Kids Klub hours and location.
	 * @param favoriteClubs
	 * @return FavoriteClubs2
	 */
	public FavoriteClubs2 getFavoriteClubs(FavoriteClubs2 favoriteClubs) {

		//Create class to put favorite clubs input into.
		FavoriteClubs2 fc = new FavoriteClubs2();

		// Rebuilt for each club below, so each FavoriteClub2 gets its own text.
		String todayHoursString = "";

		//Get day of week (1-7):
		Calendar cal = Calendar.getInstance();
		// Today's weekday as text, compared with the quoted DAY_ID column.
		String day = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));

		//Placeholders and bound values for the club id list:
		String line12 = "";
		// One "?" per favorite, joined by commas, with the ids in clubIdArgs; three favorites give
		// "?,?,?". The same array is bound to every batch query below, so each of them must
		// contain exactly this IN list and no other placeholder.
		String[] clubIdArgs = new String[favoriteClubs.size()];
		for (int i = 0; i < favoriteClubs.size(); i++) {
			clubIdArgs[i] = String.valueOf(favoriteClubs.get(i).ClubId);
			if (i < favoriteClubs.size() - 1)
				line12 += "?,";
			else
				line12 += "?";
		}


		//Holidays:
		String selectSql6 = "SELECT DISTINCT " +
				"ch.Description, " +
				"ch.CountryCode, " +
				"t1.Time AS OPEN_TIME, " +
				"t2.Time AS CLOSE_TIME, " +
				"REGULAR_HOURS, " +
				"CLOSED, " +
				"t3.Time AS KK_OPEN_TIME, " +
				"t4.Time AS KK_CLOSE_TIME, " +
				"KK_CLOSED, " +
				"KK_REGULAR_HOURS " +
				"FROM ClubHoliday ch " +
				"JOIN Club c ON ch.CountryCode = c.COUNTRYCODE " +
				"JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
				"JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
				"JOIN Time t3 on t3.TimeID=ch.KK_OPEN_TIME " +
				"JOIN Time t4 on t4.TimeID=ch.KK_CLOSE_TIME " +
				"WHERE date(ObservedDate) = date('now', 'localtime') AND c.CLUB_ID IN (" + line12+
				") ";

		//Regular hours:
		String selectSql1 = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED FROM ClubHours ch " +
				"JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
				"JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
				"WHERE CLUB_ID IN (" + line12 + ") AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '" + day +
		"' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

		//Kids Klub hours:
		String selectSql2 = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED FROM ClubHours ch " +
				"JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
				"JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
				"WHERE CLUB_ID IN (" + line12 + ") AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '" + day +
		"' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";

		// Regular hours, type 2 hours and holidays are each fetched once for all favorites and
		// scanned per club below. These calls sit outside the try and do not check mDb, so the
		// database must be open.
		Cursor regularCursor6 = mDb.rawQuery(selectSql1, clubIdArgs);
		Cursor specialCursor6 = mDb.rawQuery(selectSql2, clubIdArgs);
		// Holiday rows are those whose ObservedDate falls on the device's local today. They are
		// joined to the favorites through the country code, so every club in one country sees the
		// same holiday rows.
		Cursor holidayCursor6 = mDb.rawQuery(selectSql6, clubIdArgs);

		Double lat;
		Double lon;

		SimpleDateFormat timezoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		try {

			for (int c = 0; c < favoriteClubs.size(); c++) {

				//Club details:
				String selectSql = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE, LAT, LON FROM Club WHERE CLUB_ID = ?";
				// A favorite whose club row is missing produces no entry, so the result can be
				// shorter than the input.
				Cursor clubCursor = mDb.rawQuery(selectSql, new String[] { String.valueOf(favoriteClubs.get(c).ClubId) });

				if (clubCursor.getCount() > 0) {

					//Club details:
					clubCursor.moveToFirst();
					String clubId = clubCursor.getString(0);
					String description = clubCursor.getString(1);
					String phone = clubCursor.getString(2);
					String countryCode = clubCursor.getString(3);
					lat = clubCursor.getDouble(4);
					lon = clubCursor.getDouble(5);

					//Regular hours:
					regularCursor6.moveToFirst();
					// Linear search for this club's regular row. The cursor is left on that row,
					// or after the last row when the club has no regular hours today.
					while (!regularCursor6.isAfterLast()) {
						if (regularCursor6.getString(0).equals(clubId))
							break;
						regularCursor6.moveToNext();
					}

					//Check holiday hours:
					holidayCursor6.moveToFirst();
					// regHours and kidsKlub start true. Each is cleared only when a holiday
					// supplies its own text for that part.
					boolean regHours = true, kidsKlub = true;
					int isHoliday = -1;
					// Scans for the first holiday row of the club's country. isHoliday counts the
					// rows examined and is reset to -1 below when none matched.
					while (!holidayCursor6.isAfterLast()) {
						isHoliday++;
						if (holidayCursor6.getString(1).equals(countryCode))
							break;
						holidayCursor6.moveToNext();
					}
					//No holiday for this club's country:
					if (holidayCursor6.isAfterLast())
						isHoliday = -1;

					//Holiday without regular hours:
					if (isHoliday > -1 && holidayCursor6.getString(4).equals("0")) {
						// A REGULAR_HOURS value of "0" means the holiday has its own hours, which
						// replace the regular text built below.
						regHours = false;
						//Club is not closed on this holiday:
						if (!holidayCursor6.getString(5).equals("1")) {
							// When the holiday open time equals this fixed value, the club's
							// regular open time from regularCursor6 is shown instead.
							if (holidayCursor6.getString(2).equals("1900-01-01 01:00:00.000")) {
								todayHoursString = "Today's Hours" + ":" + Lib.FormatTimeForSchedule(timezoneFormat.parse(regularCursor6.getString(1)));
							} else {
								todayHoursString = "Today's Hours" + ":" + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(2)));
							}

							// A holiday close time equal to the same fixed value adds no " - "
							// part, so only the opening time is shown.
							if (!holidayCursor6.getString(3).equals("1900-01-01 01:00:00.000")) {
								todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(3)));
							}

							//UltraFit Kids Klub:
							if (holidayCursor6.getString(8).equals("1")) {
								// A KK_CLOSED value of "1" closes the type 2 hours for the holiday
								// and stops the regular type 2 text below.
								todayHoursString += "\nKids Klub: Closed";
								kidsKlub = false;
							} else {
								// A KK_REGULAR_HOURS value of "0" means the holiday's own KK
								// times, open to close, replace the regular ones.
								if (holidayCursor6.getString(9).equals("0")) {
									todayHoursString += "\nKids Klub: " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(6)));
									todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(7)));
									kidsKlub = false;
								}
							}
						} else {
							// A closed holiday replaces the whole text with fixed closed text.
							todayHoursString = "Closed\nKids Klub: Closed";
						}
					}

					if (regHours) {
						// A club with no regular row for today is reported as closed.
						if (regularCursor6.isAfterLast()) {
							todayHoursString = "Today's Hours: Closed";
						} else {
							//Regular club hours for today:
							todayHoursString = "Today's Hours: " + Lib.FormatTimeForSchedule(timezoneFormat.parse(regularCursor6.getString(1)));
							todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(regularCursor6.getString(2)));
						}
					}

					//Kids Klub hours for today:
					if (kidsKlub) {
						// Type 2 hours for today. The first row of this club is appended, plus one
						// more range when the very next row belongs to the same club, so at most
						// two ranges are shown.
						specialCursor6.moveToFirst();
						while (!specialCursor6.isAfterLast()) {
							if (specialCursor6.getString(0).equals(clubId)) {
								// Column 4 is CLOSED; "1" shows closed text instead of times.
								if (specialCursor6.getString(4).equals("1")) {
									todayHoursString += "Kids Klub: Closed";
								} else {
									todayHoursString += "Kids Klub: " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(1)));
									todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(2)));
								}
								specialCursor6.moveToNext();
								if (!specialCursor6.isAfterLast()) {
									if (specialCursor6.getString(0).equals(clubId)) {
										todayHoursString += ", " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(1)));
										todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(2)));
									}
								}
								break;
							}
							specialCursor6.moveToNext();
						}
					}

					//New Kids Klub hours: SCHEDULE_TYPE_ID 3,4,5:
					ArrayList<String> kidsHours = new ArrayList<String>();
					// Schedule types 3, 4 and 5 each run one query. Every row of one query has the
					// same type and so the same ClubHourType description, which is why the first
					// row's description can label this club's line.
					for (int i = 3 ; i <= 5; i++) {
						String selectSql2a = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED, cht.DESCRIPTION FROM ClubHours ch " +
								"JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
								"JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
								"JOIN ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType " +
								"WHERE CLUB_ID IN (" + line12 + ") AND SCHEDULE_TYPE_ID = '" + i + "' AND DAY_ID = '" + day +
						"' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";
						// The query still covers all favorites; the loop below picks out this
						// club's row.
						Cursor specialCursor6a = mDb.rawQuery(selectSql2a, clubIdArgs);
						specialCursor6a.moveToFirst();
						if (!specialCursor6a.isAfterLast()) {
							String kidsKluHrs = specialCursor6a.getString(5);
							while (!specialCursor6a.isAfterLast()) {
								if (specialCursor6a.getString(0).equals(clubId)) {
									if (specialCursor6a.getString(4).equals("1")) {
										kidsKluHrs += ": Closed";
									} else {
										kidsKluHrs += ": " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6a.getString(1)));
										kidsKluHrs += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6a.getString(2)));
									}
									specialCursor6a.moveToNext();
									if (!specialCursor6a.isAfterLast()) {
										if (specialCursor6a.getString(0).equals(clubId)) {
											kidsKluHrs += ", " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6a.getString(1)));
											kidsKluHrs += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6a.getString(2)));
										}
									}
									// A line is added only when this club has a row of that type,
									// so kidsHours holds 0 to 3 entries, in type order 3, 4, 5.
									kidsHours.add(kidsKluHrs);
									break;
								}
								specialCursor6a.moveToNext();
							}
						}
						specialCursor6a.close();
					}

					// lat and lon come from the club row's LAT and LON columns and are autoboxed
					// into Double.
					FavoriteClub2 favoriteClub = new FavoriteClub2(clubId, description, phone, todayHoursString, kidsHours, lat, lon);
					//Add to array:
					fc.add(favoriteClub);

					clubCursor.moveToNext();
				}
				// Closed for every favorite, found or not, before the next favorite is read.
				clubCursor.close();

			}

			//Clean resources:
			regularCursor6.close();
			specialCursor6.close();
			holidayCursor6.close();

		} catch (Exception e) {
		}

		// Any exception, such as a time that fails to parse, ends the loop; the clubs finished
		// before it are still returned.
		return fc;
	}

	//Get all classes by club id time sensative
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive(String clubId) {
		// Turns every schedule row of one club into an AerobicClass. Each start time is the next
		// occurrence of its weekday and time, counted from today's midnight, and the list is then
		// sorted by that time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startDateTm = new Date();
		Calendar calStart = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int currentDay = cal.get(Calendar.DAY_OF_WEEK);
		// Despite the name, this first holds seconds since midnight; the next two lines turn it
		// into milliseconds. Example: 10:15:30.250 gives 36,930 s, then 36,930,000 + 250 =
		// 36,930,250 ms.
		int todayMillisSinceMidnight = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
				(cal.get(Calendar.MINUTE) * 60) + 
				(cal.get(Calendar.SECOND));
		todayMillisSinceMidnight = todayMillisSinceMidnight * 1000;
		todayMillisSinceMidnight += (cal.get(Calendar.MILLISECOND));
		// Subtracting the time since midnight from now gives today's local midnight in
		// milliseconds.
		long todayMidnightMillis = (cal.getTimeInMillis()) - todayMillisSinceMidnight;
		String selectSql = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], " +
		"cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, " +
		"cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], " +
		"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
		"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, " +
		"cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, " +
		"cs.ClassCanceled, cs.CanceledDate " +
		" from ClassSchedule cs " +
		"join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
		"join Club  cb on cb.CLUB_ID = cs.CLUB_ID " +
		"join Time t1 on t1.[TimeID] = cs.[START_TIME] " +
		"join Time t2 on t2.[TimeID] = cs.[END_TIME] " +
		"left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] " +
		"where cb.CLUB_ID = ? order by day_id, t1.Time";
		ArrayList<AerobicClass> aerobicClassList = new ArrayList<AerobicClass>();
		AerobicClass aerobicClass;
		String clubName, address, city, location, description, className;
		double lat, lon, distance;
		int classId, dayId, instructorId, classScheduleId, minutesInAdvance, substituteInstructorId, substituteClassId, canceled;
		String WhatToBring, calories, youtubeUrl, time, endTime, instructor, instructorName, clubId2, substituteDate, canceledDate;
		boolean canReserve;
		int diffDays;
		if (mDb != null) {
			// The club id is bound as the only argument. The column order of the select is what
			// the fixed indexes below read.
			Cursor rs = mDb.rawQuery(selectSql, new String[] { String.valueOf(clubId) });
			if (rs != null && rs.getCount() > 0){
				rs.moveToFirst();
				while (!rs.isAfterLast()) {
					try {
						dayId = rs.getInt(0);
						instructor = rs.getString(1);
						//Timezones:
						java.util.Date timezoneStartTm =  df.parse(rs.getString(2));
						time = Lib.FormatLocalTime(timezoneStartTm);
						endTime = Lib.FormatLocalTime(df.parse(rs.getString(3)));
						classId = rs.getInt(4);
						className = rs.getString(5);
						description = rs.getString(6);
						WhatToBring = rs.getString(8);
						calories = rs.getString(9);
						youtubeUrl = rs.getString(10);
						clubId2 = rs.getString(11);
						lat = rs.getDouble(12);
						lon = rs.getDouble(13);
						distance = 0;
						clubName = rs.getString(14);
						address = rs.getString(15);
						city = rs.getString(16);
						location = address + ", " + city;
						instructorId = rs.getInt(21);
						instructorName = rs.getString(22);
						canReserve = rs.getInt(23) == 1;
						classScheduleId = rs.getInt(24);
						minutesInAdvance = rs.getInt(25);
						substituteInstructorId = rs.getInt(26);
						substituteClassId = rs.getInt(27);
						substituteDate = rs.getString(28);
						canceled = rs.getInt(29);
						canceledDate = rs.getString(30);
						//Days from today until the class day:
						if (dayId >= currentDay)
							diffDays = dayId - currentDay;
						else
							diffDays = dayId + (7 - currentDay);
						if (diffDays != -999) { 
							calStart.setTime(timezoneStartTm);
							int millisSinceMidnight = (calStart.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
									(calStart.get(Calendar.MINUTE) * 60) + 
									(calStart.get(Calendar.SECOND)) ;
							millisSinceMidnight = millisSinceMidnight * 1000;
							long tempTime = todayMidnightMillis + millisSinceMidnight;
							// diffDays is 0 to 6, so the int product is at most 6 × 86,400,000 =
							// 518,400,000, inside int range. Example: today Wednesday (4) and a
							// Monday (2) class at 09:00 give 2 + (7 − 4) = 5 days, so next Monday
							// at 09:00. A class earlier today keeps today's date.
							tempTime += (long)(diffDays * 86400000);
							// startDateTm is one Date reused for every row. Only its getTime value
							// goes into each AerobicClass, so each object keeps its own time.
							startDateTm.setTime(tempTime);
						String substituteClassName = "";
						String substituteInstructorName = "";
						// A positive substitute class id is resolved to the class name for the
						// AerobicClass.
						if (substituteClassId > 0) {
							//Substitute class:
							String selectSql2 = "select [Name] from Class where classes_id = '" + rs.getString(27) + "'";
							Cursor rs2 = mDb.rawQuery(selectSql2, null);
							if (rs != null && rs2.getCount() > 0) {
								rs2.moveToFirst();
								substituteClassName = rs2.getString(0);
							}
							rs2.close();
						}
						// Substitute instructor ids above 0 are resolved to a name here.
						if (substituteInstructorId > 0) {
							//Substitute instructor: 
							String selectSql3 = "select InstructorName from InstructorInfo where InstructorId = '" + rs.getString(26) + "'";
							Cursor rs3 = mDb.rawQuery(selectSql3, null);
							if (rs != null) {
								if (rs3.getCount() > 0) {
									rs3.moveToFirst();
									substituteInstructorName = rs3.getString(0);
								}
								rs3.close();
							}
						}
						// The distance argument is always 0 here, so the distance part of the sort
						// never separates two classes.
						aerobicClass = new AerobicClass(className, description, classId, clubName, dayId,
								null, time, lon, lat, distance, 0, WhatToBring, calories, youtubeUrl, location, endTime, 
								instructor, instructorId, clubId2, startDateTm.getTime(), 
								instructorName, substituteInstructorName, canReserve, classScheduleId, minutesInAdvance,
								substituteInstructorId, substituteClassId, canceled, substituteDate, canceledDate, substituteClassName);
						// Column 11 is the club id; MinutesUntilClassStartsAtClub uses that club's
						// time zone to adjust the minutes until the start.
						aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(rs.getInt(11), startDateTm.getTime());
						aerobicClassList.add(aerobicClass);
							}
						rs.moveToNext();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				rs.close();
			}
		}
		//Sort by start time, then distance:
		Collections.sort(aerobicClassList, new Comparator<AerobicClass>() {
			// Earlier start times come first. Equal start times fall through to distance, and
			// equal distances keep query order because the sort is stable.
			public int compare(AerobicClass ac1, AerobicClass ac2) {
				if (ac1.getStartTm() < ac2.getStartTm()) return -1;
				if (ac1.getStartTm() > ac2.getStartTm()) return 1;
				else {
					if (ac1.getStartTm() < ac2.getStartTm()) return -1;
					else {
						if (ac1.getDistance() < ac2.getDistance()) return -1;
						if (ac1.getDistance() > ac2.getDistance()) return 1;
						else
							return 0;
					}
				}
			}
		});
	return aerobicClassList;
	}


	/**
	 * Same as getClassesByClubIdTimeSensitive, except that every row gets a start time and the
	 * substitute instructor is looked up only for ids above 1.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive2(String clubId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startDateTm = new Date();
		Calendar calStart = Calendar.getInstance();

		Calendar cal = Calendar.getInstance();
		int currentDay = cal.get(Calendar.DAY_OF_WEEK);
		int todayMillisSinceMidnight = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
				(cal.get(Calendar.MINUTE) * 60) + 
				(cal.get(Calendar.SECOND));
		todayMillisSinceMidnight = todayMillisSinceMidnight * 1000;
		todayMillisSinceMidnight += (cal.get(Calendar.MILLISECOND));
		long todayMidnightMillis = (cal.getTimeInMillis()) - todayMillisSinceMidnight;

		String selectSql = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], " +
		"cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, " +
		"cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], " +
		"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
		"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, " +
		"cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, " +
		"cs.ClassCanceled, cs.CanceledDate " +
		" from ClassSchedule cs " +
		"join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
		"join Club  cb on cb.CLUB_ID = cs.CLUB_ID " +
		"join Time t1 on t1.[TimeID] = cs.[START_TIME] " +
		"join Time t2 on t2.[TimeID] = cs.[END_TIME] " +
		"left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] " +
		"where cb.CLUB_ID = ? order by day_id, t1.Time";

		ArrayList<AerobicClass> aerobicClassList = new ArrayList<AerobicClass>();
		AerobicClass aerobicClass;
		String clubName, address, city, location, description, className;
		double lat, lon, distance;
		int classId, dayId, instructorId, classScheduleId, minutesInAdvance, substituteInstructorId, substituteClassId, canceled;
		String WhatToBring, calories, youtubeUrl, time, endTime, instructor, instructorName, clubId2, substituteDate, canceledDate;
		boolean canReserve;
		int diffDays;

		if (mDb != null) {
			Cursor rs = mDb.rawQuery(selectSql, new String[] { String.valueOf(clubId) });
			if (rs != null && rs.getCount() > 0){
				rs.moveToFirst();
				// Set once before the loop; each row then recomputes it from its own weekday.
				diffDays = 0;
				while (!rs.isAfterLast()) {
					try {
						dayId = rs.getInt(0);
						instructor = rs.getString(1);

						//Timezones:
						java.util.Date timezoneStartTm =  df.parse(rs.getString(2));
						time = Lib.FormatLocalTime(timezoneStartTm);
						endTime = Lib.FormatLocalTime(df.parse(rs.getString(3)));

						classId = rs.getInt(4);
						className = rs.getString(5);
						description = rs.getString(6);

						WhatToBring = rs.getString(8);
						calories = rs.getString(9);
						youtubeUrl = rs.getString(10);
						clubId2 = rs.getString(11);
						lat = rs.getDouble(12);
						lon = rs.getDouble(13);
						distance = 0;
						clubName = rs.getString(14);
						address = rs.getString(15);
						city = rs.getString(16);
						location = address + ", " + city;

						instructorId = rs.getInt(21);
						instructorName = rs.getString(22);
						canReserve = rs.getInt(23) == 1;
						classScheduleId = rs.getInt(24);
						minutesInAdvance = rs.getInt(25);
						substituteInstructorId = rs.getInt(26);
						substituteClassId = rs.getInt(27);
						substituteDate = rs.getString(28);
						canceled = rs.getInt(29);
						canceledDate = rs.getString(30);

						//Days from today until the class day:
						if (dayId >= currentDay)
							diffDays = dayId - currentDay;
						else if (dayId < currentDay)
							diffDays = (7 - currentDay) + dayId;

						calStart.setTime(timezoneStartTm);
						int millisSinceMidnight = (calStart.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
						(calStart.get(Calendar.MINUTE) * 60) + 
						(calStart.get(Calendar.SECOND)) ;
						millisSinceMidnight = millisSinceMidnight * 1000;
						long tempTime = todayMidnightMillis + millisSinceMidnight;
						// Same day arithmetic as the first variant: at most 6 days, 518,400,000
						// ms, inside int range.
						tempTime += (long)(diffDays * 86400000);
						startDateTm.setTime(tempTime);

						String substituteClassName = "";
						String substituteInstructorName = "";

						if (substituteClassId > 0) {
							//subbing class:
							String selectSql2 = "select [Name] from Class where classes_id = '" + rs.getString(27) + "'";
							Cursor rs2 = mDb.rawQuery(selectSql2, null);
							if (rs != null && rs2.getCount() > 0) {
								rs2.moveToFirst();
								substituteClassName = rs2.getString(0);
							}
							rs2.close();
						}

						if (substituteInstructorId > 1) {
							//subbing instructor: 
							String selectSql3 = "select InstructorName from InstructorInfo where InstructorId = '" + rs.getString(26) + "'";
							Cursor rs3 = mDb.rawQuery(selectSql3, null);
							if (rs != null) {
								if (rs3.getCount() > 0) {
									rs3.moveToFirst();
									substituteInstructorName = rs3.getString(0);
								}
								rs3.close();
							}
						}

						aerobicClass = new AerobicClass(className, description, classId, clubName, dayId,
								null, time, lon, lat, distance, 0, WhatToBring, calories, youtubeUrl, location, endTime, 
								instructor, instructorId, clubId2, startDateTm.getTime(), 
								instructorName, substituteInstructorName, canReserve, classScheduleId, minutesInAdvance,
								substituteInstructorId, substituteClassId, canceled, substituteDate, canceledDate, substituteClassName);
						aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(rs.getInt(11), startDateTm.getTime());
						aerobicClassList.add(aerobicClass);
						// moveToNext is inside the try, so a failing row stops the loop through
						// the break rather than being skipped.
						rs.moveToNext();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				rs.close();
			}
		}

		//Sort by start time, then distance:
		Collections.sort(aerobicClassList, new Comparator<AerobicClass>() {
			public int compare(AerobicClass ac1, AerobicClass ac2) {

				if (ac1.getStartTm() < ac2.getStartTm()) return -1;
				if (ac1.getStartTm() > ac2.getStartTm()) return 1;
				else {
					if (ac1.getStartTm() < ac2.getStartTm()) return -1;
					else {
						if (ac1.getDistance() < ac2.getDistance()) return -1;
						if (ac1.getDistance() > ac2.getDistance()) return 1;
						else
							return 0;
					}
				}
			}});
		return aerobicClassList;
	}

	/**
	 * Returns the class for one schedule row with its next start time. It returns null when the
	 * row is missing, mDb is null, or reading fails before the object is built.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleID) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		AerobicClass gc = null;
		String sql = "select DAY_ID, INSTRUCTOR, "
				+ "t1.Time as [START_TIME], t2.Time as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, "
				+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], "
				+ "cb.[LON], cb.[description] as [ClubName], "
				+ "cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, cs.instructor_id, "
				+ "ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, "
				+ "cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, "
				+ "cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate "
				+ // 25, 26, 27, 28, 29, 30
				" from ClassSchedule cs "
				+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
				+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cs.CLASS_SCHEDULES_ID = '"
				+ String.valueOf(classScheduleID)
				+ "' order by day_id, t1.Time";

		if (mDb == null)
			return gc;
		Cursor cursor = mDb.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				try {
					int day_id = cursor.getInt(0);

					Date d1 = sdf.parse(cursor.getString(2));
					String start_time = Lib.FormatLocalTime(d1);

					Date d2 = sdf.parse(cursor.getString(3));
					String end_time = Lib.FormatLocalTime(d2);

					String club_address = cursor.getString(15) + ", "
							+ cursor.getString(16);

					// Set calClass to current day and time
					Calendar calClass = Calendar.getInstance();
					Date nextUserDate = new Date();

					// Start time of the class
					Calendar startTime = Calendar.getInstance();
					startTime.setTime(d1);

					Calendar serverTime = Calendar.getInstance();

					// serverTime is the device's own clock; the weekday and the milliseconds since
					// midnight come from it.
					int ServerDay = serverTime.get(Calendar.DAY_OF_WEEK);

					// Milliseconds passed since midnight on the server
					int ServerTimeMS = (serverTime.get(Calendar.HOUR_OF_DAY)
							* (60 * 60) + serverTime.get(Calendar.MINUTE) * 60 + serverTime
							.get(Calendar.SECOND) * 1)
							* 1000 + serverTime.get(Calendar.MILLISECOND);

					// Get Hours, Mins, and Seconds of the class start in MilliSeconds
					int StartTimeMS = (startTime.get(Calendar.HOUR_OF_DAY)
							* (60 * 60) + startTime.get(Calendar.MINUTE) * 60 + startTime
							.get(Calendar.SECOND) * 1) 
							* 1000;

					// Now need to know if there is any additional days to add
					// by getting current day
					int AddIntDays = 0;
					// Same rule as the other readers: today's weekday counts as 0 days even when
					// the class time has passed. Example: a Saturday (7) class seen on Monday (2)
					// is 7 − 2 = 5 days ahead.
					if (day_id >= ServerDay) {
						// it's in the same week so no need to move it to the
						// next week
						AddIntDays = day_id - ServerDay;
					} else if (day_id < ServerDay) {
						// The class already happened this week so need offset
						// for next week
						AddIntDays = (7 - ServerDay) + day_id;
					}

					// Now set calClass to the server date at mid-night,
					// plus the class start time and the days to add
					long AddDays = (86400000);

					// Start = device midnight + class time of day + days × 86,400,000. Example: a
					// Wednesday 07:30 class seen on Monday is midnight + 27,000,000 + 2 ×
					// 86,400,000.
					calClass.setTimeInMillis(serverTime.getTimeInMillis()
							- ServerTimeMS + StartTimeMS + AddDays * AddIntDays);
					long l_date = calClass.getTime().getTime();
					nextUserDate = new Date(l_date);

					// Now we get substitutions for the class and the instructor
					String SubList = "";
					// Column 27 is SubstituteClassId and column 26 is SubstituteInstructorId. Ids
					// above 0 and above 1 respectively trigger a name lookup.
					if (cursor.getInt(27) > 0) {
						String strQuery = "select [Name] from Class where classes_id = '"
								+ cursor.getString(27) + "'";

						Cursor cursorSub = mDb.rawQuery(strQuery, null);

						if (cursor != null && cursorSub.getCount() > 0) {
							cursorSub.moveToFirst();

							SubList = cursorSub.getString(0);
						}
						cursorSub.close();
					}

					String InstructorSub = "";
					if (cursor.getInt(26) > 1) {
						String strQueryInstructor = "select InstructorName from InstructorInfo where InstructorId = '"
								+ cursor.getString(26)
								+ "'";

						Cursor cursorSubInstructor = mDb
								.rawQuery(strQueryInstructor, null);

						if (cursor != null) {
							if (cursorSubInstructor.getCount() > 0) {
								cursorSubInstructor.moveToFirst();
								InstructorSub = cursorSubInstructor
										.getString(0);
							}
							cursorSubInstructor.close();
						}
					}

					AerobicClass aerobicClass = new AerobicClass(
							cursor.getString(5), cursor.getString(6),
							cursor.getInt(4), cursor.getString(14),
							cursor.getInt(0), null, start_time,
							cursor.getDouble(13), cursor.getDouble(12), 0, 0,
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), club_address, end_time,
							cursor.getString(1), cursor.getInt(21),
							cursor.getString(11), nextUserDate.getTime(),
							cursor.getString(22), InstructorSub,
							cursor.getInt(23) == 1,
							cursor.getInt(24), //ClassScheduleID
							cursor.getInt(25),//MinutesInAdvance
							cursor.getInt(26), cursor.getInt(27),//SubstituteInstructorId, SubstituteClassID
							cursor.getInt(29), cursor.getString(28),//ClassCanceled, SubstituteDate
							cursor.getString(30), SubList);
					// gc is set before the minutes are computed. If that step throws, the class is
					// still returned with its minutes unset.
					gc = aerobicClass;
					
					//Set the MinutesUntilClassStart
					aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
							cursor.getInt(11), nextUserDate.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first row is read; the loop ends after one pass whether it succeeded or
				// not.
				break;
			}

			cursor.close();
		}
		return gc;
	}

	/**
	 * Looks up one club and asks for the schedule of ClassId at that club only, measured from the
	 * club's own coordinates. A missing club gives null, and club.latitude then throws
	 * NullPointerException.
	 */
	public ArrayList<AerobicClass> getClassScheduleforClubClassTimeSensitive(
			String ClubID, int ClassId) {
		List<Club> clubs = new ArrayList<Club>();
		Club club = this.getClubByClubID(ClubID);
		clubs.add(club);
		return getNearestClubsClassScheduleTimeSensitive2(clubs, club.latitude,
				club.longitude, ClassId, 5);
	}

	/**
	 * Finds clubs within searchDistance of the origin whose schedule has classId as the class or
	 * as its substitute. It recomputes each club's distance with DistanceCalc.calculateDistance2
	 * and sorts nearest first.
	 */
	public List<Club> getNearestClubs(double lat_origin, double lon_origin,
			int classId, int searchDistance) {
		List<Club> CloseClubs = this.getNearestClubsByDistance(lat_origin,
				lon_origin, searchDistance);
		String strClubs = GetNearestClubIDs(CloseClubs);
		// Both ids are spliced in as quoted text. With no clubs nearby the IN list is empty and no
		// rows come back.
		String query = "select  DISTINCT CLUB_ID from ClassSchedule cs " +
				"where  (cs.[CLASSES_ID] = '" + String.valueOf(classId) + "' or cs.substituteClassId = '" + String.valueOf(classId) + "') " +
				"and cs.[CLUB_ID] in ("+strClubs+") ";

		String clubID = "";
		List<Club> list = new ArrayList<Club>();
		if (mDb == null)
			return list;
		Cursor cursor = mDb.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				clubID = cursor.getString(0);
				Club c = this.getClubByClubID(clubID);
				// The distance is written directly to the Club field, replacing whatever
				// getClubByClubID left there.
				c.distance = DistanceCalc.calculateDistance2(c.getLatitude(),
						c.getLongitude(), lat_origin, lon_origin);
				list.add(c);

				cursor.moveToNext();
			}

			// The comparator returns 0 for equal distances, so those clubs keep their query order.
			Collections.sort(list, new Comparator<Club>() {
				public int compare(Club club1, Club club2) {
					int amountchange = 0;
					if (club1.getDistance() < club2.getDistance()) {
						amountchange = -1;
					} else if (club1.getDistance() > club2.getDistance()) {
						amountchange = 1;
					}
					return amountchange;
				}
			});
			cursor.close();
		}
		return list;
	}

	/**
	 * Same search as the coordinate version, but it starts from the free-text club search. Each
	 * club's distance is set to 0, so the sort leaves the clubs in query order.
	 */
	public List<Club> getNearestClubs(String clubID, int classID) {
		List<Club> CloseClubs = getNearestClubs(clubID);
		String strClubs = GetNearestClubIDs(CloseClubs);
			
		String query = "select  DISTINCT CLUB_ID from ClassSchedule cs " + 
			"where (cs.[CLASSES_ID] = '" + String.valueOf(classID) + "' or cs.substituteClassId = '" + String.valueOf(classID) + "') " +
			"and cs.[CLUB_ID] in ("+strClubs+") " ;
		List<Club> list = new ArrayList<Club>();
		if (mDb == null)
			return list;
		Cursor cursor = mDb.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String clubIDs = cursor.getString(0);
				Club c = this.getClubByClubID(clubIDs);
				c.distance = 0;
				list.add(c);
				cursor.moveToNext();
			}

			Collections.sort(list, new Comparator<Club>() {
				public int compare(Club club1, Club club2) {
					int amountchange = 0;
					if (club1.getDistance() < club2.getDistance()) {
						amountchange = -1;
					} else if (club1.getDistance() > club2.getDistance()) {
						amountchange = 1;
					}
					return amountchange;
				}
			});

			cursor.close();
		}
		return list;
	}

	/**
	 * Takes clubs from getNearestClubs(lat, lon) that have amenity 1 or 2, measures each from the
	 * location and sorts nearest first.
	 */
	public List<Club> getNearestClubsWithCourts(double location_lat,
			double location_lon) {
		List<Club> clubs = this.getNearestClubs(location_lat, location_lon);
		List<Club> courtClubs = new ArrayList<Club>();

		for (Club c : clubs) {
			// One query per club. The club id sits in the join condition, and DISTINCT c.* folds
			// the two possible amenity matches into one row.
			String query = "select  DISTINCT c.* from ClubAmenity ca "
					+ "join Amenity a on ca.[AmenityID] = a.[AmenityID] "
					+ "join Club c on c.[CLUB_ID] = ca.[CLUB_ID] AND ca.[CLUB_ID] = '"
					+ c.getClubId()
					+ "' "
					+ "where a.[amenityId] in ('1', '2') order by c.[DESCRIPTION] asc";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						courtClubs.add(this.cursorToClub(cursor, location_lat,
								location_lon));
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}
		Collections.sort(courtClubs, new Comparator<Club>() {

			public int compare(Club club1, Club club2) {
				int amountchange = 0;
				if (club1.getDistance() < club2.getDistance()) {
					amountchange = -1;
				} else if (club1.getDistance() > club2.getDistance()) {
					amountchange = 1;
				}
				return amountchange;
			}

		});

		return courtClubs;
	}
	/**
	 * Text-search version: each court club is built with the String overload of cursorToClub, with
	 * no reference point.
	 */
	public List<Club> getNearestClubsWithCourts(String clubID) {
		List<Club> clubs = this.getNearestClubs(clubID);
		List<Club> courtClubs = new ArrayList<Club>();

		for (Club c : clubs) {
			String query = "select  DISTINCT c.* from ClubAmenity ca "
					+ "join Amenity a on ca.[AmenityID] = a.[AmenityID] "
					+ "join Club c on c.[CLUB_ID] = ca.[CLUB_ID] AND ca.[CLUB_ID] = '"
					+ c.getClubId()
					+ "' "
					+ "where a.[amenityId] in ('1', '2') order by c.[DESCRIPTION] asc";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						courtClubs.add(this.cursorToClub(cursor, clubID));
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}
		Collections.sort(courtClubs, new Comparator<Club>() {

			public int compare(Club club1, Club club2) {
				int amountchange = 0;
				if (club1.getDistance() < club2.getDistance()) {
					amountchange = -1;
				} else if (club1.getDistance() > club2.getDistance()) {
					amountchange = 1;
				}
				return amountchange;
			}

		});

		return courtClubs;
	}
	
	
	/**
	 * Joins the clubs' ids as quoted, comma-separated text for an SQL IN list. Clubs 5 and 9 give
	 * '5','9', and an empty list gives "".
	 */
	public String GetNearestClubIDs(List<Club> CloseClubs)
	{
		String CloseClubString = "";
		
		if (CloseClubs.size() > 0)
		{
			for (int i=0; i < CloseClubs.size(); i++)
			{
				CloseClubString = CloseClubString + "'" + CloseClubs.get(i).club_id + "'";
				if (i < CloseClubs.size() - 1)
					CloseClubString += ",";
			}
		}
		
		return(CloseClubString);
	}
	
	/**
	 * Lists the club's amenities that belong to the same site brand as the club, sorted by
	 * description, with their site URL and tracking ids.
	 */
	public ArrayList<Amenity> getClubAmenities(String clubId) {
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();
		
		// only the amenities of the club's own brand
		String strSelect = "select distinct a.AmenityId, a.Description, a.PublicSiteURL, a.TrackingIdLoggedIn, a.TrackingIdNotLoggedIn "
				+ " from ClubAmenity ca"
				+ " join Amenity a on a.[AmenityID] = ca.AmenityID "
				+ " join Club cl on cl.CLUB_ID = ca.CLUB_ID "
 				+ " where ca.Club_Id = ? "
 						+ " AND a.PublicSiteBrandID =  cl.Brand_Id order by a.Description";
		
		
		if (mDb == null)
			return amenities;
		Cursor cursor = mDb.rawQuery(strSelect, new String[] { String.valueOf(clubId) });
		
		if (cursor != null) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				
				
				
				// The first two columns go to the constructor; the next three are set as public
				// fields.
				Amenity a = new Amenity(cursor.getInt(0), cursor.getString(1)); 
				a.PublicSiteURL = cursor.getString(2);
				a.TrackingIdLoggedIn = cursor.getString(3);
				a.TrackingIdNotLoggedIn = cursor.getString(4);
				
				amenities.add(a);
				
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return amenities;
		
	}
    /**
     * Returns all licensed amenities of one club, sorted by description. Any exception ends the
     * read, stores its message in _lastError and returns whatever was collected.
     */
    public ArrayList<Amenity> getClubLicensedAmenities(String clubId) {
        ArrayList<Amenity> amenities = new ArrayList<Amenity>();
        try {
            String strSelect = "select AmenityId, Description, AmenityEmail, AmenityHours, AmenityManagerName, AmenityName, AmenityPhone, MoreInfoUrl, AmenityShortDescription, AmenityLongDescription, AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail " +
                    " from LicensedAmenity where Club_Id = ? order by Description";



            // compileStatement only checks that the SQL compiles; the compiled statement is not
            // kept. A failure here lands in the catch.
            mDb.compileStatement(strSelect);


            if (mDb == null)
                return amenities;
            // The club id is bound as the single argument.
            Cursor cursor = mDb.rawQuery(strSelect, new String[] { clubId });

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    Amenity a = new Amenity(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getInt(10),
                            cursor.getInt(11),
                            cursor.getInt(12),
                            cursor.getInt(13));

                    amenities.add(a);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            _lastError = ex.getMessage();
        }

        return amenities;

    }

    /**
     * Returns the licensed amenity with this id together with its club's name. It returns null
     * when there is no such row or an exception occurs.
     */
    public Amenity getClubLicensedAmenity(String licensedAmentiyId) {
        ArrayList<Amenity> amenities = new ArrayList<Amenity>();
        try {
            String strSelect = "select AmenityId, l.Description, AmenityEmail, AmenityHours, AmenityManagerName, AmenityName, AmenityPhone, MoreInfoUrl, AmenityShortDescription, AmenityLongDescription, AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail, c.DESCRIPTION " +
                    " from LicensedAmenity l inner join Club c on c.CLUB_ID=l.Club_Id where LicensedAmenityId = ?";



            mDb.compileStatement(strSelect);


            if (mDb == null)
                return null;
            Cursor cursor = mDb.rawQuery(strSelect, new String[] { licensedAmentiyId });

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Amenity a = new Amenity(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getInt(10),
                            cursor.getInt(11),
                            cursor.getInt(12),
                            cursor.getInt(13));
                    a.ClubName=cursor.getString(14);
                    // Returns on the first row, so at most one amenity is read.
                    return a;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            _lastError = ex.getMessage();
        }

        return null;

    }

    /**
     * Returns the icon text for one icon id; the last matching row wins and "" means none. There
     * is no catch here, so any exception, including a null mDb at compileStatement, reaches the
     * caller.
     */
    public String getClubLicensedAmenitiesIcon(int IconId) {
        String strSelect = "select ICON from AmenityIcon where AmenityIconId = " + IconId;

        mDb.compileStatement(strSelect);

		String icon = "";
        if (mDb == null)
            return icon;
        Cursor cursor = mDb.rawQuery(strSelect, null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {


                icon = cursor.getString(0);

                cursor.moveToNext();
            }
            cursor.close();
        }


        return icon;

    }
	/**
	 * Builds one ClubHours entry per weekday from the type 1 rows. Type 2 and other types are
	 * attached to those entries through cursorToHoursDetail.
	 */
	public ArrayList<ClubHours> getClubHours(String clubId)
	{
		ArrayList<ClubHours> list = new ArrayList<ClubHours>();
		
		// i runs from 1 to 7, Sunday to Saturday, as DAY_ID values.
		for(int i=1; i <= 7; i++)
		{
			// Column positions read by cursorToHoursDetail: 0 type, 1 day, 2 open24, 3 closed, 4
			// open time, 5 close time, 6 type description.
			String[] projection = { "Schedule_type_id", "day_id", "open24", "closed", "t1.Time", "t2.Time", "cht.Description" };
			String selection = "Club_ID = ? " + "and Day_ID = '" + i + "'";

			if (mDb == null)
				return list;
			
			// cursorToHoursDetail puts rows of other types at list index day − 1. Each earlier day
			// must therefore have added exactly one type 1 row, and this day's type 1 row must be
			// read before its other rows. The query has no ORDER BY, so that order is whatever
			// SQLite returns.
			Cursor cursor = mDb.query("ClubHours ch join Time t1 on ch.[OPEN_TIME] = t1.TimeID join Time t2 on ch.[CLOSE_TIME] = t2.TimeID join ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType", projection, selection, new String[] { String.valueOf(clubId) }, null, null, null);						

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					cursorToHoursDetail(cursor, list);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}

    /**
     * Builds text for each holiday of the country observed from today through the next 15 days.
     * Open holidays are clipped to the club's regular hours on that weekday, and closed ones say
     * so.
     */
    public String getClubHolidayHours(String countryCode, String clubId)  {

        // holidays observed within the next 15 days
        String sql = "select ObservedDate, CountryCode, Description, t1.Time as [OpenTime]," +
                     " t2.Time as [CloseTime], Regular_Hours, Closed," +
                     " t3.Time as [KK_OpenTime], t4.Time as [KK_CloseTime], KK_Regular_Hours," +
                     " KK_Closed, KK_REGULAR_HOURS" +
                     " from ClubHoliday ch" +
                     " join Time t1 on ch.[OPEN_TIME] = t1.[TimeID]" +
                     " join Time t2 on ch.[CLOSE_TIME] = t2.[TimeID]" +
                     " join Time t3 on ch.[KK_OPEN_TIME] = t3.[TimeID]" +
                     " join Time t4 on ch.[KK_CLOSE_TIME] = t4.[TimeID]" +
                     " where ObservedDate between '";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date();
        // Both bounds are yyyy-MM-dd text compared with ObservedDate as strings. A stored value
        // that has a time part on the last day sorts after the bare end date and falls outside the
        // range.
        sql += dateFormat.format(startDate) + "' and '";

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // The end bound is 15 calendar days after today.
        cal.add(Calendar.DATE, 15);
        startDate = cal.getTime();

        sql += dateFormat.format(startDate) + "' and CountryCode = ?";

        Cursor cursor;
        String strHolidays = "";
        boolean clubClosed;
        boolean kidsClosed;
        Date openTime = new Date();
        Date closeTime = new Date();
        Date kkopenTime = new Date();
        Date kkcloseTime = new Date();
        Date observedDate = new Date();
        SimpleDateFormat dateFormatSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        if (mDb != null) {
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(countryCode)});

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // Column 6 is Closed and column 10 is KK_Closed; 1 means closed.
                        if (cursor.getInt(6) == 1) {
                            clubClosed = true;
                        } else {
                            clubClosed = false;
                        }

                        if (cursor.getInt(10) == 1) {
                            kidsClosed = true;
                        } else {
                            kidsClosed = false;
                        }

                        openTime = dateFormatSQL.parse(cursor.getString(3));
                        closeTime = dateFormatSQL.parse(cursor.getString(4));
                        kkopenTime = dateFormatSQL.parse(cursor.getString(7));
                        kkcloseTime = dateFormatSQL.parse(cursor.getString(8));
                        // All five times are parsed with the full date-time pattern. If any parse
                        // fails, the catch skips this holiday entirely.
                        observedDate = dateFormatSQL.parse(cursor.getString(0));

                        // Each entry starts with the holiday's description and its observed date.
                        strHolidays += cursor.getString(2) + " : " + Lib.FormatDate(observedDate) + "\n";

                        if (clubClosed) {
                            strHolidays += "Club Hours: Closed\n";
                        } else {
                            // The weekday of the observed date picks which regular hours row
                            // limits the holiday hours.
                            Calendar now1 = Calendar.getInstance();
                            now1.setTime(observedDate);
                            String query1 = "SELECT t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME " +
                                    "FROM ClubHours ch " +
                                    "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
                                    "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
                                    "WHERE CLUB_ID = ? AND " +
                                    "SCHEDULE_TYPE_ID = '1' AND " +
                                    "DAY_ID = '" + Integer.toString(now1.get(Calendar.DAY_OF_WEEK)) + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";
                            Cursor clubHoursC = mDb.rawQuery(query1, new String[]{String.valueOf(clubId)});

                            if (clubHoursC != null) {
                                clubHoursC.moveToFirst();
                                // With no regular row for that weekday the cursor is empty, this
                                // read throws, and the catch skips the whole holiday.
                                Date clubOpenTime = dateFormatSQL.parse(clubHoursC.getString(0));
                                Date clubCloseTime = dateFormatSQL.parse(clubHoursC.getString(1));

                                clubHoursC.close();
                                Date kidsKlubOpenTime = new Date();
                                Date kidsKlubCloseTime = new Date();

                                if (!kidsClosed) {
                                    // min and max over all type 2 rows for that weekday give the
                                    // widest KK window of the day.
                                    String query2 = "SELECT min(t3.Time) as [KK_OpenTime], max(t4.Time) as [KK_CloseTime] " +
                                            "FROM ClubHours ch " +
                                            "JOIN Time t3 on t3.TimeID=ch.OPEN_TIME " +
                                            "JOIN Time t4 on t4.TimeID=ch.CLOSE_TIME " +
                                            "WHERE CLUB_ID = ? AND " +
                                            "SCHEDULE_TYPE_ID = '2' AND " +
                                            "DAY_ID = '" + Integer.toString(now1.get(Calendar.DAY_OF_WEEK)) + "'" + " ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";
                                    Cursor kidsKlubHoursC = mDb.rawQuery(query2, new String[]{String.valueOf(clubId)});

                                    if (kidsKlubHoursC != null) {
                                        kidsKlubHoursC.moveToFirst();
                                        kidsKlubOpenTime = dateFormatSQL.parse(kidsKlubHoursC.getString(0));
                                        kidsKlubCloseTime = dateFormatSQL.parse(kidsKlubHoursC.getString(1));
                                    } else {
                                        kidsKlubOpenTime.setTime(0);
                                        kidsKlubCloseTime.setTime(0);
                                    }
                                }

                                // keep the holiday hours within the regular hours of that weekday
                                if (openTime.getTime() < clubOpenTime.getTime()) {
                                    // The holiday opening is never earlier than the regular
                                    // opening.
                                    openTime.setTime(clubOpenTime.getTime());
                                }

                                // Equal regular open and close times are treated as a full day.
                                // The close moves 24 hours later, so 05:00 to 05:00 becomes 05:00
                                // to 05:00 the next day and the holiday close is not cut.
                                if (clubCloseTime.getTime() == clubOpenTime.getTime()) {
                                    clubCloseTime.setTime(clubCloseTime.getTime() + 24 * 60 * 60 * 1000);
                                }

                                // The holiday close is never later than the regular close.
                                if (clubCloseTime.getTime() < closeTime.getTime()) {
                                    closeTime.setTime(clubCloseTime.getTime());
                                }

                                // The same clipping applies to the KK times when they are open.
                                if (!kidsClosed) {
                                    if (kkopenTime.getTime() < kidsKlubOpenTime.getTime()) {
                                        kkopenTime.setTime(kidsKlubOpenTime.getTime());
                                    }
                                    if (kidsKlubCloseTime.getTime() < kkcloseTime.getTime()) {
                                        kkcloseTime.setTime(kidsKlubCloseTime.getTime());
                                    }
                                }
                            }
                            // Printed after clipping. If the weekday query returned no cursor, the
                            // raw holiday times are shown.
                            strHolidays += "Club Hours: " + Lib.FormatLocalTime(openTime) + " to " + Lib.FormatLocalTime(closeTime) + "\n";
                            if (kidsClosed) {
                                strHolidays += "Kids Klub Hours: Closed";
                            } else {
                                strHolidays += "Kids Klub Hours: " + Lib.FormatLocalTime(kkopenTime) + " to " + Lib.FormatLocalTime(kkcloseTime);
                            }
                            // When the result has more than one holiday row, a blank line follows
                            // every open holiday entry.
                            if (cursor.getCount() > 1) {
                                strHolidays += "\n\n";
                            }
                        }
                    } catch (Exception p) {
                    }


                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return strHolidays;
    }

    /**
     * Turns one hours row into text. Type 1 adds a new ClubHours for the day, type 2 sets its KK
     * text, and any other type adds a [description, hours, type] list as extra hours on that day's
     * entry.
     */
    private void cursorToHoursDetail(Cursor cursor, ArrayList<ClubHours> clubHours) {
        String strFrom = "";
        String strTo = "";
        String strDayOfWeek = "";
        Date fromDate;
        Date toDate;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        // Starts as the type's description. Type 1 and type 2 rows overwrite it with hours text;
        // other types keep it as the label of their extra hours.
        String strExtraHours = cursor.getString(6);
        // DAY_ID values 1 to 7 map to Sun to Sat; any other value leaves "".
        switch (cursor.getInt(1)) { case 1: strDayOfWeek = "Sun"; break;
            case 2: strDayOfWeek = "Mon"; break;
            case 3: strDayOfWeek = "Tue"; break;
            case 4: strDayOfWeek = "Wed"; break;
            case 5: strDayOfWeek = "Thu"; break;
            case 6: strDayOfWeek = "Fri"; break;
            case 7: strDayOfWeek = "Sat"; break; }
        if (cursor.getInt(0) == 1){
            try {
                fromDate = originalFormat.parse(cursor.getString(4));
                toDate = originalFormat.parse(cursor.getString(5));
                // The same formatter first parses the stored date-time, then switches to "h:mm a"
                // to print. A new formatter is made per call, so the switch never affects the next
                // parse. Example: a stored 17:30 prints as "5:30 PM".
                originalFormat.applyPattern("h:mm a");
                strFrom = originalFormat.format(fromDate);
                strTo = originalFormat.format(toDate);
            } catch (ParseException e) {
                strFrom = "";
                strTo = "";
            }
            if (cursor.getInt(3) != 1) {
                strExtraHours = strFrom + " - " + strTo;
            } else {
                strExtraHours = "Closed";
            }
            clubHours.add(new ClubHours(strDayOfWeek,strExtraHours));
        } else if (cursor.getInt(0) == 2) {
            try {
                fromDate = originalFormat.parse(cursor.getString(4));
                toDate = originalFormat.parse(cursor.getString(5));
                originalFormat.applyPattern("h:mm a");
                strFrom = originalFormat.format(fromDate);
                strTo = originalFormat.format(toDate);
            } catch (ParseException e) {
                strFrom = "";
                strTo = "";
            }
            if (cursor.getInt(3) != 1) {
                strExtraHours = strFrom + " - " + strTo;
            } else {
                strExtraHours = "Closed";
            }
            // The index day − 1 relies on the list holding one entry per day, starting from
            // Sunday.
            clubHours.get(cursor.getInt(1) - 1).setKidsKlub(strExtraHours);
        } else {
            try {
                fromDate = originalFormat.parse(cursor.getString(4));
                toDate = originalFormat.parse(cursor.getString(5));
                originalFormat.applyPattern("h:mm a");
                strFrom = originalFormat.format(fromDate);
                strTo = originalFormat.format(toDate);
            } catch (ParseException e) {
                strFrom = "";
                strTo = "";
            }
            String strHours;
            if (cursor.getInt(3) != 1) {
                strHours = strFrom + " - " + strTo;
            } else {
                strHours = "Closed";
            }
            // The extra-hours list holds the label, the hours text and the schedule type as text,
            // in that order.
            clubHours.get(cursor.getInt(1) - 1).setExtraHours(createExtraHours(strExtraHours,strHours,cursor.getInt(0)));
        }
    }

    /**
     * Always returns three strings; readers depend on this fixed order.
     */
    private ArrayList<String> createExtraHours(String dateString, String hoursString, int openClose) {
        ArrayList<String> theExraHours = new ArrayList<>();
        theExraHours.add(dateString);
        theExraHours.add(hoursString);
        theExraHours.add(Integer.toString(openClose));
        return theExraHours;
    }

    /**
     * Reads Club columns by position (0 to 9 and 13 to 17), so the cursor must select all Club
     * columns in table order, as select * and c.* do.
     */
    private Club cursorToClub(Cursor cursor) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), cursor.getInt(13),
                cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17));

    }

    /**
     * The String parameter is not read. This overload stops at column 14 and passes no location.
     */
    private Club cursorToClub(Cursor cursor,String dateString) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), cursor.getInt(13),
                cursor.getString(14));

    }

    /**
     * Passes -1.0 in the argument slot after column 9 and stops at column 14; it takes no
     * coordinates.
     */
    private Club cursorToClubCity(Cursor cursor,String dateString) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), -1.0, cursor.getInt(13),
                cursor.getString(14));

    }

    /**
     * Passes the target point together with the club's own LAT and LON (columns 7 and 8); the
     * callers' distance sorts are measured from this point.
     */
    private Club cursorToClub(Cursor cursor, double target_lat, double target_lon) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), target_lat, target_lon, cursor.getInt(13),
                cursor.getString(14));

    }

    /**
     * Finds clubs within radiusMiles that schedule class GenreID, then returns that class's
     * schedule at each of them.
     */
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(double lat, double lon, int GenreID, int radiusMiles) {
        List<Club> clubs = getNearestClubs(lat, lon, GenreID, radiusMiles);
        return getNearestClubsClassScheduleTimeSensitive(clubs, GenreID);
    }

    /**
     * Works through the clubs in input order. For each one it collects the schedule rows for the
     * class that are not substituted and splits them into upcoming this week and next week's
     * occurrences. Upcoming rows come first, and each day's rows are preceded by an AerobicClass
     * built from only the short day name.
     */
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(List<Club> clubs, int GenreID) {
        ArrayList<ClubClassSchedule> clubClassScheduleList = new ArrayList<ClubClassSchedule>();

        Cursor cursor;
        Cursor cursor2;

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        Calendar now0 = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        int currentDayId = now.get(Calendar.DAY_OF_WEEK);
        // Minutes since midnight; 14:20 gives 14 × 60 + 20 = 860.
        int currentMinute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));

        // Index of the entry just added for this club, so setClasses reaches the right
        // ClubClassSchedule.
        int tempCounter = 0;

        for (Club club : clubs) {
            clubClassScheduleList.add(new ClubClassSchedule(club));

            // reset classes for this club
            ArrayList<AerobicClass> classes = new ArrayList<>();
            List<AerobicClass> upcomingClasses = new ArrayList<>();
            List<AerobicClass> futureClasses = new ArrayList<>();

            String query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID," +
                    " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId," +
                    " cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate " +
                    " from ClassSchedule cs " +
                    " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME]" +
                    " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME]" +
                    " WHERE " +
                    " cs.[CLASSES_ID] = '" + String.valueOf(GenreID) + "' and cs.[CLUB_ID] = ? and cs.SubstituteClassId = 0" +
                    " order by cs.DAY_ID, t1.Time ASC";

            // The class id is spliced into the query and the club id is bound. No mDb check is
            // made here.
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(club.getClubId())});

            if (cursor != null) {
                cursor.moveToFirst();

                upcomingClasses.clear();
                futureClasses.clear();

                // The last weekday that got a day label in each list. 0 matches no weekday, so the
                // first row always adds a label.
                int futureDayId = 0;
                int upcomingDayId = 0;

                while (!cursor.isAfterLast()) {
                    try {
                        String desQuery = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID " +
                                " from Class cl " +
                                " where CLASSES_ID = '" + cursor.getInt(4) + "'";

                        cursor2 = mDb.rawQuery(desQuery, null);

                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            int dayID = cursor.getInt(0);

                            Date start_time = dateTimeFormat.parse(cursor.getString(2));
                            String startTime = Lib.FormatLocalTime(start_time);
                            String endTime = Lib.FormatLocalTime(dateTimeFormat.parse(cursor.getString(3)));
                            now0.setTime(start_time);

                            // Class start in minutes since midnight, taken from the time part of
                            // the stored value. Example: now Tuesday 14:20 (860); a Tuesday class
                            // at 14:45 is 885, not above 890, so it goes to next week's list
                            // instead.
                            int scheduleClassTime = (now0.get(Calendar.HOUR_OF_DAY) * 60 + now0.get(Calendar.MINUTE));

                            // Upcoming class: later this week, or today starting more than 30 minutes from now
                            if (dayID > currentDayId || dayID == currentDayId && scheduleClassTime > currentMinute + 30) {

                                // A label is added whenever the weekday changes. Rows come ordered
                                // by day and then time, so each day gets one label.
                                if (upcomingDayId != dayID) {
                                    Calendar today = Calendar.getInstance();

                                    int days_until_this_class = dayID - currentDayId;

                                    if (days_until_this_class < 0) {
                                        days_until_this_class += 7;
                                    }
                                    today.add(Calendar.DATE, days_until_this_class);
                                    // Locale.US keeps the labels as English short names, such as
                                    // "Mon", whatever the device language.
                                    String dayOfTheWeek = today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

                                    upcomingClasses.add(new AerobicClass(dayOfTheWeek));
                                    upcomingDayId = dayID;
                                }

                                String instructor = cursor.getString(1);
                                int classesId = cursor.getInt(4);
                                String className = cursor2.getString(0);
                                String description = cursor2.getString(1);
                                String whatToBring = cursor2.getString(2);
                                String youTubeId = cursor2.getString(3);
                                boolean canReserve = cursor.getInt(5) == 1;
                                int classScheduleId = cursor.getInt(6);
                                int minutesInAdvance = cursor.getInt(7);
                                int substituteInstructorId = cursor.getInt(8);
                                int substituteClassId = cursor.getInt(9);
                                int classCanceled = cursor.getInt(11);
                                String substituteDate = cursor.getString(10);
                                String canceledDate = cursor.getString(12);

                                upcomingClasses.add(new AerobicClass(dayID, null, instructor, startTime, endTime, classesId,
                                        className, description, whatToBring, youTubeId, canReserve,
                                        classScheduleId, minutesInAdvance, substituteInstructorId, substituteClassId, classCanceled,
                                        substituteDate, canceledDate));

                            } else { // next week's occurrence

                                if (futureDayId != dayID) {

                                    Calendar today = Calendar.getInstance();
                                    int days_until_this_class = dayID - currentDayId;

                                    // A zero gap also adds 7, so today's classes that have passed
                                    // or start within 30 minutes show under next week's date.
                                    // Example: today Thursday (5), a Monday (2) class is −3 + 7 =
                                    // 4 days ahead.
                                    if (days_until_this_class <= 0) {
                                        days_until_this_class += 7;
                                    }

                                    today.add(Calendar.DATE, days_until_this_class);
                                    String dayOfTheWeek = today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
                                    futureClasses.add(new AerobicClass(dayOfTheWeek));
                                    futureDayId = dayID;
                                }

                                String instructor = cursor.getString(1);
                                int classesId = cursor.getInt(4);
                                String className = cursor2.getString(0);
                                String description = cursor2.getString(1);
                                String whatToBring = cursor2.getString(2);
                                String youTubeId = cursor2.getString(3);
                                boolean canReserve = cursor.getInt(5) == 1;
                                int classScheduleId = cursor.getInt(6);
                                int minutesInAdvance = cursor.getInt(7);
                                int substituteInstructorId = cursor.getInt(8);
                                int substituteClassId = cursor.getInt(9);
                                int classCanceled = cursor.getInt(11);
                                String substituteDate = cursor.getString(10);
                                String canceledDate = cursor.getString(12);

                                futureClasses.add(new AerobicClass(dayID, null, instructor, startTime, endTime, classesId,
                                        className, description, whatToBring, youTubeId, canReserve,
                                        classScheduleId, minutesInAdvance, substituteInstructorId, substituteClassId, classCanceled,
                                        substituteDate, canceledDate));
                            }

                            cursor2.moveToNext();
                        }

                        cursor2.close();
                    } catch (Exception ex) {
                        // A failing row is printed and skipped; the outer cursor still moves on.
                        ex.printStackTrace();
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }

            for (int i = 0; i < upcomingClasses.size(); i++) {
                classes.add(upcomingClasses.get(i));
            }


            for (int i = 0; i < futureClasses.size(); i++) {
                classes.add(futureClasses.get(i));
            }


            // setClasses receives the upcoming rows first, then next week's rows.
            clubClassScheduleList.get(tempCounter).setClasses(classes);
            tempCounter++;

        }

        return clubClassScheduleList;

    }

    /**
     * Finds clubs that match the city text and offer the class. The middle of the bounding box of
     * that city's clubs is used as the point passed on.
     */
    public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(String city, int GenreID, int radiusMiles) {
        List<Club> clubs = getNearestClubs(city, GenreID);

        // An aggregate without GROUP BY returns one row even when no club matches. Its NULL values
        // read as 0 through getDouble, so the center is then 0, 0.
        String query = "select min(lat) as minLat, max(lat) as maxLat, " +
                "min(lon) as minLon, max(lon) as maxLon from club " +
                "where City || ', ' || State = ?";

        Cursor cursor2;
        double target_lat = 0.0;
        double target_lon = 0.0;
        double minLat = 0.0;
        double maxLat = 0.0;
        double minLon = 0.0;
        double maxLon = 0.0;

        if (mDb != null) {
            cursor2 = mDb.rawQuery(query, new String[]{city.toUpperCase()});

            if (cursor2 != null) {
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        try {
                            minLat = cursor2.getDouble(0);
                            maxLat = cursor2.getDouble(1);
                            minLon = cursor2.getDouble(2);
                            maxLon = cursor2.getDouble(3);
                            // The center is the midpoint of the extremes; for example, latitudes
                            // 32.7 and 33.1 give 32.9.
                            target_lat = (minLat + maxLat) / 2;
                            target_lon = (minLon + maxLon) / 2;
                            cursor2.moveToNext();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    target_lat = 0;
                    target_lon = 0;
                }
                cursor2.close();
            }
        }

        // radiusMiles is passed on in the NumberOfClubs position.
        return getNearestClubsClassScheduleTimeSensitive2(clubs, target_lat, target_lon, GenreID, radiusMiles);

    }

	/**
	 * Returns every scheduled class of the listed instructors at any club, with its next start
	 * time and minutes to start, sorted by start time.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double Latitude, double Longitude, String InstructorList, int NumberOfClubs)
	{
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.sss" );
		Date uTccurrentDate = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int dayOfWeek = cal2.get(Calendar.DAY_OF_WEEK);
		int hour = cal2.get(Calendar.HOUR_OF_DAY);
		int min = cal2.get(Calendar.MINUTE);
		int sec = cal2.get(Calendar.SECOND);
		int ms = cal2.get(Calendar.MILLISECOND);
		
		// start of today in milliseconds
		long offsetDate = (hour * 60 * 60 + min * 60 + sec) * 1000 + ms;
		// offsetDate becomes today's local midnight in milliseconds.
		offsetDate = cal2.getTimeInMillis() - offsetDate;
		
		// The caller passes bare comma-separated ids, such as "12,40", which become (12,40) for
		// the IN test.
		InstructorList = "(" + InstructorList + ")";
		
		ArrayList<AerobicClass> classList = new ArrayList<AerobicClass>();
		

		// cast(cs.instructor_id as int) compares the ids as numbers, so the unquoted list matches
		// even when the column holds text.
		String query = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort"
					+ ", cs.instructor_id, ii.instructorName,"
					+ " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate  "
					+ "from ClassSchedule cs "
					+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
					+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
					+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
					+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
					+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
					+ "where cast(cs.instructor_id as int) in " + InstructorList + " "
				+ "order by day_id, t1.Time";
					
		int day = 0;
		if (mDb != null)
		{
			Cursor TheCursor = mDb.rawQuery(query, null);
			if (TheCursor != null && TheCursor.getCount() > 0)
			{
				TheCursor.moveToFirst();

				while (TheCursor.isAfterLast() == false)
				{
					try
					{
						int dayID = TheCursor.getInt(0);
						Date dt = formatter.parse(TheCursor.getString(2));
						String time = Lib.FormatLocalTime(dt);
						Date dt2 = formatter.parse(TheCursor.getString(3));
						String timeend = Lib.FormatLocalTime(dt2);
						
						
						String addy = TheCursor.getString(15) + ", " + TheCursor.getString(16);
						cal.setTime(dt);
						
						int secs = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);

						// days until the next occurrence of this weekday
						if (dayID >= dayOfWeek)
							day = dayID - dayOfWeek;
						else if (dayID < dayOfWeek)
							day = 7 - dayOfWeek + dayID;

						// secs × 1000 is at most 86,399,000 and fits in an int; the day term uses
						// a long literal. Example: a Friday (6) 18:00 class seen on Tuesday (3) is
						// 3 days ahead, so midnight + 64,800,000 + 3 × 86,400,000.
						uTccurrentDate.setTime(((secs) * 1000) + offsetDate + (day * 86400000L));
						
						
						
						String subClass = "";
						// A substitute class id above 0, or a substitute instructor id above 1,
						// triggers a name lookup.
						if (TheCursor.getInt(27) > 0)
						{
							String query0 = "select [Name] from Class where classes_id = '" + TheCursor.getString(27) + "'";
							Cursor cur0 = mDb.rawQuery(query0, null);
							if (TheCursor != null && cur0.getCount() > 0)
							{
								cur0.moveToFirst();
								subClass = cur0.getString(0);
							}
							cur0.close();
						}
						
						String subInstructor = "";
						if (TheCursor.getInt(26) > 1)
						{
							String query0 = "select InstructorName from InstructorInfo where InstructorId = '" + TheCursor.getString(26) + "'";
							Cursor cur0 = mDb.rawQuery(query0, null);
							if (TheCursor != null) 
							{
								if (cur0.getCount() > 0)
								{
									cur0.moveToFirst();
									subInstructor = cur0.getString(0);
								}
								cur0.close();
							}
						}

						// The search point's Longitude and Latitude are passed next to the club's
						// own coordinates.
						AerobicClass ac = new AerobicClass(
								TheCursor.getString(5), 
								TheCursor.getString(6), 
								TheCursor.getInt(4), 
								TheCursor.getString(14),
								TheCursor.getInt(0),
								null, 
								time, 
								TheCursor.getDouble(13), 
								TheCursor.getDouble(12), 
								Longitude, 
								Latitude, 
								TheCursor.getString(8), 
								TheCursor.getString(9), 
								TheCursor.getString(10), 
								addy, 
								timeend,
								TheCursor.getString(1),
								TheCursor.getInt(21),
								TheCursor.getString(11), 
								uTccurrentDate.getTime(),
								TheCursor.getString(22),
								subInstructor,
								TheCursor.getInt(23) == 1,
								TheCursor.getInt(24),
								TheCursor.getInt(25),
								TheCursor.getInt(26),
								TheCursor.getInt(27),
								TheCursor.getInt(29),
								TheCursor.getString(28),
								TheCursor.getString(30),
								subClass
								);
							
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(TheCursor.getInt(11), uTccurrentDate.getTime());		
						classList.add(ac);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// One failing row ends the loop; the rows before it are still sorted and
						// returned.
						break;
					}
					TheCursor.moveToNext();

				}
				
				TheCursor.close();
			}
		}

		
		// Sorts by start time first, then by distance.
		Collections.sort(classList, new Comparator<AerobicClass>()
		{
			public int compare(AerobicClass r1, AerobicClass r2)
			{
				if (r1.getStartTm() < r2.getStartTm())
					return -1;
				else if (r1.getStartTm() > r2.getStartTm())
					return 1;
				if (r1.getStartTm() < r2.getStartTm())
					return -1;
				else 
				if (r1.getDistance() < r2.getDistance())
					return -1;
					else 
				if (r1.getDistance() > r2.getDistance())
					return 1;
					else return 0;
			}
		});
		
		return classList;
	}
	
	
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double Latitude, double Longitude, int Class_ID, int NumberOfClubs)
	{
		// Finds clubs near the point that schedule the class, then lists the class's schedule at
		// them. NumberOfClubs is used as the search distance.
		return getNearestClubsClassScheduleTimeSensitive2(getNearestClubs(Latitude, Longitude, Class_ID, NumberOfClubs), Latitude, Longitude, Class_ID, NumberOfClubs);
	}
	
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(List<Club> clubs, double Latitude, double Longitude, int Class_ID, int NumberOfClubs)
	{
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.sss" );
		Date uTccurrentDate = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int dayOfWeek = cal2.get(Calendar.DAY_OF_WEEK);
		int hour = cal2.get(Calendar.HOUR_OF_DAY);
		int min = cal2.get(Calendar.MINUTE);
		int sec = cal2.get(Calendar.SECOND);
		int ms = cal2.get(Calendar.MILLISECOND);
		
		// start of today in milliseconds
		long offsetDate = (hour * 60 * 60 + min * 60 + sec) * 1000 + ms;
		offsetDate = cal2.getTimeInMillis() - offsetDate;
		
		// Builds "('a','b')" from the clubs. An empty list gives "()", which matches no club.
		String clubStrings = "(";
		
		boolean firstkey = true;
		for (Club player : clubs) 
		{
			if (firstkey == true)
			{
				clubStrings = clubStrings + "'" + player.getClubId() + "'";
				firstkey = false;
			}
			else
			{
				clubStrings = clubStrings + ",'" + player.getClubId() + "'";
			}
		}
		
		clubStrings = clubStrings + ")";
		
		ArrayList<AerobicClass> classList = new ArrayList<AerobicClass>();
		
				// A row qualifies when it is the class itself and not replaced, when it replaces
				// another class with this one and is not canceled, or when it is this class and
				// canceled. Cancellations therefore still show.
				String query = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort"
						+ ", cs.instructor_id, ii.instructorName,"
						+ " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate  "
						+ "from ClassSchedule cs "
						+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
						+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
						+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
						+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
						+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
						+ "where cb.CLUB_ID in " + clubStrings + " "
					+ "  and ((c.classes_id = '" + Integer.toString(Class_ID) + "' and cs.SubstituteClassId = 0) "
					+ "    or (cs.SubstituteClassId = '" + Integer.toString(Class_ID) + "' and cs.ClassCanceled = 0) "
					+ "    or (c.classes_id = '" + Integer.toString(Class_ID) + "' and cs.ClassCanceled = 1)) "
					+ "order by day_id, t1.Time";
						
				int day = 0;
				if (mDb != null)
				{
					Cursor TheCursor = mDb.rawQuery(query, null);
					if (TheCursor != null && TheCursor.getCount() > 0)
					{
						TheCursor.moveToFirst();
		
						while (TheCursor.isAfterLast() == false)
						{
							try
							{
								int dayID = TheCursor.getInt(0);
								Date dt = formatter.parse(TheCursor.getString(2));
								String time = Lib.FormatLocalTime(dt);
								Date dt2 = formatter.parse(TheCursor.getString(3));
								String timeend = Lib.FormatLocalTime(dt2);
								
								
								String addy = TheCursor.getString(15) + ", " + TheCursor.getString(16);
								cal.setTime(dt);
								
								int secs = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);

								// days until the next occurrence of this weekday
								if (dayID >= dayOfWeek)
									day = dayID - dayOfWeek;
								else if (dayID < dayOfWeek)
									day = 7 - dayOfWeek + dayID;

								// Same next-occurrence arithmetic as the instructor version:
								// midnight + time of day + days ahead.
								uTccurrentDate.setTime(((secs) * 1000) + offsetDate + (day * 86400000L));
								
								
								
								String subClass = "";
								if (TheCursor.getInt(27) > 0)
								{
									String query0 = "select [Name] from Class where classes_id = '" + TheCursor.getString(27) + "'";
									Cursor cur0 = mDb.rawQuery(query0, null);
									if (TheCursor != null && cur0.getCount() > 0)
									{
										cur0.moveToFirst();
										subClass = cur0.getString(0);
									}
									cur0.close();
								}
								
								String subInstructor = "";
								if (TheCursor.getInt(26) > 1)
								{
									String query0 = "select InstructorName from InstructorInfo where InstructorId = '" + TheCursor.getString(26) + "'";
									Cursor cur0 = mDb.rawQuery(query0, null);
									if (TheCursor != null) 
									{
										if (cur0.getCount() > 0)
										{
											cur0.moveToFirst();
											subInstructor = cur0.getString(0);
										}
										cur0.close();
									}
								}

								AerobicClass ac = new AerobicClass(
										TheCursor.getString(5), 
										TheCursor.getString(6), 
										TheCursor.getInt(4), 
										TheCursor.getString(14),
										TheCursor.getInt(0),
										null, 
										time, 
										TheCursor.getDouble(13), 
										TheCursor.getDouble(12), 
										Longitude, 
										Latitude, 
										TheCursor.getString(8), 
										TheCursor.getString(9), 
										TheCursor.getString(10), 
										addy, 
										timeend,
										TheCursor.getString(1),
										TheCursor.getInt(21),
										TheCursor.getString(11), 
										uTccurrentDate.getTime(),
										TheCursor.getString(22),
										subInstructor,
										TheCursor.getInt(23) == 1,
										TheCursor.getInt(24),
										TheCursor.getInt(25),
										TheCursor.getInt(26),
										TheCursor.getInt(27),
										TheCursor.getInt(29),
										TheCursor.getString(28),
										TheCursor.getString(30),
										subClass
										);
									
								ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(TheCursor.getInt(11), uTccurrentDate.getTime());		
								classList.add(ac);
							} catch (Exception ex)
							{
								ex.printStackTrace();
								break;
							}
							TheCursor.moveToNext();
		
						}
						
						TheCursor.close();
					}
				}

		
		Collections.sort(classList, new Comparator<AerobicClass>()
		{
			public int compare(AerobicClass r1, AerobicClass r2)
			{
				if (r1.getStartTm() < r2.getStartTm())
					return -1;
				else if (r1.getStartTm() > r2.getStartTm())
					return 1;
				if (r1.getStartTm() < r2.getStartTm())
					return -1;
				else 
				if (r1.getDistance() < r2.getDistance())
					return -1;
					else 
				if (r1.getDistance() > r2.getDistance())
					return 1;
					else return 0;
			}
		});
		
		return classList;
	}
	

	/**
	 * Returns distinct "City, State" labels of all clubs, ordered by City.
	 */
	public ArrayList<String> getAllCityNames() {
		ArrayList<String> cityNames = new ArrayList<String>();		

		if (mDb != null)
		{
			Cursor TheCursor = mDb.rawQuery("SELECT DISTINCT City || ', ' || State FROM Club cs ORDER BY City", null);

			if (TheCursor != null) {

				TheCursor.moveToFirst();

				while (TheCursor.isAfterLast() == false) {
					cityNames.add(TheCursor.getString(0));
					TheCursor.moveToNext();
				}
				TheCursor.close();
			}
		}

		return cityNames;

	}
	
	public ArrayList<String> getAllCityAndClubNames() {
		ArrayList<String> cityNames = new ArrayList<String>();		

		if (mDb != null)
		{
			// Two kinds of label, "City, State" and "Description - City, State". UNION removes
			// repeats, and the result is sorted by label.
			String query = "SELECT DISTINCT City || ', ' || State as DisplayName FROM Club union select distinct Description || ' - ' || City || ', ' || State as DisplayName from Club order by DisplayName";
					
			Cursor TheCursor = mDb.rawQuery(query, null);

			if (TheCursor != null) {

				TheCursor.moveToFirst();

				while (TheCursor.isAfterLast() == false) {
					cityNames.add(TheCursor.getString(0));
					TheCursor.moveToNext();
				}
				TheCursor.close();
			}
		}
	
		return cityNames;

	}
	
	
	/**
	 * Runs a search query on Club with the given selection, grouped by "City, State" so each label
	 * appears once. It returns null when nothing matches, otherwise an open cursor the caller must
	 * close.
	 */
	public Cursor getLikeCityNames(String selection, String[] selectionArgs, String[] columns) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("Club");

		// With a projection map set, SQLiteQueryBuilder maps each requested column through
		// mColumnMap and rejects names the map does not contain.
		builder.setProjectionMap(mColumnMap);

		Cursor cursor = builder.query(mDb, columns, selection, selectionArgs, "City || ', ' || State", null, null);

		// An empty result is closed here, so callers only ever receive a cursor positioned on its
		// first row.
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;

	}
	
	public Cursor getCityMatches(String query, String[] columns) {
		String selection = "City Like ?";
		// Prefix match: "Aus" becomes "Aus%".
		String[] selectionArgs = new String[] { query + "%" };
		return getLikeCityNames(selection, selectionArgs, columns);

	}
	
	public Cursor getCity(String rowId, String[] columns) {
		String selection = "rowid = ?";
		// A single row, found by its SQLite rowid.
		String[] selectionArgs = new String[] { rowId };
		return getLikeCityNames(selection, selectionArgs, columns);

	}
	
	
	public Cursor FindClubSearchCursor(String seachTerms) 
	{
		// Brand 0 means every brand.
		return FindClubSearchCursorByBrand(seachTerms, 0);
	}
	
	/**
	 * Builds search suggestions. It returns a MatrixCursor with _id and SUGGEST_COLUMN_TEXT_1, or
	 * null when nothing matches.
	 */
	public Cursor FindClubSearchCursorByBrand(String seachTerms, int brandId) 
	{
		String brand = "";
		
		if (brandId > 0)
		{
			// The brand id is appended to the club selects only; the States select in the long
			// form has no brand condition.
			brand = " and Brand_Id = " + brandId + " ";
		}
		
		String query = "";
		String[] args;
		// Short terms (under 3 characters) match a state id exactly, uppercased, or a city prefix;
		// "tx" checks State = 'TX' or City like 'tx%'.
		if (seachTerms.length() < 3 )
		{
				query = "select distinct City || ', ' || State  AS suggest_text_1 from Club where State = ? or City like ? " + brand + "order by suggest_text_1";
				args = new String[] { seachTerms.toUpperCase(), seachTerms + "%" };
		}
		else 
		{
			// Longer terms match anywhere in the city, the club description or the state name.
			// UNION removes repeats, and the result is sorted by label.
			query = "select distinct City || ', ' || State  AS suggest_text_1 from Club where City like ? " + brand + "union select distinct Description AS suggest_text_1 from club where Description like ? " + brand + "union select distinct State AS suggest_text_1 from States where State like ? order by suggest_text_1";
			args = new String[] { "%" + seachTerms + "%", "%" + seachTerms + "%", "%" + seachTerms + "%" };
		}
				
		
		Cursor TheCursor = mDb.rawQuery(query, args);
		MatrixCursor matrixCursor = null;
		
		if (TheCursor != null) 
		{

			if (!TheCursor.moveToFirst()) 
			{
				TheCursor.close();
				return null;
			}
			
			// The search framework reads these two columns for a suggestion row.
			String[] columns = new String[2];
			columns[0] = BaseColumns._ID;
			columns[1] = SearchManager.SUGGEST_COLUMN_TEXT_1;
			
			// Capacity 1 is only the initial size; the cursor grows as rows are added.
			matrixCursor = new MatrixCursor(columns, 1);
			
			// Copies each row with its position as _id. A row whose copy throws is skipped, but
			// the position still advances.
			for (int x = 0; x < TheCursor.getCount(); x++) {

				try
				{
					matrixCursor.newRow().add(x).add(TheCursor.getString(0));
				} catch (Exception e)
				{
				}
				TheCursor.moveToNext();
				if (TheCursor.isAfterLast() == true)
					break;
			}
		}
		return matrixCursor;			
		
	}
	
	public Cursor FindClubWordCursor(String rowId) 
	{
		
		
		String query = "select distinct City || ', ' || State  AS suggest_text_1 from Club where rowid = ? ";
		
		Cursor TheCursor = mDb.rawQuery(query, new String[] { rowId });
		
		
		// A cursor with no row is closed and null is returned. Otherwise the caller owns the
		// cursor, positioned on its first row.
		if ((TheCursor != null) && (!TheCursor.moveToFirst())) 
		{
			TheCursor.close();
			return null;
		}
		else			
		return TheCursor;
		
	}
	
	
	  /**
	   * Maps the column names a search provider asks for onto SQL. The label expression maps to
	   * itself, and _id, intent data id and shortcut id all map to the Club rowid under the
	   * requested name.
	   */
	  private static HashMap<String,String> buildColumnMap() {		  
		    HashMap<String,String> map = new HashMap<String,String>();
		    		    		    
		    map.put("City || ', ' || State", "City || ', ' || State");		    
		    map.put(BaseColumns._ID, "rowid AS " +
		            BaseColumns._ID);
		    map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
		            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		    map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
		    		SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		    return map;
	  }

	// Filter Out clubs based on amenities list
	public ArrayList<ClubExtended> filterOutClubs(ArrayList<Amenity> checkList, ArrayList<ClubExtended> alClubDetails) {


		// Collects each club's amenity ids and marks the club when any checked amenity is missing;
		// the final pass keeps unmarked clubs in their original order. An empty checklist keeps
		// every club, and a null mDb removes none.
		ArrayList<Integer> checkAmenities;
		ArrayList<String> clubsWithoutAmenities = new ArrayList<String>();		

		// Loop through Clubs
		for (ClubExtended ce : alClubDetails) {

			// A fresh list per club, so ids from the previous club do not count.
			checkAmenities = new ArrayList<Integer>();
			// Get list of amenities for this one club
			String query = "select AmenityId FROM ClubAmenity WHERE Club_ID = '" + ce.club.getClubId() + "' and length(AmenityID) < 4" +
					" union select AmenityId FROM LicensedAmenity WHERE Club_ID in ('" + ce.club.getClubId() + "')";

			if (mDb != null)
			{

				// The query combines ClubAmenity ids of at most three characters with the club's
				// LicensedAmenity ids; UNION removes repeats.
				Cursor TheCursor = mDb.rawQuery(query, null);

				if (TheCursor != null) {

					TheCursor.moveToFirst();

					while (TheCursor.isAfterLast() == false) {
						checkAmenities.add(TheCursor.getInt(0));
						TheCursor.moveToNext();
					}
					TheCursor.close();

					// Loop through checklist
					for (Amenity amen : checkList) {

						// if the club lacks one of the checked amenities it is filtered out
						if (checkAmenities.contains(amen.AmenityID))
							continue;
						else {
							// One missing amenity is enough, so the break stops checking the rest.
							clubsWithoutAmenities.add(ce.club.getClubId());
							break;
						}
					}
				}
			}

		}


		// Rebuilt from the marked ids, so duplicate entries of a marked club in the input are all
		// removed together.
		ArrayList<ClubExtended> newList = new ArrayList<ClubExtended>();
		for (ClubExtended ce : alClubDetails)
			if (!clubsWithoutAmenities.contains(ce.club.getClubId()))
				newList.add(ce);


		return newList;


	}

	/**
	 * Returns the class for one exact club, class, weekday and start-time text t. It returns null
	 * when nothing matches or reading fails.
	 */
	public AerobicClass getClassDetail (String iclubID, String iclassID, int iday, String t)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date x = new Date();    
		AerobicClass ret = null;
		String sWhere = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, " +
				"c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], " +
				"cb.[description] as [ClubName], " +
				"cb.[address], cb.[city], " +
				"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
				"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, "
				+ "cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, "
				+ "cs.SubstituteDate, "
				+ "cs.ClassCanceled, "
				+ "cs.CanceledDate  "
				+ "from ClassSchedule cs " +
				"join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
			    "join Club  cb on cb.CLUB_ID = cs.CLUB_ID " +
			    "join Time t1 on t1.[TimeID] = cs.[START_TIME] " +
			    "join Time t2 on t2.[TimeID] = cs.[END_TIME] " +
			    "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] where cb.CLUB_ID = ? "+
			    "  and c.classes_id = ? "+
			    "  and day_id = ? "+
			    "  and t1.Time = ? "+
			    "order by day_id, t1.Time";

		Calendar schedule = Calendar.getInstance();
		Calendar now = Calendar.getInstance();

		int todayNumber = now.get(Calendar.DAY_OF_WEEK);
		int todayMilliSeconds = (now.get(Calendar.HOUR_OF_DAY) * (60*60) + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
		long dateStart = now.getTimeInMillis()-todayMilliSeconds; 

		if (mDb != null)
		{
			try{
				// t must equal the stored Time text exactly, including its date part.
				Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(iclubID), String.valueOf(iclassID), Integer.toString(iday), String.valueOf(t) });
				if (cc != null)
				{
					if(cc.getCount()>0){
						cc.moveToFirst();
						while (!cc.isAfterLast())
						{
							try{
								Date d = sdf.parse(cc.getString(2));
								String sTime = Lib.FormatLocalTime(d);
								String sEndTime = Lib.FormatLocalTime(sdf.parse(cc.getString(3)));
								String location = cc.getString(15) + ", " + cc.getString(16);
//								Get schedule start date time from date set to time set.
								schedule.setTime(d);

								// Computed as a long, so the time of day in milliseconds has
								// plenty of range.
								long startMilliSeconds = (schedule.get(Calendar.HOUR_OF_DAY) * (60*60)+ schedule.get(Calendar.MINUTE) * 60+ schedule.get(Calendar.SECOND)) * 1000;
								
								// Days ahead: a later weekday this week, an earlier one next week,
								// and today's weekday a full 7 days ahead, unlike the other
								// readers, which use 0. Example from Monday (2): Wednesday (4) is
								// 2 days, Sunday (1) is 7 − 2 + 1 = 6, and Monday is 7.
								x.setTime(dateStart + startMilliSeconds + 
										(iday>todayNumber ? (iday-todayNumber)* 24l*60*60*1000 
										: iday<todayNumber ? (7-todayNumber+iday)* 24l*60*60*1000 
										: 7* 24l*60*60*1000));
								
								String substituteClassName = "";
								
								if (cc.getInt(27) > 0)
								{									
									String sWhere1 = "select [Name] from Class where classes_id = '" + cc.getString(27) + "'" ;
									Cursor cs = mDb.rawQuery(sWhere1, null);
									
									if (cc != null)
									{
										if(cs.getCount()>0){
											cs.moveToFirst();
											substituteClassName = cs.getString(0);
										}		
										
									}
									cs.close();
								}
								
								String substiuteInstructorName = "";
								
								if (cc.getInt(26) > 1)
								{									
									String sWhere1 = "select InstructorName from InstructorInfo where InstructorId = '" + cc.getString(26) + "'" ;
									Cursor cs = mDb.rawQuery(sWhere1, null);
									
									if (cc != null)
									{
										if(cs.getCount()>0){
											cs.moveToFirst();
											substiuteInstructorName = cs.getString(0);
										}		
										cs.close();
									}
								}

								// If several rows match, each replaces ret and the last one is
								// returned.
								ret = new AerobicClass(cc.getString(5),
										cc.getString(6),
										cc.getInt(4),
										cc.getString(14),
										cc.getInt(0),
										null,
										sTime,
										cc.getDouble(13),
										cc.getDouble(12),
										0,
										0,
										cc.getString(8),
										cc.getString(9),
										cc.getString(10),
										location,
										sEndTime,
										cc.getString(1),
										cc.getInt(21),
										cc.getString(11),
										x.getTime(),
										cc.getString(22),
										substiuteInstructorName,
										cc.getInt(23) == 1 ? true : false,
										cc.getInt(24),
										cc.getInt(25),	
										cc.getInt(26),
										cc.getInt(27),
										cc.getInt(29),
										cc.getString(28),
										cc.getString(30),
										substituteClassName
										);
								ret.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cc.getInt(11),x.getTime());
								cc.moveToNext();
							}catch (Exception e)
							{
								// A failing row ends the loop; ret keeps the last object built
								// before it.
								break;
							}
							
						}
					}
					cc.close();
				} 
			}catch (Exception ex){}
		}
		return ret;
	}

	/**
	 * Returns the instructor's bio, title and name. It returns null when the id has no row, and
	 * the empty defaults when mDb is null.
	 */
	public Instructor getInstructorInfo(int iInstructorID){
		// Starts with empty fields, which come back unchanged when mDb is null.
		Instructor i = new Instructor(iInstructorID, "", "", "");
		i.Id = iInstructorID;
		String sWhere = "select instructorBio, instructorTitle, instructorName from instructorInfo where instructorId = '"
				+ Integer.toString(iInstructorID) + "'";
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();
				if (cc.isAfterLast())
				{
					cc.close();
					return null;
				}
				while(!cc.isAfterLast())
				{
					i.Bio = cc.getString(0);
					// An empty name or " ." is shown as "TBD".
					if (cc.getString(2).equals("") || cc.getString(2).equals(" ."))
						i.Name = "TBD";
					else
						i.Name = cc.getString(2);
					i.Title = cc.getString(1);

					cc.moveToNext();
				}
				cc.close();
			}
			else
				return null;
			// After reading, an empty name still becomes "TBD" and an empty title becomes
			// "Instructor".
			if (i.Name.length() == 0)
				i.Name = "TBD";
			if (i.Title.length() == 0)
				i.Title = "Instructor";
		}
		return i;
	}

	/**
	 * Looks up each favorite instructor in turn and drops those with no row, so the list can be
	 * shorter than the input.
	 */
	public ArrayList<Instructor> getFavoriteInstructorsInfo(FavoriteInstructors2 favoriteInstructors){
		ArrayList<Instructor> list = new ArrayList<Instructor>();		
		for (int i=0; i<favoriteInstructors.size(); i++)
		{
			Instructor instructor = getInstructorInfo(favoriteInstructors.get(i).InstructorId);
			if (instructor != null)
				list.add(instructor);
		}
		return list;
	}
	
	/**
	 * Lists the schedule rows the instructor teaches, ordered by day and start time. That covers
	 * rows as the regular instructor when the class is not substituted or is canceled, and rows as
	 * the substitute when not canceled.
	 */
	public ArrayList<AerobicClass> getInstructorClassList(int iInstructorID){
		ArrayList<AerobicClass> list = new ArrayList<AerobicClass>();
		String sWhere = "select DISTINCT "
				+ "c.classes_id, "
				+ "c.name, "
				+ "cs.club_id, "
				+ "cs.day_id, "
				+ "t.time, "
				+ "cb.description, "
				+ "cs.instructor, "
				+ "cs.Can_Reserve, "
				+ "cs.class_schedules_id,  "
				+ "cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, "
				+ "cs.SubstituteDate, "
				+ "cs.ClassCanceled, "
				+ "cs.CanceledDate, "
				+ "cs.instructor_id, "
				+ "cb.[address], cb.[city]"
				+ "from Class c "
				+ "inner join ClassSchedule cs on cs.classes_id = c.classes_id "
				+ "join time t on cs.start_time = t.timeid "
				+ "join club cb on cs.club_id = cb.club_id "
				+ "where (cs.instructor_id = '" + Integer.toString(iInstructorID)
				+ "' and (cs.SubstituteClassId = 0 or cs.ClassCanceled = 1)) " + 
				"  or  "				
				+ "(cs.SubstituteInstructorId = '" + Integer.toString(iInstructorID)
				+ "' and cs.ClassCanceled = 0)" +	 
				" order by cs.day_id, t.time";
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{		
					String substituteClassName = "";
					
					// Column 11 is SubstituteClassId and column 10 is SubstituteInstructorId.
					// Their names are looked up when above 0 and above 1 respectively.
					if (cursor.getInt(11) > 0)
					{									
						String sWhere1 = "select [Name] from Class where classes_id = '" + cursor.getString(11) + "'" ;
						Cursor cs = mDb.rawQuery(sWhere1, null);
						
						if (cursor != null)
						{
							if(cs.getCount()>0){
								cs.moveToFirst();
								substituteClassName = cs.getString(0);
							}		
							
						}
						cs.close();
					}
					
					String substiuteInstructorName = "";
			
					if (cursor.getInt(10) > 1)
					{									
						String sWhere1 = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(10) + "'" ;
						Cursor cs = mDb.rawQuery(sWhere1, null);						
						if (cursor != null)
						{
							if(cs.getCount()>0){
								cs.moveToFirst();
								substiuteInstructorName = cs.getString(0);
							}		
							cs.close();
						}
					}
					
					// Address and city joined with a space, set on the item after construction.
					String clubAddress = cursor.getString(16) + " " + cursor.getString(17);
					AerobicClass item = new AerobicClass(cursor.getInt(0),
							cursor.getInt(2),
							cursor.getString(1),
							cursor.getString(5),
							cursor.getInt(3),
							cursor.getString(4),
							cursor.getInt(15),
							cursor.getString(6),
							substiuteInstructorName,
							cursor.getInt(7) == 1 ? true : false,
							cursor.getInt(8),
							cursor.getInt(9),	
							cursor.getInt(10),
							cursor.getInt(11),
							
							cursor.getInt(13),
							cursor.getString(12),
							cursor.getString(14),	
							substituteClassName
							);
					item.setclubAddress(clubAddress);
					list.add(item);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns column 1 of the DynamicText row for this TextId, preferring the app's brand. Rows of
	 * brand 1 and of App.ClubBrandId are ordered by brand id descending, so a brand id above 1
	 * puts its own row first. Returns "" when there is no row.
	 */
	public String GetURL(String sTextID)
	{
		String ret ="";
		
		String sWhere = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sTextID) });
			if (cc != null)
			{	
				cc.moveToFirst();
				if(cc.getCount()>0){
					ret=cc.getString(1);
				}		
				cc.close();
			}
		}
		return ret;
	}

	/**
	 * Same lookup as GetURL, but any exception gives "".
	 */
	public String GetDynamic(String sTextID)
	{
		String ret ="";
		try{
			String sWhere = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (mDb != null)
			{
				Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sTextID) });
				if (cc != null)
				{	
					cc.moveToFirst();
					if(cc.getCount()>0){
						ret=cc.getString(1);
					}		
					cc.close();
				}
			}
		}catch(Exception ex){}
		return ret;
	}
	
	/**
	 * Returns links for a screen, filtered by brand and by whether the user is logged in right
	 * now, optionally by category, and ordered by Sequence.
	 */
	public ArrayList<MobileAppLink> GetMobileLinks(String category, String screenName)
	{
		ArrayList<MobileAppLink> list = new ArrayList<MobileAppLink>();
		
		// The logged-in state is read at call time and written into the SQL as 1 or 0.
		String sWhere = "select Name,Sequence,Text, URL from MobileAppLinks where " +
				" Screen=?" +
				" and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext()) ? 1 : 0) + 
				" and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )"; 
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(screenName));
		
		// An empty category adds no filter, so links of every category on that screen are
		// returned.
		if (!category.equals(""))
		{
			sWhere += " and Category=?"; 
			args.add(category);
		}
		
		sWhere += " order by Sequence ASC";
		
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, args.toArray(new String[0]));
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					MobileAppLink link = new MobileAppLink();
					link.Name = cursor.getString(0);
					link.Sequence = cursor.getInt(1);
					link.Text = cursor.getString(2);
					link.URL = cursor.getString(3);	
					list.add(link);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns the guest-pass text, preferring the app brand's row. It expects a matching row: with
	 * none, getString on the empty cursor throws and nothing here catches it.
	 */
	public String GetGuestPassDocument()
	{
		String ret ="";		
		String sWhere = "select * from DynamicText where  TextId='GuestPass-AssumptionOfRisk'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}

	/**
	 * Same lookup as GetGuestPassDocument for the rules text, and it likewise needs a matching
	 * row.
	 */
	public String GetGuestPassRules()
	{
		String ret ="";		
		String sWhere = "select * from DynamicText where  TextId='GuestPass-Rules'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}

	/**
	 * Same lookup for whatever TextId is given, and it likewise needs a matching row.
	 */
	public String GetGuestPassInfo(String sid)
	{
		String ret ="";		
		String sWhere = "select * from DynamicText where  TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sid) });
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}
	
	/**
	 * Fills the guest-pass texts from DynamicText rows whose TextId contains the category.
	 */
	public VIPDynamicText GetVIPDynamicText(String category)
	{
		VIPDynamicText vdt = new VIPDynamicText();
		// Ordered by brand descending, so with a brand id above 1 the app brand's rows come first.
		String sWhere = "select distinct TextId, Description from DynamicText where  TextId like '%' || ? || '%' and (PublicSiteBrandID = 1  or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc ";
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, new String[] { String.valueOf(category) });
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					try{
						String textid = cursor.getString(0).trim();
						String description = cursor.getString(1).trim();	
						
						// A field is set only while it is still empty, so the first matching row,
						// from the preferred brand, wins over later ones.
						if (textid.equals("VIPGuestPass-TitleText") && vdt.VipGuestPass_TitleText.isEmpty())							
							vdt.VipGuestPass_TitleText = description;

						else if (textid.equals("VIPGuestPass-Msg1Text") && vdt.VipGuestPass_Msg1Text.isEmpty())							
							vdt.VipGuestPass_Msg1Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL1") && vdt.VipGuestPass_Msg1URL1.isEmpty())							
							vdt.VipGuestPass_Msg1URL1 = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL1Text") && vdt.VipGuestPass_Msg1URL1Text.isEmpty())							
							vdt.VipGuestPass_Msg1URL1Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL2") && vdt.VipGuestPass_Msg1URL2.isEmpty())							
							vdt.VipGuestPass_Msg1URL2 = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL2Text") && vdt.VipGuestPass_Msg1URL2Text.isEmpty())							
							vdt.VipGuestPass_Msg1URL2Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg2Text") && vdt.VipGuestPass_Msg2Text.isEmpty())							
							vdt.VipGuestPass_Msg2Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg2URL1") && vdt.VipGuestPass_Msg2URL1.isEmpty())							
							vdt.VipGuestPass_Msg2URL1 = description;
						
						else if (textid.equals("VIPGuestPass-Msg2URL2") && vdt.VipGuestPass_Msg2URL2.isEmpty())							
							vdt.VipGuestPass_Msg2URL2 = description;			
						
						else if (textid.equals("VIPGuestPass-Msg2URL1Text") && vdt.VipGuestPass_Msg2URL1Text.isEmpty())							
							vdt.VipGuestPass_Msg2URL1Text = description;						
						
						else if (textid.equals("VIPGuestPass-Msg2URL2Text") && vdt.VipGuestPass_Msg2URL2Text.isEmpty())							
							vdt.VipGuestPass_Msg2URL2Text = description;			
						 
						// The cursor moves forward after the try, so a row that throws, for
						// example on a null value, is skipped.
						
					}catch (Exception ex){
						
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return vdt;
	}
	
	/**
	 * Reads the pause-calls flag, text and URL from DynamicText; any exception leaves the
	 * defaults.
	 */
	public PauseCallDynamicText GetPauseCallDynamicText(String category)
	{
		PauseCallDynamicText pauseCallDynamicText = new PauseCallDynamicText();
		try{
			String sWhere = "select TextId, Description from DynamicText where  TextId like '%' || ? || '%' and PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " order by PublicSiteBrandID desc";
			
			if (mDb != null)
			{
				Cursor cursor = mDb.rawQuery(sWhere, new String[] { String.valueOf(category) });
				if (cursor != null)
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						try{
							String m = cursor.getString(0).trim();
							String n = cursor.getString(1).trim();						
							// Each matching row overwrites its field, so the row read last in the
							// brand-descending order sets it.
							if (m.equals("PauseCalls-Flag")){
								// Only the text "1" turns the flag on.
								pauseCallDynamicText.Flag = n.equals("1") ? true : false;						
								
							}
							else if (m.equals("PauseCalls-Text"))
								pauseCallDynamicText.DisplayText = n;
							else if (m.equals("PauseCalls-URL"))
								pauseCallDynamicText.Url = n;
							
						}catch (Exception ex){

						}
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}catch (Exception ex){}
		return pauseCallDynamicText;
	}

	/**
	 * Reads the refresh time from DynamicText. It falls back to 360 when there is no row, the text
	 * is not an integer, or any error occurs.
	 */
	public int GetPTVideoRefreshtime()
	{
		int returnValue = 360;
		try{
			String sWhere = "select * from DynamicText where TextId='TrainingVideoRefreshTime'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (mDb != null)
			{
				Cursor cc = mDb.rawQuery(sWhere, null);
				if (cc != null)
				{	
					cc.moveToFirst();
					if(cc.getCount()>0){
						String s = cc.getString(1);
						try{
							returnValue = Integer.parseInt(s);
						}catch (Exception ex){}
					}		
					cc.close();
				}
			}
		}catch(Exception ex){}
		return returnValue;
	}
	
	

	public long GetClassTimeAtClubUTC(int iClubID, long itime)
	{
		// Delegates with the id as text.
		return GetClassTimeAtClubUTC(Integer.toString(iClubID), itime);
	}
	
	/**
	 * Takes the wall-clock fields of itime in the device's zone and reads them again in the club's
	 * zone, returning that instant. Example: itime shows 18:00 on a device in US/Eastern and the
	 * club is in US/Pacific, so the result is 18:00 Pacific, three hours later.
	 */
	public long GetClassTimeAtClubUTC(String sClubID, long itime)
	{
		Calendar currentDate = Calendar.getInstance();
		Calendar dateTime = Calendar.getInstance();

		currentDate.setTimeInMillis(itime);

		dateTime.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(sClubID)));
		// Clearing to 0 first leaves the milliseconds at 0, since set(...) covers only year to
		// second.
		dateTime.setTimeInMillis(0);
		dateTime.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
		return dateTime.getTimeInMillis();
	}
	
	public Calendar CurrentTimeAtClub(int iClubID){
		return CurrentTimeAtClub(Integer.toString(iClubID));
	}
	
	/**
	 * Returns a calendar in the club's zone whose time is now, shifted by the gap between the
	 * absolute UTC offsets of the device and the club. Example: with the device at UTC−5 and the
	 * club at UTC−8, 8 h − 5 h = 3 h is added.
	 */
	public Calendar CurrentTimeAtClub(String sClubID){
		Calendar currentDate = Calendar.getInstance();

		currentDate.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(sClubID)));
		
		long now = Calendar.getInstance().getTimeInMillis();
		// Absolute values, so the two zones are compared by size only and the sign is ignored.
		long localTimeZoneOffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(now));
		long clubTimeZoneOffset = Math.abs(GetClubTimeOffset(sClubID));

		if (clubTimeZoneOffset > localTimeZoneOffset)
			currentDate.setTimeInMillis(currentDate.getTimeInMillis() + clubTimeZoneOffset - localTimeZoneOffset);
		else
			currentDate.setTimeInMillis(currentDate.getTimeInMillis() + localTimeZoneOffset - clubTimeZoneOffset);

		return currentDate;
	}
	

	public String GetClubTimeZone(int iClubID){
		return GetClubTimeZone(Integer.toString(iClubID));
	}

	/**
	 * Picks a time zone id for the club. A few state codes map straight to their zones, then the
	 * utc column values −5 to −8 map to the four main US zones; anything else returns the device
	 * zone's display name.
	 */
	public String GetClubTimeZone(String clubid){
		String rtnVal = "";
		int timeoffset = 0;  //difference from GMT.
		int dstoffset = 0;
		String state = "";
		// Only utc and state decide the result; if several rows match, the last one read wins.
		String szSQL = "SELECT utc, dst, state FROM Club WHERE CLUB_ID = ?";
		
		Calendar calendar = null;

		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(szSQL, new String[] { String.valueOf(clubid) });
			
			if(theCursor != null)
			{
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) 
				{
					timeoffset = theCursor.getInt(0);
					dstoffset = theCursor.getInt(1);
					state = theCursor.getString(2);
					theCursor.moveToNext();
				}
				theCursor.close();
			}
			// Lowercased, so "AK" and "ak" both match.
			state = state.toLowerCase();
			//states with their own time zone first, then the utc offset
			if(state.equals("ak"))
				rtnVal = "US/Alaska";
			else if (state.equals("az"))
				rtnVal = "US/Arizona";
			else if (state.equals("hi"))
				rtnVal = "US/Hawaii";
			else if (state.equals("mi"))
				rtnVal = "US/Michigan";
			else if (state.equals("as"))
				rtnVal = "US/Samoa";
			else if (timeoffset == -5)
				rtnVal = "US/Eastern";
			else if (timeoffset == -6)
				rtnVal = "US/Central";
			else if (timeoffset == -7)
				rtnVal = "US/Mountain";
			else if (timeoffset == -8)
				rtnVal = "US/Pacific";
			else {
				//couldn't determine the club time zone.
				//get a default timezone.
				calendar = Calendar.getInstance();
				TimeZone tz = calendar.getTimeZone();
				rtnVal = tz.getDisplayName();
			}
		}
		else
		{
			calendar = Calendar.getInstance();
			TimeZone tz = calendar.getTimeZone();
			rtnVal = tz.getDisplayName();
		}
		return rtnVal;
	}
	
	public long GetClubTimeOffset(int clubid){
		return GetClubTimeOffset(Integer.toString(clubid));
	}
	/**
	 * Returns the offset of the club's zone from UTC at this moment, in milliseconds and including
	 * DST; US/Central in summer gives −18,000,000.
	 */
	public long GetClubTimeOffset(String clubid){
		Calendar calendar = Calendar.getInstance();
		
		// TimeZone.getTimeZone returns GMT, with offset 0, for any text it does not know as a zone
		// id.
		TimeZone tz = TimeZone.getTimeZone(GetClubTimeZone(clubid));
		calendar.setTimeZone(tz);
		
		long timeOffset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
		return timeOffset;
	}
	
	//minutes until a class starts, based on class time for 1 club
	public int MinutesUntilClassStartsAtClub(int clubId, long ClassTime){
		// Delegates with the id as text.
		return MinutesUntilClassStartsAtClub(Integer.toString(clubId), ClassTime);
	}
	//minutes until a class starts, based on class time for 1 club
	public int MinutesUntilClassStartsAtClub(String clubid, long ClassTime){
		// Minutes from now to ClassTime, shifted by the gap between the club's and the device's
		// absolute UTC offsets.
		long clubtimeoffset = Math.abs(GetClubTimeOffset(clubid)); 
		
		long currenttime = Calendar.getInstance().getTimeInMillis();
		long currenttimeoffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(currenttime));
		
		//difference between the club's and the device's utc offset
		long timePast = 0;
		if(clubtimeoffset > currenttimeoffset)
			 timePast = clubtimeoffset - currenttimeoffset;
		else
			timePast = currenttimeoffset - clubtimeoffset;
		
		// Example: a class at now + 90 minutes, with the device in US/Eastern and the club in
		// US/Central in summer. The absolute offsets are 4 h and 5 h, so the gap is 1 h and the
		// result is 90 − 60 = 30 minutes.
		long classTimePadjusted = ClassTime - currenttime - timePast;
		
		long MINUTE = 60 * 1000;
	
		// Integer division truncates toward zero, so 30 seconds before or after the start both
		// give 0.
		long minutesleft = classTimePadjusted / MINUTE;
		return (int)minutesleft;
	}
	
	//get the classes that are about to start
	public ArrayList<WorkoutItem> MyCal_GetAvailableClassesToScan(String clubid, int classinterval, int eventtypeid)
	{
		//the customer id is read from the object saved on file
		CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
		// Needs a saved CustomerBasic object; its ID is copied into every item built below.
		int customerid = customer.ID;
		
		//format that is common to the db.
		SimpleDateFormat datetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		ArrayList<WorkoutItem> itemlist = new ArrayList<WorkoutItem>();

		Date tthedate = new Date();
		Date classTimetemp = new Date();
		Calendar calendar = Calendar.getInstance();
		// Today's weekday selects the schedule rows, and daytext is its short English name for the
		// grouping label.
		int dayweek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String daytext = "";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		Calendar classCalendar = null;
			
		Date classStart = new Date();
		Date classEnd = new Date();
		
		calendar = Calendar.getInstance();
		// The window starts classinterval minutes before now and ends classinterval minutes after.
		// With an interval of 5 at 09:58, starts from 09:53 to 10:03 are kept.
		calendar.add(Calendar.MINUTE, -classinterval);
		Date addfiveminutesearly = calendar.getTime();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, classinterval);
		Date addfiveminutesout = calendar.getTime();
		
		switch(dayweek)
		{
		case 1: 
			daytext = "Sun";
			break;
		case 2:
			daytext = "Mon"; 
			break;
		case 3:
			daytext = "Tue";
			break;
		case 4:
			daytext = "Wed"; 
			break;
		case 5:
			daytext = "Thu"; 
			break;
		case 6:
			daytext = "Fri"; 
			break;
		case 7: 
			daytext = "Sat";
			break;
		}
		
		WorkoutItem item = null;
		
		// Only today's rows for this club are read, and canceled classes are left out by the next
		// condition.
		String addedwhere = " where cb.CLUB_ID = ?";
		addedwhere += " and  DAY_ID = '" + dayweek + "'";
		
		addedwhere += " and  cs.ClassCanceled = 0 ";  //skip canceled classes
		
		String sqlString = "";
			sqlString = "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], ";
			sqlString += "t2.Time as [END_TIME], cs.CLASSES_ID, c.NAME, c.DESCRIPTION, ";
			sqlString += " cb.[description] as [ClubName], cb.[address], cb.[city], cs.instructor_id, ii.instructorName,";
			sqlString += " cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate,";
			sqlString += " cs.CLASS_SCHEDULES_ID";
			sqlString += " from ClassSchedule cs join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]";
			sqlString += " join Club  cb on cb.CLUB_ID = cs.CLUB_ID join Time t1 on t1.[TimeID] = cs.[START_TIME]";
			sqlString += " join Time t2 on t2.[TimeID] = cs.[END_TIME] left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] ";
			
		String orderby = " order by day_id, t1.Time, c.NAME asc ";
	
		sqlString += addedwhere + orderby;
		
		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(sqlString, new String[] { String.valueOf(clubid) });
			//column indexes of the query
			 int CS_Instructor = 1;
			 int CS_ClassStart = 2;
			 int CS_ClassEnd = 3;
			 int CS_ClassName = 5;
			 int CS_ClubName = 7;
			 int CS_InstructorID = 10;
			 // Column positions in the select above; any change to the select must keep these
			 // indexes in step.
			 int CS_ClassScheduleID = 17;
			
			if(theCursor != null && theCursor.getCount() > 0) //1of3 pull from cursor. Validate
			{
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) //2of3 stop condition
				{
					try
					{
						classStart = datetimeformat.parse(theCursor.getString(CS_ClassStart));
						classEnd = datetimeformat.parse(theCursor.getString(CS_ClassEnd));
					}
					catch(Exception e){
						// A row whose times fail to parse is skipped.
						theCursor.moveToNext();
						continue;
					}
					try{
					classCalendar = Calendar.getInstance();
					classCalendar.setTime(classStart);
					// Copies today's date onto the stored time so that only its time of day
					// remains; the end time is moved the same way.
					classCalendar.set(Calendar.YEAR, year);
					classCalendar.set(Calendar.MONTH, month);
					classCalendar.set(Calendar.DAY_OF_MONTH, day);
					classTimetemp = classCalendar.getTime();
					long classTimePadjustedStartMs = classCalendar.getTimeInMillis();
					
					classCalendar = Calendar.getInstance();
					classCalendar.setTime(classEnd);
					classCalendar.set(Calendar.YEAR, year);
					classCalendar.set(Calendar.MONTH, month);
					classCalendar.set(Calendar.DAY_OF_MONTH, day);
					Date classTimePadjustedEnd = classCalendar.getTime();
					long classTimePadjustedEndMs = classCalendar.getTimeInMillis();
					
					SimpleDateFormat dateformat = new SimpleDateFormat("h:mm a");
					String classtime = dateformat.format(classStart);
				
					// A label such as "Mon-6:30 PM", shared by every item that starts at the same
					// weekday and time.
					String classCategory = daytext + "-"  + classtime;
					
					// Both bounds of the window are inclusive.
					if(classTimetemp.compareTo(addfiveminutesearly) >= 0 &&
					  classTimetemp.compareTo(addfiveminutesout)<= 0) 
					{
						item = new WorkoutItem();
						
						item.InstructorName = theCursor.getString(CS_Instructor);
						item.ClubName = theCursor.getString(CS_ClubName);
						item.WorkoutTime = classCategory; //redundant for a class, necessary to group events.
						item.ClassSchedulesID = theCursor.getInt(CS_ClassScheduleID);
						item.InstructorID = theCursor.getInt(CS_InstructorID);
						// clubid must be numeric; otherwise parseInt throws and the catch skips
						// the row.
						item.ClubID = Integer.parseInt(clubid);
						
						item.StartDate = classTimetemp;
						item.LongStartDate = classTimePadjustedStartMs;
						item.EndDate = classTimePadjustedEnd;
						item.LongEndDate = classTimePadjustedEndMs;
						
						item.EventDescription = theCursor.getString(CS_ClassName);
						item.EventTypeID = eventtypeid;
						item.CustomerID = customerid;
						
						itemlist.add(item);
					} }//end if add 5 minutes early and out
					catch(Exception e)
					{
						//if it wasn't formatted correctly, we can't use it
						theCursor.moveToNext();  //3of3 move to the next record
						continue;
					}
					
					theCursor.moveToNext();  //3of3 move to the next record
				}//end while !cursor.isAfterLast()
				
				if(theCursor != null) theCursor.close();
			}//end cursor null check
		}
		 return itemlist;	
	
	}

	/**
	 * Deletes clubs outside the allowed brands, then appends each remaining other brand's
	 * OutOfBrandSuffix to its clubs' descriptions. doOpen calls this only right after a fresh
	 * copy; a second run on the same file would append the suffix again.
	 */
	public void CleanUpClubDB()
	{
		
		com.garrorex.api.Lib lifitnesslib = new com.garrorex.api.Lib();
		SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String brandlist =  pref.getString("BrandList", "");
		
		//keep only the clubs of the allowed brands
		String szSQL = "";
		// A logged-in user with a saved BrandList keeps exactly those brands. The list is used as
		// SQL text, so "1,3" gives not in (1,3).
		if (lifitnesslib.IsUserLoggedIn(App.AppContext()) && brandlist.length() != 0) {
			szSQL = "delete from Club where BRAND_ID not in (" + brandlist + ")";
		}
		else{
			// Otherwise, app brand 2 keeps brands 2 and 4, and any other app brand keeps only
			// itself.
			if (App.ClubBrandId == 2) {
				szSQL = "delete from Club where Brand_ID not in (2,4)";	
			}
			else{
				szSQL = "delete from Club where Brand_ID <>" + App.ClubBrandId;
			}
		}
		
		// mDb must already be open; execSQL runs without the null checks the readers have.
		mDb.execSQL(szSQL);
		
		//append the out of brand suffix to clubs of other brands
		szSQL = "UPDATE Club SET DESCRIPTION = DESCRIPTION  || (SELECT ifnull(OutOfBrandSuffix ,'') FROM BrandInfo ";
		// Only clubs whose brand differs from the app brand and has a BrandInfo row are changed. A
		// NULL suffix adds "" through ifnull.
		szSQL += "WHERE PublicSiteBrandID = Club.BRAND_ID and PublicSiteBrandID <>" + App.ClubBrandId + ") ";
		szSQL += " where exists(SELECT *  FROM  BrandInfo ";
		szSQL += " WHERE PublicSiteBrandID = Club.BRAND_ID   and PublicSiteBrandID <> " + App.ClubBrandId + ")";
		mDb.execSQL(szSQL);
	}
	
	/**
	 * Read the service id list from shared preferences and return the services
	 * of this brand that are displayed.
	 * 
	 *  @return List of Services
	 */
	public ArrayList<Service> getMemberServices()
	{
		// Returns the displayed services of the app brand whose RefID is in the saved ServiceList.
		ArrayList<Service> theList = new ArrayList<Service>();//return object
		
		SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String serviceidlist = pref.getString("ServiceList", "");
		
		//drop a trailing ","
		if(serviceidlist.endsWith(",")){
			// The trailing comma is cut, so "3,7," becomes "3,7". An empty list gives "in ( )",
			// which matches nothing.
			serviceidlist = serviceidlist.substring(0, serviceidlist.length() - 1);
		}
		
		String query = "select RefID as ServiceID, UIDescription as ServiceName from MemberFlags";
		query += " where RefID in (" + serviceidlist + " )";
		query += " and UIDisplayFlag = 1";
		query += " AND PublicSiteBrandID =" + App.ClubBrandId;
		
		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(query, null);
			
			if(theCursor != null)
			{
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) 
				{
					Service service = new Service();
					service.ServiceID = theCursor.getInt(0);
					service.ServiceName = theCursor.getString(1);
					theList.add(service);
					theCursor.moveToNext();  
				}
				theCursor.close();
			}
		}
		return theList;
	}
	
	/**
	 * Lists the page's sections for the brand, app variant and login state, in Seq order.
	 */
	public ArrayList<HomepageSections> getHomePageSections(int pageid, int brandid, int variantid, int loggedin){
		ArrayList<HomepageSections> theList = new ArrayList<HomepageSections>();//return object
		try 
		{			
			String query = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType from HomePage_PageSection ps ";
			query += "join HomePage_Section s on s.SectionId = ps.SectionId ";
			query += "join HomePage_Version v on v.VersionId = ps.VersionId ";
			query += "where ps.PageId = " + pageid;
			// Rows with brand 0 are shared by all brands.
			query += " and ps.BrandId in (0, " + brandid + ")";
			// The variant must fall inside the version's start and end variants, both inclusive,
			// for the android platform.
			query += " and (v.StartVariantId <= " + variantid + " and v.EndVariantId >= " + variantid + " and v.Platform = 'android') ";
			// An empty platform means every platform.
			query += " and ps.Platform in ('', 'android') and ps.LoggedIn = " + loggedin + " Order by ps.Seq";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, null);
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						try {
							HomepageSections section = new HomepageSections();
							section.sectionName = theCursor.getString(0);
							section.sectionId = theCursor.getInt(1);
							section.layoutName = theCursor.getString(2);
							theList.add(section);
							}
						catch(Exception e){
							Log.d("krg", "1: " + e.getMessage());
						}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{
		}
		return theList;
	}
	
	/**
	 * Returns the text and URL of a web link for the brand and variant. The last matching row
	 * wins, and with none the WebLink comes back with no fields set.
	 */
	public WebLink getWebLink(String weblinkId, int brandID, int variantId) {
		ArrayList<WebLink> theList = new ArrayList<WebLink>();
		WebLink p = new WebLink();
		try 
		{			
			String query = "SELECT w.Text, w.URL from HomePage_WebLinks w join HomePage_Version v on v.VersionId = w.VersionId where w.WebLinkId = ? ";
			query += "and w.BrandId in (0, " + brandID + ")";
			query += " and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			
			if(mDb != null) 
			{						
				Cursor theCursor = mDb.rawQuery(query, new String[] { String.valueOf(weblinkId) });
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						try 
						{			
							p.webLinkId = weblinkId;
							p.text =  theCursor.getString(0);
							p.url =  theCursor.getString(1);
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		}
		catch (Exception e) { }
		
		return p;
	}
	
	/**
	 * Reads the active items (Status 0) of one section and parent, in row, column and alternate
	 * order, and fills defaults for empty fields.
	 */
	public ArrayList<HomePageParameter> getHomePageParameters(int sectionId, int brandId, int variantId, int parentId){
		ArrayList<HomePageParameter> theList = new ArrayList<HomePageParameter>();//return object
		try 
		{
			String query = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId ";
			query += "from HomePage_Item i ";
			query += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
			query += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
			query += "join HomePage_Version v on v.VersionId = ip.VersionId ";
			query += "where ip.ParentId = " + parentId + "  and ip.SectionId = " + sectionId + " and ip.BrandId in (0, " + brandId + ") ";
			query += "and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			query += "and ip.Platform in ('', 'android') and ip.Status = 0 ";
			query += "Order by ip.Row, ip.Col, ip.Alternate";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, null);
				
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						//a row that fails to read is skipped
						try {
							HomePageParameter parm = new HomePageParameter();
							parm.sectionId = sectionId;
							parm.controlType = theCursor.getString(0);
							parm.row = theCursor.getInt(1);
							parm.col = theCursor.getInt(2);
							parm.alternate = theCursor.getInt(3);
							
							String iconName = theCursor.getString(4);
							
							if(iconName != null && !iconName.isEmpty())
								parm.iconName = iconName;
							else
								parm.iconName = "";
							
							String textLine1 = theCursor.getString(5);
							
							if(textLine1 != null && !textLine1.isEmpty())
								parm.textLine1 = textLine1;
							else
								parm.textLine1 = "";
							
							String text1Color = theCursor.getString(6);
							
							// Colors are stored without "#", so "FF0000" becomes "#FF0000". Text
							// colors default to "", while border, icon and background colors
							// default to "#606060".
							if(text1Color != null && !text1Color.isEmpty())
								parm.text1Color = "#" + text1Color;
							else
								parm.text1Color = "";
							
							String textLine2 = theCursor.getString(7);
							
							if(textLine2 != null && !textLine2.isEmpty())
								parm.textLine2 = textLine2;
							else
								parm.textLine2 = "";
							
							String text2Color = theCursor.getString(8);
							
							if(text2Color != null && !text2Color.isEmpty())
								parm.text2Color = "#" + text2Color;
							else
								parm.text2Color = "";
							
							String borderColor = theCursor.getString(9);
							
							if(borderColor != null && !borderColor.isEmpty())
								parm.borderColor = "#" + borderColor;
							else
								parm.borderColor = "#606060";
							
							String iconColor = theCursor.getString(10);
							
							if(iconColor != null && !iconColor.isEmpty())
								parm.iconColor = "#" + iconColor;
							else
								parm.iconColor = "#606060";
							
							String backgroundColor = theCursor.getString(11);
							
							if(backgroundColor != null && !backgroundColor.isEmpty())
								parm.backgroundColor = "#" + backgroundColor;
							else
								parm.backgroundColor = "#606060";
							
							// A null WebLinkId becomes "".
							if(theCursor.getString(12) == null)
								parm.urlId = "";
							else
								parm.urlId = theCursor.getString(12);
							
							parm.itemId = theCursor.getInt(13);
							parm.parentId = theCursor.getInt(14);
							parm.itemParmId = theCursor.getInt(15);
							
							theList.add(parm);
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{ 
			Log.d("lai", e.getMessage());
		}
		return theList;
	}
	
	/**
	 * Like getHomePageParameters, but for one control type, alternate and status, and it also
	 * reads ParmId. The first row that reads cleanly is returned.
	 */
	public HomePageParameter getHomePageParameter(String itemControlType,int sectionId, int brandId, int variantId, int parentId, int alternate, int status){
		ArrayList<HomePageParameter> theList = new ArrayList<HomePageParameter>();
		try 
		{
			String query = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId ,ip.ParmId ";
			query += "from HomePage_Item i ";
			query += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
			query += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
			query += "join HomePage_Version v on v.VersionId = ip.VersionId ";
			query += "where ip.ParentId = " + parentId + "  and ip.SectionId = " + sectionId + " and ip.Alternate = " + alternate + " "; 
			query += "and ip.BrandId in (0, " + brandId + ") ";
			query += "and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			query += "and ip.Platform in ('', 'android') and ip.Status = " + status + " ";
			query += "and i.ControlType = ? Order by ip.Row, ip.Col, ip.Alternate";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, new String[] { String.valueOf(itemControlType) });
				
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						//the first row that reads without error is returned
						try {
							HomePageParameter parm = new HomePageParameter();
							parm.sectionId = sectionId;
							parm.controlType = theCursor.getString(0);
							parm.row = theCursor.getInt(1);
							parm.col = theCursor.getInt(2);
							parm.alternate = theCursor.getInt(3);
							
							String iconName = theCursor.getString(4);
							
							if(iconName != null && !iconName.isEmpty())
								parm.iconName = iconName;
							else
								parm.iconName = "";
							
							String textLine1 = theCursor.getString(5);
							
							if(textLine1 != null && !textLine1.isEmpty())
								parm.textLine1 = textLine1;
							else
								parm.textLine1 = "";
							
							String text1Color = theCursor.getString(6);
							
							if(text1Color != null && !text1Color.isEmpty())
								parm.text1Color = "#" + text1Color;
							else
								parm.text1Color = "";
							
							String textLine2 = theCursor.getString(7);
							
							if(textLine2 != null && !textLine2.isEmpty())
								parm.textLine2 = textLine2;
							else
								parm.textLine2 = "";
							
							String text2Color = theCursor.getString(8);
							
							if(text2Color != null && !text2Color.isEmpty())
								parm.text2Color = "#" + text2Color;
							else
								parm.text2Color = "";
							
							String borderColor = theCursor.getString(9);
							
							if(borderColor != null && !borderColor.isEmpty())
								parm.borderColor = "#" + borderColor;
							else
								parm.borderColor = "#606060";
							
							String iconColor = theCursor.getString(10);
							
							if(iconColor != null && !iconColor.isEmpty())
								parm.iconColor = "#" + iconColor;
							else
								parm.iconColor = "#606060";
							
							String backgroundColor = theCursor.getString(11);
							
							if(backgroundColor != null && !backgroundColor.isEmpty())
								parm.backgroundColor = "#" + backgroundColor;
							else
								parm.backgroundColor = "#606060";
							
							if(theCursor.getString(12) == null)
								parm.urlId = "";
							else
								parm.urlId = theCursor.getString(12);
							
							parm.itemId = theCursor.getInt(13);
							parm.parentId = theCursor.getInt(14);
							parm.itemParmId = theCursor.getInt(15);
							parm.paramId = theCursor.getInt(16);
							
							return parm;
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{ 
		}
		
		// No match or any error gives a new HomePageParameter, never null.
		return new HomePageParameter();
	}

	/**
	 * The body is empty, so a close through the SQLiteOpenHelper API leaves mDb open; closeDb and
	 * deleteDb are the calls that close it.
	 */
	@Override
	public void close() {}

}
