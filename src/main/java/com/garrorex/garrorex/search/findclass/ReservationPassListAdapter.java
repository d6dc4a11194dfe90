/*
 * Shows upcoming reservation reminders as list rows and handles the cancel and detail taps on
 * them. getView fills a recycled ViewHolder for each row. Class rows (type 3) are looked up in the
 * local club database, while training and court rows get fixed labels. The holder also serves as
 * the tag that the cancel listener reads. Cancelling a class shows a confirmation dialog, then
 * runs an AsyncTask that calls the API, removes the pass from the stored ReservationPasses on
 * success, and always relaunches the list activity when it finishes.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ReservationPassListAdapter extends ArrayAdapter<HomepageReminderItem> {

	private Context context;
	private ArrayList<HomepageReminderItem> passes;

	/**
	 * Created in the constructor; the cancel task removes the cancelled pass through it and saves
	 * it.
	 */
	ReservationPasses passlist;
	
	public ReservationPassListAdapter(Context context,
			ArrayList<HomepageReminderItem> passes) {
		super(context, R.layout.reservation_pass_list_row, passes);
		this.context = context;
		this.passes = passes;

		passlist = new ReservationPasses();
	}

	/**
	 * Backed directly by the list passed to the constructor, so an out-of-range position throws as
	 * ArrayList.get does.
	 */
	public HomepageReminderItem getPass(int position) {
		return passes.get(position);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row that already carries its ViewHolder as its tag,
		// so only a null one is inflated and has its views looked up.
		View rowView = convertView;
		// reuse views
		final ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.reservation_pass_list_row,
					parent, false);

			holder = new ViewHolder();
			holder.txtClassName = (TextView) rowView
					.findViewById(R.id.txtClassName);
			
			holder.txtClassDate = (TextView) rowView
					.findViewById(R.id.txtClassDate);			
			holder.txtInstructor = (TextView) rowView
					.findViewById(R.id.txtInstructor);
			holder.txtClub = (TextView) rowView.findViewById(R.id.txtClub);
			holder.txtCancel = (TextView) rowView.findViewById(R.id.txtCancel);

			holder.linearlayout1 = (LinearLayout) rowView.findViewById(R.id.linearlayout1);			
			
			rowView.setTag(holder);
			
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		HomepageReminderItem p = passes.get(position);
		
		String ampm = "";
		// The time is passed to SimpleDateFormat as a Long, which DateFormat treats as epoch
		// milliseconds.
		long t = p.time;
		
		// US locale keeps the weekday abbreviation and the two-digit month/day/year order fixed,
		// whatever the device language.
		String smalldate = new SimpleDateFormat("EEE MM/dd/yy", Locale.US).format(t);
		
		ampm = new SimpleDateFormat("h:mm a", Locale.US).format(t);
		// type 3 is a class reservation
		if (p.type == 3) {
			AerobicClass aerobicClassclass1 = GetClassSchedule(
					passes.get(position).clubId, passes.get(position).id);
			// With no schedule row for this id, the row's text is cleared and its listeners are
			// removed before the view returns early.
			if (aerobicClassclass1 == null) {
				Log.d("ResvPassList", "No class for id: " + passes.get(position).id);
				holder.txtClassName.setText("");
				holder.txtInstructor.setText("");
				holder.txtClub.setText("");
				holder.txtClassDate.setText("");
				holder.txtCancel.setText("");
				holder.txtCancel.setOnClickListener(null);
				holder.linearlayout1.setOnClickListener(null);
				return rowView;
			}

			AerobicClass aerobicClassclass = aerobicClassclass1;
			if (aerobicClassclass != null) {
				holder.txtClassName.setText(aerobicClassclass.getClassName());
				String substitute = aerobicClassclass.getSubstitute();

				String primaryinstructor = aerobicClassclass
						.getIntructorName();

				holder.txtInstructor.setText(primaryinstructor);

				holder.txtClub.setText(aerobicClassclass.getclubname());
				// For class rows the formatted clock time is replaced by the schedule's own
				// start-time string, and that string is used both in the date line and in the
				// cancel confirmation text.
				ampm = aerobicClassclass.getStartTime();
				holder.time = ampm;
				holder.ClassName = aerobicClassclass.getClassName();

				// A cancelled reservation gets red status text and a red "Class Canceled" suffix,
				// rendered through Html.fromHtml.
				if (passes.get(position).isCancelled) {
					holder.txtCancel.setTextColor(context.getResources().getColor(R.color.Red));
					holder.txtCancel.setText("Reservation Canceled");
					holder.txtCancel.setClickable(false);
					String name = aerobicClassclass.getClassName() + " <font color='red'>Class Canceled</font>";
					holder.txtClassName.setText(Html.fromHtml(name));
				} else {
					holder.txtCancel.setText("Cancel Reservation");
				}

				// The substitute, when non-empty, overrides the primary instructor, so
				// getSubstitute must not return null here.
				if (substitute.length() > 0)
				{
					holder.txtInstructor.setText(substitute);	
				}
				else {
					holder.txtInstructor.setText(primaryinstructor);					
				}
			}
		} else {
			// type 1 is personal training, anything else a court
			if (p.type == 1) {
				holder.txtClassName.setText("Training");
				holder.txtCancel.setText("Manage Training Appointment");
			} else {
				holder.txtClassName.setText("Court");
				holder.txtCancel.setText("Manage Court Reservation");
			}
			holder.txtClub.setText(getClub(p.clubId));
			holder.time = ampm;
		}
	
		// The same line format serves every type, e.g. the short date, then " at ", then the time
		// string.
		holder.txtClassDate.setText(smalldate + " at " + ampm);
		holder.ClubName = getClub(p.clubId);
		holder.ReservationID = p.reservationId;
		holder.type = p.type;
		// The listener reads the type and reservation data from the tagged holder, so the tap acts
		// on whatever this row currently shows.
		holder.txtCancel.setTag(holder);
		holder.txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder1 = (ViewHolder) v.getTag();
				// Type 1 opens training management, type 2 court management and type 3 the cancel
				// confirmation; any other type does nothing on tap.
				if (holder1.type == 1){
					Intent i = new Intent(context, ReservationActivity.class);
					context.startActivity(i);
				}
				else if (holder1.type == 2){
					Intent i = new Intent(context, CTReservationActivity.class);
					context.startActivity(i);				
				}
				else if (holder1.type == 3) {
					AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancel", "");
					ConfirmDelete(holder1);
				}
				
			}
		});
		
		
		// The position is stored as the tag so the click handler can fetch the item through
		// getPass and open its class description.
		holder.linearlayout1.setTag(position);
		holder.linearlayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();
                HomepageReminderItem pass = getPass(position);

				AerobicClass clsSchedule = GetClassSchedule(pass.clubId,pass.id);

				Intent i = new Intent(context,
						FindClassDescriptionActivity.class);
				i.putExtra("classDetail", clsSchedule);
				context.startActivity(i);
			}
		});
		return rowView;
	}

	/**
	 * Scans all items, and each entry whose reservationId matches starts one description activity.
	 */
	public void PromptToCancel(int reservationId) {
		for (int pos=0; pos < passes.size(); pos++) {
			if (passes.get(pos).reservationId == reservationId) {
				AerobicClass clsSchedule = GetClassSchedule(passes.get(pos).clubId,passes.get(pos).id);

				Intent i = new Intent(context,
						FindClassDescriptionActivity.class);
				i.putExtra("classDetail", clsSchedule);
				context.startActivity(i);
			}
		}
	}

	/**
	 * Linear scan by reservationId; returns false for an empty list.
	 */
	public boolean Contains(int reservationId) {
		for (int pos=0; pos < passes.size(); pos++) {
			if (passes.get(pos).reservationId == reservationId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The message uses the time, class name and club name cached on the holder during getView.
	 * "No" only logs and dismisses.
	 */
	private void ConfirmDelete(final ViewHolder pass) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Cancel Reservation");

		builder.setMessage("Are you sure you want to cancel your "
				+ pass.time + " " + pass.ClassName + " reservation at "
				+ pass.ClubName + "?");

		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancelno", "");

				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancelyes", "");
				dialog.dismiss();
				// If there is no connection, the dialog is already dismissed and the cancel is
				// dropped.
				if(!Lib.WarnIfNoConnection())
				{
					return;
				}
				CancelReservation(pass.ReservationID);

				
			}
		});
		
		builder.show();

	}

	
