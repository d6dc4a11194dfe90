package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ClubDBOpenHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mDb;

	public List<Club> getNearestClubsByBrand(String city, int brandId) {
		ArrayList<Club> clubs = new ArrayList<Club>();

		// The city text is upper-cased before matching, so the LIKE patterns compare against the
		// upper-cased input. SQLite LIKE is case-insensitive for ASCII anyway.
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

		String sort = " order by CITY ASC";

		// Only brandId goes into the SQL text; it is an int, so it cannot change the query's
		// shape. The city text is always passed through whereArgs, with the same upper-cased value
		// bound to all four placeholders.
		String rawQuery = "select DISTINCT c.* from " + "Club c inner join States st on st.STATE_ID = c.STATE " + (brandId != -1 ? whereClause + " and BRAND_ID=" + brandId : whereClause) + sort;

		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(rawQuery, whereArgs);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					clubs.add(cursorToClubCity(cursor, city));
					cursor.moveToNext();
				}
				// Make sure to close the cursor.
				cursor.close();
			}
		}



		return clubs;
	}

	public List<Club> getNearestClubsByCity(String city, double latitude, double longitude,int brandId) {
		return getNearestClubsByCity(city, latitude, longitude, brandId, -1);
	}

	/**
	 * The join is filtered by RemoveBrandId, not BrandId; BrandId is accepted but never read here.
	 * Results are sorted by distance from the given point, not by the database.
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
		// When RemoveBrandId is -1, no brand filter is applied.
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

				// Sorts ascending by the distance each Club was given in cursorToClub. Equal
				// distances compare as 0, so ties keep no guaranteed order.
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
	
	public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude)
	{
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		// clubIds is spliced straight into the IN list. An empty string yields "IN ()", which
		// SQLite accepts and matches no rows.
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

	
	public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude, int radius)
	{
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		// The radius limits which clubs are searched; their IDs become the IN list below.
		String clubIds = GetNearestClubIDs(getNearestClubsByDistance(latitude, longitude, radius));
		// The first half lists regularly scheduled classes (SubstituteClassId = 0). The second
		// half lists the substitute class in place of the original, and only when the slot is not
		// canceled. UNION also removes duplicates across both halves.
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
	 * Builds one display item per favorite. A favorite with empty ClassHours gets only club and
	 * class names and "TBD"; otherwise its schedule row is looked up by club, class, weekday and
	 * time. Every lookup swallows its exceptions, so a failing favorite can be dropped or appear
	 * with blank fields.
	 */
	public ArrayList<FavoriteClassListItem> getFavoriteClasses(FavoriteClasses3 favoriteClasses)
	{
		ArrayList<FavoriteClassListItem> rValue = new ArrayList<FavoriteClassListItem>();
		String rawQuery;
		String canceledInfo;
		Cursor cursor;
		String weekDay;
		
	     boolean isCanceled = false;
			
	     // weekDay is computed but not used in this method.
	     weekDay = Integer.toString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));		
		 SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");	
		
		for (int i=0;i<favoriteClasses.size();i++)
		{
			// An empty ClassHours means the favorite has no fixed time slot.
			if (favoriteClasses.get(i).ClassHours.equals(""))
			{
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
					// No matching class or club row: keep the favorite as an "Unknown class"
					// placeholder rather than dropping it.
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
			    		String[] scheduleArgs = new String[] {
			    				String.valueOf(favoriteClasses.get(i).ClubId),
			    				String.valueOf(favoriteClasses.get(i).ClassId),
			    				String.valueOf(favoriteClasses.get(i).ClassDay),
			    				"1900-01-01 " + favoriteClasses.get(i).ClassHours };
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

				 			// No schedule row for this exact slot (cursor present but empty) marks
				 			// the class as no longer offered.
				 			if (cursor != null && cursor.getCount() > 0) 
				 			{
					 			cursor.moveToFirst();

						 		// If several rows match, each overwrites the fields, so the last
						 		// row wins.
						 		while (!cursor.isAfterLast()) 
						 		{
	 
					                ClubDescription = cursor.getString(2);
					                ClubCity = cursor.getString(3) +" "+ cursor.getString(4);
					                ClassName = cursor.getString(1);
					                SubstituteInstructorName = cursor.getString(10);
			                        InstructorName = cursor.getString(0);
			                		// Both a null and an empty instructor name display as "TBD".
			                		if (InstructorName == null)
			                			InstructorName = "";
			                		if (InstructorName.equals(""))
			                			InstructorName = "TBD";

				                    // Reads the column by name, so this must stay in the select
				                    // list under that name.
				                    substituteClassId = cursor.getInt(cursor.getColumnIndex("SubstituteClassId"));
				                    
				                    // Only a positive substitute class id triggers a name lookup.
				                    // Otherwise substituteClassName stays "".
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
					                
					                // Column 5 is ClassCanceled. A cancellation takes priority
					                // over a substitute instructor (column 8).
					                if (cursor.getInt(5) ==1)
					                {
										isCanceled = true;
										String canceledDate;
										canceledDate = cursor.getString(6);
										String canceledText = "Class Canceled";
										// A null CanceledDate would throw here. The exception is
										// caught by the surrounding block, which then leaves this
										// favorite out.
										if (canceledDate.length() != 0) 
										{
											SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
											SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d");
										    Date curDate = new Date();
										    // Dates are stored as MM-dd-yyyy text, and parsing
										    // uses the device's default time zone.
										    Date cancelDate = sdf.parse(canceledDate);

										    long cancel = cancelDate.getTime();
										    long current = curDate.getTime();

										    // 6*24*60*60*1000 is 518,400,000 ms, which fits in an
										    // int. A canceled date more than six days ahead shows
										    // "until <date>"; anything sooner shows plain "Class
										    // Canceled".
										    if (cancel > current + (6*24*60*60*1000))
										    {
										    	canceledText = "Class Canceled until " + sdf2.format(cancelDate.getTime());
										    }
										}
										canceledInfo = canceledText;
					                }
					                else if (cursor.getInt(8) > 0)
					                {
										String substituteDate;
										substituteDate = cursor.getString(9);
										SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
										SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d");
									    Date curDate = new Date();
									    Date subDate = sdf.parse(substituteDate);

									    long sub = subDate.getTime();
									    long current = curDate.getTime();

									    // Same six-day window as cancellations. A substitution
									    // dated beyond it reads "Sub until Mar 4 - name"; within
									    // it, "Sub Mar 4 - name".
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
			    			// A slot that is no longer offered is shown as canceled, with a fixed
			    			// explanatory message.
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
			   				TimeSlot = "";
							try
							{
								// Only the time of day is parsed from ClassHours. Then the weekday
								// is forced to ClassDay, giving for example "Mon 6:30 PM". A parse
								// failure leaves TimeSlot empty, which displays as "@".
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.sss");
								Date curDate2 = sdf.parse(favoriteClasses.get(i).ClassHours);	
							    Calendar d2=Calendar.getInstance();
							    d2.setTime(curDate2);
							    d2.set(Calendar.DAY_OF_WEEK, favoriteClasses.get(i).ClassDay);
							    SimpleDateFormat tf1 = new SimpleDateFormat("EEE h:mm a");
							    TimeSlot = tf1.format(d2.getTime());
							}
			    			catch(Exception ex)
							{
				    		
							}

			  		    try
			  		    {
			  		    FavoriteClassListItem fcli = new FavoriteClassListItem(favoriteClasses.get(i).ClubId, ClubDescription,		  					 
		  					 ClubCity, favoriteClasses.get(i).ClassId, ClassName, "@"+TimeSlot,
		  					 InstructorName, 0, canceledInfo, isCanceled, substituteClassId);
			  		    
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

	
}
