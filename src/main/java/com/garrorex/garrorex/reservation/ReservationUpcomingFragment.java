/*
 * Shows one upcoming personal-training or court reservation and lets the user get directions,
 * share it, cancel it, or move a court booking to another court. The newInstance arguments carry
 * the reservation, its type and where the user came from. onCreate reads them, onCreateView binds
 * the views, and onResume fills the views, attaches the button listeners and starts a background
 * club lookup. Cancel and change-court choices go through target dialogs whose answers reach
 * onActivityResult, which starts the matching AsyncTask. The tasks share the dialog field and the
 * static isTaskRunning, title and message, so onActivityCreated can show the progress dialog again
 * after re-creation.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.garrorex.api.AmenityAvailability;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class ReservationUpcomingFragment extends Fragment
{
	/**
	 * Extra key under which the change-court dialog returns the chosen AmenityAvailability;
	 * onActivityResult reads it back.
	 */
	public static final String	ALTER_COURT				= "com.garrorex.garrorex.reservation.alternateCourt";	

	/**
	 * Request codes passed to setTargetFragment so onActivityResult can tell which dialog
	 * answered. The change-court dialog must reply with CHANGE_COURT_RESULT rather than RESULT_OK,
	 * or its choice is ignored.
	 */
	private static final int	CANCEL_TRAINING			= 1000;													
	private static final int	CANCEL_COURT			= 2000;													
	public static final int		CHANGE_COURT_REQUEST	= 3000;													
	public static final int		CHANGE_COURT_RESULT		= 4000;

	/**
	 * Leaves CameFrom empty, which makes the Close button start the reservation list activity
	 * after removing this fragment.
	 */
	public static Fragment newInstance(UpcomingReservation reservation, int TypeID)
	{
		Bundle args = new Bundle();
		args.putSerializable("upcomingReservations", reservation);
		// TypeID is stored through putSerializable as a boxed Integer, and onCreate still reads it
		// back with getInt.
		args.putSerializable("ReservationTypeID", TypeID);
		args.putString("CameFrom", "");

		Fragment fragment = new ReservationUpcomingFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * A non-empty CameFrom makes Close only remove the fragment, with no list activity started.
	 */
	public static Fragment newInstance(UpcomingReservation reservation, int TypeID, String CameFrom)
	{
		Bundle args = new Bundle();
		args.putSerializable("upcomingReservations", reservation);
		args.putSerializable("ReservationTypeID", TypeID);
		args.putString("CameFrom", CameFrom);

		Fragment fragment = new ReservationUpcomingFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private UpcomingReservation		upcoming;
	private TextView				mTrainerNameTextView;
	private ImageView				mProfileImageView;
	private TextView				mDayTextView;
	private TextView				mClubDescriptionTextView;
	private Button					directionsButton;
	private Button					changeCourtButton;
	private Button					cancelButton;
	private Button					shareButton;
	private TextView				mClubAddress;
	private TextView				mClubCityState;
	private Club					club;
	private AsyncTask				task;
	/**
	 * Static, so the flag and the dialog texts are shared by every instance and outlive a
	 * re-created fragment; every task sets them in onPreExecute.
	 */
	private static boolean			isTaskRunning;
	private static String			title, message;
	private ProgressDialog			dialog;
	/**
	 * Value 1 means personal training and any other value means court; it picks the screen title
	 * and which list activity to return to.
	 */
	private int						TypeID;
	private Button					btnClose;
	private String					cameFrom				= "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments there is no reservation to show, so the user goes back to the
		// reservation list. Execution continues, so the view code checks for a null upcoming.
		if (getArguments() == null)
		{
			Intent intent = new Intent(getActivity(), ReservationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} else
		{
			upcoming = (UpcomingReservation) getArguments().getSerializable("upcomingReservations");
			cameFrom = getArguments().getString("CameFrom", "");
			// Falls back to 1, personal training, when the argument is absent.
			TypeID = getArguments().getInt("ReservationTypeID", 1);
			if (upcoming == null)
			{
				Intent intent;
				// When the reservation is missing, the user goes back to the list that matches the
				// type: 1 goes to the training list, anything else to the court list.
				if (TypeID == 1)
				{
					intent = new Intent(getActivity(), ReservationActivity.class);

				} else
				{
					intent = new Intent(getActivity(), CTReservationActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
		}

		// Keeps this instance and its fields, including upcoming and dialog, across configuration
		// changes, so running tasks still write to the instance that is shown.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reservation_fragment_upcoming, container, false);

		mProfileImageView = (ImageView) view.findViewById(R.id.imageView_profilePicture);
		mTrainerNameTextView = (TextView) view.findViewById(R.id.textView_trainerName);
		mDayTextView = (TextView) view.findViewById(R.id.textView_dayDate);
		mClubDescriptionTextView = (TextView) view.findViewById(R.id.textView_clubDescription);
		directionsButton = (Button) view.findViewById(R.id.button_directions);
		// Directions stay disabled until loadListeners finds the reservation's club.
		directionsButton.setEnabled(false);
		changeCourtButton = (Button) view.findViewById(R.id.button_changeCourt);
		cancelButton = (Button) view.findViewById(R.id.button_cancel);
		shareButton = (Button) view.findViewById(R.id.button_share);
		btnClose = (Button) view.findViewById(R.id.btnClose);

		// Training reservations have no court to change, so the button is hidden.
		if (upcoming != null && upcoming.TypeID == 1)
		{
			changeCourtButton.setVisibility(View.GONE);
		}

		mClubAddress = (TextView) view.findViewById(R.id.textView_clubAddress);
		mClubCityState = (TextView) view.findViewById(R.id.textView_clubCityState);

		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

		// The title follows the argument TypeID, not the reservation's own TypeID.
		if (TypeID == 1)
		{
			txtTitle.setText("Personal Training Reservation");
		} else
		{
			txtTitle.setText("Court Reservation");
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The reshow below needs a dialog that is non-null but no longer showing, which is the
		// state onDetach leaves behind while a task is still running.
		super.onActivityCreated(savedInstanceState);

		// Show dialog if fragment is re-created when task is running.
		if (isTaskRunning && null != dialog && !dialog.isShowing()) dialog = ProgressDialog.show(getActivity(), title, message);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// loadReservationInformation checks upcoming itself, but loadListeners dereferences it
		// directly, hence the guard.
		loadReservationInformation();
		if (upcoming != null) loadListeners();
		// A ConnectionState of -1 is treated as offline.
		if (Lib.ConnectionState() == -1)
		{
			Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();

			// Disable all the buttons.
			directionsButton.setEnabled(false);
			// Runs after loadListeners so the offline state overrides the directions button it may
			// just have enabled; only directions is enabled again by a later onResume.
			changeCourtButton.setEnabled(false);
			cancelButton.setEnabled(false);
			shareButton.setEnabled(false);

		}

		// Runs on every resume and only fills the address and city/state lines.
		if (upcoming != null) new GetClubInfo().execute();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// The field is left non-null after dismissing, which is what lets onActivityCreated show
		// the dialog again.
		if (null != dialog && dialog.isShowing()) dialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CANCEL_TRAINING)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				task = new CancelTrainingReservation(upcoming).execute();
			}
		} else if (requestCode == CANCEL_COURT)
		{
			if (resultCode == Activity.RESULT_OK)
			{

				AnalyticsLib.TrackEvent(App.AppContext().getResources().getString(R.string.event_cat_reservations), "R_Upcoming",
						"R_UpcomRB_Cancel");
				task = new CancelCourtReservation(upcoming).execute();
			}
		} else if (requestCode == CHANGE_COURT_REQUEST)
		{
			// A dismissed dialog or a null Intent leaves the reservation unchanged.
			if (resultCode == CHANGE_COURT_RESULT && null != data)
			{

				AmenityAvailability aa = (AmenityAvailability) data.getSerializableExtra(ReservationUpcomingFragment.ALTER_COURT);
				// The ids are passed as strings because the task takes String parameters; for
				// example AppointmentID 512 and AmenitiesID 7 become {"512", "7"} and are parsed
				// back in doInBackground.
				String[] params = new String[] { String.valueOf(upcoming.AppointmentID), String.valueOf(aa.AmenitiesID) };
				task = new ChangeAppointmentCourt().execute(params);
			}
		}
	}

	/**
	 * Repeats loadListeners' club lookup off the main thread and uses the result only for the
	 * address lines.
	 */
	private class GetClubInfo extends AsyncTask<Void, Void, Boolean>
	{
		Club	scheduledClub	= null;

		@Override
		protected void onPreExecute()
		{
			// Sets the shared flag without a title, message or dialog of its own.
			isTaskRunning = true;
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
			clubDB.open();
			scheduledClub = clubDB.getClubByClubID(String.valueOf(upcoming.ClubID));
			clubDB.close();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (null != dialog) dialog.dismiss();
			isTaskRunning = false;

			// When the club id is not in the local database, the address views keep their layout
			// text.
			if (null != scheduledClub)
			{

				mClubAddress.setText(scheduledClub.getAddress());
				mClubCityState.setText(scheduledClub.getCityState());
			}

		}

	}

	/**
	 * Looks the club up synchronously and keeps it in the club field, which the directions click
	 * and GetAlternateCourts, for the country code, both read later.
	 */
	private void loadListeners()
	{
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
		clubDB.open();
		club = clubDB.getClubByClubID(String.valueOf(upcoming.ClubID));
		clubDB.close();

		// The click handler reads club's coordinates, so it may only be reachable when the lookup
		// succeeded.
		directionsButton.setEnabled(club != null);
		directionsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AnalyticsLib.TrackScreenEvent("UpcomingRes_GetDirections");
				// Builds a driving-directions query to the club's latitude and longitude; the button
				// is enabled only when the club was found.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
				startActivity(intent);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager manager = getActivity().getSupportFragmentManager();

				AnalyticsLib.TrackScreenEvent("UpcomingRes_CancelRes");

				// TypeID 1 asks with request code CANCEL_TRAINING and 2 with CANCEL_COURT; any
				// other type does nothing.
				if (upcoming.TypeID == 1)
				{
					CancelDialogFragment dialog = CancelDialogFragment.newInstance("Are you sure you want to cancel this reservation?", "Cancel Personal Training");
					dialog.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_TRAINING);
					// Show DialogFragment
					dialog.show(manager, null);
				} else if (upcoming.TypeID == 2)
				{
					CancelDialogFragment dialog = CancelDialogFragment.newInstance("Are you sure you want to cancel this reservation?", "Cancel Court Reservation");
					dialog.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_COURT);
					// Show DialogFragment
					dialog.show(manager, null);
				}
			}
		});

		changeCourtButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only court reservations (TypeID 2) fetch alternate courts; the result opens
				// ChangeCourtDialog.
				if (upcoming.TypeID == 2)
				{
					AnalyticsLib.TrackScreenEvent("UpcomingRes_ChangeCourt");
					task = new GetAlternateCourts().execute(upcoming);
				}
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();

				// Finds the fragment by a tag equal to this class name, so removal happens only
				// when it was added under that tag.
				Fragment fragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());

				if (fragment != null)
				{
					FragmentTransaction ftrans = fm.beginTransaction();

					ftrans.remove(fragment).commit();
				}
				// Only an empty origin navigates; otherwise removing the fragment reveals whatever
				// was beneath it.
				if (cameFrom.length() == 0)
				{
					if (TypeID == 1)
					{
						Intent intent = new Intent(getActivity(), ReservationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else
					{
						Intent intent = new Intent(getActivity(), CTReservationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AnalyticsLib.TrackScreenEvent("UpcomingRes_ShareDetails");

				// Both branches end with setType("text/plain"), which replaces the earlier rfc822
				// type. The body lists the club, the trainer or court, the day with its date, and
				// the start-to-end time, one per line.
				if (upcoming.TypeID == 1)
				{
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("message/rfc822");

					// The app name is read from the graphview library's resources.
					String subject = getActivity().getString(com.rensavia.graphview.R.string.app_name) + ": Personal Training Reservation";
					String trainer = upcoming.TrainerName;
					String day = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String time = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String club = upcoming.ClubDescription;

					email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					email.setType("text/plain");
					email.putExtra(android.content.Intent.EXTRA_TEXT, club + "\n" + trainer + "\n" + day + "\n" + time + "\n\n");
					getActivity().startActivity(email);
				} else if (upcoming.TypeID == 2)
				{
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("message/rfc822");

					String subject = getActivity().getString(com.rensavia.graphview.R.string.app_name) + ": Court Reservation";
					String court = upcoming.AmenityDescription;
					String day = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String time = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String club = upcoming.ClubDescription;

					email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					email.setType("text/plain");
					email.putExtra(android.content.Intent.EXTRA_TEXT, club + "\n" + court + "\n" + day + "\n" + time + "\n\n");
					getActivity().startActivity(email);
				}
			}
		});
	}

	/**
	 * Fills the header: the image, the bold trainer name (type 1) or court description (type 2),
	 * the bold day and date, and the club description.
	 */
	private void loadReservationInformation()
	{
		if (upcoming != null)
		{
			loadBitmap(upcoming.TrainerID, mProfileImageView);

			if (this.upcoming.TypeID == 1)
			{
				mTrainerNameTextView.setText(Html.fromHtml("<b>" + upcoming.TrainerName + "</b>"));
			} else if (this.upcoming.TypeID == 2)
			{
				mTrainerNameTextView.setText(Html.fromHtml("<b>" + upcoming.AmenityDescription + "</b>"));
			}

			mDayTextView.setText(Html.fromHtml("<b>" + getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime) + "</b>"));

			mClubDescriptionTextView.setText(upcoming.ClubDescription);
		}
	}

	/**
	 * For training, it searches the cached trainer photos for trainerID. Each match sets the
	 * image, so the last match wins, and no match gives the placeholder. A missing cache leaves
	 * the image untouched. Any other type shows the court drawable and ignores trainerID. It reads
	 * upcoming.TypeID, so upcoming must be non-null.
	 */
	public void loadBitmap(int trainerID, ImageView imageView)
	{

		if (upcoming.TypeID == 1)
		{
			Util util = new Util();
			CacheTrainerPhoto allTrainerPhotos = (CacheTrainerPhoto) util.LoadObject(getActivity(), "cachedTrainerPictures");

			if (allTrainerPhotos != null && allTrainerPhotos.photos != null)
			{

				boolean photoMatch = false;

				for (CacheTrainer trainer : allTrainerPhotos.photos)
				{
					if (trainer.trainerID == trainerID)
					{
						imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.photo));
						photoMatch = true;

					}
				}

				if (!photoMatch) imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
			}
		} else
		{
			Resources res = getActivity().getResources();
			Drawable drawable = res.getDrawable(R.drawable.amen_rballcourt);

			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Maps Calendar day constants, SUNDAY = 1 through SATURDAY = 7, so 2 gives "Monday". Any other
	 * value gives "", which leaves the shown text starting with ", ".
	 */
	private String getDayString(int day)
	{
		switch (day)
		{
			case Calendar.MONDAY:
				return "Monday";
			case Calendar.TUESDAY:
				return "Tuesday";
			case Calendar.WEDNESDAY:
				return "Wednesday";
			case Calendar.THURSDAY:
				return "Thursday";
			case Calendar.FRIDAY:
				return "Friday";
			case Calendar.SATURDAY:
				return "Saturday";
			case Calendar.SUNDAY:
				return "Sunday";
		}
		return "";
	}

	/**
	 * Cancels a training appointment through the API; on success it deletes the matching calendar
	 * event and returns to the training list.
	 */
	public class CancelTrainingReservation extends AsyncTask<Void, Void, ApiCallResults>
	{
		private UpcomingReservation		reservation;
		private com.garrorex.api.Lib	lib;

		public CancelTrainingReservation(UpcomingReservation reservation)
		{
			this.reservation = reservation;
		}

		@Override
		protected void onPreExecute()
		{
			isTaskRunning = true;
			title = "Cancel Reservation";
			message = "Cancelling Personal Training Reservation...";
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected ApiCallResults doInBackground(Void... arg0)
		{
			// The late flag is true only for durations over 30, so 45 gives true and 30 gives
			// false.
			boolean late = reservation.Duration > 30 ? true : false;

			lib = new com.garrorex.api.Lib();
			ApiCallResults results = lib.CancelTrainingAppointment(getActivity(), reservation.AppointmentID, 0, reservation.StartDateTime,
					reservation.Duration, late, reservation.ClubID, reservation.ClubDescription);

			return results;
		}

		@Override
		protected void onPostExecute(ApiCallResults results)
		{
			try
			{
				// The shared flag is cleared only inside this branch, so it stays set when the
				// dialog was already dismissed, for example by onDetach.
				if (null != dialog && dialog.isShowing())
				{
					isTaskRunning = false;
					dialog.dismiss();
				}

				// A null result or Message throws into the empty catch, so the user then sees no
				// toast.
				if (results.Success)
				{
					CalendarLib calendar = new CalendarLib();
					// Removes the calendar event titled "Personal Training" at the reservation's
					// start time.
					calendar.DeleteLAFEvent("Personal Training", Lib.ConvertStringToDate(reservation.StartDateTime));

					Intent intent = new Intent(getActivity(), ReservationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else if (results.Message.length() > 0)
				{
					Toast.makeText(getActivity(), results.Message, Toast.LENGTH_LONG).show();
				} else
				{
					Toast.makeText(getActivity(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{

			}
		}
	}

	/**
	 * Deletes the court appointment through the API; on success it removes the calendar event and
	 * the cached entry, then refreshes the widget.
	 */
	public class CancelCourtReservation extends AsyncTask<Void, Void, Boolean>
	{
		private UpcomingReservation	reservation;

		public CancelCourtReservation(UpcomingReservation reservation)
		{
			this.reservation = reservation;
		}

		@Override
		protected void onPreExecute()
		{
			isTaskRunning = true;
			title = "Cancel Reservation";
			message = "Cancelling Court Reservation...";
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			Boolean results = lib.DeleteAmenityAppointment(getActivity(), reservation.AppointmentID);
			return results;
		}

		@Override
		protected void onPostExecute(Boolean results)
		{
			try
			{
				if (null != dialog && dialog.isShowing())
				{

					isTaskRunning = false;
					dialog.dismiss();
				}

				// A null result fails on unboxing and lands in the empty catch, with no toast.
				if (results)
				{
					CalendarLib calendar = new CalendarLib();
					calendar.DeleteLAFEvent("Court Reservation", Lib.ConvertStringToDate(reservation.StartDateTime));

					Util util = new Util();
					// The same cache key the court reservation list is stored under.
					ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
					// Matched by appointment id: the reservation here is a deserialized copy. A null
					// list from LoadObject throws here, and the empty catch swallows it, skipping
					// the widget update.
					for (int i = 0; i < upcomingReservations.size(); i++)
						if (upcomingReservations.get(i).AppointmentID == reservation.AppointmentID) upcomingReservations.remove(i--);
					// The trimmed list is saved back under the same key, using the application
					// context.
					util.SaveObject(App.AppContext(), "upcomingCTReservations", upcomingReservations);

					// Refreshes the home-screen widget after the cached list changes.
					LAFWidget.update();
				} else
				{
					Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{

			}
		}
	}

	/**
	 * Sends the new amenity id for the appointment; on success it returns to the court list with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private class ChangeAppointmentCourt extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			isTaskRunning = true;
			title = "Change Court";
			message = "Changing Court Reservation...";
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Parses back the two ids built in onActivityResult: appointment first, amenity
			// second.
			int appointmentID = Integer.parseInt(params[0]);
			int amenityID = Integer.parseInt(params[1]);
			Boolean result = lib.ChangeAppointmentCourt(getActivity(), appointmentID, amenityID);

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Unlike the other tasks, this one dismisses the dialog and clears the flag without
			// checking whether the dialog is still showing.
			if (null != dialog)
			{
				isTaskRunning = false;
				dialog.dismiss();
			}
			if (result)
			{
				Intent intent = new Intent(getActivity(), CTReservationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else
			{
				Toast.makeText(getActivity(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the courts free in the same slot and offers them in ChangeCourtDialog; the choice
	 * comes back through onActivityResult.
	 */
	private class GetAlternateCourts extends AsyncTask<UpcomingReservation, Void, ArrayList<AmenityAvailability>>
	{
		@Override
		protected ArrayList<AmenityAvailability> doInBackground(UpcomingReservation... reservation)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Only the first reservation passed to execute is used.
			ArrayList<AmenityAvailability> availabilities = lib.GetAlternateCourtsForAppointment(getActivity(), reservation[0].AppointmentID);
			return availabilities;
		}

		@Override
		protected void onPreExecute()
		{
			isTaskRunning = true;
			title = "Alternate Courts";
			message = "Retrieving alternate courts...";
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected void onPostExecute(ArrayList<AmenityAvailability> availabilities)
		{
			try
			{
				if (null != dialog && dialog.isShowing())
				{
					isTaskRunning = false;
					dialog.dismiss();
				}

				// Only a null list shows the no-court toast; an empty list still opens the dialog.
				if (availabilities != null)
				{
					// Reads the club field set by loadListeners; when that lookup found nothing,
					// this throws into the empty catch and no dialog appears.
					String trainerCountryCode = club.getCountryCode();

					FragmentManager manager = getActivity().getSupportFragmentManager();
					// Create DialogFragment
					ChangeCourtDialog dialog = ChangeCourtDialog.newInstance("Change Court", availabilities, trainerCountryCode);

					// The answer reaches onActivityResult with request code CHANGE_COURT_REQUEST.
					dialog.setTargetFragment(ReservationUpcomingFragment.this, CHANGE_COURT_REQUEST);
					// Show DialogFragment
					dialog.show(manager, null);
				} else
				{
					Toast.makeText(getActivity(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{

			}
		}
	}
}
