/*
 * Full-screen version of the date picker. It lists 14 dates from the club time in a ListView
 * through DatePickerAdapter, which also receives the club's closures. onCreate reads the
 * arguments, onCreateView inflates the list and wires taps, and onResume rebuilds the days and the
 * adapter. A tap on a date that the adapter does not report as closed all day finishes the host
 * activity, with the Day as result data under result code 1050.
 */
package com.garrorex.garrorex.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.ClubClosure;
import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends Fragment {
	
	ListView listview_dates;
	ArrayList<Day> Daylist;
	DatePickerAdapter adapter;
	/**
	 * Given to the adapter, which uses it both when showing rows and for the full-day-closed check
	 * when a row is tapped.
	 */
	ClubClosure clubClosure;
	
	private Calendar clubTime;
	private int type;
	
	public static final String TYPE = "com.garrorex.garrorex.android.message";	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		clubTime = (Calendar)getArguments().getSerializable("clubtime");
		// Defaults to 1 when the argument is absent, which starts the list on the club time's own
		// day.
		type = getArguments().getInt(TYPE, 1);
		clubClosure = (ClubClosure)getArguments().getSerializable("clubclosure");
		Daylist = new ArrayList<Day>();

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.datepicker_list, container,
				false);
		
		listview_dates = (ListView)rootView.findViewById(R.id.listview_dates);
		
		// The adapter is assigned later, in LoadDaylist during onResume. Any exception from the
		// lookup, the closure check or finishing is caught and ignored, so a failing tap does
		// nothing.
		listview_dates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
	
				try{
		
					Day item = adapter.getItem(position);
		
					// Dates that IsCloseFullDay reports as closed are ignored, and the screen
					// stays open.
					if(!adapter.IsCloseFullDay(item.date,clubClosure))
					{
						Intent data = new Intent();
						data.putExtra("com.garrorex.garrorex.reservation.date", item);
						// The calling activity has to check result code 1050 and read the Day
						// under the same extra key that the dialog version uses.
						getActivity().setResult(1050, data);
						getActivity().finish();
					}
				}catch(Exception ex){
					
				}
			}
		});
	
		return rootView;
	}

	public static DatePickerFragment newInstance(int type, Calendar clubTime, ClubClosure clubClosure) { 
		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putSerializable("clubtime", clubTime);
		args.putSerializable("clubclosure", clubClosure);
		
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.setArguments(args);
    
		return fragment;
	}
	
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume. Because clubTime and type are fixed in onCreate, the list is
		// the same each time, but the adapter object is replaced.
		LoadDaylist();
	}
	
	/**
	 * Depends on listview_dates from onCreateView, which the fragment lifecycle runs before
	 * onResume.
	 */
	private void LoadDaylist() {
	
		Daylist = CreateDayList(type);
		adapter = new DatePickerAdapter(getActivity(), Daylist,clubClosure);
		listview_dates.setAdapter(adapter);
	}
	
	/**
	 * Same start-date rule as the dialog version: type 0 adds exactly 24 hours, and other types
	 * start at the club time.
	 */
	private ArrayList<Day> CreateDayList(int type)
	{
		Date now = clubTime.getTime();
		// type 0 starts the list on the following day
		if(type == 0)
		{
			now = new Date(clubTime.getTimeInMillis() + 86400000);
		}
		
		Calendar calendar = Calendar.getInstance();
		
		ArrayList<Day> dayList = new ArrayList<Day>();
		// Entry i is the start date plus i calendar days, for 14 entries.
		for (int counter = 0; counter < 14; counter++)
		{
			calendar.setTime(now);
			calendar.add(Calendar.DAY_OF_MONTH, counter);
			Date newDate = calendar.getTime();
			Day day = new Day();
			day.DayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

			SimpleDateFormat format = new SimpleDateFormat("E MMM d yyyy");
			day.displayDate = format.format(newDate);

			day.date = newDate;
			
			dayList.add(day);	
		}

		return dayList;
	}
}
