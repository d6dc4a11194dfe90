/*
 * Builds the homepage reminder card from three sources and shows them in time order. The sources
 * are reservation passes looked up in the club database (type 3), saved personal-training
 * reservations (type 1) and saved class-time reservations (type 2). init gathers the items, drops
 * reservations that have already started, sorts by start time and then calls draw. draw shows
 * either the list or a "no reminders" text. A tap on a type 3 item opens the class description
 * screen. Other types open a ReservationUpcomingFragment for the reservation that getReservation
 * finds in the kept lists.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2Repeater;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageRemindersWidget extends LinearLayout {
    private Context context;
    FragmentActivity activity;
    HomepageRemindersWidget thisControl;
    private int itemNumber;
    /**
     * Merged reminders from all sources; init sorts it before draw hands it to the adapter, so
     * adapter positions follow this sorted order.
     */
    ArrayList<HomepageReminderItem> list = new ArrayList<HomepageReminderItem>();
    ReservationPasses passes;
    /**
     * Kept as a field after past entries are pruned, so getReservation searches the same entries
     * that produced visible items.
     */
    ArrayList<UpcomingReservation> upcomingPTReservations;
    ArrayList<UpcomingReservation> upcomingCTReservations;
    TextView tvQuestion;
    String[] data;


    public HomepageRemindersWidget(Context context) {
        super(context, null);
        init(context, null);
    }
    public HomepageRemindersWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageRemindersWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }
    public HomepageRemindersWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        thisControl = this;
        this.context = context;
        // The widget must be created with a FragmentActivity context; any other context makes this
        // cast throw ClassCastException.
        this.activity = (FragmentActivity)getContext();
        this.itemNumber=itemNumber;

        Util util = new Util();

        //add reminders
        Calendar cal = Calendar.getInstance(Locale.getDefault());

	    passes = new ReservationPasses();
        if (passes.size() > 0) {
            ClubDBOpenHelper clubDbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDbHelper.open();
            for(int r=0; r<passes.size(); r++) {
                ReservationPass p = passes.get(r);

                // p.time is used as epoch milliseconds by the Date constructor.
                Date d = new Date(p.time);

                // class name , club description
                ClassInfo c=clubDbHelper.getClassByClassID(p.classID);
                Club club=clubDbHelper.getClubByClubID(p.clubId);

                // A pass whose class or club id is not in the database is skipped here.
                if (c == null || club == null) continue;
                list.add(new HomepageReminderItem(d, c._name + " at " + club.getDescription(),3,p.id));
            }
        }
        upcomingPTReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");
        if (upcomingPTReservations!=null) {
            for(int i=0;i<upcomingPTReservations.size();i++) {
                UpcomingReservation r = upcomingPTReservations.get(i);
                Date d = Lib.ConvertStringToDate(r.StartDateTime);
                // Reservations whose start is before now are removed in place. i-- keeps the index
                // on the element that shifted down: with [past, future], i=0 removes past, i
                // becomes -1, then the loop increment reads the former second entry at 0. The
                // pruned list is not saved back here.
                if (cal.getTimeInMillis()>d.getTime()) {
                    upcomingPTReservations.remove(i);
                    i--;
                } else {
                    list.add(new HomepageReminderItem(d,"PT with " + r.TrainerName, 1,r.AppointmentID));
                }
            }
        }

        upcomingCTReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingCTReservations");
        if (upcomingCTReservations!=null) {
            // Add class time reservations to the list
            for(int i=0;i<upcomingCTReservations.size();i++) {
                UpcomingReservation r = upcomingCTReservations.get(i);
                Date d = Lib.ConvertStringToDate(r.StartDateTime);
                // Same in-place pruning as the personal-training loop, for class-time
                // reservations.
                if (cal.getTimeInMillis()>d.getTime()) {
                    upcomingCTReservations.remove(i);
                    i--;
                } else {
                    list.add(new HomepageReminderItem(d,"RB at " + r.ClubDescription, 2,r.AppointmentID));
                }
            }
        }

        // sort them according to start.time
        Collections.sort(list, new Comparator<HomepageReminderItem>() {
            @Override
            public int compare(HomepageReminderItem lhs, HomepageReminderItem rhs) {
                return lhs.date.getTime() < rhs.date.getTime() ? -1 : (lhs.date.getTime() > rhs.date.getTime()) ? 1 : 0;
            }

        });

        // draw must run after the sort, because the adapter takes the list as it stands at this
        // point.
        draw();
    }
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes myView the widget itself, so the lookups below search the
        // inflated children.
        View myView = inflater.inflate(R.layout.homepage_reminders_widget, this, true);

        G2Repeater lvList=(G2Repeater)myView.findViewById(R.id.lvList);
        TextView noReminders=(TextView)myView.findViewById(R.id.txtNoReminders);

        if (list.size()==0) {
            lvList.setVisibility(View.GONE);
            noReminders.setVisibility(View.VISIBLE);
        } else {
            HomepageRemindersAdapter adapter=new HomepageRemindersAdapter(context, list);

            lvList.setClickable(true);
            lvList.setAdapter(adapter);

            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
                @Override
                public void onItemClick(G2Repeater parent, View view, int position,
                                        long id) {
                    HomepageRemindersAdapter adapter=(HomepageRemindersAdapter)lvList.getAdapter();
                    // position indexes the sorted list the adapter was built from.
                    HomepageReminderItem item=adapter.get(position);

                    if (item.type == 3) {
                        if (passes.size() > 0) {
                            ClubDBOpenHelper clubDbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
                            clubDbHelper.open();
                            // The pass id stored in the item is passed as the class schedule id;
                            // the result is sent as the "classDetail" extra.
                            AerobicClass sched=clubDbHelper.getClassScheduleByClassScheduleID(item.id);
                            Intent intent = new Intent(context,
                                    FindClassDescriptionActivity.class);
                            intent.putExtra("classDetail", sched);
                            context.startActivity(intent);
                        }
                    }
                    else {
                        FragmentManager fm = activity.getSupportFragmentManager();

                        // check if the Reservation fragment is available
                        Fragment existing = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());
                        if (existing == null) {

                            Fragment f = ReservationUpcomingFragment.newInstance(getReservation(item.type,item.id), item.type, "homepage");
                            fm.beginTransaction().add(R.id.PermissionsPrompt, f, ReservationUpcomingFragment.class.getName()).commit();
                        }

                    }
                }
            });
        }
    }
    /**
     * Linear search by AppointmentID in the list that matches the type: 1 searches personal
     * training, 2 searches class time. Any other type, or no match, returns null. For types 1 and
     * 2 the list is non-null, because such items are only created from a non-null loaded list.
     */
    private UpcomingReservation getReservation(int type,int id)
    {
        if (type==1) // personal trainer
        {
            for(int i=0;i<upcomingPTReservations.size();i++) {
                UpcomingReservation r=upcomingPTReservations.get(i);
                if (r.AppointmentID==id) return r;
            }
        }
        if (type==2) // class time
        {
            for(int i=0;i<upcomingCTReservations.size();i++) {
                UpcomingReservation r=upcomingCTReservations.get(i);
                if (r.AppointmentID==id) return r;
            }
        }
        return null;
    }



}
