/*
 * Shows a month calendar of the member's workouts, marks the days that have entries, and lists the
 * workouts of one chosen day below it. On each resume it asks DownloadWorkoutCalendarService to
 * "download" and registers a local receiver for that service's broadcast. GetDateMarks then reads
 * a three-month window from WorkoutCalendarDBOpenHelper into WorkoutCalendarList and marks its
 * days, and LoadWorkoutDetail filters that list for one day into a fresh adapter. Arrow taps and
 * swipes change the month within limits measured from currentDate. Tapping a listed workout edits
 * its notes, and the menu's scan item opens class search once camera permission is granted.
 */
package com.garrorex.garrorex.mycalendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BaseActivity;
import com.CoachMarkLib;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.api.CheckinSummary;
import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class MyCalendarHomeFragment extends Fragment implements G2CalendarView.OnDateSelectListener, G2CalendarView.OnSwipeListener, PermissionsPromptInterface {
    G2CalendarView calendarView;
    MyCalWorkoutDetailAdapter adapter;
    ListView listview_workouts;
    ArrayList<WorkoutItem> list;
    /**
     * Keyed by a workout's exact start time in millis; each GetDateMarks call clears it, refills
     * it and hands it to the calendar view.
     */
    HashMap<Long, CellData> datesToMark = new HashMap<Long, CellData>();
    /**
     * The back checks add this many months to the shown date, and the result must still reach
     * currentDate.
     */
    static final int maxMonths = 12; // Max months to look back.
    /**
     * Set when the fragment object is built and never reassigned, so the month limits are measured
     * from that moment even across retained-instance restarts.
     */
    Calendar currentDate = Calendar.getInstance();
    TextView txtMonthYear;
    ImageView imgPrev;
    ImageView imgNext;

    private double latitude, longitude;
    private BroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    /**
     * Guards registerReceiver and unregisterReceiver so that each runs at most once per
     * resume/pause cycle.
     */
    private boolean receiverRegistered;
    /**
     * Filled only by GetDateMarks and read by LoadWorkoutDetail, so marks must be loaded before
     * any single day is looked up.
     */
    ArrayList<WorkoutItem> WorkoutCalendarList;
    /**
     * Passed to BaseActivity.PromptForPermission so that the prompt result comes back to
     * OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the loaded workouts, the intent filter and currentDate across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        thisFragment = this;
        intentFilters = new IntentFilter();
        // Must match the action string tested in MsgBroadcastReceiver.onReceive, or broadcasts
        // will be ignored.
        intentFilters.addAction("com.garrorex.garrorex.DownloadWorkoutCalendarService");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mycal_calendar, container, false);

        txtMonthYear = (TextView) v.findViewById(R.id.txtMonthYear);
        // The header starts on today's month in short form; every later move rewrites it with the
        // full month name.
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(format.format(new Date()));

        calendarView = (G2CalendarView) v.findViewById(R.id.calendar);
        calendarView.setOnDateSelectListener(this);
        calendarView.setOnSwipeListener(this);

        imgPrev = (ImageView) v.findViewById(R.id.imgPrev);
        imgNext = (ImageView) v.findViewById(R.id.imgNext);

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.setTime(calendarView.getDate());
                c.add(Calendar.MONTH, 1);
                // Moves forward only if one month past the shown date is still earlier than
                // currentDate, so forward navigation stops near the current month.
                if (c.getTimeInMillis() < currentDate.getTimeInMillis()) {
                    MoveMonth(true);
                }
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.setTime(calendarView.getDate());
                c.add(Calendar.MONTH, maxMonths); // only allow maxMonths back
                // Example: if the shown date is 11 months back, adding maxMonths lands about a
                // month past now, so one more step back is allowed; at 13 months back it would
                // land a month before now and be refused.
                if (c.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    MoveMonth(false);
                }
            }
        });

        listview_workouts = (ListView) v.findViewById(R.id.listview_workouts);
        listview_workouts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                // Reads the fragment's adapter field, because the callback parameter named adapter
                // hides it; the item comes from the day currently listed.
                WorkoutItem selectedItem = MyCalendarHomeFragment.this.adapter.getItem(position);
                AddNotesDialog(selectedItem);
            }
        });

        CoachMarkLib.ShowCoachMark(getActivity(), "WorkoutCalendarAdd");
        return v;
    }

    /**
     * Opens a dialog whose text field is prefilled with the item's notes; item.Notes must not be
     * null, since its emptiness picks the title. Confirming writes the text into the item and the
     * database, relaunches the host activity from its own intent so the screen reloads, and then
     * asks the service to "update". Cancelling only dismisses the dialog.
     */
    private void AddNotesDialog(final WorkoutItem item) {
        String message = "Add Notes";
        if (!item.Notes.isEmpty()) {
            message = "Update Notes";
        }

        final EditText input = new EditText(getActivity());
        input.setText( item.Notes);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(input);
        builder.setTitle(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addnotes");

                        item.Notes = input.getText().toString();
                        WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
                        db.WokroutCalendar_NotesUpdate(item);

                        Intent i = getActivity().getIntent();
                        // CLEAR_TOP with NEW_TASK brings up the same activity afresh, without a
                        // transition, after the current one finishes.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                Intent.FLAG_ACTIVITY_NEW_TASK|
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().finish();
                        startActivity(i);

                        Intent mServiceIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
                        mServiceIntent.putExtra("action", "update");
                        getActivity().startService(mServiceIntent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { // Cancel button clicked
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A download is requested on every resume; its completion broadcast reaches msgReceiver,
        // which is registered just below.
        Intent mServiceIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
        mServiceIntent.putExtra("action", "download");
        getActivity().startService(mServiceIntent);

        if (this.msgReceiver == null) {
            // Created once and reused on later resumes, so the object that gets unregistered is
            // the same one that was registered.
            this.msgReceiver = new MyCalendarHomeFragment.MsgBroadcastReceiver();
        }
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            receiverRegistered = true;
        }

        // Marks must load first because GetDateMarks fills WorkoutCalendarList, which
        // LoadTodayWorkouts then filters.
        GetDateMarks(false, false);
        LoadTodayWorkouts();
    }

    @Override
    public void onPause() {
        if (receiverRegistered) {
            // Pairs with the registration in onResume, so broadcasts that arrive while paused are
            // not handled.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    /**
     * Lists today's workouts from the already loaded WorkoutCalendarList, passing the zero-based
     * month that Calendar gives.
     */
    public void LoadTodayWorkouts() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        LoadWorkoutDetail(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    @Override
    public void onSwipe(int direction) {
        // list and adapter are created by LoadWorkoutDetail, which onResume reaches through
        // LoadTodayWorkouts; clearing them empties the day list while the month changes.
        list.clear();
        adapter.notifyDataSetChanged();

        Calendar c = Calendar.getInstance();
        c.setTime(calendarView.getDate());

        // A positive direction moves forward and any other value moves back, with the same limits
        // the arrow buttons use.
        if (direction > 0) {
            c.add(Calendar.MONTH, 1);
            if (c.getTimeInMillis() < currentDate.getTimeInMillis()) {
                calendarView.nextMonth();
                SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
                txtMonthYear.setText(format.format(calendarView.getDate()));
                GetDateMarks(true, true);
            }
        } else {
            c.add(Calendar.MONTH, maxMonths); // only allow maxMonths back
            if (c.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                calendarView.previousMonth();
                SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
                txtMonthYear.setText(format.format(calendarView.getDate()));
                GetDateMarks(false, true);
            }
        }
    }

    @Override
    public void onDateSelect(Cell cell) {
        LoadWorkoutDetail(cell.getDayOfMonth(), cell.getMonth(), cell.getYear());
    }

    /**
     * Rebuilds list with every loaded workout whose start falls on the given day. Mo is compared
     * with Calendar.MONTH, so it must be zero-based (January is 0). Each call replaces the old
     * adapter with a new one, and any exception while creating or setting it is ignored.
     */
    private void LoadWorkoutDetail(int Day, int Mo, int Yr) {

        this.list = new ArrayList<WorkoutItem>();
        for (int i = 0; i < this.WorkoutCalendarList.size(); i++) {
            WorkoutItem item = this.WorkoutCalendarList.get(i);

            Date startDate = item.StartDate;
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);

            if (c.get(Calendar.YEAR) == Yr && c.get(Calendar.MONTH) == Mo && c.get(Calendar.DAY_OF_MONTH) == Day) {
                this.list.add(item);
            }
        }

        try {
            adapter = new MyCalWorkoutDetailAdapter(getActivity(), this.list);
            listview_workouts.setAdapter(adapter);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the day list, moves the calendar one month, rewrites the header and reloads marks for
     * the new month; callers check the month limits before calling.
     */
    private void MoveMonth(boolean plus) {
        list.clear();
        adapter.notifyDataSetChanged();

        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
        if (!plus)
            calendarView.previousMonth();
        else
            calendarView.nextMonth();

        txtMonthYear.setText(format.format(calendarView.getDate()));
        GetDateMarks(plus, true);
    }

    /**
     * Rebuilds WorkoutCalendarList and datesToMark for the month the view shows, and selects today
     * in the view when a loaded workout falls on today.
     */
    private void GetDateMarks(boolean plus, boolean refresh) {
        datesToMark.clear();

        WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
        Calendar c = Calendar.getInstance();
        c.setTime(calendarView.getDate());
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The window starts on the first day of the month before the shown one and ends three
        // months later. Example: while March is shown, start is 1 February and end is 1 May, so
        // workouts from February to April are loaded.
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 1); // last month's first day of month
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();

        c.add(Calendar.MONTH, 3);
        long end = c.getTimeInMillis();
        long now = Calendar.getInstance().getTimeInMillis();

        try {
            this.WorkoutCalendarList = db.WokroutCalendar_SelectAll(start, end);
            int i = 0;

            boolean hasWorkoutToday = false;
            if (this.WorkoutCalendarList.size() > 0) {

                i = 0;
                String color = "1";
                while (i < this.WorkoutCalendarList.size()) {
                    WorkoutItem item = this.WorkoutCalendarList.get(i);
                    color = item.EventColor;

                    // Only the first workout at a given start instant adds a mark; workouts at
                    // different times on the same day each add their own entry.
                    if (!datesToMark.containsKey(item.StartDate.getTime())) {
                        datesToMark.put(item.StartDate.getTime(), new CellData(item.StartDate, item.EventColor));
                    }

                    if (Lib.SameDay(item.LongStartDate, now)) {
                        hasWorkoutToday = true;
                    }
                    i++;
                }

                // The view gets one marked-day colour, which is the EventColor of the last item
                // read with '#' put in front; each CellData still carries its own item's colour.
                calendarView.setMarkedDayColor(Color.parseColor("#" + color));
                calendarView.setDates(datesToMark);
            }
            if (hasWorkoutToday) {
                calendarView.SelectDay(Calendar.getInstance().getTime()); // select today.
            }

        } catch (Exception ex) {
            // A failed query or a colour that cannot be parsed only writes a debug log; if the
            // query itself threw, WorkoutCalendarList keeps its earlier contents.
            Log.d("kg", "Error setting up dates");
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean ok, int requestCode) {
        if (ok) {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_yes");
        } else {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_no");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mycalendar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Read before the menu item is checked, so every menu selection loads the stored
        // check-ins.
        int clubId = FindLatestCheckinClub();
        if (id == R.id.menu_mycal_scan) {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addworkout");
            // With camera permission granted, the class finder opens with the latest check-in club
            // as a string, which is "-1" when no check-in is stored.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { // "android.permission.CAMERA"
                AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_yes");

                WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
                Intent intent = new Intent(getActivity(), MyCalendarFindClassActivity.class);
                intent.putExtra("selectedClub", String.valueOf(clubId));
                startActivity(intent);
            } else {
                ((BaseActivity) getActivity()).PromptForPermission(thisFragment,  Manifest.permission.CAMERA, false, 0);
            }
            // Returning true marks the scan item as handled; any other item returns false so the
            // host can process it.
            return true;
        }
        return false;
    }

    /**
     * Declared as an inner class so that it can call the fragment's methods. On the service's
     * action it reloads the marks and today's list, and it swallows any exception.
     */
    public class MsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.garrorex.DownloadWorkoutCalendarService")) {

                    GetDateMarks(false, false);
                    LoadTodayWorkouts();

                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the stored "MembershipCheckins" list, sorts it oldest first by DateStr parsed as
     * MM/dd/yyyy hh:mm:ss a, and returns the last entry's Club_ID. It returns -1 when nothing is
     * stored or the list is empty. The sort reorders the loaded list in place.
     */
    private int FindLatestCheckinClub() {
        Util util = new Util();
        final DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        ArrayList<CheckinSummary> checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(),
                "MembershipCheckins");
        if (checkins!=null && !checkins.isEmpty()) {
            Collections.sort(checkins, new Comparator<CheckinSummary>() {
                @Override
                public int compare(CheckinSummary o1, CheckinSummary o2) {
                    int rValue = 0;
                    try {
                        Date d1 = formatter.parse(o1.DateStr);
                        Date d2 = formatter.parse(o2.DateStr);
                        if (d1.getTime() < d2.getTime()) {
                            rValue = -1;
                        }
                        else if (d1.getTime() > d2.getTime()) {
                            rValue = 1;
                        }
                    } catch (Exception ex) {
                    }
                    // If either date fails to parse, the pair compares as equal and keeps no
                    // defined order.
                    return rValue;
                }
            });
            return checkins.get(checkins.size()-1).Club_ID;
        }else {
            return -1;
        }
    }
}