private void CancelReservation(int ReservationID) {



	new CancelReservation(ReservationID).execute();
	
	
}

/**
 * CLEAR_TOP brings an existing list activity forward and clears the activities above it. NEW_TASK
 * allows the start from a context that is not an activity.
 */
private void StartNewActivity() {
	Intent i = new Intent(context, ReservationPassListActivity.class);
	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(i);	
}


/**
 * Shows a blocking progress dialog on the UI thread, calls the API off the main thread, then
 * dismisses the dialog and relaunches the list.
 */
private class CancelReservation extends AsyncTask<Void, Void, Boolean> {

	
	Boolean success;
    int ReservationID;
    ProgressDialog progressDialog;

    public CancelReservation(int reservationID)
    {
    	ReservationID = reservationID;
    }
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Canceling...");
		// Not cancelable, so the user cannot dismiss it while the request is running.
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {

			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

            // Only a successful API response removes the stored class pass, saves it and refreshes
            // the widget. Any exception is caught, and onPostExecute still runs.
            if (lib.CancelClassReservation(context, ReservationID).Success) {

                passlist.removeReservationId(ReservationPass.TYPE_CLASS,
                        ReservationID);
                passlist.Save();

                LAFWidget.update();			}
		} catch (Exception e) {
		}

		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// Guarded so that a dialog that is no longer showing is not dismissed a second time.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}		
		
		StartNewActivity();
	}

}

/**
 * Opens the shared helper instance and looks up by schedule id. It can return null, which getView
 * handles by blanking the row.
 */
private AerobicClass GetClassSchedule(int clubId, int classScheduleId) {

	ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App
			.AppContext());
	clubdb.open();
	return clubdb.getClassScheduleByClassScheduleID(classScheduleId);

}

private String getClub(int clubid) {
	ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App.AppContext());
	clubdb.open();
	// An unknown club yields an empty name.
	Club club = clubdb.getClubByClubID(clubid);
	return club == null ? "" : club.getDescription();

}
/**
 * Caches a row's child views together with the values that the click handlers and the confirmation
 * dialog need.
 */
public static class ViewHolder {

		TextView txtClassName;
		TextView txtClassDate;		
		TextView txtInstructor;
		TextView txtClub;
		TextView txtCancel;
		LinearLayout linearlayout1;
		String ClassName;
		String ClubName;
		String time;
		int ReservationID;
		int type;
	
	}

}
