package com.garrorex.app;
import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ClubDBOpenHelper extends SQLiteOpenHelper
{

	private SQLiteDatabase	mDb;

	private static final HashMap<String, String>	mColumnMap	= buildColumnMap();

	
	/**
	 * Builds the weekly schedule of classes taught by the given instructors, each stamped with its
	 * next start instant, sorted by start then distance. Latitude and Longitude only feed the
	 * distance; NumberOfClubs is not read.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double Latitude, double Longitude, String InstructorList, int NumberOfClubs)
	{
		// Pattern ends in seconds again ("ss.sss"), not milliseconds; only the hour, minute and
		// second of the parsed time are used further down.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.sss" );
		Date uTccurrentDate = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); DAY_ID rows are compared against
		// this same range.
		int dayOfWeek = cal2.get(Calendar.DAY_OF_WEEK);
		int hour = cal2.get(Calendar.HOUR_OF_DAY);
		int min = cal2.get(Calendar.MINUTE);
		int sec = cal2.get(Calendar.SECOND);
		int ms = cal2.get(Calendar.MILLISECOND);
		
		// start of today in milliseconds
		long offsetDate = (hour * 60 * 60 + min * 60 + sec) * 1000 + ms;
		offsetDate = cal2.getTimeInMillis() - offsetDate;
		
		// The caller's list is pasted into the SQL text as is, so it must be a comma-separated
		// list of integers; an empty string yields "in ()".
		InstructorList = "(" + InstructorList + ")";
		
		ArrayList<AerobicClass> classList = new ArrayList<AerobicClass>();
		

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

						// Start instant of the next occurrence: today's local midnight plus the
						// class's time of day plus whole days ahead. Example: now Tuesday (3),
						// class on Friday (6) at 18:30 gives 66600 s past midnight plus 3 *
						// 86400000 ms. A class on today's weekday always lands on today, even if
						// it has already started.
						uTccurrentDate.setTime(((secs) * 1000) + offsetDate + (day * 86400000L));
						
						
						
						String subClass = "";
						// Column 27 is SubstituteClassId; a positive id means another class runs
						// in this slot, so its name is looked up for display.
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
						// Column 26 is SubstituteInstructorId; only ids above 1 trigger the name
						// lookup, so 0 and 1 both leave the substitute name empty.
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

						// Argument order is positional and must match the AerobicClass
						// constructor; note latitude and longitude are passed as column 13 then 12
						// and the caller's Longitude before Latitude.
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
							
						// Column 11 is CLUB_ID; the minutes are measured against the start instant
						// computed above for this row.
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(TheCursor.getInt(11), uTccurrentDate.getTime());		
						classList.add(ac);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// Any failure on one row (for example an unparsable time) stops reading
						// further rows; classes collected so far are still returned.
						break;
					}
					TheCursor.moveToNext();

				}
				
				TheCursor.close();
			}
		}

		
		// Orders by start instant ascending, ties broken by distance ascending. The second
		// start-time test can never be true once the first two have fallen through.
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
	 * Finds the nearest clubs for the class, then builds their schedule for it.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double Latitude, double Longitude, int Class_ID, int NumberOfClubs)
	{
		return getNearestClubsClassScheduleTimeSensitive2(getNearestClubs(Latitude, Longitude, Class_ID, NumberOfClubs), Latitude, Longitude, Class_ID, NumberOfClubs);
	}
	
	/**
	 * Same schedule building as the instructor variant, restricted to the given clubs and to one
	 * class. A row matches when it is the class with no substitute, when the class is substituted
	 * into another slot and not canceled, or when the class itself is canceled.
	 */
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
		
		// Builds a quoted IN list such as ('12','40'); an empty club list yields "()".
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
	 * Distinct "City, State" labels ordered by city; an empty table gives an empty list, as
	 * moveToFirst on no rows leaves the cursor after last.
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
			// UNION removes duplicates between city labels and "Club - City, State" labels, and
			// the whole set is sorted by the shared alias.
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
	 * Runs the query through the projection map so callers may only ask for the mapped columns.
	 * Rows are grouped by "City, State", giving one row per city. Returns null rather than an
	 * empty cursor when nothing matches, closing the unused cursor first.
	 */
	public Cursor getLikeCityNames(String selection, String[] selectionArgs, String[] columns) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("Club");

		builder.setProjectionMap(mColumnMap);

		Cursor cursor = builder.query(mDb, columns, selection, selectionArgs, "City || ', ' || State", null, null);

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
		// Prefix match: "Bos" becomes "Bos%".
		String[] selectionArgs = new String[] { query + "%" };
		return getLikeCityNames(selection, selectionArgs, columns);

	}
	
	public Cursor getCity(String rowId, String[] columns) {
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };
		return getLikeCityNames(selection, selectionArgs, columns);

	}
	
	
	public Cursor FindClubSearchCursor(String seachTerms) 
	{
		return FindClubSearchCursorByBrand(seachTerms, 0);
	}
	
	/**
	 * Search suggestions as a MatrixCursor with _ID and SUGGEST_COLUMN_TEXT_1. Under three
	 * characters the term is tried as an exact state code (upper-cased) or a city prefix; from
	 * three up it is matched anywhere in city, club description and state names. Returns null when
	 * nothing matches.
	 */
	public Cursor FindClubSearchCursorByBrand(String seachTerms, int brandId) 
	{
		String brand = "";
		
		if (brandId > 0)
		{
			// brandId is an int, so concatenating it cannot inject text; 0 or less means no brand
			// filter.
			brand = " and Brand_Id = " + brandId + " ";
		}
		
		String query = "";
		String[] args;
		if (seachTerms.length() < 3 )
		{
				query = "select distinct City || ', ' || State  AS suggest_text_1 from Club where State = ? or City like ? " + brand + "order by suggest_text_1";
				args = new String[] { seachTerms.toUpperCase(), seachTerms + "%" };
		}
		else 
		{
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
			
			String[] columns = new String[2];
			columns[0] = BaseColumns._ID;
			columns[1] = SearchManager.SUGGEST_COLUMN_TEXT_1;
			
			// The 1 is only the initial capacity; the cursor grows as rows are added.
			matrixCursor = new MatrixCursor(columns, 1);
			
			for (int x = 0; x < TheCursor.getCount(); x++) {

				try
				{
					// The row position serves as _ID, so ids are 0, 1, 2... in result order; a row
					// that fails to read is skipped without renumbering.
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
		
		
		// Returns null when no row matches; the open cursor is handed to the caller otherwise, who
		// must close it.
		if ((TheCursor != null) && (!TheCursor.moveToFirst())) 
		{
			TheCursor.close();
			return null;
		}
		else			
		return TheCursor;
		
	}
	
	
	  /**
	   * Maps requested column names to SQL expressions; each id column is an alias of rowid, which
	   * the search framework needs under these names.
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


		ArrayList<Integer> checkAmenities;
		// Club ids that lack at least one required amenity; clubs listed here are dropped at the
		// end.
		ArrayList<String> clubsWithoutAmenities = new ArrayList<String>();		

		// Loop through Clubs
		for (ClubExtended ce : alClubDetails) {

			checkAmenities = new ArrayList<Integer>();
			// Get list of amenities for this one club
			String query = "select AmenityId FROM ClubAmenity WHERE Club_ID = '" + ce.club.getClubId() + "' and length(AmenityID) < 4" +
					" union select AmenityId FROM LicensedAmenity WHERE Club_ID in ('" + ce.club.getClubId() + "')";

			// If there is no open database nothing is marked, and every club passes through.
			if (mDb != null)
			{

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
							clubsWithoutAmenities.add(ce.club.getClubId());
							break;
						}
					}
				}
			}

		}


		// Keeps input order; duplicate club entries are kept or dropped together since the test is
		// by club id.
		ArrayList<ClubExtended> newList = new ArrayList<ClubExtended>();
		for (ClubExtended ce : alClubDetails)
			if (!clubsWithoutAmenities.contains(ce.club.getClubId()))
				newList.add(ce);


		return newList;


	}
	
	
}
