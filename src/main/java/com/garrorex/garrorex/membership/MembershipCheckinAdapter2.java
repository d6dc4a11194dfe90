/*
 * Shows each check-in as a single line, "formatted date - club name", in the layout whose id is
 * passed to the constructor; that layout must contain textView_detail. get gives bounds-checked
 * access to the same list, and MembershipCheckinFragment uses it when building its share text.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.CheckinSummary;
import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MembershipCheckinAdapter2
 *
 * @see ArrayAdapter<CheckinSummary>
 */
public class MembershipCheckinAdapter2 extends ArrayAdapter<CheckinSummary> {
    private LayoutInflater inflater;
    private int id;
    private ArrayList<CheckinSummary> checkins;

    public MembershipCheckinAdapter2(Context context, int id, ArrayList<CheckinSummary> checkins) {
        super(context, id, checkins);
        inflater = LayoutInflater.from(context);
        this.checkins = checkins;
        this.id = id;
    }

    /**
     * An out-of-range position returns a new, empty CheckinSummary instead of throwing, so callers
     * always get an object back.
     */
    public CheckinSummary get(int position) {
        if (position < 0 || position >= checkins.size()) {
            return new CheckinSummary();
        }
        return checkins.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception from inflating, looking up the view, or formatting is swallowed. The view
        // is then returned in whatever state it reached, so a reused row keeps its earlier text.
        try {

            if (convertView == null) {
                convertView = inflater.inflate(id, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView_detail);
            CheckinSummary item = checkins.get(position);
            // If FormatDateTimeString returns null, string concatenation makes the line read "null
            // - " followed by the club name.
            textView.setText(FormatDateTimeString(item.DateStr) + " - " + item.ClubName);

        } catch (Exception ex) {

        }

        return convertView;
    }

    private String FormatDateTimeString(String timeStr) {

        // Drops the last six characters after replacing "T", then parses the rest in GMT. Parse
        // failures return null, and strings shorter than six characters throw from substring.
        String test = timeStr.replace("T", " ");
        String test2 = test.substring(0, test.length() - 6);
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date localTime;
        try {  localTime = input.parse(test2); }
        catch (Exception ex) { return null; }
        // The output is a numeric month-day-year followed by a 12-hour time, for example
        // "3-05-yyyy 7:15PM". Formatting in GMT, the same zone used for parsing, keeps the clock
        // time unchanged.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("M-dd-yyyy h:mma");
        localDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strColonesTime = localDateFormat.format(localTime);
        return strColonesTime;
    }

}
