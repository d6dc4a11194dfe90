package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ClubDBOpenHelper extends SQLiteOpenHelper {
	public	static	String _lastError 					= "";
	private SQLiteDatabase mDb;

	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleID) {
		// Both the start and end strings must match this pattern or the parse throws. When that
		// happens, the catch swallows the exception and the method returns null.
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
					// day_id is compared with Calendar.DAY_OF_WEEK, so it must use the same
					// numbering (Sunday = 1 through Saturday = 7). A class later today also gets
					// an offset of 0, even after its start time has passed.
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

					// The instant is today's local midnight plus the class start offset plus whole
					// days. Example: server Tuesday (3) at 10:00, class day_id 2 (Monday) at 09:00
					// gives AddIntDays = (7 - 3) + 2 = 6, so the result is the following Monday at
					// 09:00. Because days are added as fixed 86,400,000 ms, a daylight-saving
					// change inside the span shifts the result by an hour.
					calClass.setTimeInMillis(serverTime.getTimeInMillis()
							- ServerTimeMS + StartTimeMS + AddDays * AddIntDays);
					long l_date = calClass.getTime().getTime();
					nextUserDate = new Date(l_date);

					// Now we get substitutions for the class and the instructor
					String SubList = "";
					// Column 27 is SubstituteClassId. A value of 0 or less means no substitute,
					// and SubList stays empty.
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
					// Column 26 is SubstituteInstructorId. Only ids above 1 are looked up, so an
					// id of exactly 1 gets no substitute name.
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

					// The constructor's argument order does not follow the column order of the
					// select. Check each index against the column list before changing either one.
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
					// gc is assigned before MinutesUntilClassStart is set, so an exception in that
					// call still returns the class, just without that value.
					gc = aerobicClass;
					
					//Set the MinutesUntilClassStart
					aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
							cursor.getInt(11), nextUserDate.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first row is used. The query filters on a single schedule id, so at
				// most one result is expected.
				break;
			}

			cursor.close();
		}
		return gc;
	}

	/**
	 * Wraps a single club so the nearest-clubs schedule logic can be reused. The 5 is passed
	 * through as that method's last argument. If the club id is unknown and getClubByClubID
	 * returns null, this throws.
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
	 * Returns the clubs within searchDistance of the origin that schedule classId, either as the
	 * regular class or as a substitute. The result is sorted by ascending distance from the
	 * origin.
	 */
	public List<Club> getNearestClubs(double lat_origin, double lon_origin,
			int classId, int searchDistance) {
		List<Club> CloseClubs = this.getNearestClubsByDistance(lat_origin,
				lon_origin, searchDistance);
		String strClubs = GetNearestClubIDs(CloseClubs);
		// If no club is in range, strClubs is empty and the SQL becomes "in ()". SQLite accepts
		// that and matches no rows, so the method returns an empty list.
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
				c.distance = DistanceCalc.calculateDistance2(c.getLatitude(),
						c.getLongitude(), lat_origin, lon_origin);
				list.add(c);

				cursor.moveToNext();
			}

			// The comparator returns 0 for equal distances. Collections.sort is stable, so ties
			// keep the order the cursor gave them.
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
	 * Every club's distance is set to 0, so the sort that follows leaves the query's own row order
	 * unchanged.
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
	 * Keeps only the nearby clubs that have amenity 1 or 2. It runs one query per club and then
	 * re-sorts all matches by distance.
	 */
	public List<Club> getNearestClubsWithCourts(double location_lat,
			double location_lon) {
		List<Club> clubs = this.getNearestClubs(location_lat, location_lon);
		List<Club> courtClubs = new ArrayList<Club>();

		// Each query is tied to a single club id, so a club appears at most once here unless
		// getNearestClubs returns it twice.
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
	 * Builds a comma-separated list of quoted ids for a SQL IN clause, for example "'12','34'". An
	 * empty input gives "".
	 */
	public String GetNearestClubIDs(List<Club> CloseClubs)
	{
		String CloseClubString = "";
		
		if (CloseClubs.size() > 0)
		{
			for (int i=0; i < CloseClubs.size(); i++)
			{
				// Ids are concatenated without escaping, so an id containing a quote breaks the
				// query.
				CloseClubString = CloseClubString + "'" + CloseClubs.get(i).club_id + "'";
				if (i < CloseClubs.size() - 1)
					CloseClubString += ",";
			}
		}
		
		return(CloseClubString);
	}
	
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
    public ArrayList<Amenity> getClubLicensedAmenities(String clubId) {
        ArrayList<Amenity> amenities = new ArrayList<Amenity>();
        try {
            String strSelect = "select AmenityId, Description, AmenityEmail, AmenityHours, AmenityManagerName, AmenityName, AmenityPhone, MoreInfoUrl, AmenityShortDescription, AmenityLongDescription, AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail " +
                    " from LicensedAmenity where Club_Id = ? order by Description";



            // compileStatement runs before the null check just below, so a null mDb throws here.
            // The exception is then caught and recorded in _lastError, and an empty list comes
            // back.
            mDb.compileStatement(strSelect);


            if (mDb == null)
                return amenities;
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
            // On failure the exception message is stored in the shared static field and the method
            // returns whatever rows were collected so far.
            _lastError = ex.getMessage();
        }

        return amenities;

    }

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
                    // The method returns on the first row without closing the cursor. The close
                    // below runs only when no row matched.
                    return a;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            _lastError = ex.getMessage();
        }

        // Returns null both when no row matches and on any exception. Check _lastError to tell the
        // two apart.
        return null;

    }

    public String getClubLicensedAmenitiesIcon(int IconId) {
        String strSelect = "select ICON from AmenityIcon where AmenityIconId = " + IconId;

        // This has no try block, so a null mDb throws to the caller instead of returning "".
        mDb.compileStatement(strSelect);

		String icon = "";
        if (mDb == null)
            return icon;
        Cursor cursor = mDb.rawQuery(strSelect, null);

        if (cursor != null) {
            cursor.moveToFirst();

            // If several rows match, the last icon read wins. With no rows the result is "".
            while (!cursor.isAfterLast()) {


                icon = cursor.getString(0);

                cursor.moveToNext();
            }
            cursor.close();
        }


        return icon;

    }
	public ArrayList<ClubHours> getClubHours(String clubId)
	{
		ArrayList<ClubHours> list = new ArrayList<ClubHours>();
		
		// Runs one query per day, 1 through 7, so the list comes out grouped by day in that order.
		for(int i=1; i <= 7; i++)
		{
			String[] projection = { "Schedule_type_id", "day_id", "open24", "closed", "t1.Time", "t2.Time", "cht.Description" };
			String selection = "Club_ID = ? " + "and Day_ID = '" + i + "'";

			// If mDb is null, an empty list is returned on the first pass.
			if (mDb == null)
				return list;
			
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
}
