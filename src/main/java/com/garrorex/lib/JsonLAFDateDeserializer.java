/*
 * Turns a JSON string into a Date for Gson and returns the current time whenever the text cannot
 * be read. A "/Date(n...)/" value is cut at its zone sign and taken as n milliseconds. Other text
 * has "Z" dropped and "T" replaced by a space, then is parsed with a pattern chosen by a leading
 * month name and an am/pm marker, in the device's default zone.
 */
package com.garrorex.lib;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonLAFDateDeserializer implements JsonDeserializer<Date>
{
    private static final String _SimpleDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String _SimpleDateFormatWTimeZone = "yyyy-MM-dd HH:mm:ss.SSSz";
    private static final String _SimpleDateFormatAMPM = "yyyy-MM-dd hh:mm:ss.SSS a";
    private static final String _SimpleDateFormatMonthDY = "MMM d, yyyy HH:mm:ss";
    private static final String _SimpleDateFormatMonthDYAMPM = "MMM d, yyyy hh:mm:ss a";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String j = json.getAsJsonPrimitive().getAsString();
         // This is the default pattern for numeric text without am/pm. Text lacking ".SSS" fails,
         // and a trailing offset such as "-04:00" is left unread.
         SimpleDateFormat sdf = new SimpleDateFormat(_SimpleDateFormat);

        try{
            //  /Date(1384473600000)/

            if (j.contains("/Date"))
            {
                int PlusSignIndex = j.indexOf("+");
                // The search starts at index 7, so a minus sign right after "/Date(" stays part of
                // the number. Example: "/Date(1000+0100)/" is cut at "+", giving 1000 ms.
                int MinusSignIndex = j.indexOf("-", 7);
                long ticks;

                // remove the time zone bit from the end of the date.
                if (PlusSignIndex < 0 && MinusSignIndex < 0) {
                    ticks = Long.valueOf(j.substring(6, j.length() - 2));
                } else
                {
                    if (MinusSignIndex > 0) {
                        ticks = Long.valueOf(j.substring(6, MinusSignIndex));
                    } else {
                        ticks = Long.valueOf(j.substring(6, PlusSignIndex));
                    }
                }

                return new Date(ticks);
            } // if

            // 2014-03-04T11:37:00    //     2014-01-31T13:00:00  //  2014-03-04T10:00:00+00:00
            //  2014-02-26T11:00:00Z // 2014-01-31T13:00:00
            // 2014-03-04T12:38:00.333-04:00  // 2014-03-08 01:16:50.467-00:00



            j = j.replace("Z","");
            j = j.replace("T"," ");

            // The leading comma puts "jan" at index 1, so the "> 0" test matches any month
            // abbreviation, while digit-led text never does.
            if (",jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec".indexOf(j.substring(0, 3).toLowerCase()) > 0) {
                // This is true when the lowercased text contains an " am" or " pm" marker.
                if (j.toLowerCase().contains(" am") || j.toLowerCase().contains(" pm")) {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDYAMPM);
                } else {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDY);
                }
            }
            else if (j.toLowerCase().contains(" am") || j.toLowerCase().contains(" pm")) {
                sdf = new SimpleDateFormat(_SimpleDateFormatAMPM);
            }

            return sdf.parse(j);

        }
        catch (Exception e )
        {
            // Any failure, including text shorter than three characters, yields the current time
            // instead of an error.
            return new Date();
        }


    }
}
