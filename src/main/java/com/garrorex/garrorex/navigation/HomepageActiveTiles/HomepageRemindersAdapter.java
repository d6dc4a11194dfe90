/*
 * Turns reminder items into list rows showing date, time and name. getCount caps the row count at
 * four, so only the first four items appear; after sorting in HomepageRemindersF, these are the
 * earliest. getView inflates a new row on every call and formats the item's date twice, once as
 * the day and once as the clock time.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HomepageRemindersAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<HomepageReminderItem> list;

    public HomepageRemindersAdapter(Context context, ArrayList<HomepageReminderItem> list) {
        super(context, R.layout.search_fragment_listclass, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        int count = list.size();
        // For example, seven reminders give four rows, while three pass through unchanged.
        if(count > 4) {
            count = 4;
        }
        return(count);
    }

    /**
     * Returns the item without a bounds check; callers pass positions of rows that are shown.
     */
    public HomepageReminderItem get(int position) {
        return(list.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a fresh row.
        View v = mInflater.inflate(R.layout.homepage_reminders_widget_row, parent, false);

        TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
        TextView tvTime = (TextView)v.findViewById(R.id.tvTime);
        TextView tvName = (TextView)v.findViewById(R.id.tvName);

        // The date shows as month-day-year with a four-digit year, and the time below shows as
        // 12-hour clock with an AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        tvDate.setText(dateFormat.format(list.get(position).date));

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        tvTime.setText(timeFormat.format(list.get(position).date));

        tvName.setText(list.get(position).className);

        return v;
    }
}
