/*
 * Supplies the rows of a widget's collection list from reminderList, which updateList rebuilds
 * from three sources in turn: reservation passes matched to class and club records in the club
 * database, then PT and CT reservations read from stored objects through Util.LoadObject. Only the
 * two stored reservation lists are filtered to future start times; passes are kept whatever their
 * time. getCount and getViewAt read the same list by position, and each row shows the item's date,
 * time and label.
 */
package com.garrorex.garrorex.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.App;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the rows for the reservations widget list. The list is filled in onCreate and reloaded
 * when the data set changes.
 */
public class LAFWidgetReservationsListViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static String TAG = "LAF Widget";
	private Context context;
	private ArrayList<HomepageReminderItem> widgetItems = new ArrayList<HomepageReminderItem>();
	/**
	 * Rebuilt in place by updateList and read by getCount and getViewAt, so a position is only
	 * meaningful against the list as it was last rebuilt.
	 */
	ArrayList<HomepageReminderItem> reminderList = new ArrayList<HomepageReminderItem>();

    /**
     * The intent is not used; only the context is kept, for each row's package name and for
     * loading stored reservations.
     */
    public LAFWidgetReservationsListViewsFactory(Context context, Intent intent) {
        this.context=context;
    }

    public void onCreate() {
  	  updateList();
    }

    /**
     * Called after notifyAppWidgetViewDataChanged, so the rows follow the stored reservations.
     */
    @Override
    public void onDataSetChanged() {
  	  updateList();
    }

    @Override
    public void onDestroy() {
        // After clearing, getCount reports zero until updateList runs again.
        reminderList.clear();
    }

    @Override
    public int getCount() {
        return reminderList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
    	Log.d(TAG,"LAF Widget getViewAt: "+position);
    	RemoteViews row = new RemoteViews(context.getPackageName(),R.layout.laf_widget_reminder_row);
        // Both formats use the default locale: the date reads month-day-year with two-digit month
        // and day, and a start at 14:05 shows as 2:05 PM in the time field on the next line.
        row.setTextViewText(R.id.laf_widget_ReservationDate, new SimpleDateFormat("MM-dd-yyyy").format(reminderList.get(position).date));
        row.setTextViewText(R.id.laf_widget_ReservationTime, new SimpleDateFormat("h:mm a").format(reminderList.get(position).date));
        row.setTextViewText(R.id.laf_widget_ReservationName, reminderList.get(position).className);
        return(row);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same laf_widget_reminder_row layout.
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position in reminderList.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }

     /**
      * Rows are appended in source order (passes, then PT reservations, then CT reservations),
      * with no sorting by date.
      */
     private void updateList() {
    	reminderList.clear();
    	
  		ReservationPasses reservationPasses = new ReservationPasses();
  		Util oUtil=new Util();
  		// Cutoff for the two stored reservation lists only; the pass loop never compares against
  		// it.
  		Calendar now = Calendar.getInstance(Locale.getDefault());
		ClassInfo classInfo;
		Club club;
  		
  		//Add reservation passes
    	ReservationPasses passes = new ReservationPasses();
		
		// The club database is opened only when there is at least one pass to look up.
		if(passes.size() > 0)
		{   
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDB.open();
			for (int i=0;i<passes.size();i++){
				ReservationPass pass = passes.get(i);
				// pass.time is read as milliseconds since the epoch.
				Date appDate = new Date(pass.time);
				// The class and club lookups feed straight into the label, so a pass whose class
				// or club is not in the local database is skipped here.
				classInfo = clubDB.getClassByClassID(pass.classID);
				club = clubDB.getClubByClubID(pass.clubId);
				if (classInfo == null || club == null) continue;
				// reminder type 3: reservation pass
				reminderList.add(new HomepageReminderItem(appDate, classInfo._name + " at " + club.getDescription(), 3, pass.id));
			}
			
			
		}
  		
	    //Add Regular Upcoming Reservations
		ArrayList<com.garrorex.app.UpcomingReservation> upcomingRsvs = (ArrayList<com.garrorex.app.UpcomingReservation>) oUtil.LoadObject(context, "upcomingReservations");
		// A null result skips this whole section.
		if(upcomingRsvs != null)
		{
			for (int i=0;i<upcomingRsvs.size();i++){
				com.garrorex.app.UpcomingReservation rsv = upcomingRsvs.get(i);
				Date appDate = Lib.ConvertStringToDate(rsv.StartDateTime);
				  // Strictly later than now: an appointment whose start equals the current
				  // millisecond is dropped.
				  if (now.getTimeInMillis() < appDate.getTime()) {
					 // reminder type 1: upcoming reservation
						 reminderList.add(new HomepageReminderItem(appDate, "PT with " + rsv.TrainerName, 1 , rsv.AppointmentID));
				  }
			}
	}
	    
		//Add upcoming CT reservations
		ArrayList<com.garrorex.app.UpcomingReservation> upcomingCTRsvs = (ArrayList<com.garrorex.app.UpcomingReservation>) oUtil.LoadObject(context, "upcomingCTReservations");
		if(upcomingCTRsvs != null)
		{
			for (int i=0;i<upcomingCTRsvs.size();i++){
				com.garrorex.app.UpcomingReservation rsv = upcomingCTRsvs.get(i);
				Date appDate = Lib.ConvertStringToDate(rsv.StartDateTime);
				  // Same future-only rule as the PT list; here the label is "RB at " followed by
				  // the club description.
				  if (now.getTimeInMillis() < appDate.getTime()) {
					  // reminder type 2: upcoming CT reservation
					  reminderList.add(new HomepageReminderItem(appDate, "RB at " + rsv.ClubDescription, 2 , rsv.AppointmentID));
				  }
			}
		}

  	}
}
