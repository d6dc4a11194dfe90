/*
 * Turns a weekly schedule string into display rows of [day label, hours], merging neighbouring
 * days that have identical hours. ParseAmenityHours builds one ClubHours per day holding [key,
 * text, type] triples. FormatClubHours keeps at most two matching periods per day, fills absent
 * weekdays as Closed, and groups Mon–Fri and Sat–Sun separately. A day's second period becomes its
 * own row with an empty label.
 */
package com.garrorex.lib;

import com.garrorex.app.ClubHours;

import java.util.ArrayList;
import java.util.HashMap;

public class FormatClubAmenityHours {

    /**
     * Per-day record used by FormatClubHours; an empty Time2 means the day has no second period.
     */
    class Day
    {
        String Day;
        String Time1;
        String Time2;
        Day()
        {
            Day="";
            Time1="";
            Time2="";
        }
    }


    // Entries are separated by "|", fields within an entry by ",": day, then up to two start/end time pairs
    public ArrayList<ArrayList<String>> FormatAmenityHours(String hours_unprocessed)
    {
        ArrayList<ArrayList<String>> results =new ArrayList<ArrayList<String>>();
        ArrayList<ClubHours> Hours = ParseAmenityHours(hours_unprocessed);
        // An empty TypeID matches every triple ParseAmenityHours builds, since each carries an
        // empty type at index 2.
        results= FormatClubHours(Hours,"");
        return results;
    }

    /**
     * Builds one ClubHours per "|"-separated entry, in input order, passing each period to
     * setExtraHours as a ["", text, ""] triple. An empty input still yields one entry with an
     * empty day and Closed hours, because splitting "" returns one empty string.
     */
    public ArrayList<ClubHours> ParseAmenityHours(String hours_unprocessed)
    {
        ArrayList<ClubHours> Hours = new ArrayList<ClubHours>();
        String[] items = hours_unprocessed.split("\\|");
        for (String item: items)
        {
            // String.split drops trailing empty fields, so "Sun," has length 1 and counts as
            // closed.
            String[] fields=item.split(",");

            ClubHours club_hours = new ClubHours();
            Hours.add(club_hours);
            // Stored untrimmed, so " Tue" would not match the weekday keys FormatClubHours looks
            // up.
            club_hours.setDay(fields[0]);

            //no hours given: closed
            if (fields.length==1) {
                ArrayList<String> type1= new ArrayList<String>();
                type1.add("");
                type1.add("Closed");
                type1.add("");
                club_hours.setExtraHours(type1);
            }
            // Two fields keep a single time as is; three join start and end, e.g. "Mon,6am,10pm"
            // gives "6am - 10pm".
            if (fields.length>=2) {
                ArrayList<String> type1= new ArrayList<String>();
                if (fields.length>=3) {
                    type1.add("");
                    type1.add(fields[1].trim() + " - " + fields[2].trim());
                    type1.add("");

                } else {
                    type1.add("");
                    type1.add(fields[1].trim());
                    type1.add("");
                }
                club_hours.setExtraHours(type1);
            }

            // Fields 3 and 4 form the second period, e.g. "Sat,8am,12pm,2pm,6pm" yields "8am -
            // 12pm" and "2pm - 6pm"; later fields are ignored.
            if (fields.length>=4) {
                ArrayList<String> type2= new ArrayList<String>();
                if (fields.length>=5) {
                    type2.add("");
                    type2.add(fields[3].trim() + " - " + fields[4].trim());
                    type2.add("");
                } else {
                    type2.add("");
                    type2.add(fields[3].trim());
                    type2.add("");
                }
                club_hours.setExtraHours(type2);
            }
        }
        return Hours;
    }


    /**
     * Maps each triple's key (index 0) to its type (index 2); a repeated key keeps its first
     * occurrence. Parsed input gives only the pair "" to "".
     */
    public HashMap<String,String> HourTypes(ArrayList<ClubHours> Hours)
    {
        HashMap<String, String> hourstypes = new HashMap<String, String>();

        for(int d = 0; d< Hours.size(); d++)
        {
            ClubHours c_hours = Hours.get(d);
            for(int h=0; h<c_hours.getExtraHoursSize(); h++)
            {
                ArrayList<String> a = c_hours.getExtraHoursType(h);
                if (!hourstypes.containsKey(a.get(0)))
                    hourstypes.put(a.get(0),a.get(2));
            }

        }
        return hourstypes;
    }




