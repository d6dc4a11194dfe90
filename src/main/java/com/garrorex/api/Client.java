/*
 * Describes the calling device and app: version, platform, model, OS, device ID, time zone offset,
 * brand and variant. The field initializers read these values once, when each object is built.
 */
package com.garrorex.api;

import android.os.Build;

import com.App;
import com.garrorex.app.AppUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Client {
    public Client(){

    }

    public String Version = App.VersionName;
    public String Platform = "Android";
    public String Model = Build.MODEL;
    public String OSName = "Android";
    public String OSVersion = Integer.toString(Build.VERSION.SDK_INT);
    public String DeviceID = new AppUtil().GetDeviceId(App.AppContext());
    public String TimezoneOffset = getCurrentTimezoneOffset();
    public int BrandID = App.BrandId;
    public int VariantId = App.VariantId;

    /**
     * Formats the current UTC offset as a sign plus HH:MM; for example, -19800000 ms gives hours
     * -5 and minutes -30, which becomes -05:30.
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // Takes the offset at the current instant, so daylight saving time is counted in it.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign is added separately because both parts were made absolute; a zero offset counts
        // as +.
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }
}
