/*
 * Fills each row of a whirlpool hours list with a day and a time range, taking both from two
 * parallel string lists at the same position. The row count comes from the hours list passed to
 * the superclass, so the days list needs an entry for each hours entry.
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

public class ClubHoursWhirlpoolAdapter extends ArrayAdapter<String> {

	private final Context context;
	private ArrayList<String> whirlpoolDays, whirlpoolHours;
	private LayoutInflater inflater;

	public ClubHoursWhirlpoolAdapter(Context context,
			ArrayList<String> whirlpoolDays, ArrayList<String> whirlpoolHours) {
		super(context, R.layout.search_fragment_clubhourswhirlpooldetail,
				whirlpoolHours);
		this.context = context;
		this.whirlpoolDays = whirlpoolDays;
		this.whirlpoolHours = whirlpoolHours;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detailsView = inflater.inflate(
				R.layout.search_fragment_clubhourswhirlpooldetail, parent,
				false);
		TextView day = (TextView) detailsView
				.findViewById(R.id.textView_SearchWhirlpoolHourDay);
		TextView startTime = (TextView) detailsView
				.findViewById(R.id.textView_SearchWhirlpoolHourStartTime);
		TextView endTime = (TextView) detailsView
				.findViewById(R.id.textView_SearchWhirlpoolHourEndTime);
		TextView dash = (TextView) detailsView
				.findViewById(R.id.textView_SearchWhirlpoolHourDash);

		// Splitting on the dash turns "6:00 AM - 9:00 PM" into a start of "6:00 AM" and an end of
		// "9:00 PM" after trimming. An entry with no dash gives one piece, so only the start is
		// set, and the dash and end views keep whatever text the layout gives them.
		String[] whirlpool_hours = whirlpoolHours.get(position).split("-");
		day.setText(whirlpoolDays.get(position));
		startTime.setText(whirlpool_hours[0].trim());
		if (whirlpool_hours.length > 1) {
			dash.setText("-");
			endTime.setText(whirlpool_hours[1].trim());
		}

		return detailsView;
	}
}
