package com.garrorex.lib;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gson adapter for Dates sent as /Date(ms)/ or as text with an offset or a month name. Anything it
 * cannot parse becomes the current time, not an error.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date>
{
    private static final String _SimpleDateFormatMonthDY = "MMM d, yyyy HH:mm:ss";
    private static final String _SimpleDateFormatStandard = "yyyy-MM-dd HH:mm:ss.SSSz";
    private static final String _SimpleDateFormatAMPM = "yyyy-MM-dd hh:mm:ss.SSS a";
    private static final String _SimpleDateFormatMonthDYAMPM = "MMM d, yyyy hh:mm:ss a";

    private static SimpleDateFormat isoFormat(String j)
    {
        String pattern = _SimpleDateFormatStandard;
        if (!j.contains(".")) pattern = pattern.replace(".SSS", "");
        if (j.indexOf("+") < 0 && j.lastIndexOf("-") <= 10) pattern = pattern.replace("z", "");
        return new SimpleDateFormat(pattern);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String j = json.getAsJsonPrimitive().getAsString();

        try{

            if (j.contains("/Date"))   // /Date(1384473600000)/
            {
                int PlusSignIndex = j.indexOf("+");
                int MinusSignIndex = j.indexOf("-", 7);
                long ticks;

                // remove the time zone bit from the end of the date.
                if (PlusSignIndex < 0 && MinusSignIndex < 0) {
                    // Skips "/Date(" (6 characters) and drops ")/". For example,
                    // /Date(1384473600000)/ gives 1384473600000 ms.
                    ticks = Long.valueOf(j.substring(6, j.length() - 2));
                } else
                {
                    // A leading "-" at index 6 is the sign of the ticks, so the search for a
                    // zone "-" starts after it.
                    if (MinusSignIndex > 0) {
                        ticks = Long.valueOf(j.substring(6, MinusSignIndex));
                    } else {
                        ticks = Long.valueOf(j.substring(6, PlusSignIndex));
                    }
                }

                return new Date(ticks);
            } // if

            SimpleDateFormat sdf = null ;

            // 2014-03-04T11:37:00    //     2014-01-31T13:00:00  //  2014-03-04T10:00:00+00:00
            //  2014-02-26T11:00:00Z // 2014-01-31T13:00:00    2014-03-04T12:38:00.333-04:00  // 2014-03-08 01:16:50.467+00:00

            j = j.replace("T"," ");
            j = j.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");

            // "Z" is rewritten as "+0000" (and "+hh:mm" above as "+hhmm") so that the "z" pattern
            // reads it as an RFC 822 offset.
            if (j.indexOf("Z") > 0 ) {
                j = j.replace("Z","+0000");
                sdf = isoFormat(j);
            }
            else if (j.indexOf("+") > 0 || j.indexOf("-") > 0) {
                sdf = isoFormat(j);
            } else if (",jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec".indexOf(j.substring(0, 3).toLowerCase()) > 0) {
                // This checks whether the string contains an am or pm marker.
                if (j.toLowerCase().contains(" am") || j.toLowerCase().contains(" pm")) {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDYAMPM);
                } else {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDY);
                }
            } else if (j.toLowerCase().contains(" am") || j.toLowerCase().contains(" pm")) {
                sdf = new SimpleDateFormat(_SimpleDateFormatAMPM);
            }

            // When no branch matched, sdf is null and the resulting exception returns the current
            // time.
            return sdf.parse(j);

        }
        catch (Exception e )
        {
            return new Date();
        }


    }
}
