/*
 * Runs the first step of booking a personal-training session: it settles on a club, lists that
 * club's trainers, and passes the user's choice of date or trainer on to PTReserveStepTwoActivity.
 * The club comes from the object saved under "RESERVER_PTCLUB", or else from the customer's home
 * club in the club database. The trainer list comes from a stored schedule when it still matches
 * the club; otherwise ReserveScheduleService is started and ReservationScheduleReceiver redraws
 * the list when its broadcast arrives. Dialog results flow back through onActivityResult, and a
 * stored list of club closures can hide the session selector behind a closure notice.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReserveScheduleService;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PTReserveStepOneFragment extends Fragment{
	/**
	 * Extra keys under which the date picker and the trainer dialog return their chosen Day and
	 * TrainerBioWithPhoto.
	 */
	public static final String DATE_OBJECT = "com.garrorex.garrorex.reservation.date";
	public static final String TRAINER_OBJECT = "com.garrorex.garrorex.reservation.trainer";
	public final static int CLUB_REQUEST = 1000;
	public static final int DATE_REQUEST = 1050;
	/**
	 * The date and trainer dialogs must answer with these custom result codes rather than
	 * RESULT_OK, because onActivityResult ignores any other code for DATE_REQUEST and
	 * TRAINER_REQUEST.
	 */
	public static final int DATE_RESULT = 1100;
	public static final int TRAINER_REQUEST = 1200;
	public static final int TRAINER_RESULT = 1250;
	private static final String LOADING_TRAINERS_MESSAGE = "Loading Trainers...";
	private static final String NO_TRAINE_MESSAGE = "No available training sessions at this club for the next two weeks.";
	
	/**
	 * Static, so it is shared by every instance of this fragment; onResume and onPause check it so
	 * the receiver is registered at most once and unregistered only while registered.
	 */
	private static boolean registered;
	/**
	 * Set when a club result arrives, so that the onResume which follows skips the refresh
	 * onActivityResult has just done; onResume clears it again.
	 */
	private boolean onActivityResultInvoked = false;

	private IntentFilter filter;
	private BroadcastReceiver receiver;

	private TrainerBioWithPhoto profile;
	private Club club;
	private Day day;

	private Util util;

	private Button mClubTextView;
	private Button mDateTextView;
	private Button mTrainerTextView;

	private HorizontalScrollView trainerScrollView;

	private LinearLayout mTrainerListLinearLayout;
	private LinearLayout mClubLinearLayout;
	private LinearLayout mDateLinearLayout;
	private LinearLayout mTrainerLinearLayout;
	/**
	 * Current time at the selected club, read from the club database and handed to the date
	 * picker.
	 */
	private Calendar clubTime;
	/**
	 * Closure record found for the selected club by GetClubClosures, or null when the club has
	 * none.
	 */
	ClubClosure cl;
	LinearLayout linearLayout_SelectSession;
	TextView textView_message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		util = new Util();
		
		// Restores the club saved when the user last went on to step two; with no saved club, the
		// home club of the stored customer is used instead.
		club = (Club)util.LoadObject(getActivity(), "RESERVER_PTCLUB");
		if(club == null)
		{
			CustomerBasic customer = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
			
			//Get Home Club
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDB.open();
			club = clubDB.getClubByClubID(String.valueOf(customer.ClubID));
			// This branch reads the club time with the customer's club ID directly, while the
			// other branch goes through GetClubTime and club.getClubId().
			clubTime = clubDB.CurrentTimeAtClub(customer.ClubID);
			clubDB.close();
		}
		else
			GetClubTime();
		
		// Built once per fragment and registered in onResume; the receiver reacts only to
		// ACTION_RESP broadcasts carrying the default category.
		receiver = new ReservationScheduleReceiver();
		filter = new IntentFilter(ReservationScheduleReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		// A retained fragment skips onCreate on configuration changes, so club, clubTime, day and
		// profile survive, while onCreateView binds fresh views.
		setRetainInstance(true);
	}
	private void GetClubTime()
	{
		// Leaves clubTime as it was when no club is selected.
		if(club != null)
		{
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDB.open();
			clubTime = clubDB.CurrentTimeAtClub((club.getClubId()));
			clubDB.close();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reservation_fragment_ptstep1, parent, false);

		mClubTextView = (Button) v.findViewById(R.id.textView_club);
		mDateTextView = (Button) v.findViewById(R.id.textView_date);
		mTrainerTextView = (Button) v.findViewById(R.id.textView_trainer);
		mTrainerListLinearLayout = (LinearLayout)v.findViewById(R.id.linearLayout_trainerList);

		trainerScrollView = (HorizontalScrollView)v.findViewById(R.id.horizontalScrollView_trainers);
		textView_message = (TextView)v.findViewById(R.id.textView_message);
		linearLayout_SelectSession = (LinearLayout)v.findViewById(R.id.linearLayout_SelectSession);
		
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
		
		if (registered == false) {
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}
		
		// The flag is consumed by exactly one resume; later resumes refresh the club label,
		// trainers and closures again.
		if(onActivityResultInvoked)
			onActivityResultInvoked = false;
		else if(club != null)
		{
			String html = "<b>" + club.getDescription() + "</b><br>";
			mClubTextView.setText(Html.fromHtml(html + club.getAddress()));
			
			getOrShowData();
			GetClubClosures();
		}
		else
			mClubTextView.setText(Html.fromHtml("<b>Select a Club</b>"));

		// Listeners are attached on every resume because onCreateView may have bound new button
		// instances.
		loadListeners();
	}
	
	//Shows the cached trainer schedule if it is still valid for this club, otherwise requests a new one.
	private void getOrShowData()
	{
		//If we have an object of ClubPTSchedule then just load it
		ClubPTSchedule ptSchedule = (ClubPTSchedule)new Util().LoadObject(getActivity(), "Reservation_PTSchedule");
		
		
		// With nothing stored there is nothing to validate, so a fetch starts at once.
		if(ptSchedule == null)
		{
			Log.d("krg","getOrShowData: getTrainerSchedule: ptSchedule is null");
			getTrainerSchedule();
		}
		else
		{
			// The list is hidden here and shown again by loadTrainers only if the schedule has
			// trainers.
			trainerScrollView.setVisibility(View.GONE);
			mTrainerListLinearLayout.setVisibility(View.GONE);
					
			//if the club schedule is not expired, load existing schedule
			if(ptSchedule.clubID == Integer.parseInt(club.getClubId()) && !ptSchedule.isExpired() && ptSchedule.errorMessage.length() <= 0)
			{
				Log.d("krg","getOrShowData: loadTrainers");
				loadTrainers(getActivity());
			}
			else
			{
				Log.d("krg","getOrShowData: getTrainerSchedule");
				getTrainerSchedule();
			}
		}
	}
	
	/**
	 * Clears the list and shows the loading hint, then starts the service for the club; the result
	 * returns asynchronously through ReservationScheduleReceiver, which calls loadTrainers.
	 */
	private void getTrainerSchedule()
	{
		mTrainerListLinearLayout.removeAllViews();
		mTrainerTextView.setVisibility(View.VISIBLE);
		mTrainerTextView.setText("");
		mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
		getActivity().setProgressBarIndeterminateVisibility(true);
		
		Intent intent = new Intent(getActivity(), ReserveScheduleService.class); 
		intent.putExtra("selectedClub", club);
		getActivity().startService(intent);
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (registered == true) {
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
	}

	private void loadListeners() {
		mClubTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchClub");
				
				Intent i = new Intent(getActivity(), ClubSoloActivity.class);
				startActivityForResult(i, CLUB_REQUEST);
			}
		});

		mDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The picker needs a club because its starting time is clubTime, which is derived
				// from the club.
				if(club == null)
					Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
				else		
				{
					try {
						AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchDate");
						
						DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(0, clubTime);
						
						// Targeting this fragment with DATE_REQUEST routes the dialog's answer
						// back into onActivityResult.
						dialog.setTargetFragment(PTReserveStepOneFragment.this, DATE_REQUEST);
						dialog.show(PTReserveStepOneFragment.this.getFragmentManager(), null);	

					} catch (Exception ex) {
						Log.d("date picker", ex.getMessage());
					}
				}
				

			}
		});
		
		mTrainerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(club == null)
					Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
				else		
				{
					// Tapping the trainer label reruns the cache check, so an expired or errored
					// schedule is fetched again.
					getOrShowData();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == CLUB_REQUEST)			//Get club
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// Set before the null check on data, so even an empty result makes the next
				// onResume skip its refresh.
				onActivityResultInvoked = true;
				if (data != null)
				{
					AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectClub");
					
					club = (Club) data.getSerializableExtra("selectedClub");
					GetClubTime();
					// A new club invalidates any day or trainer picked for the old one.
					day = null;
					profile = null;

					String html = "<b>" + club.getDescription() + "</b><br>";
					mClubTextView.setText(Html.fromHtml(html + club.getAddress()));

					getOrShowData();
					GetClubClosures();
				}	
			}	
		}
		else if(requestCode == DATE_REQUEST) 	//Get Date
		{
			if(resultCode == DATE_RESULT)
			{
				if (data != null) {
					day = (Day) data.getSerializableExtra(DATE_OBJECT);
					profile = null;

					mDateTextView.setText(day.displayDate);
					// Saving the club here lets onCreate restore it the next time this screen is
					// opened.
					util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);
					
					AnalyticsLib.TrackScreenEvent("Reserve_PT_Select Date");
					
					Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
					i.putExtra("selectedClub", club);
					i.putExtra("daySelected", day);
					startActivity(i);
				}
			}
		}
		else if(requestCode == TRAINER_REQUEST)//Get Trainer
		{
			if(resultCode == TRAINER_RESULT)
			{
				if (data != null) {
					profile = (TrainerBioWithPhoto) data.getSerializableExtra(TRAINER_OBJECT);
					// Day and trainer exclusive: step two receives either "daySelected" or
					// "trainerSelected", never both.
					day = null;

					mDateTextView.setText("Trainer Selected. Click to search by date");
					
					util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);
					
					Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
					i.putExtra("selectedClub", club);
					i.putExtra("trainerSelected", profile);
					startActivity(i);
				}
			}
		}
	}

	private void loadTrainers(Context context) {
		Util util = new Util();
		mTrainerTextView.setVisibility(View.GONE);
		// The schedule is read again from storage instead of being passed in, so the same path
		// serves both the cache check and the broadcast from the service.
		ClubPTSchedule ptSchedule = (ClubPTSchedule)util.LoadObject(context, "Reservation_PTSchedule");
		if(ptSchedule != null)
		{
			if(ptSchedule.clubID == Integer.parseInt(club.getClubId()) && !ptSchedule.isExpired())
			{
				mTrainerListLinearLayout.removeAllViews();
	
				if(ptSchedule.schedule != null)
				{
					// A null schedule and an empty one both end in the same no-sessions message.
					if(ptSchedule.schedule.size() > 0)
					{
						mTrainerListLinearLayout.setVisibility(View.VISIBLE);
						trainerScrollView.setVisibility(View.VISIBLE);
	
						for (final TrainerBioWithPhoto tp : ptSchedule.schedule) {
							LayoutInflater inflater = (LayoutInflater)context.getSystemService
									(Context.LAYOUT_INFLATER_SERVICE);
							// One card per trainer; tapping a card opens PTReserveDialogFragment,
							// which answers through TRAINER_REQUEST.
							View view = inflater.inflate(R.layout.reservation_fragment_trainer, null);
	
							LinearLayout layout = (LinearLayout)view.findViewById(R.id.linearLayout_trainerProfile);
							ImageView trainerImageView = (ImageView) view.findViewById(R.id.imageView_trainerPicture);
							TextView trainerNameTextView = (TextView) view.findViewById(R.id.textView_trainerName);
							TextView trainerTitleTextView = (TextView) view.findViewById(R.id.textView_trainerTitle);
	
							loadBitmap(tp, trainerImageView);
	
							String html = "<b>" + tp.Name + "</b>";
	
							trainerNameTextView.setText(Html.fromHtml(html));
							trainerTitleTextView.setText(tp.Title);
	
							LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
	
							// Right and bottom margins only, so the cards sit side by side in the
							// horizontal scroll view.
							int margin = getResources().getDimensionPixelSize(R.dimen.all_padding);
	
							mLayoutParams.setMargins(0, 0, margin, margin);
	
							layout.setLayoutParams(mLayoutParams);
	
							view.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
	
									FragmentManager fm =  getActivity().getSupportFragmentManager();
	
									PTReserveDialogFragment dialog = PTReserveDialogFragment.newInstance(tp);
	
									dialog.setTargetFragment(PTReserveStepOneFragment.this, TRAINER_REQUEST);
	
									dialog.show(fm, null);
								}
	
							});
	
							mTrainerListLinearLayout.addView(view);
						}	
					}
					else
					{
						mTrainerTextView.setVisibility(View.VISIBLE);
						mTrainerTextView.setText(NO_TRAINE_MESSAGE);
					}
				}
				else
				{
					mTrainerTextView.setVisibility(View.VISIBLE);
					mTrainerTextView.setText(NO_TRAINE_MESSAGE);
				}
			}
			// Checked even when the club or expiry test above failed, so a stored error message
			// always replaces whatever the label showed.
			if(ptSchedule.errorMessage.length() > 0)
			{
				mTrainerTextView.setVisibility(View.VISIBLE);
				mTrainerTextView.setText(ptSchedule.errorMessage);
			}
		}
		
	}

	private void loadBitmap(TrainerBioWithPhoto tp, ImageView iv) {

		// Trainers without a photo get the cropped placeholder image instead.
		if (tp.Photo != null)
			iv.setImageBitmap(Lib.getCroppedBitmap(getActivity(), tp.Photo));
		else {
			iv.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
		}
	}
	private void GetClubClosures()
	{
		
		//If there is a club selected, then potentially populate ClubClosures for that club
		ArrayList<ClubClosure> clubClosures = (ArrayList<ClubClosure>) new Util().LoadObject(App.AppContext(), "fileClubClosures");
		cl = null;
		if(clubClosures != null && clubClosures.size() > 0)
		{
			for(ClubClosure cc : clubClosures)
			{
				if(club != null && Integer.valueOf(club.getClubId()) == cc.ClubID)
				{
					cl = cc;
					break;
				}
			}
		}
			
		//if no ClubClosures then enable the select button and hide textview
		if(cl == null)
		{
			linearLayout_SelectSession.setVisibility(View.VISIBLE);
			textView_message.setVisibility(View.GONE);
		}
		else
		{
			Calendar clubTime = Calendar.getInstance();
			Calendar calendarTemp = Calendar.getInstance();
			// StartDate and EndDate are expected as month/day/year with a 12-hour time and an
			// AM/PM marker; a parse failure jumps to the catch below.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
			try
			{
				//Check for a club closure
				//Get the end date for the current ClubClosure for the selected club
				
				Date startDate = dateFormat.parse(cl.StartDate);
				Date endDate = dateFormat.parse(cl.EndDate);
				long startDateTime = startDate.getTime();
				long endDateTime = endDate.getTime();

				// Copies the end time field by field onto a calendar reset to time zero, so the
				// milliseconds of endDateTime come out as zero.
				clubTime.setTime(endDate);
				calendarTemp.setTimeInMillis(0);
				calendarTemp.set(Calendar.YEAR, clubTime.get(Calendar.YEAR));
				calendarTemp.set(Calendar.MONTH, clubTime.get(Calendar.MONTH));
				calendarTemp.set(Calendar.DATE, clubTime.get(Calendar.DATE));
				calendarTemp.set(Calendar.HOUR, clubTime.get(Calendar.HOUR));
				calendarTemp.set(Calendar.MINUTE, clubTime.get(Calendar.MINUTE));
				calendarTemp.set(Calendar.SECOND, clubTime.get(Calendar.SECOND));
				
				endDateTime = calendarTemp.getTime().getTime();
				
				
				// Cut-off is fourteen days from now with hour, minute and second cleared, matching
				// the two-week window of the trainer schedule.
				Date cutOffDate = new Date();
				long nowTime = cutOffDate.getTime();
				clubTime.setTime(cutOffDate);
				clubTime.add(Calendar.DATE, 14);
				clubTime.set(Calendar.HOUR, 0);
				clubTime.set(Calendar.MINUTE,0);
				clubTime.set(Calendar.SECOND,0);
				
				calendarTemp.setTimeInMillis(0);
				calendarTemp.set(Calendar.YEAR, clubTime.get(Calendar.YEAR));
				calendarTemp.set(Calendar.MONTH, clubTime.get(Calendar.MONTH));
				calendarTemp.set(Calendar.DATE, clubTime.get(Calendar.DATE));
				calendarTemp.set(Calendar.HOUR, 0);
				calendarTemp.set(Calendar.MINUTE, 0);
				calendarTemp.set(Calendar.SECOND, 0);
				Date temp = calendarTemp.getTime();
				
				SimpleDateFormat clubReopeningFormat = new SimpleDateFormat("MM/dd/yyyy");
				long cutOffDateTime = temp.getTime();
				
				// The selector stays visible if the closure has not started yet, or if it ends
				// before the cut-off and has a set end date. For example, a closure that started
				// yesterday and ends in 5 days keeps the selector; one ending in 20 days, or
				// marked TBD, hides it and shows the notice.
				if (startDateTime > nowTime || (endDateTime < cutOffDateTime && cl.TBDFlag == false)) 
				{
					linearLayout_SelectSession.setVisibility(View.VISIBLE);
					textView_message.setVisibility(View.GONE);
				}
				else 
				{
					linearLayout_SelectSession.setVisibility(View.GONE);
					textView_message.setVisibility(View.VISIBLE);
					
					clubTime.setTime(endDate);
					// Parsing with the date-only format reads just the leading date, giving
					// midnight of the end day; equal times mean the end time itself was midnight.
					Date endDateTemp = clubReopeningFormat.parse(cl.EndDate);
					String endDateString = cl.EndDate;
					
					//Show only the date when the reopening falls at midnight
					if (endDate.getTime() == endDateTemp.getTime())
						endDateString = clubReopeningFormat.format(endDateTemp);


						String closingMessage = "Club is temporarily closed for "+ cl.Reason +" until " + endDateString + ".\n Thank you for your patience";

						// For a closure with no set end, the message shows the start date instead
						// of an end date.
						if (cl.TBDFlag)
							closingMessage = "Club temporarily closed due to " + cl.Reason  + " from " + cl.StartDate +". Opening date to be determined.\n Thank you for your patience";

						textView_message.setText(closingMessage);
				}
			}catch (Exception e) {
				Log.d("dATE",e.getMessage());
			}
		}
	}

	/**
	 * Inner class so it can reach this fragment's views; the broadcast only signals that the
	 * service finished, and the schedule itself is read from storage.
	 */
	public class ReservationScheduleReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP =
				"com.garrorex.garrorex.intent.RESERVATION_SCHEDULE";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			mTrainerTextView.setHint("Select a Trainer");
			loadTrainers(context);
		}

	}


}
