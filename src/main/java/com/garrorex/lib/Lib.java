/*
 * Collects static helpers that the app's screens call directly, with no state kept between calls.
 * Most methods turn server or Date.toString()-style strings into Date values or display strings.
 * Each call builds a fresh SimpleDateFormat, and a parse failure returns null, an empty string or
 * 0. Other methods check connectivity through App's context and warn with a centered toast, show
 * or hide the soft keyboard, and compute great-circle distance. The rest draw bitmaps: a circular
 * avatar crop that falls back to a placeholder, and a round badge holding a count.
 */
package com.garrorex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.App;
import com.garrorex.lafitnesslib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lib {

    /**
     * A formatter with no explicit time zone reads and writes in the device's default zone, so the
     * same text can mean different instants depending on which helper handles it.
     */
    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String UTCDATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    /**
     * _ServerFormat has milliseconds but no zone; helpers that accept ISO-style text first replace
     * the 'T' separator with a space so it fits this pattern.
     */
    private static final String _ServerFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String _DateFormat = "MM-dd-yyyy";
    private static final String _DateFormat1 = "E MMM d yyyy";
    private static final String _DateFormat2 = "MMM d";
    private static final String _DateFormat3 = "EEEE, MMMM d, yyyy";
    private static final String _DateFormat4 = "EEE MMM d, yyyy h:mm a";
    private static final String _DateFormat5  = "EEE - h:mma";
    /**
     * _DateFormat6 matches the layout Date.toString() produces, and parsing its day and month
     * names depends on the default locale.
     */
    private static final String _DateFormat6  = "EEE MMM d HH:mm:ss z yyyy";

    private static final String _ShortDateFormat = "MMM d, yyyy";
    private static final String _TimeFormat = "h:mm a";
    private static final String _DateTimeFormat = "MM-dd-yyyy h:mm a";
    private static final String _DateTimeFormat24 = "MM-dd-yyyy HH:mm";


    /**
     * Uses the default zone and locale with a 24-hour clock and no AM/PM marker.
     */
    public static String FormatLocalDateTime24(Date dt) {
        DateFormat df = new SimpleDateFormat(_DateTimeFormat24);
        return df.format(dt);
    }
    /**
     * Reads the text as a UTC wall-clock time, then prints it in the default zone, so the day
     * shown can move by one when the local offset crosses midnight; any exception gives an empty
     * string.
     */
    public static String FormatshortUTCdate(String date) {

            try {
                // Create a dateformatter
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date formattedDate = format.parse( date );
                DateFormat df = new SimpleDateFormat(_ShortDateFormat);
                return df.format(formattedDate);
            } catch (Exception ex) {
                return "";
            }
    }
    /**
     * Parses with a default-zone formatter and prints with the UTC one, so local text is rewritten
     * as the same instant in UTC; e.g. with a default zone of UTC-5, 10:00:00 becomes 15:00:00.
     * Returns null after printing the stack trace on failure.
     */
    public static String ConvertStringToUTCDateString(String str1) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            return format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Both parse and zone are UTC here, so the result is the instant the text names in UTC;
     * nothing is formatted back.
     */
    public static Date ConvertStringToUTCDate2(String str1) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(str1);



        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * No zone is set, so the text is read as device-local time; returns null on any exception.
     */
    public static Date ConvertUTCStringToDate(String str1) {
        // Create a dateformatter
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT, Locale.ENGLISH);
            Date formattedDate = format.parse( str1 );
            return formattedDate;
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Inverse of FormatServerDate: server millisecond layout in the default zone, null when
     * parsing throws.
     */
    public static Date ConvertToServerDate(String strserverdate) {
        try {

            SimpleDateFormat df = new SimpleDateFormat(_ServerFormat);
            return df.parse(strserverdate);
        } catch (Exception ex) {
            return null;
        }
    }
    public static Date ConvertToDate(String strserverdate) {
        try {

            SimpleDateFormat df = new SimpleDateFormat(_DateFormat6);
            return df.parse(strserverdate);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts Date.toString()-style text into the short month-day-year display; empty string on
     * failure.
     */
    public static String Formatshortdate(String date) {
        try {
            Date   formattedDate;
            SimpleDateFormat dateFormat = new SimpleDateFormat(_DateFormat6);
            formattedDate =  dateFormat.parse(date);
            DateFormat df = new SimpleDateFormat(_ShortDateFormat);
             return df.format(formattedDate);
         } catch (Exception ex)
        {
            return "";
        }
    }
    /**
     * Same conversion for the server millisecond layout, but failure returns null rather than an
     * empty string, so callers of the two must handle different failure values.
     */
    public static String FormatshortServerdate(String strserverdate) {
        try {
            Date   formattedDate;
            SimpleDateFormat dateFormat = new SimpleDateFormat(_ServerFormat);
            formattedDate =  dateFormat.parse(strserverdate);
            DateFormat df = new SimpleDateFormat(_ShortDateFormat);
            return df.format(formattedDate);
        } catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns epoch milliseconds for local-time text in the seconds layout; the Calendar round
     * trip gives the same value as serverDate.getTime(). A result of 0 on failure cannot be told
     * apart from the epoch itself.
     */
    public static long FormatDateToInteger(String strserverdate) {

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date serverDate = df.parse(strserverdate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverDate);
            long timeinmillis = cal.getTimeInMillis();

            return timeinmillis;

        } catch (Exception ex) {

            return 0;
        }

    }


    /**
     * Keeps only hour, minute and AM/PM from Date.toString()-style text; empty string on failure.
     */
    public static String FormatTimeOnly(String date) {
        try {
            Date   formattedDate;
            SimpleDateFormat dateFormat = new SimpleDateFormat(_DateFormat6);
            formattedDate =  dateFormat.parse(date);
            DateFormat df = new SimpleDateFormat(_TimeFormat);
            return df.format(formattedDate);
        } catch (Exception ex)
        {
            return "";
        }
    }



    /**
     * Maps the active network to a code: -1 for no network, not connected, an unlisted type or any
     * exception; 0 for mobile, 1 for Wi-Fi, 6 for mobile MMS. WarnIfNoConnection only looks at the
     * sign.
     */
    public static int ConnectionState() {

        try {
            ConnectivityManager conMgr = (ConnectivityManager) App.AppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null) {
                return -1;
            }
            if (!netInfo.isConnected()) {
                return -1;
            }
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 0;
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    return 6;
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Returns true when connected; otherwise shows a short centered toast with the no-network
     * string on the application context and returns false, so a caller can write if
     * (!WarnIfNoConnection()) return.
     */
    public static boolean WarnIfNoConnection() {
        if (ConnectionState() < 0) {
            Toast noNetTT = Toast.makeText(App.AppContext(),
                    App.AppContext().getString(R.string.nonetwork),
                    Toast.LENGTH_SHORT);
            noNetTT.setGravity(Gravity.CENTER, 0, 0);
            noNetTT.show();
            return false;
        } else {
            return true;
        }
    }
    /**
     * Differs only in building the toast on the given context; the message text still comes from
     * the application context.
     */
    public static boolean WarnIfNoConnection(Context context) {
        if (ConnectionState() < 0) {
            Toast noNetTT = Toast.makeText(context,
                    App.AppContext().getString(R.string.nonetwork),
                    Toast.LENGTH_SHORT);
            noNetTT.setGravity(Gravity.CENTER, 0, 0);
            noNetTT.show();
            return false;
        } else {
            return true;
        }
    }
    public static void HideKeyboard(View v) {
        // Hides the input method attached to the view's window token; flags 0 adds no extra hide
        // conditions.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    public static void ShowKeyboard(View v) {
        // The view only supplies a context: toggleSoftInput acts on whatever window has input
        // focus, and it toggles, so calling it while the keyboard is up hides it.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }



    /**
     * Abbreviated month and day of month, no year, in the default zone; the long overload wraps
     * epoch millis in a Date first.
     */
    public static String FormatDateLongMonthDay(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat2);
        return df.format(date);
    }
    public static String FormatDateLongMonthDay(long millis) {
        DateFormat df = new SimpleDateFormat(_DateFormat2);
        Date date = new Date();
        date.setTime(millis);
        return df.format(date);
    }


    /**
     * Full weekday and month names plus year, default zone.
     */
    public static String FormatDateLong(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat3);
        return df.format(date);
    }
    public static String FormatDateLong(long millis) {
        DateFormat df = new SimpleDateFormat(_DateFormat3);
        Date date = new Date();
        date.setTime(millis);
        return df.format(date);
    }

    /**
     * Abbreviated weekday and month, year, and 12-hour time, default zone.
     */
    public static String FormatDate_MonthDayName(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat4);
        return df.format(date);
    }
    public static String FormatDate_MonthDayName(long millis) {
        DateFormat df = new SimpleDateFormat(_DateFormat4);
        Date date = new Date();
        date.setTime(millis);
        return df.format(date);
    }
    /**
     * Replaces every 'T' with a space so ISO-style text fits _ServerFormat, then parses in the
     * default zone with US locale. Text without milliseconds fails and returns null. Text after
     * the milliseconds, such as a zone suffix, is ignored because DateFormat.parse only needs a
     * matching prefix.
     */
    public static Date ConvertStringToDate(String str1) {
        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str1);
        String str2 = matcher.replaceAll(" ");

        try {
            SimpleDateFormat df = new SimpleDateFormat(_ServerFormat,Locale.US);
            return df.parse(str2);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same cleanup, but the wall-clock text is taken as UTC, so the instant differs from
     * ConvertStringToDate's by the device's UTC offset.
     */
    public static Date ConvertStringToUTCDate(String str1) {
        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str1);
        String str2 = matcher.replaceAll(" ");

        try {
            SimpleDateFormat df = new SimpleDateFormat(_ServerFormat);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.parse(str2);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Parses the cleaned text as UTC and prints it back in UTC with the same pattern. This
     * normalises the separator and pads milliseconds: a fraction written as .5 is read as 5 ms and
     * comes back as .005. Returns an empty string on failure.
     */
    public static String GetUTCdatetimeAsString(String strDate) {
            String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strDate);
        String str2 = matcher.replaceAll(" ");

            SimpleDateFormat sdf = new SimpleDateFormat(_ServerFormat, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date formattedDate = null;
        try {
            formattedDate = sdf.parse( str2 );
            // Now format the date
            SimpleDateFormat dateFormat = new SimpleDateFormat(_ServerFormat);
            dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            return dateFormat.format( formattedDate );

        } catch (Exception ex ) {
            return "";
        }
    }
    /**
     * Needs the literal 'T' and milliseconds in the input; prints MM-dd-yyyy in the default zone,
     * null on failure.
     */
    public static String FormatDateString(String strDate) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date serverDate = df.parse(strDate);
            DateFormat dfOut = new SimpleDateFormat(_DateFormat);
            return dfOut.format(serverDate);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Parses like ConvertStringToDate, then prints a 12-hour date-time in the default zone; null
     * on failure.
     */
    public static String FormatDateString2(String strDate) {

        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strDate);
        String str2 = matcher.replaceAll(" ");

        try {
            SimpleDateFormat df = new SimpleDateFormat(_ServerFormat,Locale.US);
            Date serverDate = df.parse(str2);
            DateFormat dfOut = new SimpleDateFormat(_DateTimeFormat);
            return dfOut.format(serverDate);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Prints the calendar date as seen in GMT; e.g. 20:00 local in a UTC-5 zone is 01:00 GMT, so
     * the next day is shown.
     */
    public static String FormatDate(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * Same layout as FormatDate but in the default zone, so the local calendar day is shown.
     */
    public static String FormatLocalDate(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat);
        return df.format(date);
    }

    public static String FormatServerDate(Date date) {
        DateFormat df = new SimpleDateFormat(_ServerFormat);
        return df.format(date);
    }
    /**
     * 12-hour date-time in GMT, matching FormatDateTimeString's output zone.
     */
    public static String FormatDateTime(Date date) {
        DateFormat df = new SimpleDateFormat(_DateTimeFormat);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    public static String FormatDateTimeString(String strDate) {
        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strDate);
        String str2 = matcher.replaceAll(" ");
        // Drops the last six characters, counted from the original length; the 'T' swap keeps the
        // length, so a trailing offset such as +05:00 is removed. Parse and output both use GMT,
        // so the wall-clock digits pass through unchanged, e.g. 14:30:00.000+05:00 prints as 2:30
        // PM. This line is outside the try, so text shorter than six characters throws.
        str2 = str2.substring(0,strDate.length()-6);
        Date serverDate;
        SimpleDateFormat df = new SimpleDateFormat(_ServerFormat,Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            serverDate = df.parse(str2);
        } catch (Exception ex) {
            return null;
        }
        DateFormat dfOut = new SimpleDateFormat(_DateTimeFormat);
        dfOut.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dfOut.format(serverDate);
    }

    /**
     * Abbreviated weekday and 12-hour time with no space before AM/PM, default zone.
     */
    public static String FormatDateDayTime(Date date) {
        DateFormat df = new SimpleDateFormat(_DateFormat5);
        return df.format(date);
    }


    /**
     * Time in GMT; FormatLocalTime gives the device-local time instead.
     */
    public static String FormatTime (Date date) {
        DateFormat df = new SimpleDateFormat(_TimeFormat);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * Default-zone time in which only the exact values 12:00 AM and 12:00 PM become Midnight and
     * Noon; 12:01 AM stays numeric. The match relies on the default locale printing English AM/PM
     * markers.
     */
    public static String FormatTimeForSchedule (Date date) {
        DateFormat df = new SimpleDateFormat(_TimeFormat);
        String dateString =  df.format(date);
        if (dateString.equals("12:00 AM")) dateString = "Midnight";
        if (dateString.equals("12:00 PM")) dateString = "Noon";
        return dateString;


    }
    /**
     * Same GMT-to-GMT handling as FormatDateTimeString without the six-character cut; trailing
     * text after the milliseconds is ignored by parse, and only the time is printed.
     */
    public static String FormatTimeString(String strDate ) {
        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strDate);
        String str2 = matcher.replaceAll(" ");
        Date serverDate;
        SimpleDateFormat df = new SimpleDateFormat(_ServerFormat,Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            serverDate = df.parse(str2);
        } catch (Exception ex) {
            return null;
        }
        DateFormat dfOut = new SimpleDateFormat(_TimeFormat);
        dfOut.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dfOut.format(serverDate);
    }

    public static String FormatLocalDateTime(Date dt) {
        DateFormat df = new SimpleDateFormat(_DateTimeFormat);
        return df.format(dt);
    }
    public static String FormatLocalTime (Date dt) {
        DateFormat df = new SimpleDateFormat(_TimeFormat);
        return df.format(dt);
    }
    /**
     * The parameter holds epoch milliseconds, shown as default-zone 12-hour time.
     */
    public static String FormatLocalTime (long time24) {
        Date date = new Date();
        date.setTime(time24);
        DateFormat df = new SimpleDateFormat(_TimeFormat);
        return df.format(date);
    }
    /** Reads back a time that FormatLocalTime wrote. */
    public static Date ParseLocalTime (String time) throws java.text.ParseException {
        // The result carries only hour and minute, on the epoch day in the default zone, so
        // comparing it with a full timestamp needs the date added.
        return new SimpleDateFormat(_TimeFormat).parse(time);
    }
    /**
     * Haversine great-circle distance from degree inputs with Earth's mean radius in miles, so the
     * result is in miles; two identical points give a = 0 and a distance of 0.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        // a is the haversine of the central angle between the points, and c below is that angle in
        // radians.
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return dist;
    }


    /**
     * Maps the current default-zone DAY_OF_WEEK to the name in each case; returns an empty string
     * if no case matches.
     */
    public static String getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int mDay = calendar.get(Calendar.DAY_OF_WEEK);

        String day = "";
        switch (mDay) {
            case ((Calendar.SUNDAY)):
                day = "Sunday";
                break;
            case ((Calendar.MONDAY)):
                day = "Monday";
                break;
            case ((Calendar.TUESDAY)):
                day = "Tueday";
                break;
            case ((Calendar.WEDNESDAY)):
                day = "Wednesday";
                break;
            case ((Calendar.THURSDAY)):
                day = "Thursday";
                break;
            case ((Calendar.FRIDAY)):
                day = "Friday";
                break;
            case ((Calendar.SATURDAY)):
                day = "Saturday";
                break;
        }
        return day;
    }
    /**
     * Returns true only when str1's calendar day, read in UTC, is strictly before str2's. Parsing
     * stops after yyyy-MM-dd, so time of day is ignored and the same day gives false. A parse
     * failure also gives false.
     */
    public static boolean compareDatesByCompareTo(String str1, String str2) {

        boolean smaller = false;
        String regex = "T";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher;
        matcher = pattern.matcher(str1);
        str1 = matcher.replaceAll(" ");
        matcher = pattern.matcher(str2);
        str2 = matcher.replaceAll(" ");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            java.util.Date firstDate = sdf.parse( str1 );
            java.util.Date secondDate = sdf.parse ( str2 );

            if ( firstDate.compareTo( secondDate ) < 0 ) {
                smaller = true;
            } else {
                smaller = false;
            }
        } catch (Exception ex ) {
            smaller = false;
        }
        return smaller;
    }
    /**
     * Decodes the bytes, scales them to an 80dp square at the device density (e.g. 160x160 px at
     * density 2.0, smaller images scaled up), then masks the result to a circle. Bytes that do not
     * decode, or any exception, return the placeholder instead.
     */
    public static Bitmap getCroppedBitmap(Context context, byte[] image) {
        Bitmap _bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (_bmp != null) {
            try {
                int imageSize = 80;
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSize, context.getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSize, context.getResources().getDisplayMetrics());
                if (_bmp.getHeight() > height || _bmp.getWidth() > width) {
                    if (width > height) {
                        height = (int) (width * ((float) height / (float) width));
                    } else {
                        width = (int) (width * ((float) width / (float) height));
                    }
                }
                Bitmap scaled = Bitmap.createScaledBitmap(_bmp, width, height, true);
                // createScaledBitmap may hand back the source when the size already matches
                if (scaled != _bmp) {
                    // The decoded source is not used after _bmp is reassigned, so it is freed
                    // here; the check above keeps a shared bitmap from being recycled while still
                    // in use.
                    _bmp.recycle();
                }
                _bmp = scaled;

                Bitmap output = Bitmap.createBitmap(_bmp.getWidth(), _bmp.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(output);
                final Paint paint = new Paint();

                final Rect rect = new Rect(0, 0, _bmp.getWidth(), _bmp.getHeight());

                paint.setAntiAlias(true);
                // Clearing to fully transparent keeps every pixel outside the circle see-through.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xFF424242);
                // The radius is half the width; the bitmap is square, so the circle touches all
                // four edges.
                canvas.drawCircle(_bmp.getWidth() / 2, _bmp.getHeight() / 2, _bmp.getWidth() / 2, paint);
                // SRC_IN keeps the image's pixels only where the circle was drawn, so the paint
                // color never shows in the output.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(_bmp, rect, rect, paint);
                return output;

            } catch (Exception ex) {

                Bitmap output = getCroppedPlaceHolder(context);
                return output;
            }
        }
        Bitmap output = getCroppedPlaceHolder(context);
        return output;
    }

    /**
     * Applies the same circular mask to the bundled placeholder drawable at its decoded pixel
     * size, without the 80dp scaling.
     */
    public static Bitmap getCroppedPlaceHolder(Context context) {

        Bitmap _bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.non_profile);

        Bitmap output = Bitmap.createBitmap(_bmp.getWidth(), _bmp.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, _bmp.getWidth(), _bmp.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawCircle(_bmp.getWidth() / 2, _bmp.getHeight() / 2, _bmp.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(_bmp, null, rect, paint);
        return output;
    }

    public static Bitmap buildNoticeCountImage(Context context, String noticeCount, String colorBackground, int textSize, String textColor) {
        // Passing null for colorBorder draws the badge without a ring.
        return buildNoticeCountImage(context, noticeCount, colorBackground, textSize, textColor, null);
    }

    /**
     * Draws count text centered on a filled circle. textSize -1 to 4 picks a multiplier from 0.6
     * to 1.9, and any other value keeps 1. The base size is Paint's default text size times
     * display density. Color.parseColor throws on unparsable color strings.
     */
    public static Bitmap buildNoticeCountImage(Context context, String noticeCount, String colorBackground, int textSize, String textColor, String colorBorder) {
        float fSize = 1;
        boolean drawBorder = false;
        Paint paint = new Paint();
        switch (textSize) {
            case (-1):
                fSize = (float) 0.6;
                break;
            case (0):
                fSize = (float) 0.8;
                break;
            case (1):
                fSize = (float) 1;
                break;
            case (2):
                fSize = (float) 1.3;
                break;
            case (3):
                fSize = (float) 1.6;
                break;
            case (4):
                fSize = (float) 1.9;
                break;
        }


        float scale = context.getResources().getDisplayMetrics().density;

        float textSp = new Paint().getTextSize() * scale;
        paint.setTextSize(textSp * fSize);

        float theWidth = paint.measureText(noticeCount);
        // The diameter comes from the width of "22", not from the real text, so the circle size
        // does not depend on the count's length. E.g. if "22" measures 20 px, theHeight is 24,
        // circleCenter 14 and the bitmap 28 px.
        float theHeight = paint.measureText("22") * (float) 1.2;


        float circleCenter;
        circleCenter = theHeight / 2 + 2;
        int imgCircleDiameter;


        if (colorBorder != null) {
            // has border
            drawBorder = true;
            // A border adds 2 px to the radius; in the example the bitmap becomes 32 px and the
            // background circle drawn 2 px smaller leaves a 2 px ring.
            circleCenter += 2;

        }

        imgCircleDiameter = (int) (circleCenter * 2);
        Bitmap myBitmap = Bitmap.createBitmap(imgCircleDiameter,
                imgCircleDiameter, Bitmap.Config.ARGB_8888);


        Canvas myCanvas = new Canvas(myBitmap);

        if (drawBorder) {
            paint.setColor(Color.parseColor(colorBorder));
            myCanvas.drawCircle(circleCenter, circleCenter,
                    circleCenter, paint);

            paint.setColor(Color.parseColor(colorBackground));
            myCanvas.drawCircle(circleCenter, circleCenter,
                    circleCenter - 2, paint);
        } else {
            paint.setColor(Color.parseColor(colorBackground));
            myCanvas.drawCircle(circleCenter, circleCenter,
                    circleCenter, paint);
        }


        // midPoint shifts the left edge by half the measured width; midVertical puts the baseline
        // so the ascent-to-descent span is centered on circleCenter.
        float midPoint = circleCenter - (theWidth / 2);
        float midVertical = circleCenter + (-paint.ascent() / 2) - (paint.descent() / 2); // Line centered in canvas.


        paint.setColor(Color.parseColor(textColor));


        myCanvas.drawText(noticeCount, midPoint, midVertical, paint);

        return myBitmap;

    }

    /**
     * Parses both strings as Date.toString()-style text and returns total minutes modulo 60, e.g.
     * 90 minutes apart gives 30. Any exception, including one from an unparsable string, returns
     * 0.
     */
    public static int GetTotalWorkoutDuration(String mCreateDate, String mEndDate) {
        try {
            Date dateStart = Lib.ConvertToDate(mCreateDate);
            Date dateEnd = Lib.ConvertToDate(mEndDate);
            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            calendarStart.setTime(dateStart);
            calendarEnd.setTime(dateEnd);

            int durationInSec = (int) ((calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) / 1000);
            return (durationInSec / 60) % 60;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Compares year, month and day in the default zone, so two instants can fall on the same local
     * day yet on different UTC days.
     */
    public static boolean SameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        c2.setTimeInMillis(t2);
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Null dates throw NullPointerException.
     */
    public static boolean SameDay(Date d1, Date d2) {
        return SameDay(d1.getTime(), d2.getTime());
    }
}
