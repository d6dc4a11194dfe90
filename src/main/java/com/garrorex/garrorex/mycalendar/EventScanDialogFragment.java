/*
 * Confirms adding a workout item to, or removing it from, the user's calendar. newInstance stores
 * the item and an action string in the arguments. onCreateDialog reads them back, fills three text
 * views and titles the dialog "Remove" when the action contains "remove", otherwise "Add".
 * Confirming an add saves the item to the local calendar database and starts
 * DownloadWorkoutCalendarService with "add". Confirming a removal deletes it locally and starts
 * the service with "remove". Both then return to MyCalendarHomeActivity, while declining only logs
 * an analytics event and dismisses.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class EventScanDialogFragment extends DialogFragment{
	WorkoutItem workoutItem;
	TextView textViewClassName, textViewClassTime, textViewClassLocation;
	String Action;
	/**
	 * The action is tested with contains("remove"), so any other value, such as "add", produces
	 * the Add dialog.
	 */
	public static EventScanDialogFragment newInstance(WorkoutItem item, String action){
		Bundle bundle = new Bundle();
		bundle.putSerializable("MyCalendar_WORKOUTITEM", item);
		bundle.putString("action", action);
		EventScanDialogFragment fragment = new EventScanDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//Saved item so that we can access data in our OnClickListeners
		if (getArguments().getSerializable("MyCalendar_WORKOUTITEM") != null)
			workoutItem = (WorkoutItem)getArguments().getSerializable("MyCalendar_WORKOUTITEM");
		
		Action = getArguments().getString("action");
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.mycal_scan_dialog, null);
		textViewClassName = (TextView) v.findViewById(R.id.textViewClassName);
		textViewClassTime = (TextView) v.findViewById(R.id.textViewClassTime);
		textViewClassLocation = (TextView) v.findViewById(R.id.textViewClassLocation);
		
		textViewClassName.setText(workoutItem.EventDescription);
		String time = workoutItem.WorkoutTime;
		// Items of EventTypeID 3 show the time alone. Every other type shows the time followed by
		// " - " and the instructor name.
		if (!(workoutItem.EventTypeID == 3)){
			time += " - " + workoutItem.InstructorName;
		}
		textViewClassTime.setText(time);
		textViewClassLocation.setText(workoutItem.ClubName);
		String title = Action.contains("remove") ? "Remove from Calendar" : "Add to Calendar";
		builder.setTitle(title);

		// Both button handlers branch on this title text rather than on Action, so the title
		// strings and the contains("Add") checks must change together.
		final String finalTitle = title;
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				
				if (finalTitle.contains("Add")){
					AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addtocalendar_yes");
					SaveData(workoutItem);		
					Intent intent = new Intent(getActivity() ,MyCalendarHomeActivity.class);
					// CLEAR_TOP brings back an existing MyCalendarHomeActivity in the task and
					// finishes the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);							
				}
				else{
					try{
						// Any exception from the delete, the service start or the navigation is
						// caught and ignored, so a failed removal gives no feedback.
						WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Delete(workoutItem, 1);
						Intent mServiceIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
						mServiceIntent.putExtra("action", "remove");
						getActivity().startService(mServiceIntent);
						
						Intent intent = new Intent(getActivity() ,MyCalendarHomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch(Exception ex){}
				}
				
			}	
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				if (finalTitle.contains("Add")){
					AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addtocalendar_no");
					dismiss();					
				}
				else{
					AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_removecalendar_no");
					dismiss();
				}
			}	
		});
		builder.setView(v);
		Dialog dialog = builder.create();
		doKeepDialog(dialog);	
		return dialog;
	}
	
	/**
	 * Copies the dialog window's current attributes, sets only width and height to WRAP_CONTENT,
	 * and writes them back. This sizes the window to its content.
	 */
	private static void doKeepDialog(Dialog dialog){
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Exceptions are swallowed here, so the caller still navigates to the home screen even when
	 * the save fails.
	 */
	private void SaveData(WorkoutItem item){
		try{
			WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Save(item);	
			Intent mServiceIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
			mServiceIntent.putExtra("action", "add");
			getActivity().startService(mServiceIntent);
		}
		catch(Exception ex){
			
		}
		
	}
}
