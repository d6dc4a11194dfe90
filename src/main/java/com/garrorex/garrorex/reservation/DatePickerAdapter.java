/*
 * Lists selectable days as "E MMM d yyyy" text. A day's message view is shown only when
 * IsCloseFullDay finds the club closure covering that day or reaching into the next one. Rows are
 * recycled through a ViewHolder kept in the row tag.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ClubClosure;
import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerAdapter  extends ArrayAdapter<Day>{

	Context mContext;
	ClubClosure cl;
	ArrayList<Day> Daylist;
	public DatePickerAdapter(Context context,ArrayList<Day> values, ClubClosure cl) {
		super(context, R.layout.datepicker_list_row, values);
		mContext = context;
		Daylist = values;
		this.cl = cl;
	}

	@Override
	public int getCount() {
		return Daylist.size();
	}

	@Override
	public Day getItem(int position) {
		return Daylist.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Day item = getItem(position);

		ViewHolder viewHolder;

		if (convertView != null) 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else 
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.datepicker_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.textview_date);
			viewHolder.message = (TextView) convertView.findViewById(R.id.textview_message);
			convertView.setTag(viewHolder);
		}		
		
		SimpleDateFormat sdf = new SimpleDateFormat("E MMM d yyyy");
		viewHolder.date.setText(sdf.format(item.date));
		
		// The message view's visibility is set both ways every time, because a recycled row may
		// still show the previous day's state.
		if (IsCloseFullDay(item.date,cl)) 
		{
			viewHolder.message.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.message.setVisibility(View.GONE); 
		}
		
		return convertView;
	}

	/**
	 * Parses the closure's StartDate and EndDate as "MM/dd/yyyy h:mm a". If parsing throws, or cl
	 * is null, the exception is logged and the result is false.
	 */
	public boolean IsCloseFullDay(Date date, ClubClosure cl) 
	{
		Calendar cal = Calendar.getInstance();
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
		try 
		{
			Date Start = sdf.parse(cl.StartDate);
			Date End = sdf.parse(cl.EndDate);

			long StartTime = Start.getTime();
			long EndTime = End.getTime();
			long CurrentDate = date.getTime();

			cal.setTime(date);
			// NextDate is the same clock time one calendar day later and is used to test whether
			// the closure reaches into the following day.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			long NextDate = cal.getTime().getTime();
			
			// Outside the closure on this day: still closed if the closure covers the following day
			if (CurrentDate < StartTime || EndTime < CurrentDate && !cl.TBDFlag)
			{
				if (NextDate < StartTime)
				{
					return false;
				}
				if (EndTime < NextDate && !cl.TBDFlag)
				{
					return false;
				}
			}

			// Reached when the date falls inside the closure, when TBDFlag leaves the end open, or
			// when the closure overlaps the following day.
			return true;
		} 
		catch (Exception e) 
		{
			Log.d("Date",e.getMessage());
		}
		return false;
	}
	static class ViewHolder{
		TextView date;
		TextView message;
	}
}
