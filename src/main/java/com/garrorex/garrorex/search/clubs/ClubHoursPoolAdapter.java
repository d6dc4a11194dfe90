/*
 * Adapter that pairs two parallel lists, days and time ranges, one row per position, and splits
 * each range at the hyphen into start and end columns. The row count comes from poolHours, the
 * list handed to the superclass.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubHoursPoolAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private ArrayList<String> poolDays;
    private ArrayList<String> poolHours;
	private LayoutInflater inflater;
	
	public ClubHoursPoolAdapter(Context context, ArrayList<String> poolDays, ArrayList<String> poolHours)
	{
		// The count follows poolHours, so poolDays must be at least as long.
		super(context, R.layout.search_fragment_clubhourspooldetail, poolHours);
		this.context = context;
        this.poolDays = poolDays;
		this.poolHours = poolHours;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated every time; convertView is ignored.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the view
		View rowView = inflater.inflate(R.layout.search_fragment_clubhourspooldetail, parent, false);
		// Setup the view components
		TextView day = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourDay);
		TextView starttime = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourStartTime);
		TextView endtime = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourEndTime);
		TextView dash = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourDash);
		
		// For example "6:00 AM-9:00 PM" gives "6:00 AM" and "9:00 PM"; text with no hyphen fills
		// only the start column.
		String[] times = poolHours.get(position).split("-");

		day.setText(poolDays.get(position));
		starttime.setText(times[0].trim());
		if(times.length > 1)
        {
            dash.setText("-");
            endtime.setText(times[1].trim());
        }

		return rowView;
	}
}
