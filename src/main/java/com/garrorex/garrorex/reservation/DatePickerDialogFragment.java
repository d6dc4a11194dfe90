/*
 * Shows a dialog that lists 14 consecutive dates, starting from a club time passed in the
 * arguments, and sends the chosen Day back to the target fragment. newInstance packs the type and
 * the Calendar into the arguments. onCreateDialog unpacks them, builds the list with CreateDayList
 * and shows each entry's displayDate, so a tapped position indexes straight into dayList. Type 0
 * starts the list the day after the club time, and any other type starts on that day. A tap sends
 * a result only for types 0 and 1.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment 
{
	private ArrayList<Day> dayList;
	private Calendar clubTime;
	private int type;

	/**
	 * Argument key for the type. DatePickerFragment uses the same string for its own type key.
	 */
	public static final String TYPE = "com.garrorex.garrorex.android.message";
	
	/**
	 * The Calendar is stored as a Serializable under "clubtime", and onCreateDialog reads it back
	 * under that exact key.
	 */
	public static DatePickerDialogFragment newInstance(int type, Calendar clubTime)
	{ 
		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putSerializable("clubtime", clubTime);
		
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		fragment.setArguments(args);
    
		return fragment;
	}
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// getArguments() is null unless the fragment was built through newInstance. clubTime must
		// be set here, before CreateDayList, because that method reads the field.
		type = getArguments().getInt(TYPE);
		clubTime = (Calendar)getArguments().getSerializable("clubtime");
		dayList = CreateDayList(type);
		ArrayList<CharSequence> names = new ArrayList<CharSequence>();
		for (Day day : dayList)
		{
			names.add(day.displayDate);
		}

		// The array keeps the order of dayList, so the item index passed to onClick selects the
		// matching Day.
		final CharSequence[] days = new CharSequence[names.size()];
		names.toArray(days);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("Select a Date");
		builder.setItems(days, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) 
			{
				if(type == 0)
				{
					Day day = dayList.get(item);
					Intent data = new Intent();
					data.putExtra("com.garrorex.garrorex.reservation.date", day);
			    	// A target fragment must be set before the dialog is shown. The Day goes
			    	// straight to its onActivityResult with the step-one request and result codes,
			    	// not through the fragment manager.
			    	getTargetFragment().onActivityResult(PTReserveStepOneFragment.DATE_REQUEST, PTReserveStepOneFragment.DATE_RESULT, data);
				    dismiss();
				    return;
				}
				else if(type == 1)
				{
					Day day = dayList.get(item);
					Intent data = new Intent();
					data.putExtra("com.garrorex.garrorex.reservation.date", day);
			    	getTargetFragment().onActivityResult(PTReserveStepOneFragment.DATE_REQUEST, PTReserveStepOneFragment.DATE_RESULT, data);
			    	dismiss();
				}

			}
		});
		
		 builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		 {
	            public void onClick(DialogInterface dialog, int id) 
	            {
	                dismiss();
	            }
	        });		

		
		return builder.create();
	}	
	
	private ArrayList<Day> CreateDayList(int type)
	{
		Date now = clubTime.getTime();
		// type 0 starts the list on the following day
		if(type == 0)
		{
			// 86400000 ms is 24 × 60 × 60 × 1000, so the start moves forward by exactly 24 hours
			// from the club time's instant.
			now = new Date(clubTime.getTimeInMillis() + 86400000);
		}
		
		// A fresh Calendar in the device's default time zone. Only clubTime's instant is carried
		// over, not its zone.
		Calendar calendar = Calendar.getInstance();
		
		ArrayList<Day> dayList = new ArrayList<Day>();
		// Each pass resets the calendar to the start and then adds counter days, so entry i is
		// start + i days. For example, counter 13 gives the last of 14 days, and Calendar.add
		// handles month and year rollover.
		for (int counter = 0; counter < 14; counter++)
		{
			calendar.setTime(now);
			calendar.add(Calendar.DAY_OF_MONTH, counter);
			Date newDate = calendar.getTime();
			Day day = new Day();
			// DayName is always the short US English weekday. displayDate uses the default locale
			// for the "E MMM d yyyy" pattern.
			day.DayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

			SimpleDateFormat format = new SimpleDateFormat("E MMM d yyyy");
			day.displayDate = format.format(newDate);

			day.date = newDate;
			
			dayList.add(day);	
		}

		return dayList;
	}	
}
