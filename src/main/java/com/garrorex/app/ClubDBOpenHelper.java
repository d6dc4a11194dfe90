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

public class ClubDBOpenHelper extends SQLiteOpenHelper{

	private static ClubDBOpenHelper mInstance = null;
	public static final String DATABASE_NAME = "club.db";
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase mDb;
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	private String DATABASE_PATH = "";
	private boolean mCreateDatabase;
	private boolean mUpdateDatabase;
    public static String _lastError = "";
 
    private Context _context;
    
    /**
     * Constructor takes and keeps a reference
     * of the passed context in order to access to the application assets and
     * resources.
     */
    public ClubDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this._context = context;   
    }   

    public void initializeDatabase(String filesPath){
        this.DATABASE_PATH = filesPath;
    }
    
    /**
     * The single shared helper is created on first use. Its database folder is the parent of a
     * path built for a dummy name, so club.db is placed beside the app's other databases.
     */
    public static synchronized ClubDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ClubDBOpenHelper(context);
			// initializeDatabase must run before open(), because every path is built from
			// DATABASE_PATH.
			mInstance.initializeDatabase(context.getDatabasePath("x").getParent());
		}
		return mInstance;
	}
    
    
	/**
	 * Opening is tried up to 10 times, with 62 ms between attempts, about 0.6 s in all before
	 * false is returned. An interrupted sleep is ignored and the loop goes on.
	 */
	public synchronized boolean open() {
		for (int i=0;i<10;i++){
			if (doOpen()) return true;
			try{
				Thread.sleep(62);;
			}catch(Exception ex){			
			}
		}
		return false;
    }   
 
	private boolean doOpen(){    	
     	boolean databaseOpened = false;
		String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
     	
		// An already open handle is reused as it is, so repeated open() calls do not reopen the
		// file.
		if(mDb != null && mDb.isOpen())
			databaseOpened = true;
		else if(!databaseOpened){
			try {
				// The bundled asset is copied only when club.db does not already exist. An
				// existing file, even an older one, is opened as it is.
				if (checkdatabase(myPath)) {
					mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);									
				} else {
					try {
					  _context.getAssets();
					  
					  copyDatabase();		
					  
					  mDb = SQLiteDatabase.openDatabase(myPath, null, 0x00000010);
					  // CleanUpClubDB runs only right after a fresh copy from the assets, never
					  // when an existing file is opened.
					  CleanUpClubDB();
					}catch (Exception ex){}
				    // If the copy or the open above failed, mDb may still be null here. The
				    // resulting exception is caught by the outer catch, and false is returned.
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
            File dbfileH = new File(dbfile);
    		checkdb = dbfileH.exists();
    	}
    	catch(SQLiteException e){
    		
    	}
    	
    	return checkdb;
    }
    
    /**
     * The asset named club.db is streamed in 1 KB chunks over any existing file at
     * DATABASE_PATH/club.db.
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
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = myInput.read(buffer))>0){
		  myOutput.write(buffer, 0, length);
		}
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();	
    }

    /**
     * Any open handle is closed first, and then the database file and its companion files are
     * deleted. If deletion throws, true is still returned.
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
            successful = SQLiteDatabase.deleteDatabase(fl);
        }catch(Exception Ex){}
        
        return successful;
    	
    }
    
    /**
     * Uses the file's modification time. If the file is missing, lastModified is 0, which gives
     * the epoch.
     */
    public Date lastUpdateDate(){
    	Date dt;
    	
    	String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
    	File fl = new File(myPath);
    	dt = new Date(fl.lastModified());
		
    	return dt;

    }
    
	/**
	 * Reopens club.db when there is no handle or the handle is closed. Returns null instead of
	 * throwing when the open fails.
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
     * The database is opened directly with SQLiteDatabase.openDatabase rather than through this
     * helper. These callbacks only set flags, and nothing in this class reads them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	this.mCreateDatabase = true;
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    	this.mUpdateDatabase = true;
    }

    /**
     * Throws if no database has been opened yet.
     */
    public void closeDb(){
    	this.mDb.close();
    }
    
    public SQLiteDatabase DB(){
    	return this.mDb;
    }
    

    /**
     * An exception in cursorToClub skips moveToNext for that row, so the same row is tried again.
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
     * Needs an open mDb. Unlike the other queries, it does not check for null.
     */
    public long getCount()
    {
    	String sql = "SELECT COUNT(*) FROM Club";
    	SQLiteStatement statement = mDb.compileStatement(sql);
    	long count = statement.simpleQueryForLong();
    	return count;
    }
    
    /**
     * Keys are the Club_Id column, so every row shares the same key. Only the name from the last
     * row, ordered by Title, is kept.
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
    
    public Club getClubByClubID(int clubID) {
          return getClubByClubID(Integer.toString(clubID));
    }
    
    /**
     * When several rows match, the last one wins. When no row matches, the result is null.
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
    
    /**
     * The id is an int, so concatenating it into the SQL adds only digits and an optional minus
     * sign. The last matching row is returned, or null if none match.
     */
    public ClassInfo getClassByClassID(int classesId) {
		  ClassInfo classInfo = null;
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
    	// The search radius comes from app settings. Clubs strictly closer than it are kept,
    	// nearest first.
    	int distance = new AppUtil().GetSearchRadious(App.AppContext());
    	List<Club> clubs = new ArrayList<Club>();
    	// A box of plus or minus 1 degree is compared as text against LAT and LON before the exact
    	// distance check.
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
     * Loads every club and sorts the whole table by distance just to return the first one. With no
     * clubs, or no open database, get(0) throws IndexOutOfBoundsException.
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

    public List<Club> getNearestClubs(double centerLatitude, double centerLongitude,
								  double topLeftLatitude, double topLeftLongitude,
								  double bottomRightLatitude, double bottomRightLongitude)
    {
        // At most 20 clubs are returned: the nearest ones to the centre that fall inside the given
        // box.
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

                // Takes the smaller of the club count and the limit. For example, 35 matches give
                // 20 clubs and 7 matches give 7.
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
     * The int and double overloads differ only in the type of distance. Overload resolution
     * depends on which type the caller passes. A brandID of -1 means no brand filter.
     */
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, int distance)
    {
        return getNearestClubsByDistance(Latitude, Longitude, distance, -1);
 }
    
    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, double distance)
    {
        return getNearestClubsByDistance(Latitude, Longitude, distance, -1);
	}
    

    public List<Club> getNearestClubsByDistance(double Latitude, double Longitude, int distance, int brandID)
    {
    	List<Club> clubs = new ArrayList<Club>();
    	String condition = "LAT <= '" + Double.toString(Latitude + 1.0) + 
    			"' and LAT >= '" + Double.toString(Latitude - 1.0) + 
    			"' AND LON >= '" + Double.toString(Longitude + 1.0) + 
    			"' and LON <= '" + Double.toString(Longitude - 1.0) + "'";

        // brandID is an int, so appending it adds only digits to the SQL.
        if (brandID != -1) condition += " and Brand_ID = " + brandID;

        if (this.mDb != null) 
        {
            Cursor cursor = mDb.query("Club", null, condition, null, null, null, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, Latitude, Longitude);
                    
                    // The comparison is strict, so a club exactly at the given distance is left
                    // out.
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
    
    
	
	public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		int dayID = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return getSuggestedClasses(dayID, myLatitude, myLongitude, distance, instructorsArray, classesArray);
	}

	public ArrayList<HomePageSuggestedClasses> getSuggestedClassesMultiDays(int daysSpan, double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		ArrayList<HomePageSuggestedClasses> suggestedClasses = new ArrayList<HomePageSuggestedClasses>();

		int dayID = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		// Spans are capped at one week so that no weekday is queried twice.
		if (daysSpan > 7){
            daysSpan = 7;
        }

		// Each day's results are appended in day order, starting with today.
		for (int i = 0; i < daysSpan; i++) {
            ArrayList<HomePageSuggestedClasses> daySuggestedClasses = getSuggestedClasses(dayID, myLatitude, myLongitude, distance, instructorsArray, classesArray);
            for(HomePageSuggestedClasses SuggestedClasses :  daySuggestedClasses)
            {
                suggestedClasses.add(SuggestedClasses);
            }
            // Calendar.DAY_OF_WEEK runs from 1 to 7, so after 7 it starts again at 1.
            if (dayID == 7) dayID = 1;   // wrap
            else dayID = dayID + 1;
        }

        return suggestedClasses;
	}

	
	public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(int dayID, double myLatitude, double myLongitude, int distance, FavoriteInstructors2 instructorsArray, FavoriteClasses3 classesArray)
	{
		ArrayList<HomePageSuggestedClasses> suggestedClasses = new ArrayList<HomePageSuggestedClasses>();
		
        SimpleDateFormat mDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date eventDate = new Date();
        Calendar calendar = Calendar.getInstance();
        int todayID = calendar.get(Calendar.DAY_OF_WEEK);
        long now = calendar.getTimeInMillis();
        
        // dayID and todayID use Calendar numbering, 1 to 7 starting on Sunday, so a later day in
        // the week is reached by adding the difference. For example, dayID 5 with todayID 3 moves
        // the calendar 2 days ahead.
        if (dayID > todayID){
			calendar.add(Calendar.DATE, dayID - todayID);
		}
		else if (dayID < todayID){			
			// An earlier day in the week means the same weekday next week. For example, todayID 6
			// and dayID 2 gives (7 - 6) + 2 = 3 days ahead. When dayID equals todayID the calendar
			// stays on today.
			calendar.add(Calendar.DATE, (7 - todayID) + dayID);
		} 
		eventDate = calendar.getTime();
		
		// The first 10 characters of the formatted value are the "yyyy-MM-dd" date part. Each
		// row's time is moved onto this date below.
		String startDate = mDateTimeFormatter.format(eventDate).substring(0, 10);
		
		String instructorIDs = instructorsArray.listForSql();
		String classIDs = classesArray.listForSql();
		
		// A double distance selects the double overload, so the candidate clubs have no brand
		// filter (-1).
		List<Club> nearestClubs =  getNearestClubsByDistance(myLatitude, myLongitude, distance); 
		String clubIDs = "";
		if (nearestClubs.size() > 0)
		{
			for (Club club : nearestClubs){
				// Each id is quoted and followed by a comma, and the last comma is cut off next.
				// For example, clubs 12 and 40 give '12','40'.
				clubIDs = clubIDs + "'" + club.club_id + "',";
			}
			
			clubIDs = clubIDs.substring(0, clubIDs.length() - 1);
		}
		
		// An empty result is returned unless instructor ids exist and at least one of club ids or
		// class ids exists. So with no favourite instructors nothing is suggested.
		if (instructorIDs.length() == 0 || (clubIDs.length() == 0 && classIDs.length() == 0)) 
			return suggestedClasses;
				
		String query = "";
				
		if (instructorIDs.length() > 0)
		{
			query = query + "select 1 as type, ii.InstructorId as InstructorId, ii.InstructorName as InstructorName, sc.DAY_ID as DAY_ID, sc.START_TIME as START_TIME, t.TimeID as TimeID, t.Time as Time, c.CLUB_ID as CLUB_ID, c.DESCRIPTION as DESCRIPTION, c.ADDRESS as ADDRESS, c.CITY as CITY, c.STATE as STATE, c.ZIP as ZIP, cl.CLASSES_ID as CLASSES_ID, cl.NAME as NAME ";
			query = query + " from InstructorInfo ii ";
			query = query + " join ClassSchedule sc on ii.InstructorId = sc.INSTRUCTOR_ID ";
			query = query + " join Time t on t.TimeID = sc.START_TIME join Club c on c.CLUB_ID = sc.CLUB_ID ";
			query = query + " join Class cl on cl.CLASSES_ID = sc.CLASSES_ID ";
			query = query + " where ii.InstructorId in (" + instructorIDs + ") ";
		} 
		
		if (clubIDs.length() > 0 && classIDs.length() > 0)
		{
			if (query.length() > 0) 
			{
				// Both branches select the same 15 columns in the same order, so UNION can combine
				// them. The type column, 1 or 2, keeps the instructor rows ahead of the class rows
				// in the ORDER BY below.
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

			// This filter and the ORDER BY are appended after whichever select came last. When
			// both selects are present, the day filter attaches only to the second one.
			query = query + "and sc.DAY_ID = '" + dayID + "' ";
			query = query + "order by type, t.TimeID ";
		
		if (this.mDb != null) 
        {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) 
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try{
                    // The Time column holds its time of day on the 1900-01-01 date. Replacing that
                    // prefix with startDate builds a real timestamp that can be compared with now.
                    String time = cursor.getString(cursor.getColumnIndex("Time")).replace("1900-01-01", startDate);
                    Date date = mDateTimeFormatter.parse(time);                    
                    calendar.setTime(date);
                    // Only sessions starting after the moment this method began are kept. For
                    // today, classes that have already started are dropped; for later days every
                    // row passes.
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
     * Returns every club with its distance measured from the given point, nearest first.
     */
    public List<Club> getAllClubs(double currentLatitude, double currentLongitude)
    {
        List<Club> clubs = new ArrayList<Club>();
        
        if(this.mDb != null)
        {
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
    
    public List<Club> getNearestClubs(String ClubId)
    {
         return getNearestClubsByBrand(ClubId, -1);
    }

}
