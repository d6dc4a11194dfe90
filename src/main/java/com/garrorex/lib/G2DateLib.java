/*
 * Converts date strings in three shapes into Date values: "/Date(ms±hhmm)/" timestamps, ISO 8601
 * strings containing "T", and numeric dates with an optional clock time. stringToDate picks the
 * shape, the parsers fill a DateParts holder, and stringToDate builds it into a Calendar in UTC
 * (ISO) or the default zone. Parse errors are swallowed and failures return the current time.
 */
package com.garrorex.lib;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class G2DateLib {
    /**
     * Year 0 marks a date that could not be read; timezoneOffset is the signed offset from UTC in
     * milliseconds.
     */
    private static class DateParts
    {
        public int year=0;
        public int month=0;
        public int day=0;
        public int hour=0;
        public int minute=0;
        public int second=0;
        public int milisecond=0;
        public int timezoneHour=0;
        public int timezoneMin=0;
        public int timezoneOffset=0;
    }


    private static final String _DateMMDDYY="MM-dd-yy";
    public static Date stringToDate(String ds)
    {
        Date d=new Date();
        SimpleDateFormat dateFormat;

        dateFormat=new SimpleDateFormat(_DateMMDDYY);

        ds=ds.trim();

        // Assumes the six-character "/Date(" prefix at index 0; the minus search starts at 7 so a
        // negative timestamp's own sign is skipped. The offset is dropped because the digits are
        // already UTC milliseconds, e.g. "/Date(1400000000000+0100)/" gives 1400000000000.
        if (ds.toLowerCase().contains("/date(")) {
            try {
                int plus_position = ds.indexOf("+");
                int minus_position = ds.indexOf("-", 7);
                long timestampMilliSec;
                if (plus_position < 0 && minus_position < 0) {
                    timestampMilliSec = Long.parseLong(ds.substring(6, ds.length() - 2));
                } else if (minus_position > 0) {
                    timestampMilliSec = Long.parseLong(ds.substring(6, minus_position));
                } else {
                    timestampMilliSec = Long.parseLong(ds.substring(6, plus_position));
                }
                return new Date(timestampMilliSec);

            }
            catch(Exception e){
                Log.d("kg", e.getMessage());
                return d;
            }



        } else if (ds.indexOf("T") > 0) {
            //ISO 8601 date
            DateParts p=parseUnixDate(ds);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Zeroing first clears the milliseconds that set() leaves untouched; the month goes
            // from 1-based to Calendar's 0-based.
            cal.setTimeInMillis(0);
            cal.set(p.year,p.month-1,p.day,p.hour,p.minute,p.second);
            // Subtracting the offset converts local time to UTC: "-05:00" is -18,000,000 ms, so
            // five hours are added.
            cal.setTimeInMillis(cal.getTimeInMillis()+p.milisecond-p.timezoneOffset);
            return cal.getTime();
        } else {
            if (ds.length()<=100) {
                DateParts p=parseDate(ds);
                // Year 0 means parseDate found no three-part date or hit a number error.
                if (p.year == 0) {
                    return d;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(0);
                cal.set(p.year,p.month-1,p.day,p.hour,p.minute,p.second);
                return cal.getTime();
            }
        }
        return d;

    }


    /**
     * Reads three numbers split by "/", "-" or "." and, when the text has ":", a clock time after
     * the first space. An exception ends parsing and returns what was filled so far.
     */
    private static DateParts parseDate(String ds) {

        DateParts p=new DateParts();
        String time = "";
        ds=ds.trim().toLowerCase();
        int index;

        if (ds.indexOf(':')>0) {
            index = ds.indexOf(' ');
            if (index > 0) {
                time = ds.substring(index).trim();
                ds = ds.substring(0, index);
            }
        }

        try {
            if (ds.indexOf('-') > 0) {
                ds = ds.replace('-', '/');
            }
            if (ds.indexOf('.') > 0) {
                ds = ds.replace('.', '/');
            }
            String[] parts = ds.split("/");
            int[] iparts = new int[3];

            if (parts.length == 3) {
                iparts[0] = Integer.parseInt(parts[0]);
                iparts[1] = Integer.parseInt(parts[1]);
                iparts[2] = Integer.parseInt(parts[2]);

                Calendar cal = Calendar.getInstance();
                // Order is guessed from the first number: over 1000 means year-month-day, over 12
                // day-month-year, else month-day-year, so "05/06/2014" is May 6.
                if (iparts[0] > 12) {
                    if (iparts[0] > 1000) {
                        //2014-12-31
                        p.day = iparts[2];
                        p.month = iparts[1];
                        p.year = iparts[0];
                    } else {
                        //31-2-2014
                        p.day = iparts[0];
                        p.month = iparts[1];
                        p.year = iparts[2];
                    }
                } else {
                    //2-31-2014
                    p.day = iparts[1];
                    p.month = iparts[0];
                    p.year = iparts[2];
                }

                // Short years get (current year / 100) * 100 added.
                if (p.year < 1000) {
                    int CurrentCentury = (cal.get(Calendar.YEAR) / 100) * 100;
                    p.year = p.year + CurrentCentury;
                }
            }

           if (time.length()>0)
           {
                int i;
                //look for a or p
                String suffix="";
               // The missing letter contributes -1, so i is the present letter's position minus
               // one; "1:30 pm" gives i = 4, time "1:30" and suffix "pm". Input was lowercased, so
               // "PM" works too.
               i = time.indexOf("a") + time.indexOf("p");

                if (i > 0) {
                    suffix=time.substring(i+1).toLowerCase().replace(".","");
                    time = time.substring(0, i+1).trim();
                }
               String[] timeparts = time.split(":");
               p.hour = Integer.parseInt(timeparts[0]);
               if (timeparts.length > 1) {
                   p.minute = Integer.parseInt(timeparts[1]);
                   if (timeparts.length > 2) {
                       p.second = Integer.parseInt(timeparts[2]);
                   }
               }
               // The leading comma stops an empty suffix matching, since indexOf("") is 0;
               // "p"/"pm" below 12 adds 12, and "a"/"am" turns 12 into 0.
               if (",p,pm,pm.".indexOf(suffix)>0 && p.hour < 12) {
                   p.hour +=12;
               }
               if (",a,am".indexOf(suffix)>0 && p.hour == 12) {
                   p.hour = 0;
               }
            }
        }catch (Exception ignored)
        {}
        return p;
    }

    /**
     * Expects fixed positions: date in the first 10 characters, then two-digit hour, minute and
     * second starting at index 11.
     */
    private static DateParts parseUnixDate(String ds) {

        DateParts p=new DateParts();

        try {
            p=parseDate(ds.substring(0,10));

            int i;
            String t = ds.substring(11);

            p.hour = Integer.parseInt(t.substring(0, 2));
            p.minute = Integer.parseInt(t.substring(3, 5));
            p.second = Integer.parseInt(t.substring(6, 8));

            i = t.indexOf(".");
            if (i > 0) {
                // Only the first three fraction digits are used; a shorter fraction is padded
                // with zeros.
                int e = i + 1;
                while (e < t.length() && e < i + 4 && Character.isDigit(t.charAt(e))) {
                    e++;
                }
                // E.g. ".5" becomes "500" = 500 ms and ".123456" becomes 123.
                p.milisecond = Integer.parseInt((t.substring(i + 1, e) + "00").substring(0, 3));
            }

            // A "z" or no sign leaves the offset 0, i.e. UTC; a minus negates both parts, so the
            // offset is local minus UTC.
            if (!t.toLowerCase().contains("z")) {
                // Same sum trick as parseDate: "13:45:30-05:00" gives i = 7 and tz "05:00"; "hh",
                // "hh:mm" and "hhmm" are accepted.
                i = t.indexOf("+") + t.indexOf("-");
                if (i > 0) {
                    String tz = t.substring(i + 2);
                    p.timezoneHour = Integer.parseInt(tz.substring(0, 2));
                    if (tz.length() > 2) {
                        if (tz.indexOf(":") > 0) {
                            p.timezoneMin = Integer.parseInt(tz.substring(3, 5));
                        } else {
                            p.timezoneMin = Integer.parseInt(tz.substring(2, 4));
                        }
                    }
                    if (t.indexOf("-") > 0) {
                        p.timezoneHour = -1 * p.timezoneHour;
                        p.timezoneMin = -1 * p.timezoneMin;
                    }
                    p.timezoneOffset = ((p.timezoneHour * 60) + p.timezoneMin) * 60000;
                }

            }
        }catch (Exception ignored)
        {}
        return p;
    }
}
