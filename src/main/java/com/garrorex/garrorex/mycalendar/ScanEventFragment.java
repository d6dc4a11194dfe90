/*
 * Turns a scanned QR code into a workout check-in, using a barcode scanner fragment embedded in
 * the layout. The code text is split on "|": the first field must match the app's brand, the
 * second is the club ID, and the third is an integer event type looked up in the workout calendar
 * database. Types 1 and 103 search the club's scheduled classes, and every other type builds a
 * workout for the current time. Either path ends in EventScanDialogFragment with "add" or in
 * ScanWorkoutListActivity. Failed scans, invalid codes and empty class searches show a toast and
 * return to MyCalendarHomeActivity.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.google.android.gms.samples.vision.barcodereader.ScanFragment;
import com.google.android.gms.samples.vision.barcodereader.ScanResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.EventType;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScanEventFragment extends Fragment implements ScanFragment.onScannerResult {
    TextView textViewLocationInfo;
    TextView textViewAdditionalInfo;
    private LinearLayout scanFrame;
    private String barcode;
    String ClubID;
    EventType EventType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps barcode, ClubID and EventType across configuration changes.
        setRetainInstance(true);
    }

    public static ScanEventFragment newInstance() {
        return new ScanEventFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mycal_scan_qrcode, container, false);

        textViewLocationInfo = (TextView) v.findViewById(R.id.textViewLocationInfo);
        textViewAdditionalInfo = (TextView) v.findViewById(R.id.textViewAdditionalInfo);
        scanFrame = (LinearLayout) v.findViewById(R.id.scanFrame);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The scanner lives in the activity's fragment manager under scanFrame; an existing one is
        // reused so only one is added, and the result listener is rebound to this instance each
        // time the view is built.
        Fragment fragment = fm.findFragmentById(R.id.scanFrame);

        if (fragment == null) {
            fragment = ScanFragment.newInstance(true);
            fm.beginTransaction()
                    .add(R.id.scanFrame, fragment)
                    .commit();
        }

        ((ScanFragment) fragment).setOnScannerResult(this);
        return v;
    }

    @Override
    public void onDestroy() {
        // Removes the scanner fragment from the activity's manager; any failure is ignored so that
        // destruction still completes.
        try {
            removeScannerFragment();
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    private void removeScannerFragment() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.scanFrame);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void ConfirmDialog(WorkoutItem item) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EventScanDialogFragment dialog = EventScanDialogFragment.newInstance( item, "add");
        dialog.show(fm, null);
    }

    @Override
    public void onScannerResult(ScanResults results) {
        if (results.Success) {
            // displayValue holds the decoded text of the barcode that was read.
            barcode = results.BarcodeData.displayValue;

            // event scan format: Brand|ClubID|EventTypeID|...
            String[] data = barcode.split("\\|");

            // Rejects codes with fewer than three fields or with a brand field that does not match
            // the running brand, ignoring case. Example: "LAF|12|1" passes on the LAF brand and
            // fails on CSC; other brands skip the brand test.
            if ((data.length < 3) ||
                    (App.BrandId == Const.Brand.LAF && !data[0].equalsIgnoreCase("LAF")) ||
                    (App.BrandId == Const.Brand.CSC && !data[0].equalsIgnoreCase("CSC"))) {
                // Toasts are posted through runOnUiThread, so they are shown on the main thread
                // whichever thread delivers the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Invalid QR code",
                                Toast.LENGTH_LONG).show();
                    }
                });
                Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                // CLEAR_TOP returns to an existing MyCalendarHomeActivity by popping the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }

            // Kept as text: the class search takes the string, and ConfirmRQScan later parses it
            // as an int.
            ClubID = data[1];
            // The third field must be an integer. Anything else is treated as an invalid code.
            int eventTypeID = 0;
            try {
                eventTypeID = Integer.parseInt(data[2]);
                EventType = getEventType(eventTypeID);
            } catch (NumberFormatException e) {
                EventType = null;
            }

            // EventType is null either after the parse failure above or when getEventType returns
            // null, and both cases are treated as an invalid code.
            if (EventType == null) {
                final String scanFailMsg = "Invalid QR code";

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), scanFailMsg, Toast.LENGTH_LONG).show();
                    }
                });

                Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }

            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addevent（"+String.valueOf(eventTypeID)+")");
            if ((eventTypeID == 1) || (eventTypeID == 103))
            {
                // look up scheduled classes for these event types
                int searchTime = 75;
                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
                try {
                    // The dynamic setting "WorkoutCalendarSearchTime" overrides the default search
                    // time; if it is missing or not an integer, the value stays 75.
                    searchTime = Integer.parseInt(db.GetDynamic("WorkoutCalendarSearchTime"));
                } catch (Exception e) {
                    searchTime = 75;
                }
                ArrayList<WorkoutItem> workouts = db.MyCal_GetAvailableClassesToScan(ClubID, searchTime, eventTypeID);
                // Several matching classes let the member choose from a list, a single match goes
                // straight to confirmation, and no match returns home.
                if (workouts.size() > 0) {
                    if (workouts.size() > 1) {
                        Intent intent = new Intent(getActivity(), ScanWorkoutListActivity.class);
                        // The list travels as a Serializable extra under the key that
                        // ScanWorkoutListActivity reads.
                        intent.putExtra("MyCalendar_WORKOUTLIST", workouts);
                        startActivity(intent);
                    } else {
                        ConfirmDialog(workouts.get(0));
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "No classes scheduled at this time.", Toast.LENGTH_LONG).show();
                        }
                    });

                    Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            else
            {
                // Other event types are not tied to a scheduled class, so they go straight to
                // confirmation with the type's description.
                ConfirmRQScan(eventTypeID, EventType.EventDescription);
            }
        } else {
            // Includes the scanner's ErrorMsg so the toast shows why the scan failed.
            final String scanFailMsg = "Scan failed: " + results.ErrorMsg;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), scanFailMsg, Toast.LENGTH_LONG).show();
                }
            });

            Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private EventType getEventType(int eventTypeID)
    {
        WorkoutCalendarDBOpenHelper workoutDB = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
        EventType eventType = workoutDB.WorkoutCalendar_EventTypeGetByTypeID(eventTypeID);
        return eventType;
    }

    /**
     * Builds a WorkoutItem stamped with the current moment, with the start and end equal, for the
     * scanned club and event type, then opens the confirmation dialog. It returns without a dialog
     * when the club is not found in the local club table, and it needs a stored "CustomerBasic"
     * object for the customer ID.
     */
    private void ConfirmRQScan(int eventTypeID, String eventDesc)
    {
        Util util = new Util();
        CustomerBasic customer = (CustomerBasic) util.LoadObject(getActivity(),
                "CustomerBasic");

        WorkoutItem item = new WorkoutItem();
        String clubName = GetClubName(ClubID);
        if (clubName.isEmpty()) {
            return;
        }

        item.ClubName = clubName;
        // ClubID must be numeric here; it is reached only after GetClubName has found the club.
        item.ClubID = Integer.parseInt(ClubID);
        item.EventTypeID = eventTypeID;

        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        item.StartDate = new Date();
        item.LongStartDate = item.StartDate.getTime();

        item.EndDate = now;
        item.LongEndDate = item.EndDate.getTime();

        String startTime = "";
        item.InstructorName = "";
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so WorkoutTime becomes,
        // for example, "Tue-6:05 PM".
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                startTime = "Sun";
                break;
            case 2:
                startTime = "Mon";
                break;
            case 3:
                startTime = "Tue";
                break;
            case 4:
                startTime = "Wed";
                break;
            case 5:
                startTime = "Thu";
                break;
            case 6:
                startTime = "Fri";
                break;
            case 7:
                startTime = "Sat";
                break;
        }

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        item.WorkoutTime = startTime + "-" + sdf.format(dt);
        // Zero schedule and instructor IDs mark an entry that is not linked to a scheduled class.
        item.ClassSchedulesID = 0;
        item.InstructorID = 0;
        item.CustomerID = customer.ID;
        item.EventDescription = eventDesc;

        ConfirmDialog(item);
    }

    /**
     * Returns the club's description, or an empty string when ClubDBOpenHelper has no club with
     * that ID.
     */
    private String GetClubName(String clubId) {
        String clubName = "";
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());

        Club club = db.getClubByClubID(clubId);
        if (club != null) {
            clubName = club.getDescription();
        }

        return clubName;
    }


}
