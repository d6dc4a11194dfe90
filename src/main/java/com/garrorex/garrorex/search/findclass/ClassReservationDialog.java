/*
 * Builds a yes/no confirmation dialog for reserving a class, swapping an existing reservation for
 * it, or cancelling it, using the values that newInstance packs into the fragment arguments. The
 * answer goes back to the target fragment through onActivityResult. "Yes" sends RESULT_OK with an
 * Intent whose AddToCalendar extra mirrors the checkbox, and "No" sends code 0 with no data. The
 * caller has to set a target fragment before showing the dialog, because both buttons deliver
 * their result through it.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class ClassReservationDialog extends DialogFragment {

    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";

    /**
     * Filled from the arguments in onCreateDialog each time the dialog is created, so the values
     * come back after the fragment is recreated.
     */
    private AerobicClass classInfo;
    private boolean reserve = true;
    private AerobicClass conflictClass = null;

    public ClassReservationDialog() {
    }

    /**
     * A null conflicting class marks a plain new reservation, while a non-null one turns the
     * dialog into a reservation change. The keys written here must match the ones read in
     * onCreateDialog.
     */
    public static ClassReservationDialog newInstance(AerobicClass selectedClass, boolean reserve, AerobicClass ConflictingClass) {
        Bundle args = new Bundle();
        args.putSerializable("class", selectedClass);
        args.putBoolean("reserve", reserve);
        args.putSerializable("conflictClass", ConflictingClass);
        ClassReservationDialog fragment = new ClassReservationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsLib.TrackScreenEvent("Reserve_Class_ConfirmPopup");
        classInfo = (AerobicClass) getArguments().getSerializable("class");
        reserve = getArguments().getBoolean("reserve");
        conflictClass = (AerobicClass) getArguments().getSerializable("conflictClass");

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        clubDB.getClubByClubID(classInfo.getClubID());
        clubDB.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.class_reservation_dialog, null);
        TableLayout grpDetais = (TableLayout) dialogView.findViewById(R.id.grpDetails);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        TextView tvDate = (TextView) dialogView.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) dialogView.findViewById(R.id.tvTime);
        TextView tvClub = (TextView) dialogView.findViewById(R.id.tvClub);
        TextView tvClassName = (TextView) dialogView.findViewById(R.id.tvClass);
        TextView tvInstructor = (TextView) dialogView.findViewById(R.id.tvInstructor);
        final CheckBox ckCalendar = (CheckBox) dialogView.findViewById(R.id.ckCalendar);

        //if enabled they have the 'always' preference set
        AppUtil util = new AppUtil();
        // The checkbox starts ticked when the user's addReminderForClass preference is on. The
        // user can still untick it, and its state when "Yes" is tapped is what goes into the
        // result.
        if (util.GetUserPreferences(getActivity()).addReminderForClass) {
            ckCalendar.setChecked(true);
        }

        // Any exception while filling the labels is swallowed. The "Yes" button is registered in a
        // separate block after it, so the dialog still offers "Yes" if a label fails.
        try {

            // There are three cases. A plain reservation hides the title line. A change prefixes
            // the detail table with text such as "Replace my 9:00 AM reservation with ". A
            // cancellation asks a full question naming the day, class and club, so the detail
            // table is hidden and the text loses its bold weight.
            if (reserve) {
                if (conflictClass == null)
                    tvTitle.setVisibility(View.GONE);
                else
                    tvTitle.setText("Replace my " + Lib.FormatLocalTime(conflictClass.getStartTm()) + " reservation with ");
            } else {
                tvTitle.setText("Are you sure you want to cancel your " + classInfo.getLongDayTime() + " " + classInfo.getClassName() + " reservation at " + classInfo.getclubname() + "?");
                tvTitle.setTypeface(null, Typeface.NORMAL);
                grpDetais.setVisibility(View.GONE);
            }
            tvClub.setText(classInfo.getclubname());
            tvDate.setText(Lib.FormatDateLong(classInfo.getStartTm()));
            tvTime.setText(Lib.FormatLocalTime(classInfo.getStartTm()));
            tvClassName.setText(classInfo.getClassName());
            // A non-empty substitute name is shown in place of the regular instructor.
            if (classInfo.getSubstitute().length() > 0) {

                tvInstructor.setText(classInfo.getSubstitute());
            } else
                tvInstructor.setText(classInfo.getIntructorName());
        } catch (Exception ex) {
        }

        try {

            // The dialog title follows the same three cases as the title line above: new
            // reservation, reservation change, or cancellation.
            if (reserve) {
                if(conflictClass == null)
                builder.setTitle("Confirm Reservation");
            else
                    builder.setTitle("Confirm Reservation Change");
            }else
                builder.setTitle("Confirm Cancellation");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (reserve)
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmyes", "");
                    else
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmyes", "");

                    // The target fragment receives the request code it registered with, and the
                    // AddToCalendar flag tells it whether to also create a calendar entry.
                    Intent i = new Intent();
                    i.putExtra("AddToCalendar",ckCalendar.isChecked());
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                    dismiss();
                }
            });
        } catch (Exception ex) {
        }

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (reserve)
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmno", "");
                else
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmno", "");
                // A code of 0 is Activity.RESULT_CANCELED, and the data is null, so the receiver
                // must not read extras in this case.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
                dismiss();
            }
        });

        builder.setView(dialogView);

        // Create the AlertDialog object and return it
        return builder.create();
    }


}
