/*
 * Homepage fragment listing upcoming PT and RB reservations as reminders. onCreate checks login
 * state and runs init, which loads both saved reservation lists, drops those whose start has
 * passed, turns the rest into reminder items and sorts them by date. onCreateView then shows the
 * items, or a no-reminders message when none remain. Tapping a reminder opens the matching
 * reservation activity and, if none is present, adds a ReservationUpcomingFragment for that
 * reservation, looked up by type and id in the lists kept by init. init must run before the view
 * is built, which onCreate ensures.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrorex.api.Lib;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2Repeater;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageRemindersF extends Fragment {

    Context context;
    /**
     * Type-1 reservations left after init drops past ones; getReservation searches these.
     */
    ArrayList<UpcomingReservation> upcomingPTReservations;
    /**
     * Type-2 reservations, filtered the same way.
     */
    ArrayList<UpcomingReservation> upcomingCTReservations;
    /**
     * Reminders from both lists, sorted by start time in init.
     */
    ArrayList<HomepageReminderItem> list = new ArrayList<>();

    private boolean loggedIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loggedIn = new Lib().IsUserLoggedIn(context);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("krg", "HomepageRemindersF resumed");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_reminders_widget, container, false);
        G2Repeater lvList = view.findViewById(R.id.lvList);
        TextView txtNoReminders = view.findViewById(R.id.txtNoReminders);

        // The list was filled in onCreate, so this only chooses between showing the list and
        // showing the empty message.
        if(list.size() == 0) {
            lvList.setVisibility(View.GONE);
            txtNoReminders.setVisibility(View.VISIBLE);
        } else {
            HomepageRemindersAdapter adapter = new HomepageRemindersAdapter(context, list);
            lvList.setClickable(true);
            lvList.setAdapter(adapter);
            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
                @Override
                public void onItemClick(G2Repeater parent, View view, int position, long id) {
                    HomepageReminderItem reminder = ((HomepageRemindersAdapter) lvList.getAdapter()).get(position);
                    // Type 1 opens ReservationActivity; any other type opens
                    // CTReservationActivity.
                    if (reminder.type == 1) {
                        //Pt
                        Intent i = new Intent(context, ReservationActivity.class);
                        context.startActivity(i);
                    } else {
                        //RB
                        Intent i = new Intent(context, CTReservationActivity.class);
                        context.startActivity(i);
                    }
                    //Launch the upcoming fragment
                    FragmentManager fm = HomepageRemindersF.this.getActivity().getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());

                    // The tag lookup keeps a second tap from adding another copy while one is
                    // present. A new fragment is built from the reservation matching the tapped
                    // item, together with the value 2.
                    if (fragment == null) {
                        fragment = ReservationUpcomingFragment.newInstance(getReservation(reminder.type, reminder.id), 2);
                        fm.beginTransaction()
                                .add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName())
                                .commit();
                    }
                }
            });
        }
        return(view);
    }

    /**
     * Linear search by AppointmentID in the list for the given type. It returns null when nothing
     * matches or when the type is neither 1 nor 2.
     */
    private UpcomingReservation getReservation(int type, int id) {
        if(type == 1) {
            for(int i = 0; i < this.upcomingPTReservations.size(); i++) {
                UpcomingReservation reservation = this.upcomingPTReservations.get(i);
                if(reservation.AppointmentID == id) {
                    return reservation;
                }
            }
        }
        if(type == 2) {
            for(int i = 0; i < this.upcomingCTReservations.size(); i++) {
                UpcomingReservation reservation = this.upcomingCTReservations.get(i);
                if(reservation.AppointmentID == id) {
                    return reservation;
                }
            }
        }
        return(null);
    }
    private void init() {
        context = context;
        Util util = new Util();
        Date date;
        // A single snapshot of the current time is used for every comparison in both loops.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        upcomingPTReservations = (ArrayList<UpcomingReservation>)util.LoadObject(context, "upcomingReservations");
        if(upcomingPTReservations != null) {
            for(int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation reservation = upcomingPTReservations.get(i);
                date = com.garrorex.lib.Lib.ConvertStringToDate(reservation.StartDateTime);
                //If the reservation time has passed remove it from the upcoming array
                if(cal.getTimeInMillis() > date.getTime()) {
                    upcomingPTReservations.remove(i);
                    // Removing at i shifts the next element into i, so i is stepped back to avoid
                    // skipping it; after removing index 2, the old index 3 is checked next as
                    // index 2.
                    i--;
                    continue;
                }
                // Stored with type 1 and the appointment id so a tap can find the reservation
                // again.
                list.add(new HomepageReminderItem(date, "PT with " + reservation.TrainerName, 1, reservation.AppointmentID));
            }
        }

        upcomingCTReservations = (ArrayList<UpcomingReservation>)util.LoadObject(context, "upcomingCTReservations");
        if(upcomingCTReservations != null) {
            for(int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation reservation = upcomingCTReservations.get(i);
                date = com.garrorex.lib.Lib.ConvertStringToDate(reservation.StartDateTime);
                // Same past-time filter and index step-back as the PT loop.
                if(cal.getTimeInMillis() > date.getTime()) {
                    upcomingCTReservations.remove(i);
                    i--;
                    continue;
                }
                // Type 2 routes a tap to CTReservationActivity and to the CT list lookup.
                list.add(new HomepageReminderItem(date, "RB at " + reservation.ClubDescription, 2, reservation.AppointmentID));
            }
        }

        // Sorts ascending by millisecond time. Equal times compare as 0, and Collections.sort is
        // stable, so PT items keep their place ahead of RB items at the same time.
        Collections.sort(list, new Comparator<HomepageReminderItem>() {
            @Override
            public int compare(HomepageReminderItem o1, HomepageReminderItem o2) {
                if(o1.date.getTime() < o2.date.getTime()) return -1;
                if(o1.date.getTime() > o2.date.getTime()) return 1;
                return(0);
            }
        });
    }
}
