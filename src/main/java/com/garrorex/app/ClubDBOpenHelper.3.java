package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Builds club and class schedule data from the local SQLite tables (Club, ClubHours, ClubHoliday,
 * Time, ClassSchedule and others) through mDb.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mDb;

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

		// Declared outside the club loop. Every path below assigns it fresh before anything is
		// appended, so text does not carry over from one club to the next.
		String todayHoursString = "";

		//Get day of week (1-7):
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). It is compared as a string with DAY_ID
		// in the hours queries.
		String day = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));

		//Placeholders and bound values for the club id list:
		String line12 = "";
		// clubIdArgs and the "?" list in line12 are built in the same loop, so the placeholders
		// and the bound values always have the same count and order. For ids 5, 9 and 12 this
		// gives "?,?,?" and {"5","9","12"}.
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

		// Each of these cursors is queried once for all requested clubs. It is then rewound with
		// moveToFirst and scanned for every club, instead of being queried again per club.
		Cursor regularCursor6 = mDb.rawQuery(selectSql1, clubIdArgs);
		Cursor specialCursor6 = mDb.rawQuery(selectSql2, clubIdArgs);
		Cursor holidayCursor6 = mDb.rawQuery(selectSql6, clubIdArgs);

		Double lat;
		Double lon;

		SimpleDateFormat timezoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		try {

			for (int c = 0; c < favoriteClubs.size(); c++) {

				//Club details:
				String selectSql = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE, LAT, LON FROM Club WHERE CLUB_ID = ?";
				Cursor clubCursor = mDb.rawQuery(selectSql, new String[] { String.valueOf(favoriteClubs.get(c).ClubId) });

				// A club id with no Club row is skipped, so the result can hold fewer clubs than
				// the input.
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
					// The scan stops on the first row for this club. If no row matches, the cursor
					// ends up after the last row, and the regular-hours block then shows "Closed".
					while (!regularCursor6.isAfterLast()) {
						if (regularCursor6.getString(0).equals(clubId))
							break;
						regularCursor6.moveToNext();
					}

					//Check holiday hours:
					holidayCursor6.moveToFirst();
					boolean regHours = true, kidsKlub = true;
					int isHoliday = -1;
					// isHoliday counts the rows scanned. It is reset to -1 below when no row
					// matches, so the holiday columns are never read from a cursor that is past
					// its last row.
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
						// REGULAR_HOURS "0" means the holiday row replaces the regular hours.
						// Clearing regHours keeps the regular-hours block from overwriting the
						// text built here.
						regHours = false;
						//Club is not closed on this holiday:
						if (!holidayCursor6.getString(5).equals("1")) {
							// When the holiday open time equals this literal, the club's regular
							// open time for today is shown instead. That read uses the regular row
							// found above, so it depends on that scan having stopped on a matching
							// row.
							if (holidayCursor6.getString(2).equals("1900-01-01 01:00:00.000")) {
								todayHoursString = "Today's Hours" + ":" + Lib.FormatTimeForSchedule(timezoneFormat.parse(regularCursor6.getString(1)));
							} else {
								todayHoursString = "Today's Hours" + ":" + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(2)));
							}

							if (!holidayCursor6.getString(3).equals("1900-01-01 01:00:00.000")) {
								todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(3)));
							}

							//UltraFit Kids Klub:
							if (holidayCursor6.getString(8).equals("1")) {
								todayHoursString += "\nKids Klub: Closed";
								// Clearing kidsKlub stops the Kids Klub hours for type 2 from
								// being appended after the holiday Kids Klub text.
								kidsKlub = false;
							} else {
								if (holidayCursor6.getString(9).equals("0")) {
									todayHoursString += "\nKids Klub: " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(6)));
									todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(holidayCursor6.getString(7)));
									kidsKlub = false;
								}
							}
						} else {
							todayHoursString = "Closed\nKids Klub: Closed";
						}
					}

					if (regHours) {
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
						specialCursor6.moveToFirst();
						while (!specialCursor6.isAfterLast()) {
							if (specialCursor6.getString(0).equals(clubId)) {
								if (specialCursor6.getString(4).equals("1")) {
									todayHoursString += "Kids Klub: Closed";
								} else {
									todayHoursString += "Kids Klub: " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(1)));
									todayHoursString += " - " + Lib.FormatTimeForSchedule(timezoneFormat.parse(specialCursor6.getString(2)));
								}
								// Only the row right after the match is checked. This gives at
								// most two time ranges per club per day, and any further rows for
								// the same club are ignored.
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
					// Schedule types 3, 4 and 5 each get their own query. A type is added to
					// kidsHours only when this club has a row for it, so the list can be empty.
					for (int i = 3 ; i <= 5; i++) {
						String selectSql2a = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED, cht.DESCRIPTION FROM ClubHours ch " +
								"JOIN Time t1 on t1.TimeID=ch.OPEN_TIME " +
								"JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
								"JOIN ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType " +
								"WHERE CLUB_ID IN (" + line12 + ") AND SCHEDULE_TYPE_ID = '" + i + "' AND DAY_ID = '" + day +
						"' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";
						Cursor specialCursor6a = mDb.rawQuery(selectSql2a, clubIdArgs);
						specialCursor6a.moveToFirst();
						if (!specialCursor6a.isAfterLast()) {
							// The label comes from the first row of the result, before the rows
							// are matched to this club.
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
									kidsHours.add(kidsKluHrs);
									break;
								}
								specialCursor6a.moveToNext();
							}
						}
						specialCursor6a.close();
					}

					FavoriteClub2 favoriteClub = new FavoriteClub2(clubId, description, phone, todayHoursString, kidsHours, lat, lon);
					//Add to array:
					fc.add(favoriteClub);

					clubCursor.moveToNext();
				}
				clubCursor.close();

			}

			//Clean resources:
			regularCursor6.close();
			specialCursor6.close();
			holidayCursor6.close();

		} catch (Exception e) {
		}

		// Any exception in the loop ends processing for all clubs. The result then holds only the
		// clubs completed before it.
		return fc;
	}

	//Get all classes by club id time sensative
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive(String clubId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startDateTm = new Date();
		Calendar calStart = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int currentDay = cal.get(Calendar.DAY_OF_WEEK);
		// Time since local midnight, worked out first in seconds and then in milliseconds. For
		// example, 14:30:05.250 gives 52205 * 1000 + 250 = 52,205,250. The largest possible value,
		// 86,399,999, fits in an int.
		int todayMillisSinceMidnight = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
				(cal.get(Calendar.MINUTE) * 60) + 
				(cal.get(Calendar.SECOND));
		todayMillisSinceMidnight = todayMillisSinceMidnight * 1000;
		todayMillisSinceMidnight += (cal.get(Calendar.MILLISECOND));
		// The current instant minus the time elapsed today gives today's local midnight in epoch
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
							// Only hours, minutes and seconds of the stored start time are used.
							// Its date part and milliseconds are dropped.
							millisSinceMidnight = millisSinceMidnight * 1000;
							long tempTime = todayMidnightMillis + millisSinceMidnight;
							// The largest value, 6 * 86,400,000 = 518,400,000, still fits in int
							// arithmetic before the cast to long.
							tempTime += (long)(diffDays * 86400000);
							// startDateTm is reused for every row. Only its long value from
							// getTime() is passed on, so the next row does not change an entry
							// that was already added.
							startDateTm.setTime(tempTime);
						String substituteClassName = "";
						String substituteInstructorName = "";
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
						aerobicClass = new AerobicClass(className, description, classId, clubName, dayId,
								null, time, lon, lat, distance, 0, WhatToBring, calories, youtubeUrl, location, endTime, 
								instructor, instructorId, clubId2, startDateTm.getTime(), 
								instructorName, substituteInstructorName, canReserve, classScheduleId, minutesInAdvance,
								substituteInstructorId, substituteClassId, canceled, substituteDate, canceledDate, substituteClassName);
						// Column 11 is the club id, passed with the computed start time in
						// milliseconds.
						aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(rs.getInt(11), startDateTm.getTime());
						aerobicClassList.add(aerobicClass);
							}
						rs.moveToNext();
					} catch (Exception e) {
						e.printStackTrace();
						// A failure on one row stops reading the rest of the rows. Classes added
						// before it are kept and still sorted.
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
			}
		});
	return aerobicClassList;
	}


	/**
	 * Same query and start-time calculation as getClassesByClubIdTimeSensitive. Here every row
	 * read without an exception is added, and a substitute instructor name is looked up only for
	 * ids above 1.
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
				// Set before the loop so it always has a value, even though both branches below
				// assign it.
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

						// Unlike the other method, id 1 gets no name lookup here, so
						// substituteInstructorName stays "".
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
						// Column 11 is the club id. startDateTm holds this row's start time at
						// this point.
						aerobicClass.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(rs.getInt(11), startDateTm.getTime());
						aerobicClassList.add(aerobicClass);
						// Advancing happens only on success. A caught exception exits the loop
						// through break instead.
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
}
