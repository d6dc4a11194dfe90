/*
 * Shows a confirmation dialog for one racquetball court slot, which is passed in as a serialized
 * RQDateSchedule argument. onCreateDialog looks up the slot's club in the local club database and
 * fills the layout with the club, address, formatted date, time and duration. It also presets the
 * calendar box from the user's preferences. Pressing Reserve hands the slot and the box state
 * straight to the target fragment's onActivityResult, so callers must set a target fragment before
 * showing the dialog.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RQReserveConfirmDialogFragment extends DialogFragment {

	public final static String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
	/**
	 * Argument key for the slot; newInstance writes it and onCreateDialog reads it back, so both
	 * must use the same key.
	 */
	public final static String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
	private RQDateSchedule dateSchedule;

	public static RQReserveConfirmDialogFragment newInstance(RQDateSchedule dateSchedule)
	{
		Bundle args = new Bundle();
		args.putSerializable(DATESCHEDULE, dateSchedule);
		RQReserveConfirmDialogFragment fragment = new RQReserveConfirmDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override	
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_ConfirmPopup");
		// Arguments are restored when the system recreates the fragment, so the slot is read from
		// them each time the dialog is built.
		dateSchedule = (RQDateSchedule)getArguments().getSerializable(DATESCHEDULE);

		// Get the club of the selected schedule
		ClubDBOpenHelper clubDBOpenHelper;
		clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDBOpenHelper.open();
		Club club = clubDBOpenHelper.getClubByClubID(String.valueOf(dateSchedule.clubID));
		// The database is opened just for this one lookup and closed before any view work.
		clubDBOpenHelper.close();

		AppUtil mAppUtil = new AppUtil();
		UserPreferences mPreferences = mAppUtil.GetUserPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v =  inflater.inflate(R.layout.reservation_dialog_rqconfirm, null);
		TextView club_textView = v.findViewById(R.id.textView_club);
		TextView address_textView = v.findViewById(R.id.textView_address);
		TextView date_textView = v.findViewById(R.id.textView_date);
		TextView time_textView = v.findViewById(R.id.textView_time);
		TextView duration_textView = v.findViewById(R.id.textView_duration);
		final CheckBox calendar = v.findViewById(R.id.checkBox_calendar);
		// Defaults to checked and is replaced by the saved preference inside the try, so it stays
		// checked only if something throws before that line.
		calendar.setChecked(true);

		try 
		{
			SimpleDateFormat date1 = new SimpleDateFormat("MM-dd-yyyy");
			Date date = date1.parse(dateSchedule.date);
			SimpleDateFormat date2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			date_textView.setText(date2.format(date));
			calendar.setChecked(mPreferences.addReminderForCourt);

			club_textView.setText(club.getDescription());
			address_textView.setText(club.getAddress());
			time_textView.setText(dateSchedule.time);
			// Duration is whole minutes set by the adapter, e.g. 90 shows as "90 minutes".
			duration_textView.setText(dateSchedule.duration + " minutes");

			// Set the Alert.
			builder.setTitle("Confirm Reservation");

			// Add action buttons
			builder.setPositiveButton("Reserve", new DialogInterface.OnClickListener() {
				// Delivers the slot and checkbox state directly to the target fragment under
				// CONFIRM_RESERVE and CONFIRM_RESULT, then closes the dialog.
				@Override public void onClick(DialogInterface dialog, int which) {

					AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_Reserve");
					Intent intent = new Intent();
					intent.putExtra("com.garrorex.reserve.ReservationObject", dateSchedule);
					intent.putExtra("com.garrorex.reserve.AddToCalendar", calendar.isChecked());
					getTargetFragment().onActivityResult(RQReserveStepTwoFragment.CONFIRM_RESERVE, RQReserveStepTwoFragment.CONFIRM_RESULT, intent);
					RQReserveConfirmDialogFragment.this.dismiss();
				}

			});
		} 
		catch (Exception e) 
		{
			// Any failure in the try lands here, such as a date not in MM-dd-yyyy form. The raw
			// date string is shown instead, and the Reserve button is never added, leaving only
			// Cancel.
			date_textView.setText(dateSchedule.date);
		}

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			// Added outside the try, so the dialog has a way to close even when building the
			// Reserve button failed.
			@Override public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("Reserve_PT_Cancel");
				RQReserveConfirmDialogFragment.this.dismiss();
			}
		});

		builder.setView(v);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
