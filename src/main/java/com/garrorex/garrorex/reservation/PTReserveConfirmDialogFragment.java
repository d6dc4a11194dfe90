/*
 * Builds the confirmation dialog for a personal-training reservation from one of two serialized
 * arguments: a PTTrainerDialog for the trainer-first path or a PTDateSchedule for the date-first
 * path. onCreateDialog reads both keys and uses the trainer schedule if present, otherwise the
 * date schedule. Each branch looks up the club by ID, fills the same layout and seeds the calendar
 * checkbox from user preferences. The positive button hands the reservation object and the
 * checkbox state to the target fragment through onActivityResult, with a different request code
 * for each path.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PTReserveConfirmDialogFragment extends DialogFragment {

	/**
	 * Bundle keys for the two schedule types; each newInstance stores only one of them, so the
	 * other reads back as null.
	 */
	public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
	public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
	/**
	 * Both fields are filled from the arguments in onCreateDialog, and whether schedule is
	 * non-null decides which branch builds the dialog.
	 */
	private PTTrainerDialog schedule;
	private PTDateSchedule dateSchedule;

	/**
	 * Putting the schedule in the arguments Bundle rather than a field lets the framework restore
	 * it when the dialog fragment is recreated.
	 */
	public static PTReserveConfirmDialogFragment newInstance(PTTrainerDialog schedule) {

        Bundle args = new Bundle();
        args.putSerializable(SCHEDULE, schedule);

        PTReserveConfirmDialogFragment fragment = new PTReserveConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

	public static PTReserveConfirmDialogFragment newInstance(PTDateSchedule schedule) {

        Bundle args = new Bundle();
        args.putSerializable(DATESCHEDULE, schedule);

		PTReserveConfirmDialogFragment fragment = new PTReserveConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AnalyticsLib.TrackScreenEvent("Reserve_PT_ConfirmPopup");

		// Both keys are read on every call; the one that newInstance did not set gives null.
		schedule = (PTTrainerDialog) getArguments().getSerializable(SCHEDULE);
		dateSchedule = (PTDateSchedule) getArguments().getSerializable(DATESCHEDULE);

		// addReminderForPT is both the checkbox's starting state and the condition for showing the
		// settings hint.
		final UserPreferences up = (new AppUtil()).GetUserPreferences(getActivity());

		if(schedule!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The club row is fetched by its numeric ID turned into a string, with the database
			// opened just for this one query.
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			final Club club = db.getClubByClubID(String.valueOf(schedule.schedule.clubID));
			db.close();

			View v = getActivity().getLayoutInflater().inflate(R.layout.reservation_dialog_ptconfirm, null);

			TextView dateView = (TextView)v.findViewById(R.id.textView_date);
			TextView time = (TextView)v.findViewById(R.id.textView_time);
			TextView duration = (TextView)v.findViewById(R.id.textView_duration);
			TextView trainerView = (TextView)v.findViewById(R.id.textView_trainer);
			TextView clubView = (TextView)v.findViewById(R.id.textView_club);
			TextView addressView = (TextView)v.findViewById(R.id.textView_address);
			final CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox_calendar);
			// The listener is attached before setChecked, so it also sees the initial state. When
			// the preference is true, the box starts checked and the condition is false. When it
			// is false, the box stays unchecked and nothing fires. So the hint appears only when
			// the user checks a box whose default is off.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if(up.addReminderForPT==false && isChecked == true){
						AnalyticsLib.TrackScreenEvent("Reserve_PT_AddtoCal");
						Toast.makeText(getActivity(),"To change default value go to Settings > Personal Training",Toast.LENGTH_LONG).show();
					}
				}
			});
			cb.setChecked(up.addReminderForPT);

			clubView.setText(club.getDescription());
			addressView.setText(club.getAddress());
			trainerView.setText(schedule.trainerName);
			dateView.setText(schedule.schedule.formatedDate);
			time.setText(schedule.schedule.time);
			// The numeric duration gets a unit suffix, so 60 is shown as "60 minutes".
			duration.setText(schedule.schedule.duration + " minutes");

			builder.setTitle("Confirm Reservation");
			builder.setPositiveButton("Reserve", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AnalyticsLib.TrackScreenEvent("Reserve_PT_Reserve");
					Intent i = new Intent();
					i.putExtra("com.garrorex.reserve.ReservationObject", schedule);
					i.putExtra("com.garrorex.reserve.AddToCalendar", cb.isChecked());
					// The result goes straight to the target fragment under CONFIRM_RESERVE, which
					// tells it apart from the date path's CONFIRM_RESERVEDATE. The caller must set
					// a target fragment before showing the dialog.
					getTargetFragment().onActivityResult(PTReserveStepTwoFragment.CONFIRM_RESERVE, PTReserveStepTwoFragment.CONFIRM_RESULT, i);
					dismiss();
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AnalyticsLib.TrackScreenEvent("Reserve_PT_Cancel");
					dismiss();
				}
			});
			builder.setView(v);

			return builder.create();
		}
		else{

			// Date-first path, reached when no SCHEDULE argument was given, so every displayed
			// field comes from dateSchedule.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			final Club club = db.getClubByClubID(String.valueOf(dateSchedule.clubID));
			db.close();

			View v = getActivity().getLayoutInflater().inflate(R.layout.reservation_dialog_ptconfirm, null);

			TextView dateView = (TextView)v.findViewById(R.id.textView_date);
			TextView time = (TextView)v.findViewById(R.id.textView_time);
			TextView duration = (TextView)v.findViewById(R.id.textView_duration);
			TextView trainerView = (TextView)v.findViewById(R.id.textView_trainer);
			TextView clubView = (TextView)v.findViewById(R.id.textView_club);
			TextView addressView = (TextView)v.findViewById(R.id.textView_address);
			final CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox_calendar);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if(up.addReminderForPT==false  && isChecked == true){
						Toast.makeText(getActivity(),"To change default value go to Settings > Personal Training",Toast.LENGTH_LONG).show();
					}
				}
			});
			cb.setChecked(up.addReminderForPT);

			// Lib.FormatDateString's output is parsed with the pattern MM-dd-yyyy, then written
			// out as weekday, full month name, day and year. If parsing fails, control drops to
			// the catch block below.
			try {
				String date = Lib.FormatDateString(dateSchedule.dateTime);
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
				Date convertDate = null;
				convertDate = formatter.parse(date);
				SimpleDateFormat formatter2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
				dateView.setText(formatter2.format(convertDate));
			}
			catch (Exception ex){
				// fall back to the unformatted date string
				dateView.setText(Lib.FormatDateString(dateSchedule.dateTime));
			}
			trainerView.setText(dateSchedule.trainerName);
			// The time comes from the same dateTime value as the date, formatted separately by
			// Lib.
			time.setText(Lib.FormatTimeString(dateSchedule.dateTime));
			clubView.setText(club.getDescription());
			addressView.setText(club.getAddress());

			duration.setText(dateSchedule.duration + " minutes");

			builder.setTitle("Confirm Reservation");
			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent i = new Intent();
					i.putExtra("com.garrorex.reserve.ReservationObject", dateSchedule);
					i.putExtra("com.garrorex.reserve.AddToCalendar", cb.isChecked());
					// CONFIRM_RESERVEDATE tells the target fragment that the extra holds a
					// PTDateSchedule, not a PTTrainerDialog.
					getTargetFragment().onActivityResult(PTReserveStepTwoFragment.CONFIRM_RESERVEDATE, PTReserveStepTwoFragment.CONFIRM_RESULT, i);
					dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
			builder.setView(v);
			return builder.create();
		}
	}
}
