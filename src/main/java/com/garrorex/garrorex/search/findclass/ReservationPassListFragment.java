/*
 * Hosts the reservation list: reads stored class passes, turns them into reminder items sorted by
 * time, and hands them to ReservationPassListAdapter. onCreate loads the customer, reads an
 * optional cancel id from the intent and sends users who are not logged in to the login screen.
 * onCreateView binds the list and the empty-state text, which LoadPasses relies on. onResume
 * rebuilds the list and, when a cancel id was supplied, asks the adapter to open that reservation
 * or shows a toast.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ReservationPassListFragment extends Fragment {
	Util util;
	ReservationPassListAdapter adapter;
	ListView listViewPasses;
	TextView txtNoReservations;

	Context context;
	ArrayList<HomepageReminderItem> reservationList;
	CustomerBasic customerBasic;

	ArrayList<UpcomingReservation> upcomingPTReservations;
	ArrayList<UpcomingReservation> upcomingCTReservations;
	private BaseActivity base;
	AppUtil u;

	/**
	 * Zero means no cancel was requested; otherwise it holds the reservation id from the intent.
	 */
	int cancelReservationId = 0;

    public ReservationPassListFragment() {

		reservationList = new ArrayList<HomepageReminderItem>();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        base= (BaseActivity)getActivity();

        // The retained instance keeps these fields across configuration changes.
        setRetainInstance(true);
        util = new Util();
        u = new AppUtil();
		customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(),
				"CustomerBasic");

        // The extra defaults to 0 when the intent does not carry it.
        cancelReservationId = getActivity().getIntent().getIntExtra("CancelReservationId", 0);

        // The redirect does not stop onCreate, so the fragment still finishes setting up behind
        // the login screen.
        if (!new Lib().IsUserLoggedIn(getActivity())) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("camefrom","reservationpassListactivity");
            startActivity(i);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			View v =  inflater.inflate(R.layout.reservation_pass_list, container, false);
			listViewPasses = (ListView) v.findViewById(R.id.listViewPasses);			
			txtNoReservations = (TextView) v.findViewById(R.id.txtNoReservations);			
			return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume because a retained fragment can be attached to a new activity.
		context = getActivity();
		base = (BaseActivity) getActivity();
		LoadPasses();

		// The check runs on each resume for as long as the id stays positive.
		if (cancelReservationId > 0) {
			// The adapter is null after an empty load, which leads to the "not found" toast.
			ReservationPassListAdapter passAdapter = (ReservationPassListAdapter) listViewPasses.getAdapter();
			if (passAdapter != null && passAdapter.Contains(cancelReservationId)) {
				passAdapter.PromptToCancel(cancelReservationId);
			}
			else {
				Toast.makeText(getActivity(),"Reservation not found.",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private AerobicClass GetClassSchedule(int clubId, int classScheduleId) {

		ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App
				.AppContext());
		clubdb.open();
		return clubdb.getClassScheduleByClassScheduleID(classScheduleId);

	}

	private void LoadPasses() {

		Date d;
		Calendar nowCal = Calendar.getInstance(Locale
				.getDefault());

		// rebuild from scratch so repeated resumes don't duplicate entries
		reservationList = new ArrayList<HomepageReminderItem>();

		// Read anew on every load, so cancellations saved by the adapter's task show up.
		ReservationPasses reservations = new ReservationPasses();

		if (reservations.size() > 0) {
			String Classname = "";

			ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App
					.AppContext());
			c.open();
			// The helper is opened once, before the loop, and reused for both lookups on each
			// pass.
			for (int pos=0;pos < reservations.size(); pos++) {
                ReservationPass r = reservations.get(pos);
				
				d = new Date( r.time );
				// A stored pass with no matching class or club row is skipped.
				ClassInfo classinfo = c.getClassByClassID(r.classID);
				Club club = c.getClubByClubID(r.clubId);
				if (classinfo == null || club == null) continue;
				Classname = classinfo._name;
				Classname = Classname + " at " + club.getDescription();

				// Every stored pass becomes a type 3 (class) item, so the adapter renders it
				// through its schedule lookup.
				reservationList.add(new HomepageReminderItem( d, Classname , 3, r.id, r.classID, r.IsCancelledClass, r.id, r.clubId, r.reservationId));

			}
		}

		// The empty-list text is shown only for an empty list, and any previous adapter is cleared
		// in this case.
		if (reservationList.size() == 0) {
			txtNoReservations.setVisibility(View.VISIBLE);
			adapter = null;
			listViewPasses.setAdapter(null);
		} else {
			txtNoReservations.setVisibility(View.GONE);
			// We have info!
			Collections.sort(reservationList, new Comparator<HomepageReminderItem>() {
				public int compare(final HomepageReminderItem object1,
                                   final HomepageReminderItem object2) {
					return object1.time < object2.time ? -1
							: object1.time > object2.time ? +1 : 0;
				}
			});

			// A new adapter is created on every load, replacing any earlier one.
			adapter = new ReservationPassListAdapter(context,
					reservationList);
			listViewPasses.setAdapter(adapter);

		}
	}
}
