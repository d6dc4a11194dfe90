/*
 * Adapter for dialog rows given as string lists, where item 0 is the day and item 1 a time range
 * split at the hyphen into start and end columns. ClubHoursExtraFragment creates it with the rows
 * it receives.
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

public class ClubHoursExtraAdapter extends ArrayAdapter<ArrayList<String>>
{
	private final Context context;
	private ArrayList<ArrayList<String>> extraHours;
	private LayoutInflater inflater;
	
	public ClubHoursExtraAdapter(Context context, ArrayList<ArrayList<String>> extraHours)
	{
		super(context, R.layout.search_fragment_clubhourspooldetail, extraHours);
		this.context = context;
        this.extraHours = extraHours;		
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the view
		View rowView = inflater.inflate(R.layout.search_fragment_clubhourspooldetail, parent, false);
		// Setup the view components
		TextView day = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourDay);
		TextView starttime = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourStartTime);
		TextView endtime = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourEndTime);
		TextView dash = (TextView) rowView.findViewById(R.id.textView_SearchPoolHourDash);
		
		// Each inner list needs at least two items. For example "5:00 AM - 11:00 PM" splits into
		// "5:00 AM " and " 11:00 PM", which are trimmed before display.
		String[] times = extraHours.get(position).get(1).split("-");

		day.setText(extraHours.get(position).get(0));
		starttime.setText(times[0].trim());
		// With no hyphen the whole text goes to the start column, and the dash and end views keep
		// their layout text; any piece after a second hyphen is not shown.
		if(times.length > 1)
        {
            dash.setText("-");
            endtime.setText(times[1].trim());
        }

		return rowView;
	}
}
