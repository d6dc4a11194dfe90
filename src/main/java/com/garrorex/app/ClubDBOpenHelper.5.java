package com.garrorex.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.garrorex.lib.Lib;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClubDBOpenHelper extends SQLiteOpenHelper {
    private SQLiteDatabase mDb;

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
        // The window runs from today through 15 days ahead, both ends included, because SQL
        // BETWEEN is inclusive. The dates are built here and are not user input; the country is
        // bound as a parameter.
        sql += dateFormat.format(startDate) + "' and '";

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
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
            // Nothing is queried when mDb is null, so the result is then an empty string.
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(countryCode)});

            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty string is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // Column 6 is Closed and column 10 is KK_Closed. Only the value 1 means
                        // closed; any other value, including NULL (read as 0), means open.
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
                        // A parse failure in any of these five columns drops the whole holiday
                        // through the catch below, so partial text for it is never added.
                        observedDate = dateFormatSQL.parse(cursor.getString(0));

                        strHolidays += cursor.getString(2) + " : " + Lib.FormatDate(observedDate) + "\n";

                        if (clubClosed) {
                            strHolidays += "Club Hours: Closed\n";
                        } else {
                            // The weekday of the observed date picks which regular-hours row the
                            // holiday hours are limited to.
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
                                // Reads the first row only. If the club has no regular row for
                                // that weekday, getString throws and the holiday text stops after
                                // its title line.
                                Date clubOpenTime = dateFormatSQL.parse(clubHoursC.getString(0));
                                Date clubCloseTime = dateFormatSQL.parse(clubHoursC.getString(1));

                                clubHoursC.close();
                                Date kidsKlubOpenTime = new Date();
                                Date kidsKlubCloseTime = new Date();

                                if (!kidsClosed) {
                                    // min and max merge several kids' sessions on one day into a
                                    // single span from the earliest start to the latest end.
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
                                        // Epoch zero is below any parsed open time, so the opening
                                        // clamp above never raises the holiday opening for this
                                        // case.
                                        kidsKlubOpenTime.setTime(0);
                                        kidsKlubCloseTime.setTime(0);
                                    }
                                }

                                // keep the holiday hours within the regular hours of that weekday
                                if (openTime.getTime() < clubOpenTime.getTime()) {
                                    openTime.setTime(clubOpenTime.getTime());
                                }

                                // This runs after the opening clamp and before the closing clamp,
                                // so the closing clamp sees the stretched value.
                                if (clubCloseTime.getTime() == clubOpenTime.getTime()) {
                                    // Equal open and close times are read as a round-the-clock
                                    // day, so close is pushed 24 hours (86,400,000 ms) later;
                                    // without this, any holiday close time would be clamped down
                                    // to the open time.
                                    clubCloseTime.setTime(clubCloseTime.getTime() + 24 * 60 * 60 * 1000);
                                }

                                if (clubCloseTime.getTime() < closeTime.getTime()) {
                                    closeTime.setTime(clubCloseTime.getTime());
                                }

                                if (!kidsClosed) {
                                    // Only runs when the kids' schedule was queried; otherwise the
                                    // two kids dates keep the value from their creation and would
                                    // clamp to the current moment.
                                    if (kkopenTime.getTime() < kidsKlubOpenTime.getTime()) {
                                        kkopenTime.setTime(kidsKlubOpenTime.getTime());
                                    }
                                    if (kidsKlubCloseTime.getTime() < kkcloseTime.getTime()) {
                                        kkcloseTime.setTime(kidsKlubCloseTime.getTime());
                                    }
                                }
                            }
                            strHolidays += "Club Hours: " + Lib.FormatLocalTime(openTime) + " to " + Lib.FormatLocalTime(closeTime) + "\n";
                            if (kidsClosed) {
                                strHolidays += "Kids Klub Hours: Closed";
                            } else {
                                strHolidays += "Kids Klub Hours: " + Lib.FormatLocalTime(kkopenTime) + " to " + Lib.FormatLocalTime(kkcloseTime);
                            }
                            // A blank line separates holidays whenever more than one matched. It
                            // also follows the last entry, and it is not added after a closed-club
                            // entry.
                            if (cursor.getCount() > 1) {
                                strHolidays += "\n\n";
                            }
                        }
                    } catch (ParseException p) {
                    }


                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return strHolidays;
    }

    private void cursorToHoursDetail(Cursor cursor, ArrayList<ClubHours> clubHours) {
        String strFrom = "";
        String strTo = "";
        String strDayOfWeek = "";
        Date fromDate;
        Date toDate;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        String strExtraHours = cursor.getString(6);
        // Column 1 is the day id, from 1 for Sunday to 7 for Saturday. Other values leave the
        // label empty.
        switch (cursor.getInt(1)) { case 1: strDayOfWeek = "Sun"; break;
            case 2: strDayOfWeek = "Mon"; break;
            case 3: strDayOfWeek = "Tue"; break;
            case 4: strDayOfWeek = "Wed"; break;
            case 5: strDayOfWeek = "Thu"; break;
            case 6: strDayOfWeek = "Fri"; break;
            case 7: strDayOfWeek = "Sat"; break; }
        // Column 0 is the schedule type. Type 1 creates the row for the day. Type 2 and other
        // types update an existing row by index day − 1, so the type-1 rows for all earlier days
        // must already be in the list, in day order.
        if (cursor.getInt(0) == 1){
            try {
                fromDate = originalFormat.parse(cursor.getString(4));
                toDate = originalFormat.parse(cursor.getString(5));
                // The pattern changes only after both parses succeed. The formatter is reused for
                // output, so it must not be shared with later parsing.
                originalFormat.applyPattern("h:mm a");
                strFrom = originalFormat.format(fromDate);
                strTo = originalFormat.format(toDate);
            } catch (ParseException e) {
                strFrom = "";
                strTo = "";
            }
            // Column 3 equal to 1 marks the slot closed. Otherwise the slot shows "from - to",
            // which becomes " - " when parsing failed.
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
            // Column 6 is passed through as the first entry, the formatted hours or Closed as the
            // second, and the schedule type as text as the third.
            clubHours.get(cursor.getInt(1) - 1).setExtraHours(createExtraHours(strExtraHours,strHours,cursor.getInt(0)));
        }
    }

    /**
     * The order date, hours, type is fixed and is read by position.
     */
    private ArrayList<String> createExtraHours(String dateString, String hoursString, int openClose) {
        ArrayList<String> theExraHours = new ArrayList<>();
        theExraHours.add(dateString);
        theExraHours.add(hoursString);
        theExraHours.add(Integer.toString(openClose));
        return theExraHours;
    }

    private Club cursorToClub(Cursor cursor) {
        // Columns 10 to 12 are skipped, and column 13 is read as an int.
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), cursor.getInt(13),
                cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17));

    }

    private Club cursorToClub(Cursor cursor,String dateString) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), cursor.getInt(13),
                cursor.getString(14));

    }

    private Club cursorToClubCity(Cursor cursor,String dateString) {
        // -1.0 sits in the slot that the lat/lon overload fills with the target position.
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), -1.0, cursor.getInt(13),
                cursor.getString(14));

    }

    private Club cursorToClub(Cursor cursor, double target_lat, double target_lon) {
        return new Club(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5),cursor.getString(6), cursor.getDouble(7),cursor.getDouble(8), cursor.getString(9), target_lat, target_lon, cursor.getInt(13),
                cursor.getString(14));

    }

    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(double lat, double lon, int GenreID, int radiusMiles) {
        List<Club> clubs = getNearestClubs(lat, lon, GenreID, radiusMiles);
        return getNearestClubsClassScheduleTimeSensitive(clubs, GenreID);
    }

    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(List<Club> clubs, int GenreID) {
        ArrayList<ClubClassSchedule> clubClassScheduleList = new ArrayList<ClubClassSchedule>();

        Cursor cursor;
        Cursor cursor2;

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        Calendar now0 = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        int currentDayId = now.get(Calendar.DAY_OF_WEEK);
        // Minutes since midnight: 14:05 gives 14*60+5 = 845.
        int currentMinute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));

        int tempCounter = 0;

        for (Club club : clubs) {
            clubClassScheduleList.add(new ClubClassSchedule(club));

            // reset classes for this club
            ArrayList<AerobicClass> classes = new ArrayList<>();
            List<AerobicClass> upcomingClasses = new ArrayList<>();
            List<AerobicClass> futureClasses = new ArrayList<>();

            // SubstituteClassId = 0 limits the result to regular schedule rows.
            String query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID," +
                    " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId," +
                    " cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate " +
                    " from ClassSchedule cs " +
                    " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME]" +
                    " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME]" +
                    " WHERE " +
                    " cs.[CLASSES_ID] = '" + String.valueOf(GenreID) + "' and cs.[CLUB_ID] = ? and cs.SubstituteClassId = 0" +
                    " order by cs.DAY_ID, t1.Time ASC";

            cursor = mDb.rawQuery(query, new String[]{String.valueOf(club.getClubId())});

            if (cursor != null) {
                cursor.moveToFirst();

                upcomingClasses.clear();
                futureClasses.clear();

                // These trackers belong to one club and are reset for each club, so headers
                // restart per club.
                int futureDayId = 0;
                int upcomingDayId = 0;

                while (!cursor.isAfterLast()) {
                    try {
                        String desQuery = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID " +
                                " from Class cl " +
                                " where CLASSES_ID = '" + cursor.getInt(4) + "'";

                        // Runs once per schedule row. If the class id has no Class row, the inner
                        // loop does not run and that schedule row adds nothing.
                        cursor2 = mDb.rawQuery(desQuery, null);

                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            int dayID = cursor.getInt(0);

                            Date start_time = dateTimeFormat.parse(cursor.getString(2));
                            String startTime = Lib.FormatLocalTime(start_time);
                            String endTime = Lib.FormatLocalTime(dateTimeFormat.parse(cursor.getString(3)));
                            now0.setTime(start_time);

                            int scheduleClassTime = (now0.get(Calendar.HOUR_OF_DAY) * 60 + now0.get(Calendar.MINUTE));

                            // Upcoming class: later this week, or today starting more than 30 minutes from now
                            if (dayID > currentDayId || dayID == currentDayId && scheduleClassTime > currentMinute + 30) {

                                // Rows come ordered by DAY_ID, so a header entry is added once
                                // each time the day changes. The tracker starts at 0, which no
                                // real day uses.
                                if (upcomingDayId != dayID) {
                                    Calendar today = Calendar.getInstance();

                                    // Always zero or positive here, because this branch only takes
                                    // days from today onward; the wrap below is never reached in
                                    // this branch.
                                    int days_until_this_class = dayID - currentDayId;

                                    if (days_until_this_class < 0) {
                                        days_until_this_class += 7;
                                    }
                                    today.add(Calendar.DATE, days_until_this_class);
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

                                    // In this branch the day is today or earlier in the week, so
                                    // it wraps to next week. Today becomes 7 days ahead, and
                                    // Monday seen on a Wednesday becomes 5 days ahead.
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
                        ex.printStackTrace();
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Upcoming classes come before next week's, so the list reads in date order starting
            // from now.
            for (int i = 0; i < upcomingClasses.size(); i++) {
                classes.add(upcomingClasses.get(i));
            }


            for (int i = 0; i < futureClasses.size(); i++) {
                classes.add(futureClasses.get(i));
            }


            // tempCounter follows the index of the schedule added for this club at the top of the
            // loop, so the two must move together.
            clubClassScheduleList.get(tempCounter).setClasses(classes);
            tempCounter++;

        }

        return clubClassScheduleList;

    }

    public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(String city, int GenreID, int radiusMiles) {
        List<Club> clubs = getNearestClubs(city, GenreID);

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
            // The city must be given as "City, State". It is upper-cased to match the stored form.
            cursor2 = mDb.rawQuery(query, new String[]{city.toUpperCase()});

            if (cursor2 != null) {
                // An aggregate query without GROUP BY returns exactly one row, even when no club
                // matches. In that case the values are NULL and getDouble reads them as 0.
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        try {
                            minLat = cursor2.getDouble(0);
                            maxLat = cursor2.getDouble(1);
                            minLon = cursor2.getDouble(2);
                            maxLon = cursor2.getDouble(3);
                            // The target is the centre of the box around the city's clubs. For
                            // example, latitudes 33.0 and 34.0 give 33.5.
                            target_lat = (minLat + maxLat) / 2;
                            target_lon = (minLon + maxLon) / 2;
                            // moveToNext sits inside the try block, so an exception before it
                            // would keep the loop on the same row.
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

        // A city with no clubs searches around the point 0,0.
        return getNearestClubsClassScheduleTimeSensitive2(clubs, target_lat, target_lon, GenreID, radiusMiles);

    }

}