    /**
     * Returns rows in Mon–Fri then Sat–Sun order; an empty Hours list returns an empty list, and a
     * repeated day replaces the earlier one.
     */
    public ArrayList<ArrayList<String>> FormatClubHours(ArrayList<ClubHours> Hours, String TypeID)  {

        ArrayList<ArrayList<String>> results =new  ArrayList<ArrayList<String>>();
        HashMap<String, Day> days = new HashMap<String, Day>();

        //get all club hours that match the ExtraTypeID
        //put them into one hash by day
        for(int d = 0; d< Hours.size(); d++)
        {
            ClubHours c_hours = Hours.get(d);

            Day cDay = new Day();
            cDay.Day=c_hours.getDay();

            // Only the first two matching triples become Time1 and Time2; a day with no match or a
            // blank first match becomes Closed.
            int count=0;
            for(int h=0; h<c_hours.getExtraHoursSize(); h++)
            {
                ArrayList<String> a = c_hours.getExtraHoursType(h);
                if (a.get(2).equals(TypeID))
                {
                    if (count==0)
                    {
                        cDay.Time1=a.get(1);
                    }
                    if (count==1)
                    {
                        cDay.Time2=a.get(1);
                    }
                    count++;
                }
            }

            //closed display if no hours found
            if (cDay.Time1.trim().length()==0)
                cDay.Time1="Closed";

            // Store entry by day
            days.put(cDay.Day, cDay);
        }

        if (days.size()>0)
        {
            //if day missing put in as closed
            String[] weekdays={"Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
            for (int d=0;d<weekdays.length;d++)
            {
                if (!days.containsKey(weekdays[d]))
                {
                    Day cDay = new Day();
                    cDay.Day=weekdays[d];
                    cDay.Time1="Closed";
                    days.put(cDay.Day, cDay);
                }
            }

            //Process Days together; "XXXX" marks the end of the weekdays
            String[] weekdays2={"Mon","Tue","Wed","Thu","Fri","XXXX"};

            // d1 is the last day of the pending range, weekday_start its first day, and
            // weekday_end the " - Day" suffix once the range spans several days.
            String weekday1= weekdays2[0];
            Day d1=days.get(weekday1);
            String weekday_start=d1.Day;
            String weekday_end="";

            for (int d=1;d<weekdays2.length;d++) {
                String weekday2 = weekdays2[d];
                Day d2=days.get(weekday2);

                // "XXXX" has no entry, so reaching it flushes the pending range. Example: Mon–Thu
                // "6am - 10pm" and Fri "6am - 8pm" give rows ["Mon - Thu", "6am - 10pm"] and
                // ["Fri", "6am - 8pm"].
                if (d2==null)
                {
                    //End of weekdays: write out the pending range
                    ArrayList<String> data=new ArrayList<String>();
                    results.add(data);
                    data.add(weekday_start + weekday_end);
                    data.add(d1.Time1);
                    if (d1.Time2.length()>0) {
                        ArrayList<String> data2 = new ArrayList<String>();
                        results.add(data2);
                        data2.add("");
                        data2.add(d1.Time2);
                    }
                    // The reset matters: the Saturday row below uses weekday_end as its suffix
                    // when Sunday differs.
                    weekday_start = "";
                    weekday_end = "";
                    d1=null;
                }
                else
                if (d1!=null)
                {
                    // Both period texts must be equal, so two Closed days merge into one row.
                    boolean is_same_as_previous_day = (d1.Time1.equals(d2.Time1) && d1.Time2.equals(d2.Time2));
                    if (is_same_as_previous_day)
                    {
                        weekday_end = " - " + d2.Day;
                    } else {
                        //Different hours: write out the previous range and start a new one

                        ArrayList<String> data=new ArrayList<String>();
                        results.add(data);
                        data.add(weekday_start + weekday_end);
                        data.add(d1.Time1);

                        if (d1.Time2.length()>0) {
                            ArrayList<String> data2 = new ArrayList<String>();
                            results.add(data2);
                            data2.add("");
                            data2.add(d1.Time2);
                        }


                        weekday_start = d2.Day;
                        weekday_end = "";
                    }
                    d1=d2;
                }
            }

            //Saturday
            Day d_sat=days.get(weekdays[5]);
            weekday_start = d_sat.Day;
            Day d_sun=days.get(weekdays[6]);

            //Sunday same as Saturday
            if((d_sat.Time1.equals(d_sun.Time1) && d_sat.Time2.equals(d_sun.Time2)))
                weekday_end = " - " + d_sun.Day;
            else
            {
                //if Sunday different
                ArrayList<String> data=new ArrayList<String>();
                results.add(data);
                // weekday_end is empty here, so this row is labelled just "Sat".
                data.add(weekday_start + weekday_end);
                data.add(d_sat.Time1);

                if (d_sat.Time2.length()>0) {
                    ArrayList<String> data2 = new ArrayList<String>();
                    results.add(data2);
                    data2.add("");
                    data2.add(d_sat.Time2);
                }


                weekday_start=d_sun.Day;
            }

            // The last row carries Sunday's hours, labelled "Sat - Sun" when both days match,
            // otherwise "Sun".
            Day d=days.get(weekdays[6]);

            ArrayList<String> data3=new ArrayList<String>();
            results.add(data3);
            data3.add(weekday_start + weekday_end);
            data3.add(d.Time1);

            if (d.Time2.length()>0) {
                ArrayList<String> data4 = new ArrayList<String>();
                results.add(data4);
                data4.add("");
                data4.add(d.Time2);
            }
        }
        return results;

    }


}
