package com.garrorex.lib;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads only the /Date(ms[+-zone])/ form. The offset is dropped and the leading 6 characters are
 * skipped unchecked, and any failure returns the current time.
 */
public class JsonDotNetDateDeserializer implements JsonDeserializer<Date>
{

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String j = json.getAsJsonPrimitive().getAsString();

        try{

            int PlusSignIndex = j.indexOf("+");
            int MinusSignIndex = j.indexOf("-", 7);
            long ticks;

            // remove the time zone bit from the end of the date.
            if (PlusSignIndex < 0 && MinusSignIndex < 0) {
                // For example, /Date(1384473600000)/ gives 1384473600000 ms since the epoch.
                ticks = Long.valueOf(j.substring(6, j.length() - 2));
            } else
            {
                // A negative value's leading "-" is skipped by the search above and is not used as
                // the cut point, so only a zone sign after the digits cuts the value.
                if (MinusSignIndex > 0) {
                    ticks = Long.valueOf(j.substring(6, MinusSignIndex));
                } else {
                    ticks = Long.valueOf(j.substring(6, PlusSignIndex));
                }
            }

            return new Date(ticks);

        }
        catch (Exception e )
        {
            return new Date();
        }


    }
}
