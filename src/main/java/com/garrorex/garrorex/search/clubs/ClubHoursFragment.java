/*
 * Shows a club's weekly hours, its holiday hours and one link for each extra schedule type.
 * onCreate reads the club id from the arguments, and ShowClubHours loads the club, hours and
 * holiday text from the local database into fields. onCreateView builds the views from those
 * fields, so the load must come first. Each link logs an analytics event that depends on login
 * state, then opens ClubHoursExtraFragment with the hours filtered to that schedule type.
 */
package com.garrorex.garrorex.search.clubs;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubHours;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.FormatClubAmenityHours;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ClubHoursFragment extends Fragment
{
	private ArrayList<ClubHours> hours;
	private TextView holidayTextViewTitle;
	private TextView holidayTextViewDetail;
	private String holidayHours;
	private ListView hourListView;
	private String clubID;
	private Club club;
    private LinearLayout ll_ExtraHours;
	
    /**
     * Request code passed to setTargetFragment when the extra-hours dialog is shown.
     */
    public static final int EXTRA_TIME = 1;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The arguments must hold "selectedClub", which newInstance puts there.
		clubID = getArguments().getString("selectedClub");
		// Runs before any view exists, so only the data fields are filled here.
		ShowClubHours();
		
		setRetainInstance(true);
	}
	
	public static ClubHoursFragment newInstance(String clubID)
	{
		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);
       
		ClubHoursFragment hf = new ClubHoursFragment();
		hf.setArguments(args);
		
		return hf;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.search_fragment_clubhours, container, false);
		
		// Initialize the variables for the view
		hourListView = (ListView) view.findViewById(R.id.listViewClubHours);
        holidayTextViewTitle = (TextView)view.findViewById(R.id.txtViewClubHolidayHoursTitle);
		holidayTextViewDetail = (TextView) view.findViewById(R.id.txtViewClubHolidayHoursDetail);
		holidayTextViewDetail.setMovementMethod(new ScrollingMovementMethod());

        // A null holidayHours leaves both holiday views as inflated; an empty string hides them;
        // any other text is shown.
        if (holidayHours != null)
        {
            if(holidayHours.length() > 0)
            {
                holidayTextViewDetail.setText(holidayHours);
            }
            else
            {
                holidayTextViewTitle.setVisibility(View.GONE);
                holidayTextViewDetail.setVisibility(View.GONE);
            }
        }

        // When hours failed to load, both the list and the schedule-type links are skipped.
        if (hours != null)
        {
            // Populate club hours
            ClubHoursAdapter clubhours = new ClubHoursAdapter(getActivity(), hours);

            hourListView.setAdapter(clubhours);
            hourListView.setClickable(false);

            // Get the container for the additional hour links
            ll_ExtraHours = (LinearLayout)view.findViewById(R.id.llExtraHours);

            final FormatClubAmenityHours fch = new FormatClubAmenityHours();
            // Get the unique hour types
            HashMap<String,String> hourTypes = fch.HourTypes(hours);

            // Get the HourTypes as a list and sort them by key
            String[] keys = hourTypes.keySet().toArray(new String[hourTypes.size()]);
            // A HashMap has no fixed order, so sorting gives the links a steady alphabetical
            // order.
            Arrays.sort(keys);

            // Dynamically add a textview for each hour type
            if (hourTypes.size() > 0)
            {
                for (String key: keys)
                {
                    TextView textView = new TextView(getActivity());
                    textView.setClickable(true);

                    // Full width, wrapping height, weight 1; the margin and padding values are
                    // pixels, while setTextSize(16) is in sp.
                    TableLayout.LayoutParams llparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
                    llparams.setMargins(16, 16, 16, 0); //(left,top,right,bottom)
                    textView.setLayoutParams(llparams);

                    textView.setTextSize(16);
                    textView.setPadding(16, 0, 16, 0);
                    textView.setTextColor(getResources().getColor(R.color.RoyalBlue));

                    textView.setVisibility(View.VISIBLE);

                    textView.setText(key);
                    // The tag packs id and title as "id|title", for example "12|Sauna". onClick
                    // splits on an escaped pipe because split takes a regex, and it reads only the
                    // first two pieces.
                    textView.setTag(hourTypes.get(key) + "|" + key);

                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String[] tags = ((String) v.getTag()).split("\\|");
                            String scheduleTypeID = tags[0];
                            String title = tags[1];

                            Lib lib = new Lib();
                            // The analytics category and label prefix depend on whether the user
                            // is logged in.
                            if (lib.IsUserLoggedIn(getActivity()))
                            {
                                AnalyticsLib.TrackEvent("home_loggedin", "hl_findclub", "hl_clubhours_scheduletypeid_" + scheduleTypeID);
                            }
                            else
                            {
                                AnalyticsLib.TrackEvent("home_not_loggedin", "hnl_findclub", "hnl_clubhours_scheduletypeid_" + scheduleTypeID);
                            }

                            // The ScheduleTypeID is stored in the tag, so use it to limit the results returned by the FormatClubHours formatting class
                            ArrayList<ArrayList<String>> extrahours = fch.FormatClubHours(hours, scheduleTypeID);
                            FragmentManager fm = getFragmentManager();
                            ClubHoursExtraFragment thf = ClubHoursExtraFragment.newInstance(extrahours, title);
                            // Links the dialog to this fragment with EXTRA_TIME as request code,
                            // then shows it with no tag.
                            thf.setTargetFragment(ClubHoursFragment.this, EXTRA_TIME);
                            thf.show(fm, null);
                        }
                    });

                    // Add the textview to the container
                    ll_ExtraHours.addView(textView);
                }
            }
        }



        return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The screen is tracked on every resume, not only on first display.
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_club_hoursTab));
	}

	/**
	 * Loads the club, its hours and its holiday hours through the shared database helper, using
	 * the application context because this runs in onCreate.
	 */
	private void ShowClubHours()
    {
        // Try to get club hours from local database
        try
        {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			club =db.getClubByClubID(clubID);
			hours = db.getClubHours(clubID);
			// The holiday lookup needs the club's country code, so the club must be found first.
			holidayHours = db.getClubHolidayHours(club.getCountryCode(), clubID);
			db.close();
        }
        catch (Exception e)
        {
        	// On failure the message is printed, and any field not reached stays null for
        	// onCreateView's null checks.
        	System.out.print(e.getMessage());
        }

        try
        {
            if (holidayHours.length() > 0)
			{
				holidayTextViewDetail.setText(holidayHours);
			}
			else
			{
				holidayTextViewTitle.setVisibility(View.GONE);
				holidayTextViewDetail.setVisibility(View.GONE);
			}

			// Populate club hours
            ClubHoursAdapter clubhours = new ClubHoursAdapter(getActivity(), hours);

            hourListView.setAdapter(clubhours);
            hourListView.setClickable(false);
        }
		catch(Exception ex){}
    }	

}
