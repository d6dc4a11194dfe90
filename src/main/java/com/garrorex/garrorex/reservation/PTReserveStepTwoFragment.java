/*
 * Second booking step for personal training: it shows the club header and then either one
 * trainer's proposed sessions grouped by date in an expandable list, or every trainer's sessions
 * for one day sorted by time in a flat list. onResume starts the matching fetch task, and onPause
 * cancels it; the adapters the fetches build are stored in fields. Because the instance is
 * retained, a later resume reattaches those adapters instead of fetching again. A CONFIRM_RESULT
 * coming back through onActivityResult records the chosen slot and the calendar choice, asks for
 * calendar permission if needed, and then MakeReservation starts the booking task that fits the
 * request code. The booking task shows a progress dialog, books through the API, may add a
 * calendar event, and then either returns to ReservationActivity or shows an error dialog, while
 * the static isTaskRunning and message flags let a recreated instance know a booking is in flight.
 */
package com.garrorex.garrorex.reservation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class PTReserveStepTwoFragment extends Fragment implements PermissionsPromptInterface{
	/**
	 * Boolean extra in the confirm result asking for a calendar entry once the booking succeeds.
	 */
	protected static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";
    /**
     * Result code a confirmation screen must return; onActivityResult ignores every other result
     * code.
     */
    public static final int CONFIRM_RESULT = 2050;
    /**
     * Request codes that choose the booking path: 2000 books a slot from the trainer list as a
     * PTTrainerDialog, and 2200 books a slot from the date list as a PTDateSchedule.
     */
    public static final int CONFIRM_RESERVE=2000;
    /**
     * Extra key for the chosen slot, cast according to the request code it arrived with.
     */
    public static final String CONFIRM_OBJECT="com.garrorex.reserve.ReservationObject";
    public static final int CONFIRM_RESERVEDATE=2200;
    
	/**
	 * Latest fetch or booking task; onPause checks its class to decide whether to cancel it.
	 */
	private AsyncTask task;
    /**
     * Static, so these outlive a recreated instance: a booking task's onPreExecute sets them, and
     * onActivityCreated reads them.
     */
    private static boolean isTaskRunning = false;
    private static String message = null;
    /**
     * This field and the three after it are filled by onActivityResult and read by
     * MakeReservation; reservationType holds the request code.
     */
    private boolean addToCalendar;
    private PTDateSchedule confirmedDateSchedule;
    private PTTrainerDialog confirmedSchedule;
    private int reservationType;
    private TrainerBioWithPhoto trainer;
	private TextView clubTextView;
	private TextView addressTextView;
	private TextView trainerTextView;
	private ImageView photoImageView;
	private ExpandableListView scheduleEListView;
    private ListView scheduleListView;
	private TextView noResultTextView;
	private ProgressDialog dialog;
	/**
	 * These adapters stay with the retained instance, and a non-null adapter tells onResume the
	 * fetch already finished.
	 */
	private PTReserveByTrainerAdapter ptAdapter;
	private PTReserveByDateAdapter dateAdapter;
	private PermissionsPromptInterface thisFragment;
	private CustomerBasic customerBasic;
	private Util util;
	private Club club;
	private Day day;
    
    public PTReserveStepTwoFragment() {
    }
    
	/**
	 * Pass a trainer for the by-trainer list, or a null trainer and a day for the by-date list;
	 * club must not be null because loadHeaderInfo reads it in both modes.
	 */
	public static Fragment newInstance(Club club, Day day, TrainerBioWithPhoto trainer){
		Bundle args = new Bundle();
		Fragment fragment = new PTReserveStepTwoFragment();
		
		args.putSerializable("selectedClub", club);
		args.putSerializable("daySelected", day);
		args.putSerializable("trainerSelected", trainer);
		fragment.setArguments(args);
		
		return fragment;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	// Only the booking tasks set isTaskRunning, and they create the dialog at the same moment.
    	// A new instance has no dialog of its own, so it shows none.
    	if(isTaskRunning && dialog != null && !dialog.isShowing())
    		dialog = ProgressDialog.show(getActivity(), "Personal Training", message);
	}
    
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for the inner tasks, which hand it to the adapters, and for the permission prompt
		// callback.
		thisFragment = this;
		
		club = (Club) getArguments().getSerializable("selectedClub");
		day = (Day) getArguments().getSerializable("daySelected");
		trainer = (TrainerBioWithPhoto) getArguments().getSerializable("trainerSelected");

		util = new Util();
		customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

		// Retaining keeps the selection, adapters and task across configuration changes, which
		// onResume and onActivityCreated depend on.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.reservation_fragment_ptstep2, container, false);
		photoImageView = view.findViewById(R.id.imageView_photo);
		clubTextView = view.findViewById(R.id.textView_club);
		addressTextView = view.findViewById(R.id.textView_address);
		trainerTextView = view.findViewById(R.id.textView_trainer);
		scheduleEListView = view.findViewById(R.id.expandableListView_scheduleList);
		scheduleListView = view.findViewById(R.id.listView_scheduleList);
		noResultTextView = view.findViewById(R.id.textView_noResult);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		loadHeaderInfo();
		
		// A stored adapter only needs attaching to the new view; the network is not touched again.
		if(ptAdapter != null){
			scheduleEListView.setAdapter(ptAdapter);
			scheduleListView.setVisibility(View.GONE);
			scheduleEListView.setVisibility(View.VISIBLE);
		}else if(club != null && trainer != null){
			// The fetch starts only when Lib.WarnIfNoConnection returns true; otherwise the list
			// stays empty until a later resume tries again.
			if (Lib.WarnIfNoConnection())
				task = new GetTrainerProposedSchedule().execute();
			
			scheduleListView.setVisibility(View.GONE);
			scheduleEListView.setVisibility(View.VISIBLE);
		}
		
		// This block runs after the trainer block, so when both apply the flat date list ends up
		// visible.
		if(dateAdapter != null){
			scheduleListView.setAdapter(dateAdapter);
			scheduleEListView.setVisibility(View.GONE);
			scheduleListView.setVisibility(View.VISIBLE);
		}else if(club != null & day != null){
			if (Lib.WarnIfNoConnection())
				task = new GetDateProposedSchedule().execute();
			
			scheduleEListView.setVisibility(View.GONE);	
			scheduleListView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// A running fetch is cancelled when the screen pauses and fetched again on resume. A
		// running booking is left to finish so its result is still handled.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING
				&& !(task instanceof SchedulePTReservation || task instanceof SchedulePTByDateReservation)) {
            // cancel(true) may interrupt the worker, and the cancelled task's onPostExecute does
            // not run, so no adapter is set.
            task.cancel(true);
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only a CONFIRM_RESULT that carries data is handled; other results leave the stored slot
		// and flags untouched.
		if(resultCode==CONFIRM_RESULT && data != null){
			reservationType=requestCode;
			addToCalendar=data.getBooleanExtra(ADD_TO_CALENDAR, false);
			
			if(requestCode==CONFIRM_RESERVE)
				confirmedSchedule = (PTTrainerDialog) data.getSerializableExtra(CONFIRM_OBJECT);
			
			if(requestCode==CONFIRM_RESERVEDATE)
				confirmedDateSchedule = (PTDateSchedule) data.getSerializableExtra(CONFIRM_OBJECT);
			
			// A calendar entry needs WRITE_CALENDAR; if it is not yet granted, booking waits until
			// OnPermessionPromptResult calls back.
			if(addToCalendar){
				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)== PackageManager.PERMISSION_GRANTED)
					MakeReservation();
				else
					((BaseActivity)getActivity()).PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 0);
			}else{
				MakeReservation();
			}
		}
	}
	
	@Override
	public void OnPermessionPromptResult(boolean permissionGranted, int requestCode) {
		// A refused permission still books the slot, only without the calendar entry.
		if(!permissionGranted)
			addToCalendar = false;
		
		MakeReservation();
	}

	/**
	 * Starts the booking task that matches reservationType; with no connection, or any other
	 * value, nothing starts.
	 */
	private void MakeReservation(){
		if (Lib.WarnIfNoConnection()){
			if(reservationType==CONFIRM_RESERVE)
				task = new SchedulePTReservation(addToCalendar, confirmedSchedule).execute();
			
			if(reservationType==CONFIRM_RESERVEDATE)
				task = new SchedulePTByDateReservation(addToCalendar, confirmedDateSchedule).execute();
		}
	}
	
	/**
	 * Trainer mode shows the photo and the bold trainer name; date mode hides the photo, pads the
	 * text instead, and puts the bold day in the trainer line.
	 */
	private void loadHeaderInfo(){
		if(trainer != null){
			loadBitmap(trainer, photoImageView);
			clubTextView.setText(club.getDescription());
			// The br tag, rendered by Html.fromHtml, puts the address and the city on separate
			// lines.
			String info = club.getAddress() + "<br>" + club.getCityState();
			addressTextView.setText(Html.fromHtml(info));
			String trainerName = "<b>" + trainer.Name + "</b>";
			trainerTextView.setText(Html.fromHtml(trainerName));
		}else{
			photoImageView.setVisibility(View.GONE);
			
			// Converts 8dp to whole pixels; at a density of 2.625 that is 8 × 2.625 = 21.0, cast
			// to 21 px.
			int padding=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)8.00, getActivity().getResources().getDisplayMetrics());
			clubTextView.setPadding(padding, 0, 0, 0);
			addressTextView.setPadding(padding, 0, 0, padding);
			trainerTextView.setPadding(padding, padding, 0, 0);
			clubTextView.setText(club.getDescription());
			String info = club.getAddress() + "<br>" + club.getCityState();
			addressTextView.setText(Html.fromHtml(info));
			String dateInfo = "<b>" + day.displayDate + "</b>";
			trainerTextView.setText(Html.fromHtml(dateInfo));
		}	
	}
	
	/**
	 * Without a photo, a cropped placeholder is shown so the header keeps its shape.
	 */
	private void loadBitmap(TrainerBioWithPhoto trainer, ImageView image){
		if(trainer.Photo != null)
			image.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.Photo));
		else
			image.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
	}
	
	/**
	 * Fetches one trainer's proposed slots at the club and groups them into one PTFullSchedule per
	 * formatted date.
	 */
	private class GetTrainerProposedSchedule extends AsyncTask<String, Void, ArrayList<PTFullSchedule>> {
		
		@Override
		protected ArrayList<PTFullSchedule> doInBackground(String... params) {
			com.garrorex.api.Lib garrorexAPI = new com.garrorex.api.Lib();
			ArrayList<PTFullSchedule> result= new ArrayList<>();
			ArrayList<PTSchedule> schedule= garrorexAPI.getProposedPTSchedule(getActivity(), trainer.EmployeeID, club.getClubId());
			ArrayList<String> scheduledDates;
			PTFullSchedule fullSchedule;
			ArrayList<PTAvailableSchedule> availableSchedules;
			PTAvailableSchedule availableSchedule;
			
			// A null API result returns null, and onPostExecute then sets neither an adapter nor
			// the empty view.
			if(schedule != null){	
				scheduledDates = new ArrayList<>();
				
				// First pass collects distinct dates in the order they first appear; slots on Mon
				// 9:00, Tue 8:00 and Mon 10:00 give the dates Mon and Tue.
				for(PTSchedule s: schedule){
					String d= Lib.FormatDateString(s.dateTime);
					
					if(!scheduledDates.contains(d))
						scheduledDates.add(d);
				}
				
				for(String d: scheduledDates){
					fullSchedule = new PTFullSchedule();
					fullSchedule.date = d;
					fullSchedule.trainerName = trainer.Name;
					fullSchedule.trainerPicture = trainer.Photo;
					availableSchedules =  new ArrayList<>();
					
					// Second pass rescans every slot for each date, so within a date the slots
					// keep the API order, Mon 9:00 before Mon 10:00.
					for(PTSchedule s: schedule){
						String m= Lib.FormatDateString(s.dateTime);
						
						if(m.equalsIgnoreCase(d)){
							availableSchedule = new PTAvailableSchedule();
							availableSchedule.proposedScheduleID = s.proposedScheduleID;
							availableSchedule.time = Lib.FormatTimeString(s.dateTime);
							availableSchedule.datetime = s.dateTime;
							availableSchedule.clubID = s.clubID;
							
							// A duration of 60 or more offers both lengths, exactly 30 offers only
							// 30, and any other value, such as 45, sets neither flag here.
							if(s.duration >= 60){
								availableSchedule.session60 = true;
								availableSchedule.session30 = true;
							}else if(s.duration == 30){
								availableSchedule.session30 = true;
								availableSchedule.session60 = false;
							}
							availableSchedules.add(availableSchedule);
						}
					}
					fullSchedule.schedule = availableSchedules;
					result.add(fullSchedule);
				}
				
				return result;
			}else
				return null;
		}
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected void onPostExecute(final ArrayList<PTFullSchedule> result) {
			// If getActivity or getView returns null, for example after detach, the exception is
			// swallowed and the result is dropped.
			try{
				getActivity().setProgressBarIndeterminateVisibility(false);
				
				if(result != null){
					// An empty list shows the no-result text instead of building an adapter.
					if(result.isEmpty())
						scheduleEListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					else{
						ptAdapter = new PTReserveByTrainerAdapter(getActivity(), result, (PTReserveStepTwoFragment) thisFragment);
						scheduleEListView.setAdapter(ptAdapter);
					}
				}
			}catch(Exception e){
				return;
			}
		}
	}


	/**
	 * Fetches every trainer's proposed slots at the club for the selected day and returns them as
	 * a time-sorted flat list.
	 */
	private class GetDateProposedSchedule extends AsyncTask<String, Void, ArrayList<PTDateSchedule>> {
		
		@Override
		protected ArrayList<PTDateSchedule> doInBackground(String... params) {
			com.garrorex.api.Lib garrorexAPI = new com.garrorex.api.Lib();
			ArrayList<PTDateSchedule> result = new ArrayList<>();
			ArrayList<PTSchedule> apiPTSchedule = garrorexAPI.getProposedDatePTSchedule(getActivity(), day.date, club.getClubId());
			PTDateSchedule resultSchedule;

			if(apiPTSchedule != null){
				for(PTSchedule s: apiPTSchedule){
					resultSchedule = new PTDateSchedule();
					resultSchedule.clubID = s.clubID;
					resultSchedule.proposedScheduleID = s.proposedScheduleID;
					resultSchedule.dateTime = s.dateTime;
					resultSchedule.trainerID = s.trainerID;
					resultSchedule.trainerName = s.trainerName;
					
					// Same duration rule as the trainer list: 60 or more gives both lengths,
					// exactly 30 gives only 30.
					if(s.duration >= 60){
						resultSchedule.session60 = true;
						resultSchedule.session30 = true;
					}else if(s.duration == 30){
						resultSchedule.session30 = true;
						resultSchedule.session60 = false;
					}
					
					// UTC epoch milliseconds parsed from the slot time; this is the sort key
					// below.
					resultSchedule.dateTimeLong = Lib.ConvertStringToUTCDate(s.dateTime).getTime();
					result.add(resultSchedule);
				}
				// Ascending by time; because Collections.sort is stable, slots at the same minute
				// keep their API order.
				Collections.sort(result, new Comparator<PTDateSchedule>() {
					@Override
					public int compare(PTDateSchedule lhs, PTDateSchedule rhs) {
						if (lhs.dateTimeLong < rhs.dateTimeLong)
			                return -1;
			            else if (lhs.dateTimeLong > rhs.dateTimeLong)
			                return 1;
						else
							return 0;
					}
				});
				return result;
			}else
				return null;
		}

		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected void onPostExecute(final ArrayList<PTDateSchedule> result) {
			try{
				getActivity().setProgressBarIndeterminateVisibility(false);
				
				if(result != null){
					if(result.isEmpty())
						scheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					else{
						dateAdapter = new PTReserveByDateAdapter(getActivity(), result, (PTReserveStepTwoFragment) thisFragment);
						scheduleListView.setAdapter(dateAdapter);
					}
				}
			}catch(Exception e){
				return;
			}
		}
	}
	
	/**
	 * Books a slot chosen from the trainer list, using the calendar flag and slot captured when
	 * the task was created.
	 */
	private class SchedulePTReservation extends AsyncTask <Void, Void, ApiCallResults>{
		private boolean addToCalendar;
		private PTTrainerDialog schedule;
		private com.garrorex.api.Lib lib;
		
		public SchedulePTReservation(boolean addToCalendar, PTTrainerDialog schedule){
			this.addToCalendar=addToCalendar;
			this.schedule = schedule;	
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			lib = new com.garrorex.api.Lib();
			// A slot duration of 50 books 60 minutes with fiftyMin true; any other value, such as
			// 30, books 30 with fiftyMin false.
			int duration=(schedule.schedule.duration==50)? 60:30;
			boolean fiftyMin=(duration==60)?true:false;
			// The club is looked up by the slot's clubID to build the location text in the form
			// city - address sent with the appointment.
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
			clubDB.open();
			Club selectedClub = clubDB.getClubByClubID(String.valueOf(schedule.schedule.clubID));
			clubDB.close();
			return lib.CreatePTAppointment(getActivity(), schedule.schedule.proposedScheduleID, schedule.schedule.datetime, duration, fiftyMin, schedule.schedule.clubID, selectedClub.getCity() + " - " + selectedClub.getAddress());
		}
		
		@Override
		protected void onPreExecute(){
			// Sets the shared flag and message so that a recreated instance can show the same
			// dialog text.
			isTaskRunning = true;
			message = "Reserving Personal Training ...";
			dialog = ProgressDialog.show(getActivity(), "Personal Training", message);
		}
		
		@Override
		protected void onPostExecute(final ApiCallResults results) {
			try{
				// Here the calendar entry is written before the dialog closes; it uses the
				// fragment's trainer and club and is skipped when trainer is null.
				if (results.Success && addToCalendar) {
					try {
							AppUtil appUtil =new AppUtil();
							UserPreferences preferences = appUtil.GetUserPreferences(getActivity());
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
							// The slot time must match yyyy-MM-dd'T'HH:mm:ss.SSS; if parsing
							// fails, the inner catch skips only the calendar entry, not the rest.
							Date dateTime =format.parse(schedule.schedule.datetime);
							CalendarLib calendarLib=new CalendarLib();
						if(trainer!=null)
							calendarLib.AddAppointment(preferences.calendarId, "Personal Training", trainer.Name, club.getAddress() + " " + club.getCityState(), dateTime, schedule.schedule.duration, false,
									preferences.calendarReminderTime, 1);
					} catch (Exception e) {
						//Error adding to calendar here
					}
				}
				// isTaskRunning is cleared only while this dialog is still showing.
				if (dialog != null && dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}

				// On success, CLEAR_TOP returns to an existing ReservationActivity and removes the
				// screens above it; on failure, the server message is shown, or a generic one when
				// that is null.
				if (results.Success) {
					Intent i=new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					if(results.Message != null)
						CustomDialogFragment.newInstance(results.Message, "Reservation Error").show(
                            getActivity().getSupportFragmentManager(), null);
					else
						CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error").show(
                            getActivity().getSupportFragmentManager(), null);
				}
			}catch(Exception ex){
				return;
			}
		}
	}
	
	/**
	 * Books a slot chosen from the date list; it mirrors the trainer booking but closes the dialog
	 * before writing to the calendar.
	 */
	private class SchedulePTByDateReservation extends AsyncTask <Void, Void, ApiCallResults>{
		private boolean addToCalendar;
		private PTDateSchedule schedule;
		private com.garrorex.api.Lib lib;
		
		public SchedulePTByDateReservation(boolean addToCalendar, PTDateSchedule schedule){
			this.addToCalendar=addToCalendar;
			this.schedule = schedule;	
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			lib = new com.garrorex.api.Lib();
			// Same mapping: a slot duration of 50 books 60 minutes, and any other value books 30.
			int duration=(schedule.duration==50)? 60:30;
			boolean fiftyMin =(duration==60)?true:false;
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
			clubDB.open();
			Club selectedClub = clubDB.getClubByClubID(String.valueOf(schedule.clubID));
			clubDB.close();
			return lib.CreatePTAppointment(getActivity(), schedule.proposedScheduleID, schedule.dateTime, duration, fiftyMin, schedule.clubID, selectedClub.getCity() + " - " + selectedClub.getAddress());
		}
		
		@Override
		protected void onPreExecute(){
			isTaskRunning = true;
			message = "Reserving Personal Training ...";
			dialog = ProgressDialog.show(getActivity(), "Personal Training", message);
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(final ApiCallResults results) {
			try{
				// The dialog closes first, so a slow calendar write happens without the progress
				// dialog.
				if (dialog != null && dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}

				if (results.Success && addToCalendar) {
					try {
						AppUtil appUtil =new AppUtil();
						UserPreferences preferences = appUtil.GetUserPreferences(getActivity());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
						Date dateTime =format.parse(schedule.dateTime);
						CalendarLib calendarLib=new CalendarLib();
						// The trainer name comes from the slot, because date mode has no selected
						// trainer.
						calendarLib.AddAppointment(preferences.calendarId, "Personal Training", schedule.trainerName, club.getAddress() + " " + club.getCityState(), dateTime, schedule.duration, false,
								preferences.calendarReminderTime, 1);
					} catch (Exception e) {
						//Error adding to calendar here
					}
				}
				
				// Same outcome handling as the trainer booking: success goes back to
				// ReservationActivity, failure shows an error dialog.
				if (results.Success) {
					Intent i=new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					if(results.Message != null)
						CustomDialogFragment.newInstance(results.Message, "Reservation Error").show(
                            getActivity().getSupportFragmentManager(), null);
					else
						CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error").show(
                            getActivity().getSupportFragmentManager(), null);
				}
			}catch(Exception ex){
				return;
			}
		}
	}
}
