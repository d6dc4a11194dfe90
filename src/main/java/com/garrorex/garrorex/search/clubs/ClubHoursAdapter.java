/*
 * Adapter that draws each ClubHours entry as a row of day, hours and kids-club text, and shades
 * the row whose day is today in light gray. It inflates a new row on every call rather than
 * reusing convertView.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.ClubHours;
import com.garrorex.lafitnesslib.R;

import java.util.Calendar;
import java.util.List;

public class ClubHoursAdapter extends ArrayAdapter<ClubHours>
{
	private final Context context;
	private final List<ClubHours> hours;
	private LayoutInflater inflater;
	
	public ClubHoursAdapter(Context context, List<ClubHours> hours)
	{
		super(context, R.layout.search_fragment_clubhoursdetail, hours);
		this.context = context;
        this.hours = hours;		
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The inflater is fetched and a fresh row inflated for each position; convertView is never
		// reused.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the view
		View rowView = inflater.inflate(R.layout.search_fragment_clubhoursdetail, parent, false);
		// Setup the view components
		TextView day = (TextView) rowView.findViewById(R.id.textView_SearchClubHourDay);
		// This local TextView shadows the hours field, so the list is reached through this.hours.
		TextView hours = (TextView) rowView.findViewById(R.id.textView_SearchClubHourHours);
		TextView kk = (TextView) rowView.findViewById(R.id.textView_SearchClubHourKK);
		
		day.setText(this.hours.get(position).getDay());
		hours.setText(this.hours.get(position).getHours());
		kk.setText(this.hours.get(position).getKidsKlub());
		
        // Get the current day
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK is mapped to a three-letter name; for example MONDAY gives "Mon". A row is
        // shaded only when getDay() returns exactly that string, with the same case.
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        String currentDay = "";
        
        switch (today) {
        case Calendar.SUNDAY:
            currentDay = "Sun";
            break;
        case Calendar.MONDAY:
        	currentDay = "Mon";
            break;
        case Calendar.TUESDAY:
        	currentDay = "Tue";
            break;
        case Calendar.WEDNESDAY:
        	currentDay = "Wed";
            break;
        case Calendar.THURSDAY:
        	currentDay = "Thu";
            break;
        case Calendar.FRIDAY:
        	currentDay = "Fri";
            break;
        case Calendar.SATURDAY:
        	currentDay = "Sat";
            break;
        }

        if (currentDay.equals(this.hours.get(position).getDay()))
        {
        	rowView.setBackgroundColor(Color.LTGRAY);
        }

		return rowView;
	}
}
