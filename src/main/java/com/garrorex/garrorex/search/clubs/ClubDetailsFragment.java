/*
 * Shows the details of one club: its address, phone, club type, managers, amenities, closure
 * notice and photo, read from ClubDBOpenHelper and from a saved closures object. newInstance
 * stores the club ID and coordinates in the arguments, which onAttach reads; onCreateView binds
 * the views and click handlers, onResume registers two broadcast receivers and then fills the
 * views, and onPause unregisters them. The fields club and ClubManagers are set by LoadData and
 * then read by the click handlers, so those handlers rely on a LoadData run that succeeded. When
 * no photo is stored, showClubPhoto starts DownloadClubPhotoService, and the photo broadcast calls
 * showClubPhoto again, up to a limit counted in photoLoadAttempts.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.rensavia.graphview.GraphView;
import com.rensavia.graphview.Series;
import com.garrorex.api.ClubClosure;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.DownloadClubPhotoService;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ClubDetailsFragment extends Fragment {
    /**
     * Set in onAttach and cast to GoToTabInterface when some amenities are tapped, so the host
     * activity must implement that interface.
     */
    Activity activity;
    private String clubID;
    private Club club;
    private ArrayList<Amenity> amenities;
    private ArrayList<Amenity> otherAmenities;

	private TextView clubAddress;
	private TextView clubCity;
    private TextView clubPhone;
	private ListViewNoScroll amenitiesView;
	private ListViewNoScroll otherAmenitiesView;
    private LinearLayout otherAmenitiesNotice;
    private LinearLayout amenitiesNotice;
	private TextView notice;
	private IntentFilter filter;
    private IntentFilter photoFilter;
	private BroadcastReceiver receiver;
    private BroadcastReceiver photoReceiver;
    private ImageView clubPhoto;
    /**
     * Counts showClubPhoto calls since the last onResume; the third and later calls return at
     * once.
     */
    private int photoLoadAttempts = 0;
    private double currLatitude;
    private double currLongitude;
    private LinearLayout relativeLayout_ClubManager;
    TextView textView_ClubManager;
    TextView textView_ClubManagers;
    /**
     * Starts empty in onCreate and is replaced in LoadData by a map ordered by key.
     */
    HashMap<String, String> ClubManagers;
    /**
     * State of the managers expander: true while the list is open.
     */
    boolean IsShowing;
    private ImageView imgManagers;
    private LinearLayout llManagers;
    private TextView btnVirtualTour;
    private TextView txtDisclamer1;
    private TextView txtClubType;
    private ScrollView scrollView;
    TextView txtAmenitiesDisclaimer;

    /**
     * Implemented by the host activity; amenity ID 5 calls goToTab(2), and IDs 19 and 24 call
     * goToTab(3).
     */
    public interface GoToTabInterface{
        void goToTab(int tabIndex);
    }
    public ClubDetailsFragment(){}
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		activity = act;
		// The arguments must have been set, as newInstance does; without them getArguments()
		// returns null and these reads throw.
		clubID = getArguments().getString("selectedClub");
        currLatitude = getArguments().getDouble("latitude");
        currLongitude = getArguments().getDouble("longitude");

        // The action string must match the one ClosureReceiver checks; the receiver is only
        // registered between onResume and onPause.
        filter = new IntentFilter("com.garrorex.DownloadClosures.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ClosureReceiver();
	}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, fields survive a configuration change, while onAttach runs
        // again and rebinds activity to the new host.
        setRetainInstance(true);

        photoFilter = new IntentFilter("com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE");
        photoFilter.addCategory(Intent.CATEGORY_DEFAULT);
        photoReceiver = new ClubPhotoReceiver();

        IsShowing = false;
        ClubManagers = new HashMap<String,String>();
    }
    static ClubDetailsFragment _instance;
    public static ClubDetailsFragment newInstance(String clubID, double lat, double lng){
        Bundle args = new Bundle();
        args.putString("selectedClub", clubID);
        args.putDouble("latitude",lat);
        args.putDouble("longitude",lng);

        ClubDetailsFragment fragment = new ClubDetailsFragment();
        fragment.setArguments(args);
        _instance = fragment;
        return fragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_fragment_clubdetail, container, false);

        scrollView = (ScrollView)view.findViewById(R.id.scrollView);

        clubPhoto = (ImageView)view.findViewById(R.id.clubPhoto);
        clubAddress = (TextView)view.findViewById(R.id.textView_searchClubAddress);
        clubCity = (TextView)view.findViewById(R.id.textView_searchClubCity);
        clubPhone = (TextView)view.findViewById(R.id.textView_searchClubPhone);
        txtClubType = (TextView)view.findViewById(R.id.txtClubType);
        btnVirtualTour = (TextView)view.findViewById(R.id.btnVirtualTour);
        txtDisclamer1 = (TextView)view.findViewById(R.id.disclamer1);
        txtAmenitiesDisclaimer = (TextView)view.findViewById(R.id.txtAmenitiesDisclaimer);
        
        amenitiesView = (ListViewNoScroll) view.findViewById(R.id.lstAmenities);
        otherAmenitiesNotice = (LinearLayout) view.findViewById(R.id.txtOtherAmenitiesNotice);
		amenitiesNotice = (LinearLayout) view.findViewById(R.id.txtAmenitiesNotice);
		notice = (TextView) view.findViewById(R.id.txtClosure);

        // The two disclaimer texts are read by key from the database, so changing a key here
        // changes which stored text appears.
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        String disclaimerText1 = db.GetDynamic("Amenities_Licensed_Disclaimer_Text");
        String disclaimerText2 = db.GetDynamic("Amenities_LAF/CSC_Disclaimer_Text");
        txtDisclamer1.setText(disclaimerText1);
        txtAmenitiesDisclaimer.setText(disclaimerText2);
		
		// The virtual tour button is shown only for the club whose ID is the string "15".
		if(clubID.equals("15")) {
			btnVirtualTour.setVisibility(View.VISIBLE);
			btnVirtualTour.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "Find Club", "Virtual Tour");
				}
			});
		} else {
			btnVirtualTour.setVisibility(View.GONE);
		}
        
        LinearLayout relativeLayout_PhoneContainer = (LinearLayout)view.findViewById(R.id.relativeLayout_SearchPhone);
        relativeLayout_PhoneContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_callClub", "");
					// The dialer opens only when the device reports a phone radio; ACTION_DIAL
					// fills in the number without placing the call, and club must already have
					// been loaded by LoadData.
					TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
					if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
					{
						Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
						phoneIntent.setData(Uri.parse("tel:"+club.getPhone().trim()));
						startActivity(phoneIntent);
					}
				}
				catch(ActivityNotFoundException activityException){
				}
			}
        });
        
        LinearLayout relativeLayout_AddressContainer = (LinearLayout)view.findViewById(R.id.relativeLayout_SearchAddress);
        relativeLayout_AddressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_mapPin", "");
				// The map screen opens only when Lib.WarnIfNoConnection returns true; it receives
				// the whole club plus the caller's coordinates taken from the arguments.
				if(Lib.WarnIfNoConnection())
					try{
						Intent intent = new Intent(getActivity(), ClubMapActivity.class);
						intent.putExtra("selectedClub", club);
                        intent.putExtra("latitude", currLatitude);
                        intent.putExtra("longitude", currLongitude);
						startActivity(intent);
					}
					catch(ActivityNotFoundException activityException){
					}
			}
        });
        textView_ClubManagers = (TextView)view.findViewById(R.id.textView_ClubManagers);

        relativeLayout_ClubManager = (LinearLayout)view.findViewById(R.id.relativeLayout_ClubManager);

        imgManagers = (ImageView)view.findViewById(R.id.imgManagers);
        textView_ClubManager = (TextView)view.findViewById(R.id.textView_ClubManager);
        llManagers = (LinearLayout)view.findViewById(R.id.llManagers);
        llManagers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_clubManagers", "");
                // Opening shows the manager text only when there is at least one manager; with
                // none, the arrow still flips but nothing appears.
                if(!IsShowing)
                {
                    if(ClubManagers.size()>0)
                        textView_ClubManagers.setVisibility(View.VISIBLE);
                    else
                        textView_ClubManagers.setVisibility(View.GONE);
                    IsShowing = true;
                    imgManagers.setImageResource(R.drawable.expander_close_holo_light);
                }
                else
                {
                    textView_ClubManagers.setVisibility(View.GONE);
                    IsShowing = false;
                    imgManagers.setImageResource(R.drawable.expander_open_holo_light);
                }
            }
        });

        // The chart is built once per view creation, before LoadData runs, and does not depend on
        // the club.
        graphView = (GraphView) view.findViewById(R.id.graph);
        showBarChart();
        return view;
	}

    GraphView graphView;
    private void showBarChart() {
        // The graph is cleared first so a rebuilt view does not add a second copy of the series.
        graphView.ClearData();
        Series series = new Series();
        // X values run from 5 to 19, and each label is that value on a 12-hour clock, so 13 is
        // labelled "1" and 17 is labelled "5".
        series.addPoint(5.0,15.0,"5");
        series.addPoint(6.0,61.0,"6");
        series.addPoint(7.0,35.0,"7");
        series.addPoint(8.0,34.0,"8");
        series.addPoint(9.0,37.0,"9");
        series.addPoint(10.0,30.0,"10");
        series.addPoint(11.0,57.0,"11");
        series.addPoint(12.0,44.0,"12");
        series.addPoint(13.0,46.0,"1");
        series.addPoint(14.0,42.0,"2");
        series.addPoint(15.0,46.0,"3");
        series.addPoint(16.0,76.0,"4");
        series.addPoint(17.0,81.0,"5");
        series.addPoint(18.0,82.0,"6");
        series.addPoint(19.0,27.0,"7");

        series.setLineWidth(4);
        series.setColor(Color.parseColor("#FF0000FF"));
        graphView.AddSeries(series);
        // There are fifteen X labels, one per point; every other one is blank, so only the even
        // values 6 through 18 show text.
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("6am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("8am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("10am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("Noon");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("2pm");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("4pm");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("6pm");
        graphView.addXAxisLabel("");
        graphView.zeroBaseXAxis(false);
        graphView.setLabelXAxis(false);

        graphView.setLabelYAxis(false);
        graphView.setHorizontalLinesPerIn(10);
        graphView.setHorizontalGridLines(true);
        // The three Y labels line up with the maximum of 100 set below, giving marks at 0, 50% and
        // 100%.
        graphView.addYAxisLabel("");
        graphView.addYAxisLabel("50%");
        graphView.addYAxisLabel("100%");
        graphView.setYMax(100.0);
        graphView.setLabelYAxis(true);
        graphView.setBarchartSeparation(GraphView.barcodeSeperation.Small);

        // Tapping the chart opens ClubCapacityActivity without passing any extras.
        graphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubCapacityActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration errors are swallowed so the screen still loads if a receiver call fails.
        try
        {
            getActivity().registerReceiver(receiver, filter);
            getActivity().registerReceiver(photoReceiver, photoFilter);
        }
        catch(Exception ex)
        {
        }
        // LoadData runs on every resume, so club, managers and amenities are re-read from the
        // database each time the screen returns.
        LoadData();
        try
        {
            // showNotice throws if clubID is not numeric; here that is caught and only logged.
            showNotice();
        }
        catch(Exception ex)
        {
            Log.d("lai", ex.getMessage());
        }
        
        // Resetting the counter allows one direct load plus one retry after a download broadcast
        // on each resume.
        photoLoadAttempts = 0;
        showClubPhoto();
        
        AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_club_detailsTab));
    }
    
    @Override
    public void onPause()
    {
        try
        {
            // unregisterReceiver throws when a receiver was never registered, for example when
            // registration failed in onResume; that exception is swallowed.
            getActivity().unregisterReceiver(receiver);
            getActivity().unregisterReceiver(photoReceiver);
        }
        catch(Exception ex)
        {
        }
        super.onPause();
    }
    public class ClosureReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter already limits it, so only the
            // closures-done broadcast rebuilds the notice.
            if(intent.getAction().equals("com.garrorex.DownloadClosures.intent.RECEIVER_DONE"))
            {
                showNotice();
            }
           
        }
    }
    
    
   
	
	
	/**
	 * Entries are ordered by key, which must be Comparable. A LinkedHashMap is
	 * returned so that PopulateClubManagers walks the entries in that order.
	 */
	private static HashMap sortByKeys(HashMap map) { 
	       List list = new LinkedList(map.entrySet());
	       Collections.sort(list, new Comparator() {
	            public int compare(Object o1, Object o2) {
	               // Keys use their natural order, so a key that is not Comparable, or keys of
	               // mixed types, throw ClassCastException during the sort.
	               return ((Comparable) ((Map.Entry) (o1)).getKey()).compareTo(((Map.Entry) (o2)).getKey());
	            }
	       });
	       HashMap sortedHashMap = new LinkedHashMap();
	       for (Iterator it = list.iterator(); it.hasNext();) {
	              Map.Entry entry = (Map.Entry) it.next();
	              sortedHashMap.put(entry.getKey(), entry.getValue());
	       } 
	       return sortedHashMap;
	  }

	/**
	 * Everything runs inside one try with an empty catch, so an exception part way through, such
	 * as a null club, silently leaves the remaining views unfilled.
	 */
	private void LoadData(){
        try
        {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();

            club = db.getClubByClubID(clubID);

            // Reassigning ClubManagers makes both PopulateClubManagers and the expander handler
            // see the sorted map.
            ClubManagers = sortByKeys(db.getClubManagers(clubID));

            if(ClubManagers.size()==0)
                relativeLayout_ClubManager.setVisibility(View.GONE);

            ArrayList<Amenity> amenities = db.getClubAmenities(clubID);
            ArrayList<Amenity> licensedAmenties = db.getClubLicensedAmenities(clubID);
            // The database is closed only after all four reads; the view updates below do not use
            // it.
            db.close();

            clubAddress.setText(club.getAddress());
            clubCity.setText(club.getCityState());
            clubPhone.setText(club.getPhone());

            PopulateClubManagers();

            // A non-blank club type is upper-cased and a space is written after each letter, so
            // "Gold" becomes "G O L D " with a trailing space.
            if(club.getClubType().trim().length()>0)
            {

                Typeface font = Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "fonts/poetica_chancery.ttf");
                txtClubType.setTypeface(font);

                String clubType = club.getClubType().trim().toUpperCase();
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<clubType.length();i++)
                {
                    sb.append(clubType.substring(i, i+1));
                    sb.append(" ");
                }
                txtClubType.setText(sb.toString());
            }
            else
            {
                txtClubType.setVisibility(View.GONE);
            }

            amenitiesView.setClickable(false);

            // Each notice is hidden on its own when its list is empty, while the rows of both
            // lists share one ListView.
            if(licensedAmenties.size()==0)
                otherAmenitiesNotice.setVisibility(View.GONE);

            if(amenities.size()==0)
                amenitiesNotice.setVisibility(View.GONE);

            if (amenities.size()>0 || licensedAmenties.size()>0)
            {
                // Licensed amenities are appended after the regular ones in the list returned by
                // getClubAmenities, so they come last in the adapter.
                amenities.addAll(licensedAmenties);
                ClubDetailsAdapter adapter = new ClubDetailsAdapter(getActivity(), amenities);
                amenitiesView.setAdapter(adapter);
                amenitiesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                        com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
                        boolean isLoggedIn = apiLib.IsUserLoggedIn(getActivity());
                        // The tapped Amenity is taken from the adapter at the clicked position.
                        Amenity amenity = (Amenity)adapterView.getAdapter().getItem(pos);
                        int amenityID = amenity.AmenityID;
                        String publicSiteURL = amenity.PublicSiteURL;
                        // A non-empty PublicSiteURL opens a web page after every "{clubid}" in it
                        // is replaced with the club's ID, tracked under the logged-in or
                        // logged-out ID.
                        if(publicSiteURL.length()>0)
                        {
                            // Without a connection the handler returns here, which also skips the
                            // detail screen check below.
                            if(!Lib.WarnIfNoConnection())
                                return;
                            String loggedInTrack = amenity.TrackingIdLoggedIn;
                            String notLoggedInTrack = amenity.TrackingIdNotLoggedIn;
                            publicSiteURL = publicSiteURL.replace("{clubid}", club.getClubId());
                            if(isLoggedIn)
                            {
                                AnalyticsLib.TrackEvent("home_loggedin", "hl_findclub", loggedInTrack);
                            }
                            else
                            {
                                AnalyticsLib.TrackEvent("home_not_loggedin", "hnl_findclub", notLoggedInTrack);
                            }
                            Intent goToWebPage = new Intent(getActivity(), WebPageActivity.class);
                            goToWebPage.putExtra("url", publicSiteURL);
                            getActivity().startActivity(goToWebPage);
                        }
                        else
                        {
                            // Amenities without a URL switch the host to another tab for these
                            // IDs; any other ID does nothing in this branch.
                            if(amenityID==5)
                            {
                                AnalyticsLib.TrackScreen("Club Class Schedule_Club");
                                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_groupFitnessClasses", "");
                                ((GoToTabInterface)activity).goToTab(2);
                            }
                            if(amenityID==19 || amenityID==24)
                            {
                                AnalyticsLib.TrackScreen("Trainers for Club");
                                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_personalTraining", "");
                                ((GoToTabInterface)activity).goToTab(3);
                            }

                        }

                        // This check runs after either branch above, so an amenity with an ID over
                        // 1000 and ShowDetail 1 also opens the detail screen even when a web page
                        // was opened.
                        if (amenityID>1000 && amenity.ShowDetail==1)
                        {
                            // track licensed amenities
                            TrackingLib t = new TrackingLib();
                            // " - " in the description becomes "_", so "Pool - Swim" is tracked as
                            // "click_Pool_Swim".
                            t.UserTrack(getActivity(), "click_" + amenity.Description.replace(" - ","_"));
                            if(isLoggedIn)
                            {
                                AnalyticsLib.TrackEvent("home_loggedin", "hl_findclub", "hl_clubdetails_" + amenity.AmenityServiceId + "_" + amenity.Name);
                                AnalyticsLib.TrackScreen("LicensedAmenity_" + amenity.Description.replace(" - ","_"));
                            }
                            else
                            {
                                AnalyticsLib.TrackEvent("home_not_loggedin", "hnl_findclub", "hnl_clubdetails_" + amenity.AmenityServiceId + "_" + amenity.Name);
                                AnalyticsLib.TrackScreen("LicensedAmenity_" + amenity.Description.replace(" - ","_"));
                            }

                            Intent intent = new Intent(getActivity(), ClubDetailsServiceActivity.class);
                            intent.putExtra("Amenity", amenity);
                            intent.putExtra("clubName",club.getDescription());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
        catch(Exception ex){}
	}
	 /**
	  * Rebuilds the photo when the photo download broadcast arrives; registered only between
	  * onResume and onPause.
	  */
	 public class ClubPhotoReceiver extends BroadcastReceiver
	    {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if(intent.getAction().equals("com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE"))
	            {
	                showClubPhoto();
	            }
	           
	        }
	    }
	public void showClubPhoto()
	{
		// Pre-increment: the first call makes the counter 1 and the second makes it 2, so both
		// run, and the third makes it 3 and returns.
		if(++photoLoadAttempts>2)
			return;
		
        Bitmap b = new AppUtil().LoadClubPhoto(App.AppContext(), clubID);
        if(b!=null)
        {
        	clubPhoto.setImageBitmap(b);
        	clubPhoto.setVisibility(View.VISIBLE);
        	
        	DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // the photo spans the full width of the screen
            int maxWidth = metrics.widthPixels;
            int photoWidth = b.getWidth();
            int photoHeight = b.getHeight();
            // The height scales the photo to the full screen width while keeping its aspect ratio:
            // a 1080-pixel-wide screen and an 800x600 photo give 1080*600/800 = 810.
            int correctedHeight = maxWidth * photoHeight / photoWidth;
            clubPhoto.setMinimumHeight(correctedHeight);

            // Posting runs the scroll after the pending layout, so the taller photo does not leave
            // the page scrolled away from the top.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
        else
        {
        	// When no photo is stored, it is hidden and a download for this club is started;
        	// ClubPhotoReceiver calls this method again when the done broadcast arrives.
        	clubPhoto.setVisibility(View.GONE);	
        	
            //launch the service to download the club photo
			Intent i = new Intent(getActivity(), DownloadClubPhotoService.class);
			i.putExtra("id", clubID);
			getActivity().startService(i);    
        }
	}
	
	public void showNotice()
	{
        Util u = new Util();
        // When the load gives null, the loop is skipped and the notice is hidden.
        ArrayList<ClubClosure> closures = (ArrayList<ClubClosure>) u.LoadObject(App.AppContext(), "fileClubClosures");
        if(closures!=null)
        {
            // clubID must be numeric, or parseInt throws NumberFormatException to the caller.
            int intClubID = Integer.parseInt(clubID);
            for(int i=0; i<closures.size(); i++)
            {
                if(closures.get(i).ClubID == intClubID)
                {
                    if(notice!=null)
                    {
                    	// With Reason "repairs": if TBDFlag is set, the text is "... repairs from
                    	// S. Opening date to be determined."; with both dates, "... from S to E";
                    	// with only a start, "... as of S"; with only an end, "... until E"; with
                    	// neither, just the reason.
                    	String noticeText = "Club temporarily closed due to " + closures.get(i).Reason;
                        
                    	if(closures.get(i).TBDFlag)
                    	{
                    		noticeText = "Club temporarily closed due to " + closures.get(i).Reason + " from " + closures.get(i).StartDate + ". Opening date to be determined.";
                    	}
                    	else
                    	{
                    		if(closures.get(i).StartDate.length()>0)
                        	{
                        		if(closures.get(i).EndDate.length()>0)
                            		noticeText += " from " + closures.get(i).StartDate;
                            	else
                                	noticeText += " as of " + closures.get(i).StartDate;
                        	}
                        	
                            if(closures.get(i).EndDate.length()>0)
                        	{
                            	if(closures.get(i).StartDate.length()>0)
                                	noticeText += " to " + closures.get(i).EndDate;
                                else
                                	noticeText += " until " + closures.get(i).EndDate;
                        	}
                    	}
                        notice.setText(noticeText);
                        notice.setVisibility(View.VISIBLE);
                    }
                    // Only the first closure that matches is shown; later entries for the same
                    // club are ignored.
                    return;
                }
            }
        }
        // Reached when there is no closure list or no entry for this club.
        notice.setVisibility(View.GONE);
	}
    private void PopulateClubManagers()
    {
        // With no managers the text is left as it was; the expander then keeps it hidden.
        if(ClubManagers.size()>0)
        {
            StringBuilder sb = new StringBuilder();
            // Each manager takes one line as "key - value", in key order from sortByKeys.
            for (Map.Entry entry : ClubManagers.entrySet()) {
                sb.append(entry.getKey() + " - " + entry.getValue() + "\n");
            }
            textView_ClubManagers.setText(sb.toString());
        }
    }
}
