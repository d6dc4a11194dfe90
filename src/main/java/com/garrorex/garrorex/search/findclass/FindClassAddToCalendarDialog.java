/*
 * Shows a class summary and lets the user add the class to the device calendar once or as a weekly
 * repeat. A button click calls AddToCalendar1, which stores the choice in addToCalendarRecurring
 * and checks the WRITE_CALENDAR permission. If the permission is granted, it goes straight to
 * AddToCalendar2. Otherwise it asks the hosting BaseActivity to prompt, and the work resumes in
 * OnPermessionPromptResult. AddToCalendar2 reads the club address and the user's calendar
 * preferences, writes the event through CalendarLib, and confirms it with a toast when the
 * returned id is positive.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindClassAddToCalendarDialog extends DialogFragment implements PermissionsPromptInterface {

    /**
     * Holds the choice between the button click and the permission callback, which may arrive
     * later, so AddToCalendar2 knows which kind of event to write.
     */
    boolean addToCalendarRecurring = false;
    boolean classCancelled = false;
    Dialog dialog;
    AerobicClass classDetail;
    LinearLayout btnOneTime;
    LinearLayout btnRecurring;
    TextView txtClassName;
    TextView txtClassLocation;
    TextView txtClassTime;
    /**
     * Handed to BaseActivity.PromptForPermission as the object that receives
     * OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;
    /**
     * Taken in onCreateDialog and used for the toast in AddToCalendar2, which can run after the
     * dialog has already been dismissed.
     */
    private Context context;

    public FindClassAddToCalendarDialog() {

    }

    public static FindClassAddToCalendarDialog newInstance(AerobicClass classDetails) {
        Bundle args = new Bundle();
        args.putSerializable("classdetail", classDetails);

        FindClassAddToCalendarDialog fragment = new FindClassAddToCalendarDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context=getActivity();
        thisFragment=this;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.findclass_add_to_calendar, null);

        // solid white background on API 10 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            LinearLayout parent = (LinearLayout) v.findViewById(R.id.dialogLayout);
            parent.setBackgroundColor(Color.WHITE);
        }
        classDetail = (AerobicClass) getArguments().getSerializable("classdetail");
        // For a cancelled class the one-time button is hidden, leaving only the weekly option.
        if(classDetail.isCancelled())
            classCancelled=true;

        txtClassName = (TextView) v.findViewById(R.id.txtClassName);
        txtClassLocation = (TextView) v.findViewById(R.id.txtClassLocation);
        txtClassTime = (TextView) v.findViewById(R.id.txtClassTime);

        txtClassName.setText(classDetail.getClassName());
        txtClassLocation.setText(classDetail.getclubname());
        SimpleDateFormat sdfScheduleTime;
        // With Locale.US this yields text such as "6:30 PM - Tuesday".
        sdfScheduleTime = new SimpleDateFormat("h:mm a - EEEE", Locale.US);

        txtClassTime.setText(sdfScheduleTime.format(classDetail.getStartTm()));
        btnOneTime = (LinearLayout) v.findViewById(R.id.btnOneTime);
        btnRecurring = (LinearLayout) v.findViewById(R.id.btnRecurring);

        // A class with a substitute id above zero cannot be added weekly, so its weekly button is
        // disabled and greyed. If the class is also cancelled, the one-time button is hidden as
        // well, and only Cancel remains.
        if (classDetail.getClassSubstituteId() > 0) {
            btnRecurring.setEnabled(false);
            btnRecurring.setBackgroundColor(Color.LTGRAY);
        }
        if (classCancelled) {
            btnOneTime.setVisibility(View.GONE);
        } else {
            btnOneTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "oneTime", "");
                    AddToCalendar1(false);
                    // The dialog is dismissed right after the request. When a permission prompt is
                    // needed, the event is written later from the callback, not while the dialog
                    // is open.
                    dialog.dismiss();
                }
            });
        }
        btnRecurring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "everyWeek", "");
                AddToCalendar1(true);
                dialog.dismiss();
            }
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "addToCalendar", "");
                dialog.dismiss();
            }
        });
        builder.setView(v)
                .setTitle("Add to My Calendar");


        // Kept in a field so the click listeners on the custom layout buttons can dismiss the
        // dialog.
        dialog = builder.create();
        return dialog;
    }

    /**
     * Records the one-time or weekly choice first, then either writes the event at once or defers
     * the write until the permission answer arrives.
     */
    private void AddToCalendar1(boolean recurring) {

        addToCalendarRecurring = recurring;

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            AddToCalendar2();
        } else {
            BaseActivity b = (BaseActivity) getActivity();
            // Passes request code 0. The permission answer comes back through
            // OnPermessionPromptResult on this fragment.
            b.PromptForPermission(thisFragment, android.Manifest.permission.WRITE_CALENDAR, false, 0);
        }
    }

    /**
     * If the permission is denied, nothing is written and no message is shown.
     */
    public void OnPermessionPromptResult(boolean result, int requestCode) {
        if (result) {
            AddToCalendar2();
        }
    }


    private void AddToCalendar2() {

        AppUtil util = new AppUtil();
        CalendarLib cal = new CalendarLib();

        // The start time is epoch milliseconds, as the Date(long) constructor expects.
        Date date = new Date(classDetail.getStartTm());      //java date
        int duration = classDetail.getDuration();
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        // If the database fails to open, no event is added and no toast appears.
        if (clubDB.open()) {
            Club club = clubDB.getClubByClubID(classDetail.getClubID());
            clubDB.getClassByClassID(classDetail.getClassID());
            clubDB.close();

            UserPreferences pref = util.GetUserPreferences(App.AppContext());

            long id = 0;
            // Both calls share the title, description, location (street address plus city/state),
            // start, duration, and the calendar and reminder time from the user's preferences. The
            // weekly call adds four further arguments, ending with "W".
            if (addToCalendarRecurring) {
                id = cal.AddAppointment(pref.calendarId, classDetail.getClassName(), classDetail.getClassDescription(), club.getAddress() + " " + club.getCityState(), date, duration, false, pref.calendarReminderTime, 1, -1, 0, "W");
            } else {
                id = cal.AddAppointment(pref.calendarId, classDetail.getClassName(), classDetail.getClassDescription(), club.getAddress() + " " + club.getCityState(), date, duration, false, pref.calendarReminderTime, 1);
            }
            // A positive id is treated as success. Any other value ends the method without a
            // message.
            if (id > 0) {
                String msg = "";
                // The weekly message shows the weekday and time, such as "Tuesdays at 06:30PM".
                // The one-time message shows the full date and time. Both use the default locale.
                if (addToCalendarRecurring)
                    msg = "Reminder Set for " + new SimpleDateFormat("EEEE's' 'at' hh:mma").format(date);
                else
                    msg = "Reminder Set for " + new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mma").format(date);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
