/*
 * Shows each CheckinSummary as a row holding its raw DateStr and ClubName. Rows are reused through
 * a ViewHolder stored in each row's tag. Every row is disabled, so the list is display-only.
 * getItem and getCount read the list reference given to the constructor, and no code in this file
 * calls the private date formatter.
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
 * MembershipCheckinAdapter
 *
 * @see ArrayAdapter<CheckinSummary>
 */
public class MembershipCheckinAdapter extends ArrayAdapter<CheckinSummary> {
    private ArrayList<CheckinSummary> checkins;
    private Context context;

    public MembershipCheckinAdapter(Context context, ArrayList<CheckinSummary> checkins) {
        super(context, R.layout.membership_adapter_checkin, checkins);
        this.checkins = checkins;
        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turning off every position means no row reacts to taps.
        return false;
    }

    public CheckinSummary getItem(int position) {
        return checkins.get(position);
    }

    @Override
    public int getCount() {
        return checkins.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row != null) {
            // A reused row already carries its holder in the tag, so the two findViewById lookups
            // run only for newly inflated rows.
            holder = (ViewHolder) row.getTag();
        } else {
            LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.membership_adapter_checkin, parent, false);
            holder = new ViewHolder();

            holder.dateTextView = (TextView) row.findViewById(R.id.textView_date);
            holder.clubTextView = (TextView) row.findViewById(R.id.textView_club);

            row.setTag(holder);
        }

        // The date is shown exactly as stored in DateStr, with no formatting.
        holder.dateTextView.setText(getItem(position).DateStr);
        holder.clubTextView.setText(getItem(position).ClubName);

        return row;
    }


    static class ViewHolder {
        TextView dateTextView;
        TextView clubTextView;
    }

    /**
     * Turns "T" into a space, drops the last six characters, and parses the rest as yyyy-MM-dd
     * HH:mm:ss.SSS in GMT. It formats the result as "EEEE, MMMM d, yyyy h:mma", also in GMT, so
     * the clock time is unchanged and only the layout and the day and month names change. A parse
     * failure returns null. A string shorter than six characters throws from substring, because
     * that call is outside the try block.
     */
    private String FormatDateTimeString(String timeStr) {

        String test = timeStr.replace("T", " ");
        String test2 = test.substring(0, test.length() - 6);
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date localTime;
        try {  localTime = input.parse(test2); }
        catch (Exception ex) { return null; }
        SimpleDateFormat localDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mma");
        localDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strColonesTime = localDateFormat.format(localTime);
        return strColonesTime;
    }
}
