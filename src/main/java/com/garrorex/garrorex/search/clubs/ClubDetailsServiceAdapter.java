/*
 * Adapts a list of amenity hour rows for a ListView, where element 0 of each row is the day and
 * element 1 is a time range. Each call to getView inflates a new row and splits the range on
 * hyphens to fill the start, dash and end fields.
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

public class ClubDetailsServiceAdapter extends ArrayAdapter<ArrayList<String>> {
	private final Context context;
	private ArrayList<ArrayList<String>> amenityHours;
	private LayoutInflater inflater;

	public ClubDetailsServiceAdapter(Context context, ArrayList<ArrayList<String>> hours) {
		super(context, R.layout.search_fragment_clubamenitydetail, hours);
		this.context = context;
		amenityHours = hours;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.search_fragment_clubamenitydetail, parent, false);

		TextView day = (TextView) view.findViewById(R.id.textView_SearchAmenityHourDay);
		TextView startTime = (TextView) view.findViewById(R.id.textView_SearchAmenityHourStartTime);
		TextView endTime = (TextView) view.findViewById(R.id.textView_SearchAmenityHourEndTime);
		TextView dash = (TextView) view.findViewById(R.id.textView_SearchAmenityHourDash);

		// "6:00 AM - 9:00 PM" splits into a start and an end that are trimmed; with no hyphen only
		// the start is set, and parts after a second hyphen are dropped.
		String[] times = amenityHours.get(position).get(1).split("-");


		day.setText(amenityHours.get(position).get(0).trim());
		startTime.setText(times[0].trim());
		if (times.length >1) {
			dash.setText("-");
			endTime.setText(times[1].trim());
		}



		return view;
	}
}
