/*
 * Shows one club's classes for the current weekday and lets the user add one to their workout
 * calendar. onResume registers a local broadcast receiver. When the list is empty, it also loads
 * the club's classes from the club database, keeps today's, and scrolls to the first class that
 * started no more than 15 minutes ago. A tap on a row's add icon reaches the receiver as a row
 * position. The receiver fills the shared WorkoutItem with club, class, customer, time and
 * instructor data, then opens a confirmation dialog. Tapping the club name opens a club picker,
 * whose result replaces the club and empties the list for the next onResume.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyCalendarFindClassFragment extends Fragment {

	/**
	 * Request code that onActivityResult matches for the club picker.
	 */
	public final static int CLUB_REQUEST = 1000;

	private String clubID;
	private ArrayList<AerobicClass> classes;
	private MyCalendarFindClassAdapter classAdapter;
	
	private ListView listView;
	private TextView textview_date;
	private TextView textview_clubname;
	private Club club;
	/**
	 * Workout being built; the receiver replaces it before each add, and GetWorkoutTime and
	 * GetSubstitute write into this field rather than into a parameter.
	 */
	private WorkoutItem wi;
	
	public static Fragment newInstance(String mClubId) {
		Bundle arguments = new Bundle();
		arguments.putString("selectedClub", mClubId);
		Fragment fragment = new MyCalendarFindClassFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Save club id in the fragment
		clubID = getArguments().getString("selectedClub");
		// Retaining the instance keeps classes, adapter and club across configuration changes, so
		// onCreateView reattaches them and onResume skips the reload.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		intentFilters = new IntentFilter();
		intentFilters.addAction(MyCalendarFindClassAdapter.ACTION_RESP);
		intentFilters.addCategory(Intent.CATEGORY_DEFAULT);    
	}

	private ListView classView;

	@Override
	public void onPause() {
		super.onPause();
		// The flag keeps unregister from running without a matching register.
		if (receiverRegistered){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (msgReceiver == null){
			msgReceiver = new AddCalendarBroadcastReceiver();
		}
		if (receiverRegistered == false){
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
			receiverRegistered = true;
		}
		// Loads only when the list is empty; a club picked later empties it, so its classes load.
		if (classes==null || classes.size()== 0) {
			ClubDBOpenHelper dbHelper;
			try {
       			dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        		dbHelper.open();
        		
				// Loads every class for the club; GetTodayClasses then narrows the field to
				// today's weekday before the adapter is built from it.
				classes = dbHelper.getClassesByClubIdTimeSensitive2(String.valueOf(clubID));
				 GetTodayClasses();

				 club = dbHelper.getClubByClubID(String.valueOf(clubID));
				 if (club != null){
					 textview_clubname.setText(club.getDescription());
				 }

			} catch (Exception e) {
			}

			classAdapter = new MyCalendarFindClassAdapter(getActivity(), classes);
			classView.setAdapter(classAdapter);
			
			Calendar now = Calendar.getInstance();
			// The cutoff is now minus 900,000 ms (15 minutes). The first class in list order that
			// starts after it is selected, so at 10:00 a 9:50 class is chosen while a 9:40 one is
			// passed over.
			long nowMinus15 = now.getTimeInMillis()-(60000*15);
			
			for (int i=0; i<classes.size();i++){
				AerobicClass s = classes.get(i);
				long t = s.getStartTm();
				if (t > nowMinus15){
					classView.setSelection(i);
					break;
				}
			}

		} 
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mycal_findclass_fragment_list, parent, false);

		classView = (ListView) v.findViewById(R.id.listView_findclass);

		listView = (ListView)v.findViewById(R.id.listView_findclass);
		textview_clubname = (TextView)v.findViewById(R.id.textview_clubname);
		textview_clubname.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ClubSoloActivity.class);
		        startActivityForResult(i, CLUB_REQUEST);
			}	
		});
		
		textview_date = (TextView)v.findViewById(R.id.textview_date);
		// The header shows the weekday name followed by the date in parentheses, set when the view
		// is created.
		textview_date.setText(getCurrentDay()+" ("+ getCurrentDate() +")");
		// After a configuration change, the retained adapter and club are put back onto the new
		// views.
		if (classAdapter != null){
			classView.setAdapter(classAdapter);
		}
		if (club != null){
			textview_clubname.setText(club.getDescription());
		}
		
	    return v;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
    	 //Check which request we're responding to
        if (requestCode == CLUB_REQUEST) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
            	// A successful result without data leaves the current club and list unchanged.
            	if (i!=null){
            		// Replaces the club and id used when adding classes; onResume then loads that
            		// club's classes.
            		club = (Club) i.getSerializableExtra("selectedClub");
            		clubID = club.getClubId();
            		classes = null;
            		textview_clubname.setText(club.getDescription());
            	}
            }
        }
    } 

    
    public String getCurrentDate(){
    	SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy");
    	Date	now = new Date();
    	return fmt.format(now);
    }
    
    public String getCurrentDay(){
    	Calendar cal = Calendar.getInstance();
    	// Calendar numbers the week from Sunday as 1 to Saturday as 7, which the cases map to
    	// English names.
    	int dayID = cal.get(Calendar.DAY_OF_WEEK);
    	String day = "";
    	switch(dayID){
	    	case 1:
	    		day =  "Sunday";break;
	    	case 2:
	    		day =  "Monday";break;
	    	case 3:
	    		day =  "Tuesday";break;
	    	case 4:
	    		day =  "Wednesday";break;
	    	case 5:
	    		day =  "Thursday";break;
	    	case 6:
	    		day =  "Friday";break;
	    	case 7:
	    		day =  "Saturday";break;
    	}
    	return day;
    }

    private void GetTodayClasses(){
    	Calendar cal = Calendar.getInstance();
    	int dayID = cal.get(Calendar.DAY_OF_WEEK);
    	ArrayList<AerobicClass> todaysClasses = new ArrayList<AerobicClass>();
    	// Keeps only classes whose day id equals today's Calendar weekday number; an empty list is
    	// left as it is.
    	if (classes.size() > 0){
    		for (AerobicClass c : classes){
    			if (c.getDayId() == dayID){
    				todaysClasses.add(c);
    			}
    		}
    		classes = todaysClasses;
    	}
    }
    
    private void ConfirmDialog(WorkoutItem wi){
        FragmentManager fmDelete = getActivity().getSupportFragmentManager();
        DialogFragment eventScanDialogFragmentAdd = EventScanDialogFragment.newInstance(wi, "add ");
		eventScanDialogFragmentAdd.show(fmDelete, null);
    }
    
    private void AddClassToCalendar(int eventTypeId, WorkoutItem wi, AerobicClass a){
    	try{
    		Util u = new Util();
    		// Loads the saved customer record to take its ID for the workout.
    		CustomerBasic cb = (CustomerBasic) u.LoadObject(getActivity(), "CustomerBasic");
   	
    		String clubName = club.getDescription();
   	
    		// With no club name, the add stops without a dialog.
    		if (clubName.isEmpty()){return;}
    		wi.ClubName = clubName;
    		// clubID must be numeric text; a parse failure lands in the catch below, which only
    		// logs, so no dialog is shown.
    		wi.ClubID = Integer.parseInt(clubID);
    		int type = eventTypeId;
    		wi.EventTypeID = type;
    		wi.EventDescription = a.getClassName();
    		wi.WorkoutTime = a.getStartTime();
    		wi.ClassSchedulesID = a.classScheduleId();
    		wi.CustomerID = cb.ID;

    		GetWorkoutTime(a);
   		
    		GetSubstitute(a);
  		
    		ConfirmDialog(wi);
    	}
    	catch (Exception e){
    		Log.d("AddToCalendar", e.getMessage());
    	}
    }

    
    private void GetSubstitute(AerobicClass a){
    	// Later matches override earlier ones: the regular instructor, then a listed substitute,
    	// then a substitute class's substitute name. The last two both use the substitute
    	// instructor id.
    	String instructor = a.getIntructorName();
    	if (instructor.length()>0){
    		wi.InstructorName = instructor;
    		wi.InstructorID = a.getInstructorId();
    	}
    	String substitute = a.getSubstitute();
		if (substitute.length()>0){
			wi.InstructorName = substitute;
			wi.InstructorID = a._substituteInstructorId;
		}
		
		if (a.isSubstituteClass()==true){
			String substituteName = a.getSubstituteName();
			if (substituteName != null && substituteName.length()>0){
				wi.InstructorName = substituteName;
				wi.InstructorID = a._substituteInstructorId;
			}
		}
    }
    
    private void GetWorkoutTime(AerobicClass a){
	    try{
	    	SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
			// A fixed date is prefixed so a time such as "06:30 PM" fits the pattern. The year,
			// month and day are then replaced with today's, giving today at 18:30.
			String startTime = "01/01/2018 " + a.getStartTime();
			String endTime = "01/01/2018 " + a.getEndTime();
			Calendar cal = Calendar.getInstance();
			Date myDate = null;
			myDate = fmt.parse(startTime);
			Date myDate2 =  fmt.parse(endTime);
			cal.setTime(myDate);
			
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int day = c.get(Calendar.DAY_OF_MONTH);
			int month = c.get(Calendar.MONTH);
										
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
										
			Date start = cal.getTime();
			long lStartDate = cal.getTimeInMillis();
				
			// The end time gets the same date swap, so both ends fall on today.
			cal.setTime(myDate2);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			Date end = cal.getTime();
			long endDateTime = cal.getTimeInMillis();
				
			wi.StartDate = start;
			wi.LongStartDate = lStartDate;
	
			wi.EndDate = end;
			wi.LongEndDate = endDateTime;	
	    }
	    catch (Exception e){
	    	// On a parse failure the error is only logged, and none of the workout's date fields
	    	// are assigned.
	    	Log.d("DateConvert", e.getMessage());
	    }
    }
    
    private IntentFilter intentFilters; 
    
    /**
     * True while msgReceiver is registered; set in onResume and cleared in onPause.
     */
    boolean receiverRegistered;
	AddCalendarBroadcastReceiver msgReceiver;

	public class AddCalendarBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent.getAction().equals(MyCalendarFindClassAdapter.ACTION_RESP)){

					// The id is the tapped row's position; a missing extra gives -1, which is
					// ignored.
					int id = intent.getIntExtra("ClassID", -1);
            		
					if (id >= 0){
						AerobicClass a = classAdapter.getItem(id);
						// Assigned before the add because the helpers called from
						// AddClassToCalendar fill this field.
						wi = new WorkoutItem();
						AddClassToCalendar(1,wi,a );
					}
				}
			}
			catch (Exception ex){}
		}
		
	}
}
