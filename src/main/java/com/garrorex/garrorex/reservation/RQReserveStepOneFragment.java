/*
 * First step of a racquetball reservation: the user picks a club, then a date. The club comes
 * either from the saved "RESERVER_CTCLUB" object or from ClubSoloActivity. It drives both the
 * club's current local time and the closure lookup, and both values are passed to
 * DatePickerActivity. When a date comes back, the club is saved again and RQReserveStepTwoActivity
 * starts with the club and day. On each resume the closure list is checked, and the date section
 * gives way to a closure message when the club is closed from now until at least two weeks out, or
 * indefinitely.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.ClubClosure;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RQReserveStepOneFragment extends Fragment {

	private Util util;
    private Club club;
    private LinearLayout mClubLinearLayout;
    private LinearLayout mDateLinearLayout;
    private Button mClubTextView;
    private Button mDateTextView;
    private Day day; 
	/**
	 * Club's current local time from the club database; it is set only once a club is known, and
	 * it is passed to the date picker.
	 */
	private Calendar clubTime;
    
    /**
     * Request codes for the club and date pickers; onActivityResult tells the two results apart by
     * them.
     */
    public static final int CLUB_REQUEST = 1000;
    public static final int DATE_REQUEST = 1050;
    public static final int DATE_RESULT = 1100;
    public static final String DATE_OBJECT = "com.garrorex.garrorex.reservation.date";

    LinearLayout linearlayout_date;
    TextView textView_message;
    /**
     * Closure entry matching the current club, or null; it is refreshed by GetClubClosures and
     * sent to the date picker.
     */
    ClubClosure clubClosure;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	util = new Util();
    	// Restores the club chosen on an earlier visit; when nothing is loaded, club stays null
    	// and the screen asks for a club.
    	club = (Club)util.LoadObject(getActivity(), "RESERVER_CTCLUB");
		GetClubTime();
    	    	
    	// Retain this fragment across configuration changes.
        setRetainInstance(true);
        
    }


	private void GetClubTime() {
		// Without a club there is no ID to look up, so clubTime keeps its previous value.
		if (club != null)
		{
			ClubDBOpenHelper mClubDBOpenHelper;
			mClubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			mClubDBOpenHelper.open();
			clubTime =  mClubDBOpenHelper.CurrentTimeAtClub(club.getClubId());
			mClubDBOpenHelper.close();
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.reservation_fragment_rqstep1, parent, false);

       // mDateLinearLayout and linearlayout_date come from two different IDs; only
       // linearlayout_date is shown or hidden by the closure check.
       mDateLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_date);

       mClubTextView = (Button) v.findViewById(R.id.textView_club);
       mDateTextView = (Button) v.findViewById(R.id.textView_date);

		linearlayout_date = (LinearLayout) v.findViewById(R.id.linearlayout_date);
		textView_message = (TextView) v.findViewById(R.id.textView_message);

		GPSLocationLib location = new GPSLocationLib(this.getContext());
		location.update();

        return v;
    }

    @Override
    public void onResume()
    {
    	super.onResume();

    	loadListeners();

    	if (club != null)
    	{
    		String  club_var = "<b>" + club.getDescription() + "</b><br>" + club.getAddress();
    		mClubTextView.setText(Html.fromHtml(club_var));
    	}
    	else
    	{
    		 mClubTextView.setText(Html.fromHtml("<b>Select a Club</b>"));
    	}

		// Re-run on each resume so the date section reflects the latest saved closure list.
		GetClubClosures();
    }
    
    private void loadListeners()
    {
    	mClubTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SearchClub");
				Intent clubIntent = new Intent(getActivity(), ClubSoloActivity.class);
    	    	startActivityForResult(clubIntent, CLUB_REQUEST);
			}
		});
    	
        mDateTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The date picker is given the club's time and closure, so it is not opened until
				// a club exists.
				if (club == null)
				{
					Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
				}
				else
				{
					AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SearchDate");
					Intent dateIntent = new Intent(getActivity(), DatePickerActivity.class);

					dateIntent.putExtra("clubtime", clubTime);
					dateIntent.putExtra("com.garrorex.garrorex.android.message", 1);
					dateIntent.putExtra("clubclosure", clubClosure);

					startActivityForResult(dateIntent, DATE_REQUEST);
				}
			}
		});
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == CLUB_REQUEST)
		{
			// A cancelled club search, or one with no data, leaves the current club and day
			// untouched.
			if (resultCode == Activity.RESULT_OK) 
			{
				if(data != null)
				{
					AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SelectClub");
					club = (Club) data.getSerializableExtra("selectedClub");
					// Club time and closure are recomputed for the new club, and any day chosen
					// earlier is cleared.
					GetClubTime();
					String club_var = "<b>" + club.getDescription() + "</b><br>" + club.getAddress();
					mClubTextView.setText(Html.fromHtml(club_var));
					day = null;
					GetClubClosures();
				}
			} 
		}
		else if (requestCode == DATE_REQUEST && data != null)
		{
			// Only a non-null intent is required here; the result code is not checked.
			day = (Day) data.getSerializableExtra(DATE_OBJECT);
            mDateTextView.setText(day.displayDate);

			// Saving here means the next onCreate restores this club, so a club is remembered only
			// once a date has been chosen.
			util.SaveObject(getActivity(), "RESERVER_CTCLUB", club);
			Intent intent = new Intent(getActivity(), RQReserveStepTwoActivity.class);
			intent.putExtra("selectedClub", club);
			intent.putExtra("daySelected", day);

			startActivity(intent);
		}
	}

	// Hides the date picker and shows a message while the selected club is closed
	private void GetClubClosures()
	{
		Util mUtil = new Util();
		// Closures come from the saved "fileClubClosures" list; when none is stored or the list is
		// empty, the date section is shown.
		ArrayList<ClubClosure> mClubClosureList = (ArrayList<ClubClosure>) mUtil.LoadObject(App.AppContext(), "fileClubClosures");

		this.clubClosure = null;
		if (mClubClosureList != null && mClubClosureList.size() > 0)
		{
			for (ClubClosure c : mClubClosureList)
			{
				// The first entry whose ClubID equals the club's ID wins, and later duplicates are
				// ignored.
				if (club != null && Integer.valueOf(club.getClubId()) == c.ClubID)
				{
					this.clubClosure = c;
					break;
				}
			}

		}

		if (this.clubClosure == null)
		{
			linearlayout_date.setVisibility(View.VISIBLE);
			textView_message.setVisibility(View.GONE);
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			Calendar calendarTrimmed = Calendar.getInstance();
			// Closure StartDate and EndDate must match MM/dd/yyyy h:mm a, or the parse throws into
			// the catch.
			SimpleDateFormat TodaysDate=new SimpleDateFormat("MM/dd/yyyy h:mm a");
			Date StartDateTime;
			Date EndDateTime;
			long StartDatelong;
			long EndDatelong;

			try
			{
				StartDateTime  = TodaysDate.parse(this.clubClosure.StartDate);
				EndDateTime = TodaysDate.parse(this.clubClosure.EndDate);
				StartDatelong = StartDateTime.getTime();
				EndDatelong = EndDateTime.getTime();

				// Copy the end date and time without milliseconds
				calendar.setTime(EndDateTime);
				// Starting from time zero clears the milliseconds, which set() alone would carry
				// over from the current time.
				calendarTrimmed.setTimeInMillis(0);
				calendarTrimmed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calendarTrimmed.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calendarTrimmed.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				calendarTrimmed.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
				calendarTrimmed.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
				calendarTrimmed.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

				EndDatelong = calendarTrimmed.getTime().getTime();

				Date today = new Date();
				long timestamp = today.getTime();
				calendar.setTime(today);

				// Moves to 14 days ahead and zeroes hours, minutes and seconds; the copy below
				// then drops milliseconds as well.
				calendar.add(Calendar.DATE, 14);
				calendar.set(Calendar.HOUR, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendarTrimmed.setTimeInMillis(0);
				calendarTrimmed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calendarTrimmed.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calendarTrimmed.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				calendarTrimmed.set(Calendar.HOUR, 0);
				calendarTrimmed.set(Calendar.MINUTE, 0);
				calendarTrimmed.set(Calendar.SECOND, 0);

				Date todayPlus14 = calendarTrimmed.getTime();
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				long todayplus14long = todayPlus14.getTime();

				// Hidden only when the closure has started and either runs to at least the start
				// of day 14 from now or is open-ended. For example, a closure that started
				// yesterday and ends in 20 days hides the section. One that ends in 5 days leaves
				// the date section visible.
				if ((StartDatelong <= timestamp) && (EndDatelong >= todayplus14long || this.clubClosure.TBDFlag))
				{
					linearlayout_date.setVisibility(View.GONE);
					textView_message.setVisibility(View.VISIBLE);

					calendar.setTime(EndDateTime);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
					// Parsing with the shorter pattern reads only the date part of EndDate, giving
					// that day's midnight.
					Date dateCompare=simpleDateFormat.parse(this.clubClosure.EndDate);
					String date = this.clubClosure.EndDate;
					// Show only the date when the closure ends at midnight
					if (EndDateTime.getTime() == dateCompare.getTime())
					{
						date = simpleDateFormat.format(dateCompare);
					}
					String message = "Club is temporarily closed for "+ this.clubClosure.Reason + " until " + date + ".\n Thank you for your patience";

					// An open-ended closure replaces the until-date message with one naming the
					// start instead.
					if (this.clubClosure.TBDFlag)
					{
						message = "Club temporarily closed due to " + this.clubClosure.Reason + " from " + this.clubClosure.StartDate + ". Opening date to be determined.\n Thank you for your patience";
					}

					textView_message.setText(message);
				}
				else
				{
					linearlayout_date.setVisibility(View.VISIBLE);
					textView_message.setVisibility(View.GONE);
				}
			}
			catch(Exception e)
			{
				// A parse failure only logs; the date section and message keep whatever visibility
				// they had before.
				Log.d("dATE",e.getMessage());
			}
		}
	}
}
