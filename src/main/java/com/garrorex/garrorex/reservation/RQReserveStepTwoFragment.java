/*
 * Second step of booking a court: it shows the chosen club and day, lists that day's bookable
 * court slots, and books the slot the user confirms. On resume it fills the header and runs
 * GetDateProposedSchedule, whose results feed RQReserveDateAdapter. A confirmation screen returns
 * through onActivityResult, which may first ask for calendar permission, and then MakeReservation
 * runs ScheduleRQByDateReservation. That task looks up the club, calls the booking API, may write
 * a calendar entry, and then opens CTReservationActivity or shows an error dialog. The progress
 * dialog, the static running flag and the static message are shared between the booking task and
 * onActivityCreated.
 */
package com.garrorex.garrorex.reservation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RQReserveStepTwoFragment extends Fragment implements PermissionsPromptInterface {

	/**
	 * Keys and codes for the confirmation round trip: onActivityResult acts only when the request
	 * code is CONFIRM_RESERVE and the result code is CONFIRM_RESULT, and then reads the chosen
	 * schedule and the calendar flag under these keys.
	 */
	protected static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";
	public static final String CONFIRM_OBJECT = "com.garrorex.reserve.ReservationObject";
	public static final int CONFIRM_RESERVE = 2000;
	public static final int CONFIRM_RESULT = 2050;

	/**
	 * Read from the arguments set in newInstance; both must be non-null before any header or
	 * schedule work is done.
	 */
	private Club club;
	private Day day;
	/**
	 * Holds whichever AsyncTask was started last, either the schedule fetch or the booking, which
	 * is why onPause checks its type before cancelling.
	 */
	private AsyncTask task;
	/**
	 * Shown by the booking task and dismissed when that task completes or when the fragment
	 * detaches.
	 */
	private ProgressDialog dialog;
	/**
	 * This fragment, handed to the activity's permission prompt as the receiver that is answered
	 * through OnPermessionPromptResult.
	 */
	private PermissionsPromptInterface thisFragment;

	private TextView mDateTextView;
	private TextView mClubTextView;
	private TextView mAddressTextView;
	private ListView mScheduleListView;

	/**
	 * Set from the confirmation result and read by MakeReservation; a denied calendar permission
	 * clears it, so the booking goes ahead without a calendar entry.
	 */
	private boolean addToCalendar;
	private RQDateSchedule confirmedSchedule;

	/**
	 * Static, so they outlive any one fragment instance: isTaskRunning is set when a booking
	 * starts and cleared when its dialog is dismissed, and message keeps the dialog text so
	 * onActivityCreated can show it again.
	 */
	private static boolean isTaskRunning = false;
	private static String message;

	/**
	 * The keys "selectedClub" and "daySelected" must match the ones onCreate reads, and both
	 * objects travel as Serializable.
	 */
	public static Fragment newInstance(Club club, Day day)
	{
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", club);
		args.putSerializable("daySelected", day);
		Fragment fragment = new RQReserveStepTwoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs only while a booking task is in flight; a new instance has no dialog of its own,
		// so it shows none.
		if (isTaskRunning && dialog != null && !dialog.isShowing()) {
			dialog = ProgressDialog.show(getActivity(), "Personal Training",
					message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		thisFragment = this;
		
		club = (Club) getArguments().getSerializable("selectedClub");
		day = (Day) getArguments().getSerializable("daySelected");
		
		// Retaining the instance keeps club, day, the running task and the dialog reference across
		// activity recreation instead of rebuilding the fragment.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
		R.layout.reservation_fragment_rqstep2, container, false);

		mDateTextView = (TextView) rootView.findViewById(R.id.textView_date);
		mClubTextView = (TextView) rootView.findViewById(R.id.textView_club);
		mAddressTextView = (TextView) rootView.findViewById(R.id.textView_address);
		mScheduleListView = (ListView) rootView.findViewById(R.id.listView_scheduleList);

		return rootView;
	}
		
	@Override
	public void onResume() {

		super.onResume();

		// Without both a club and a day there is nothing to show or query, so the screen stays
		// empty.
		if (club != null & day != null) {
			loadHeaderInfo();

			// This runs on every resume, so returning to the screen fetches the slots again.
			if (Lib.WarnIfNoConnection()) {
				// use clubID and selected fulldate as the parameters to get the schedule
				task = new GetDateProposedSchedule().execute();
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Only a running schedule fetch is cancelled on pause; onResume fetches it again, and a
		// booking keeps running so its result is still handled.
		if (task instanceof GetDateProposedSchedule && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();

		 if ((dialog != null) && dialog.isShowing()) {
		        dialog.dismiss();
		    }
	}
	
	/**
	 * Any other request or result code, or a null intent, is ignored and nothing is booked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CONFIRM_RESERVE && resultCode == CONFIRM_RESULT) {
			
			if (data != null)
			{
				confirmedSchedule = (RQDateSchedule) data.getSerializableExtra(RQReserveStepTwoFragment.CONFIRM_OBJECT);
				addToCalendar = data.getBooleanExtra(RQReserveStepTwoFragment.ADD_TO_CALENDAR, false);
						
				// A calendar entry needs WRITE_CALENDAR: if it is already granted the booking
				// starts at once, otherwise the booking waits for the prompt's answer in
				// OnPermessionPromptResult.
				if(addToCalendar)
				{
					//PERMISSION BUILD CHECK
					if (ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
						MakeReservation();
					else
						((BaseActivity) getActivity()).PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 0);
				}
				else
				{
					MakeReservation();
				}				
			}
		}
	}

	//METHODS
	@Override
	public void OnPermessionPromptResult(boolean permissionApproved, int result)
	{
		// Either answer books the court; a denial only drops the calendar entry by clearing
		// addToCalendar before MakeReservation reads it.
		if (permissionApproved)
		{
			MakeReservation();
		}
		else
		{
			addToCalendar = false;
			MakeReservation();
		}
	}

	//LOCAL METHODS
	private void loadHeaderInfo()
	{
		mClubTextView.setText(club.getDescription());
		// The street address is bold on the first line with city and state below, rendered from
		// HTML.
		mAddressTextView.setText(Html.fromHtml("<b>" + club.getAddress()
				+ "</b><br>" + club.getCityState()));

		// The pattern gives the full weekday, the full month name, an unpadded day of the month
		// and a four-digit year; a formatting failure leaves the date text unchanged.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			String strDate1 = formatter.format(day.date);

			mDateTextView.setText(strDate1);
		} catch (Exception ex) {

		}
	}
	
	private void MakeReservation()
	{
		if (Lib.WarnIfNoConnection()) {
			// reserve the court
			task = new ScheduleRQByDateReservation(addToCalendar, confirmedSchedule).execute();
		}
	}
	
	//ASYNC METHODS
	private class ScheduleRQByDateReservation extends AsyncTask<Void, Void, ApiCallResults>
	{
		/**
		 * Resolved in onPreExecute from schedule.clubID, so it can differ from the outer club; the
		 * API call and the calendar entry both use this one.
		 */
		private Club club;
		private boolean addToCalendar;
		private RQDateSchedule schedule;
		private com.garrorex.api.Lib lib;
		
		public ScheduleRQByDateReservation(boolean addToCalendar, RQDateSchedule schedule)
		{
			this.addToCalendar = addToCalendar;
			this.schedule = schedule;
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {

			lib = new com.garrorex.api.Lib();
			
			String clubAddress = club.getCity() + " - " + club.getAddress();
			// AsyncTask always runs onPreExecute first on the main thread, so club is loaded by
			// now; the location sent to the API is the city, a dash, then the street address.
			return lib.CreateAmenityAppointment(getActivity(), schedule.amenityID, schedule.DateandTime, schedule.duration, schedule.clubID, clubAddress);
		}

		@Override
		protected void onPreExecute() {

			// Set before the dialog appears, so a recreated fragment knows to show the dialog
			// again with the stored message.
			isTaskRunning = true;
			
			// Get club by Club ID
			ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			// The helper is opened only for the lookup and closed right after it.
			clubDBOpenHelper.open();
			// Get selected club
			club = clubDBOpenHelper.getClubByClubID(String.valueOf(schedule.clubID));
			clubDBOpenHelper.close();

			message = "Reserving your court ...";
			dialog = ProgressDialog.show(getActivity(), "Court Reservation",
					message);
		}

		@Override
		protected void onPostExecute(final ApiCallResults results) {

			// The outer catch swallows any failure here, such as a null results object, so nothing
			// is shown in that case.
			try {
				// The calendar entry is written only after a successful booking, and the inner
				// catch keeps a parse or calendar failure from stopping the dialog dismissal and
				// navigation below.
				if (results.Success == true && addToCalendar) {
					try {
						AppUtil appUtil = new AppUtil();
						UserPreferences userPreferences = appUtil
								.GetUserPreferences(getActivity());

						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS");
						final Date _date = df.parse(schedule.DateandTime);

						CalendarLib calendarLib = new CalendarLib();
						// The entry uses the user's chosen calendar and reminder time, with the
						// resolved club's address plus city and state as its location.
						calendarLib.AddAppointment(userPreferences.calendarId,
								"Court Reservation", schedule.Description,
								club.getAddress() + " " + club.getCityState(), _date,
								schedule.duration, false, userPreferences.calendarReminderTime, 1);
					} catch (Exception ex) {

					}
				}
				if ((dialog != null) && dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}
				// On success CTReservationActivity is opened with FLAG_ACTIVITY_CLEAR_TOP, which
				// clears the activities above it if it is already in the task.
				if (results.Success == true)
				{
					Intent i = new Intent(getActivity(), CTReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
				{
					// A non-empty server message is treated as a conflict and shown as it is; an
					// empty one gets the generic error text instead.
					if (results.Message.length() > 0) {
						final CustomDialogFragment newFragment = CustomDialogFragment
								.newInstance(results.Message,
										"Reservation Conflict");
						newFragment.show(getActivity().getSupportFragmentManager(), null);
					} else {
						// Unable to book court reservation. Please try again
						// later.
						final CustomDialogFragment newFragment = CustomDialogFragment
								.newInstance(
										"Unable to book court reservation. Please try again later.",
										"Reservation Error");
						newFragment.show(getActivity().getSupportFragmentManager(), null);
					}
				}
			} catch (Exception ex) {

			}
			
		}
	}
	
	private class GetDateProposedSchedule extends AsyncTask<String, Void, ArrayList<RQDateSchedule>>{

		@Override
		protected ArrayList<RQDateSchedule> doInBackground(String... params) {
			
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Asks the API for court availability at this club on the selected day; a null reply
			// is passed on as null, which onPostExecute ignores.
			ArrayList<CourtAvaibility> courts = lib.GetAmenityAvailability(getActivity(), day.date, Const.AmenityTypeIDForCourt,
					Integer.parseInt(club.getClubId()));
			ArrayList<RQDateSchedule> schedule = new ArrayList<RQDateSchedule>();

			if (courts != null) {

				for (CourtAvaibility court : courts) {
					RQDateSchedule sch = new RQDateSchedule();
					
					sch.clubID = Integer.parseInt(club.getClubId());
					sch.amenityID = court.AmenitiesID;
					sch.Description = court.Description;
					sch.DateandTime = court.DateAndTime;
					sch.date = court._Date;
					sch.time = court._Time;
					
					// minutes available decide which session lengths can be booked
					if(court.MinsAvailable == 120 ) {
						sch.sessionTwo = true;
						sch.sessionOneAndHalf = true;
						sch.sessionOne = true;
						sch.sessionHalf = true;
					}
					else if(court.MinsAvailable == 90) {
						sch.sessionTwo = false;
						sch.sessionOneAndHalf = true;
						sch.sessionOne = true;
						sch.sessionHalf = true;
					}
					else if(court.MinsAvailable == 60) {
						sch.sessionTwo = false;
						sch.sessionOneAndHalf = false;
						sch.sessionOne = true;
						sch.sessionHalf = true;
					}
					else if(court.MinsAvailable == 30) {
						sch.sessionTwo = false;
						sch.sessionOneAndHalf = false;
						sch.sessionOne = false;
						sch.sessionHalf = true;
					}
			
					schedule.add(sch);
				}
				
				return schedule;

			} else {
				return null;
			}
		}
		
		@Override
		protected void onPreExecute(){
			
			// The activity's indeterminate progress indicator stays visible while the fetch runs,
			// and onPostExecute hides it.
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(ArrayList<RQDateSchedule> results)
		{
			try {
				getActivity().setProgressBarIndeterminateVisibility(false);

				if (results != null) {

					// An empty list shows the no-result view instead of an adapter, and a
					// non-empty list gets an adapter that is also given this fragment.
					if (results.isEmpty()) {
						mScheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					} else {
						RQReserveDateAdapter rqAdapter = new RQReserveDateAdapter(getActivity(), results, RQReserveStepTwoFragment.this);
						mScheduleListView.setAdapter(rqAdapter);
					}
				}
			} catch (Exception ex) {

			}
		}
		
	}


}
