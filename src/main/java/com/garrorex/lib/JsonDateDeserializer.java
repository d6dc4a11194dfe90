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
    private static final String _SimpleDateFormatAMPM = "yyyy-MM-dd HH:mm:ss.SSS a";
    private static final String _SimpleDateFormatMonthDYAMPM = "MMM d, yyyy HH:mm:ss a";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String j = json.getAsJsonPrimitive().getAsString();

        try{

            if (j.contains("/Date"))   // /Date(1384473600000)/
            {
                int PlusSignIndex = j.indexOf("+");
                int MinusSignIndex = j.indexOf("-");
                long ticks;

                // remove the time zone bit from the end of the date.
                if (PlusSignIndex < 0 && MinusSignIndex < 0) {
                    // Skips "/Date(" (6 characters) and drops ")/". For example,
                    // /Date(1384473600000)/ gives 1384473600000 ms.
                    ticks = Long.valueOf(j.substring(6, j.length() - 2));
                } else
                {
                    // A leading "-" sits at index 5, so negative tick values fall to the "+"
                    // branch.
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

            // "Z" is rewritten as "+00:00" so that the "z" pattern reads it as UTC.
            if (j.indexOf("Z") > 0 ) {
                sdf = new SimpleDateFormat(_SimpleDateFormatStandard);
                j = j.replace("Z","+00:00");
            }
            else if (j.indexOf("+") > 0 || j.indexOf("-") > 0) {
                sdf = new SimpleDateFormat(_SimpleDateFormatStandard);
            } else if (",jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec".indexOf(j.substring(0, 3).toLowerCase()) > 0) {
                // This checks whether the whole string occurs inside " am, pm", not whether the
                // string contains am or pm.
                if (" am, pm".indexOf(j.toLowerCase()) > 0) {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDYAMPM);
                } else {
                    sdf = new SimpleDateFormat(_SimpleDateFormatMonthDY);
                }
            } else if (" am, pm".indexOf(j.toLowerCase()) > 0) {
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
