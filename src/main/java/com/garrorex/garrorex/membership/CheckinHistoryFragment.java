/*
 * Shows a member's gym check-ins as a month calendar with marked days, plus an optional list view,
 * two progress bars and an email export. onResume reads the cached check-in list. When the
 * connection check passes, GetLatestCheckins fetches a fresh range in the background, names each
 * club, merges the result with the cache and saves it; loadData runs only after that. Otherwise
 * loadData runs straight from the cache. loadData sorts the list by time, then updateProgressBar
 * rebuilds the 30-day and shown-month subsets that the calendar, list view and email read.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CheckinHistoryFragment extends Fragment implements G2CalendarView.OnDateSelectListener, G2CalendarView.OnSwipeListener {

    /**
     * Background fetch started from onResume; its result reaches the screen only through the
     * cache, which loadData reads again.
     */
    AsyncTask<Void, Void, ArrayList<CheckinSummary>> task;
    G2CalendarView calendarView;
    /**
     * Cell marks handed to the calendar; MoveMonth refills it through GetDateMarks and
     * UpdateCalendar appends to it, so both share this one list.
     */
    ArrayList<CellData> datesToMark = new ArrayList<>();
    ImageView imgNext, imgPrev;
    /**
     * Month-and-year format used for the header and the goal title.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
    TextView txtMonthYear, textView_monthprogress, textView3, goal_textViewProgress, goal_textView1
            , goal_textView2, goal_textView3, textViewRatioMonth, textView_nocheckins;
    ListView listView_CheckinsHistory;
    private RelativeLayout loadingLayout;
    private LinearLayout loadedLayout;

    Lib lib;
    Util util;

    /**
     * Full check-in list read from the cache under the key MembershipCheckins; loadData sorts it
     * oldest first, and every count and filter below scans it.
     */
    ArrayList<CheckinSummary> checkins;
    /**
     * Check-ins from the 30 calendar days ending today, rebuilt by GetCheckinsCount on each
     * progress update; it feeds the email body and decides whether the email menu item shows.
     */
    ArrayList<CheckinSummary> pass30daysCheckins;
    /**
     * Check-ins in the month the calendar shows, rebuilt by GetMonthCheckins; UpdateCalendar and
     * the list view read it.
     */
    ArrayList<CheckinSummary> monthCheckins;

    LinearLayout linearlayout_calendar;
    MembershipCheckinAdapter adapter;
    /**
     * Range sent to the history request, set in GetLatestCheckins.doInBackground.
     */
    String StartDate;
    String endDate;
    /**
     * First day of the 30-day window, set by GetCheckinsCount and printed in the email body.
     */
    String EmailStartDate;

    /**
     * Parses every check-in's DateStr as month/day/year followed by 12-hour time with seconds and
     * AM or PM; the US locale keeps the AM/PM markers English whatever the device language.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

    /**
     * current instance of menu.
     */
    private Menu mMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lib = new Lib();
        util = new Util();

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.checkin_history, container, false);

        calendarView = (G2CalendarView)rootView.findViewById(R.id.calendar);
        calendarView.setOnDateSelectListener(this);
        calendarView.setOnSwipeListener(this);
        imgNext = (ImageView)rootView.findViewById(R.id.imgNext);
        imgPrev = (ImageView)rootView.findViewById(R.id.imgPrev);

        txtMonthYear = (TextView)rootView.findViewById(R.id.txtMonthYear);
        // Header starts at the current month; MoveMonth later keeps it in step with the calendar.
        txtMonthYear.setText(formatter.format(new Date()));
        textView_nocheckins = (TextView)rootView.findViewById(R.id.textView_nocheckins);

        imgNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves forward one month, then rechecks whether the arrow must be disabled
                // because the new month is the current one.
                MoveMonth(true);
                EnableNextMonth();
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoveMonth(false);
            }
        });

        listView_CheckinsHistory = (ListView)rootView.findViewById(R.id.listView_CheckinsHistory);
        linearlayout_calendar = (LinearLayout)rootView.findViewById(R.id.linearlayout_calendar);
        goal_textView2 = (TextView)rootView.findViewById(R.id.goal_textView2);

        Date date = calendarView.getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Placeholder ratio of zero check-in days over the days in the calendar's month, for
        // example 0/30 for a 30-day month, shown until updateProgressBar fills in real counts.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        goal_textView2.setText("0/" + String.valueOf(days));

        textViewRatioMonth = (TextView) rootView.findViewById(R.id.textViewRatioMonth);
        textView_monthprogress = (TextView)rootView.findViewById(R.id.textView_monthprogress);
        goal_textViewProgress = (TextView)rootView.findViewById(R.id.goal_textViewProgress);
        goal_textView1 = (TextView)rootView.findViewById(R.id.goal_textView1);
        textView3 = (TextView)rootView.findViewById(R.id.textView3);
        goal_textView3 = (TextView)rootView.findViewById(R.id.goal_textView3);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_loading);
        loadedLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_loaded);

        goal_textView1.setText(formatter.format(new Date()));

        return rootView;
    }

    private void loadData() {
        Log.d("krg", "CheckinHistoryFragment: LoadData: start");
        // Reads the cache again, so after GetLatestCheckins saves the merged list this picks up
        // the fresh data.
        checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(), "MembershipCheckins");

        if (checkins != null) {
            // Sorts ascending by parsed time; GetMonthCheckins counts distinct days by comparing
            // neighbours, so same-day check-ins must be adjacent.
            Collections.sort(checkins, new Comparator<CheckinSummary>() {
                public int compare(CheckinSummary checkin1, CheckinSummary checkin2) {
                    int ret = 0;
                    Date time1;
                    Date time2;
                    try {
                        time1 = dateFormatter.parse(checkin1.DateStr);
                        time2 = dateFormatter.parse(checkin2.DateStr);
                        if (time1.getTime() < time2.getTime()) {
                            ret = -1;
                        }
                        else if (time1.getTime() > time2.getTime()) {
                            ret = 1;
                        }
                    }
                    catch (Exception e) {
                    }
                    // If either string fails to parse, ret stays 0 and the pair is treated as
                    // equal.
                    return ret;
                }
            });
        }

        // Order matters: updateProgressBar rebuilds monthCheckins, which UpdateCalendar then reads
        // to place the marks.
        updateProgressBar();
        UpdateCalendar();
        Log.d("krg", "CheckinHistoryFragment: LoadData: done");
    }

    /**
     * Marks each check-in of the shown month on the calendar, then positions the calendar on that
     * month, or on today when nothing matched.
     */
    private void UpdateCalendar() {
        Date dateObject;
        Calendar calendar;
        int lastMonth = -1;
        int lastYear = 0;

        if (monthCheckins != null &&  monthCheckins.size() > 0)
        {
            for (int i = 0; i < monthCheckins.size(); i++) {

                String DateStr = monthCheckins.get(i).DateStr;

                try
                {
                    dateObject = dateFormatter.parse(DateStr);
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateObject);

                    // Keeps only entries whose year and zero-based Calendar month equal the
                    // calendar's current values; lastMonth and lastYear remember the last match.
                    if (calendar.get(Calendar.YEAR) == calendarView.getYear() &&
                            calendar.get(Calendar.MONTH) == calendarView.getMonth()) {
                        datesToMark.add(new CellData(dateObject));
                        lastMonth = calendar.get(Calendar.MONTH);
                        lastYear = calendar.get(Calendar.YEAR);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            calendarView.setDates(datesToMark);

            // lastMonth stays -1 when nothing matched. Otherwise the month is passed as lastMonth
            // + 1, so an entry with Calendar.MONTH 2 becomes setDate(3, year).
            if (lastMonth < 0) calendarView.goToday();
            else
                calendarView.setDate(lastMonth + 1, lastYear);
        }
    }

    @Override
    public void onDateSelect(Cell cell) {
        int year = calendarView.getYear();
        int month = calendarView.getMonth();

        // The cell's own day, month and year replace the values read from the calendar view above.
        int day = cell.getDayOfMonth();
        month = cell.getMonth();
        year = cell.getYear();

        Calendar selected_date = Calendar.getInstance();
        selected_date.set(Calendar.YEAR, year);
        selected_date.set(Calendar.MONTH, month);
        selected_date.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");

        String str_date = df.format(selected_date.getTime());

        GetCheckinDetail(str_date, day, month, year);
    }

    @Override
    public void onSwipe(int direction) {
        // A positive direction moves forward only while the shown month is earlier than the
        // current month, so swiping cannot pass today's month; any other direction moves back
        // without limit.
        if (direction > 0) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            if (cal.get(Calendar.YEAR) > calendarView.getYear() ||
                    (cal.get(Calendar.YEAR) == calendarView.getYear() &&
                            cal.get(Calendar.MONTH) > calendarView.getMonth()))
                MoveMonth(true);
        }
        else MoveMonth(false);
    }

    private void MoveMonth(boolean IsIncrease) {
        // Marks are refilled and handed over before the month changes.
        GetDateMarks(IsIncrease);
        calendarView.setDates(datesToMark);

        if (!IsIncrease) calendarView.previousMonth();
        else calendarView.nextMonth();

        // Both titles follow the calendar after the move.
        txtMonthYear.setText(formatter.format(calendarView.getDate()));
        goal_textView1.setText(formatter.format(calendarView.getDate()));
        // Recomputes the counts and monthCheckins for the new month, then updates the next arrow.
        updateProgressBar();
        EnableNextMonth();
    }

    /**
     * Enables the next arrow only when the real current month is later than the shown one: showing
     * last month enables it and showing this month disables it. A disabled arrow is dimmed to
     * alpha 80 of 255.
     */
    private void EnableNextMonth() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        if (cal.get(Calendar.YEAR) > calendarView.getYear() ||
                (cal.get(Calendar.YEAR) == calendarView.getYear() &&
                        cal.get(Calendar.MONTH) > calendarView.getMonth())) {
            imgNext.setEnabled(true);
            imgNext.setClickable(true);
            // setImageAlpha exists from API 16; older releases use ImageView.setAlpha(int) with
            // the same 0 to 255 scale.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                imgNext.setImageAlpha(255);
            }
            else
            {
                imgNext.setAlpha(255);
            }
        }
        else {
            imgNext.setEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                imgNext.setImageAlpha(80);
            }
            else
            {
                imgNext.setAlpha(80);
            }
            imgNext.setClickable(false);
        }
    }

    private void GetCheckinDetail(String Title, int day, int month, int year) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = GetCheckinsMessage(day, month, year);

        // An empty result becomes a fixed text so the dialog never opens blank.
        if (message.equals("")) message = "No checkins.";

        builder.setMessage(message);
        builder.setTitle(Title);
        // A back press or an outside tap also closes the dialog, not only the Ok button.
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the dialog body from the full check-in list, not only monthCheckins, so any tapped
     * date works. Each match adds its 12-hour time on one line and its club name on the next, and
     * later matches follow a blank line: time, club, empty line, time, club.
     */
    private String GetCheckinsMessage(int day, int month, int year) {
        String message = "";
        Calendar cal = Calendar.getInstance();

        if (checkins != null) {
            for (int i = 0; i < checkins.size(); i++) {
                String DateStr = checkins.get(i).DateStr;
                try {
                    // Output format without seconds or leading zeros, in the device default
                    // locale.
                    DateFormat dateFormatter12Hours =  new SimpleDateFormat("M/d/yyyy h:mm a");//12 hours
                    Date date = dateFormatter.parse(DateStr);
                    cal.setTime(date);

                    // Matches on day, month and year together, so check-ins from other days are
                    // skipped.
                    if (cal.get(Calendar.MONTH) == month && cal.get(Calendar.YEAR) == year &&
                            cal.get(Calendar.DAY_OF_MONTH) == day) {

                        if (message.length() > 0) message += "\n";
                        message += dateFormatter12Hours.format(date); //12 hours
                        message += "\n";
                        message += checkins.get(i).ClubName;
                        message += "\n";
                    }
                }
                catch (Exception ex) {
                    // Entries that fail to parse are logged under the DateClick tag and left out.
                    Log.d("DateClick", ex.getMessage());
                }
            }

        }

        return message;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater_p)
    {
        super.onCreateOptionsMenu(menu, inflater_p);
        inflater_p.inflate(R.menu.checkinhistory_menu, menu);
        // Kept so updateProgressBar can show or hide the email item after data loads, whichever of
        // the two happens first.
        mMenu = menu;
        // With no 30-day check-ins there is nothing to email, so the item starts hidden.
        if (pass30daysCheckins == null || pass30daysCheckins.isEmpty())
            menu.findItem(R.id.checkinhistory_email).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The calendar and list items swap: choosing one hides that item, shows the other and
        // switches the content view to match.
        if (item.getItemId() == R.id.checkinhistory_calendar)
        {
            mMenu.findItem(R.id.checkinhistory_list).setVisible(true);
            item.setVisible(false);
            listView_CheckinsHistory.setVisibility(View.INVISIBLE);
            linearlayout_calendar.setVisibility(View.VISIBLE);
            textView_nocheckins.setVisibility(View.GONE);
        }
        else if (item.getItemId() == R.id.checkinhistory_list)
        {
            mMenu.findItem(R.id.checkinhistory_calendar).setVisible(true);
            item.setVisible(false);
            listView_CheckinsHistory.setVisibility(View.VISIBLE);
            linearlayout_calendar.setVisibility(View.GONE);

            // The list shows only the shown month's check-ins; a null or empty monthCheckins shows
            // the no-check-ins text instead.
            if (monthCheckins != null) {
                if (monthCheckins.size() > 0) {
                    adapter = new MembershipCheckinAdapter(getActivity(), monthCheckins);
                    listView_CheckinsHistory.setAdapter(adapter);
                    textView_nocheckins.setVisibility(View.GONE);
                }
                else {
                    listView_CheckinsHistory.setVisibility(View.GONE);
                    textView_nocheckins.setVisibility(View.VISIBLE);
                }
            }
            else {
                listView_CheckinsHistory.setVisibility(View.GONE);
                textView_nocheckins.setVisibility(View.VISIBLE);
            }

        }
        else if (item.getItemId() == R.id.checkinhistory_email)
        {
            // Records the email action before the message is built.
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership)
                    ,getResources().getString(R.string.event_cat_membership)
                    ,"hl_myAccount_checkInHistory_listView"
                    ,"hl_myAccount_checkInHistory_listView_email");

            sendEmail();
        }
        // Handled items still pass to the base class, whose default returns false.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // First get cached values then check with server as it can take some time.
        checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(), "MembershipCheckins");
        // Starts the background refresh when this check returns true; otherwise the screen is
        // built from the cache alone.
        if (com.garrorex.lib.Lib.WarnIfNoConnection())
        {
            // The task's onPostExecute calls loadData, so loadData runs once on either branch.
            task = new GetLatestCheckins().execute();
        }
        else {
            loadData();
        }

        // Does not wait for any data load, since it only compares the calendar's month with today.
        EnableNextMonth();
        AnalyticsLib.TrackScreen(getActivity()
                ,getResources().getString(R.string.event_scr_myAccount_receiptsTab));
    }

    /**
     * Get checking details and email to customer.
     */
    private void sendEmail()
    {
        // Any failure while building the message, such as a DateStr that does not parse, drops the
        // whole email silently.
        try
        {
            String firstName = "", lastName = "", email = "";
            // Name and address come from the cached customer record; without one they stay empty
            // strings and the mail opens with no recipient filled in.
            CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

            if(customerBasic != null) {
                firstName = customerBasic.FirstName;
                lastName = customerBasic.LastName;
                email = customerBasic.Email;
            }

            String strTo = email;
            String strSubject;
            String strMessage;

            strSubject = App.BrandName + " check-in history for " + firstName + " " + lastName;
            strMessage = strSubject;
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + strTo));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);

            String endDateForMessage = "";
            // The end date is today only when there are 30-day check-ins; the menu item is hidden
            // otherwise, so this path normally has entries.
            if (pass30daysCheckins != null && pass30daysCheckins.size() > 0)
                endDateForMessage = new SimpleDateFormat("M/d/yyyy").format(new Date());

            // EmailStartDate comes from the last GetCheckinsCount run, so the stated range matches
            // pass30daysCheckins.
            strMessage += " from " + EmailStartDate + " to " + endDateForMessage + "\n\n";
            strMessage += "Total Check-ins:" + String.valueOf(pass30daysCheckins.size()) + "\n\n";
            strMessage += "Check-in Details:" + "\n";

            if (pass30daysCheckins != null && !pass30daysCheckins.isEmpty()) {
                for (int i = 0; i < pass30daysCheckins.size(); i++) {
                    // Reformats each stored time from the form with seconds to the short 12-hour
                    // form also used in the day dialog.
                    DateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                    SimpleDateFormat dateFormatter12Hours = new SimpleDateFormat("M/d/yyyy h:mm a");
                    String date = dateFormatter12Hours.format(sourceFormat.parse(pass30daysCheckins.get(i).DateStr));

                    strMessage += date + "\n";
                    strMessage += pass30daysCheckins.get(i).ClubName;
                    strMessage += "\n\n";
                }
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, strMessage);

            try {
                startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Fills both progress rows: a rolling 30-day count and the number of distinct check-in days in
     * the shown month. For example, 12 check-ins in the window give 12/30 and 40%, and 9 days in a
     * 31-day month give 9/31 and 29%. GetCheckinsCount must run here because it also rebuilds
     * pass30daysCheckins and EmailStartDate.
     */
    private void updateProgressBar() {
        int count30Checkins = GetCheckinsCount();
        int monthCheckins = GetMonthCheckins();
        // Caps the count at 30 so the ratio never passes 30/30, even with several check-ins a day.
        if (count30Checkins > 30) count30Checkins = 30;

        Date date = calendarView.getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        textViewRatioMonth.setText(String.valueOf(count30Checkins) + "/30");
        goal_textView2.setText(String.valueOf(monthCheckins) + "/" + String.valueOf(days));

        // Percent format with no decimals, so each ratio is rounded to a whole percent.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(0);
        String ratioPercentage = nf.format(Double.valueOf(count30Checkins) / Double.valueOf(30));
        String currentMonthPercentage = nf.format(Double.valueOf(monthCheckins) / Double.valueOf(days));

        // Both bars are sized on the same scale of 30 steps across 400dp.
        setWidth(count30Checkins, textView_monthprogress);
        setWidth(monthCheckins, goal_textViewProgress);
        goal_textViewProgress.setText(currentMonthPercentage);
        textView_monthprogress.setText(ratioPercentage);

        // enable email menu.
        if (mMenu != null)
        {
            if (count30Checkins > 0)
            {
                mMenu.findItem(R.id.checkinhistory_email).setVisible(true);
            }
            else
            {
                mMenu.findItem(R.id.checkinhistory_email).setVisible(false);
            }
        }
    }

    /**
     * Sizes a bar to count/30 of 400dp. With density 2 the full width is 800px, so a count of 15
     * gives 400px, and a count of 1, raised to 2, gives 53px. Counts above zero paint blue.
     */
    private void setWidth(int given_count, TextView textViewWidth) {

        final float scale = getResources().getDisplayMetrics().density;
        int widthDp = (int) (400 * scale + 0.5f); //converting 400dp to pixel value.

        if (given_count > 0) {
            textViewWidth.setBackgroundColor(Color.BLUE);
        }
        else {
            textViewWidth.setBackgroundColor(Color.LTGRAY);
        }

        int given_countInPixel = given_count;

        if (given_countInPixel < 2 && given_countInPixel > 0) {
            given_countInPixel = 2;  // a single checkin is drawn as two so the bar stays visible
        }

        int lastDaysWidth = (int) (widthDp * Double.valueOf(given_countInPixel)/Double.valueOf(30));

        textViewWidth.getLayoutParams().width = lastDaysWidth;

        // Zero keeps a light gray stub of 2/30 of the width, 53px at density 2, instead of
        // disappearing.
        if (given_count == 0) {
            lastDaysWidth = (widthDp * 2)/30;
            textViewWidth.getLayoutParams().width = lastDaysWidth;
        }
    }

    /**
     * Counts check-ins in the 30 calendar days ending today and stores them in pass30daysCheckins.
     * Formatting now as day/month/year and parsing it back drops the time, giving today's
     * midnight. The window runs from midnight 29 days before today up to tomorrow's midnight,
     * exclusive.
     */
    private int GetCheckinsCount() {
        int count = 0;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date now = new Date();
        try {
            // If the round trip fails, date keeps the current time and the whole window shifts to
            // that time of day.
            date = sdf.parse(sdf.format(now));
        }
        catch (Exception ex) {}

        Calendar calDatePlusOne = Calendar.getInstance();
        calDatePlusOne.setTime(date);
        calDatePlusOne.add(Calendar.DATE, 1);
        Date datePlusOneDay = calDatePlusOne.getTime();

        Calendar calDateMinusOne = Calendar.getInstance();
        calDateMinusOne.setTime(datePlusOneDay);
        // Thirty days back from tomorrow's midnight: with today as day 30, the window starts at
        // midnight of day 1, so today counts.
        calDateMinusOne.add(Calendar.DATE, -30);
        Date dateMinusOneDay = calDateMinusOne.getTime();
        // Also the first date shown in the email body.
        EmailStartDate = new SimpleDateFormat("M/d/yyyy").format(dateMinusOneDay);
        pass30daysCheckins = new ArrayList<CheckinSummary>();

        if (checkins != null) {

            for (int i = 0; i <= checkins.size()-1; i++) {
                String DateStr = checkins.get(i).DateStr;
                try {
                    Date checkin_date = dateFormatter.parse(DateStr);
                    // Lower bound inclusive, upper bound exclusive; entries that fail to parse are
                    // skipped.
                    if (checkin_date.compareTo(datePlusOneDay) < 0 && checkin_date.compareTo(dateMinusOneDay) >= 0)
                    {
                        pass30daysCheckins.add(checkins.get(i));
                        count++;
                    }

                }
                catch (Exception ex) {
                }
            }
        }
        return count;
    }

    /**
     * Collects every check-in of the shown month into monthCheckins but counts distinct days. The
     * counter grows only when the day differs from the previous match, which relies on loadData's
     * sort: two check-ins on the 4th and one on the 5th give 3 entries but a count of 2.
     */
    private int GetMonthCheckins() {
        int count = 0;

        // Rebuilt on every call, so it always belongs to the calendar's current month.
        monthCheckins = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        int lastDay = -1;
        int year = calendarView.getYear();
        int month = calendarView.getMonth();
        if (checkins != null) {
            for (int i = 0; i <= checkins.size() - 1; i++) {
                String DateStr = checkins.get(i).DateStr;
                try {
                    Date checkin_date = dateFormatter.parse(DateStr);

                    cal.setTime(checkin_date);

                    if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH)) {
                        monthCheckins.add(checkins.get(i));
                        if (cal.get(Calendar.DAY_OF_MONTH) != lastDay) {
                            count++;
                            lastDay = cal.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }
        return count;
    }

    /**
     * Clears datesToMark and adds one mark for each cached check-in whose DateStr parses, across
     * all months, for MoveMonth to hand to the calendar.
     */
    private void GetDateMarks(boolean IsIncrease) {
        datesToMark.clear();

        String DateStr;
        Date dateObject;
        Calendar calendar;

        if (checkins != null) {
            for (int i = 0; i <= checkins.size() - 1; i++) {
                DateStr = checkins.get(i).DateStr;
                try {
                    dateObject = dateFormatter.parse(DateStr);
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateObject);
                    calendar.setTime(calendarView.getDate());

                    if (!IsIncrease) {
                        calendar.add(Calendar.MONTH, -1);
                    } else {
                        calendar.add(Calendar.MONTH, +1);
                    }
                    datesToMark.add(new CellData(dateObject));
                }
                catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Requests check-ins from the first cached entry's date, or from one year ago when the cache
     * is empty or absent, up to today. Names each entry after its club, merges in cached entries
     * the server did not return, saves the list back to the cache and lets loadData redraw from
     * it.
     */
    private class GetLatestCheckins extends AsyncTask<Void, Void, ArrayList<CheckinSummary>> {

        Date today = new Date();
        /**
         * Separate from the fragment's parser: a short US date used only for the request range.
         */
        DateFormat dateFormatter;

        /**
         * Shows the loading panel while the request runs; onPostExecute swaps the panels back.
         */
        protected void onPreExecute() {
            loadedLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CheckinSummary> doInBackground(Void... params) {
            try {
                dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
                endDate = dateFormatter.format(today);
                Calendar c = Calendar.getInstance();
                checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(), "MembershipCheckins");
                if (checkins != null) {
                    if (checkins.size() != 0)
                    {
                        // The first element of the cached list sets the start of the request
                        // range.
                        StartDate = checkins.get(0).DateStr;
                    }
                    else {
                        // An empty cache asks for one year back from today.
                        c.setTime(today);
                        c.add(Calendar.YEAR, -1);
                        Date currentDateLessOneYear = new Date(c.getTimeInMillis());
                        StartDate = dateFormatter.format(currentDateLessOneYear);
                    }

                } else {
                    c.setTime(today);
                    c.add(Calendar.YEAR, -1);
                    Date currentDateLessOneYear = new Date(c.getTimeInMillis());
                    StartDate = dateFormatter.format(currentDateLessOneYear);
                }

                // Network request, made on the background thread.
                ArrayList<CheckinSummary> currentCheckins = lib.GetCheckinHistory(getActivity(), StartDate, endDate);

                if (currentCheckins != null) {

                    // Club lookups use the local club database, opened once for the whole loop and
                    // closed after it.
                    ClubDBOpenHelper clubdbHelper = ClubDBOpenHelper.getInstance(getActivity());
                    clubdbHelper.open();

                    Club currentClub;
                    for (int i = 0; i < currentCheckins.size(); i++) {
                        currentClub = clubdbHelper.getClubByClubID(String.valueOf(currentCheckins.get(i).Club_ID));
                        CheckinSummary checkin = currentCheckins.get(i);

                        if (currentClub != null) {
                            // The display name is the club's city and address joined by a dash;
                            // IDs not found in the database get Unknown.
                            checkin.ClubName = currentClub.getCity() + " - " + currentClub.getAddress();
                        } else {
                            checkin.ClubName = "Unknown";
                        }
                        currentCheckins.set(i, checkin);
                    }

                    clubdbHelper.close();
                }


                ArrayList<CheckinSummary> existingCheckins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(), "MembershipCheckins");

                // Keep cached checkins that the latest fetch did not return.
                if (currentCheckins != null && existingCheckins != null && existingCheckins.size() != 0)
                {
                    // Collects the fresh IDs so each cached entry can be checked by CheckLogID;
                    // appended entries come after the fresh ones, and loadData re-sorts the whole
                    // list later.
                    ArrayList<Integer> checkLogIDs = new ArrayList<>();
                    for (int i = 0; i < currentCheckins.size(); i++) {
                        checkLogIDs.add(currentCheckins.get(i).CheckLogID);
                    }

                    for (int i = 0; i < existingCheckins.size(); i++) {
                        if (!checkLogIDs.contains(existingCheckins.get(i).CheckLogID))
                        {
                            currentCheckins.add(existingCheckins.get(i));
                        }
                    }
                }

                // Only a successful fetch overwrites the cache; a null result returns the old list
                // and leaves the cache as it was.
                if (currentCheckins != null) {
                    util.SaveObject(getActivity(), "MembershipCheckins", currentCheckins);
                    return currentCheckins;
                }
                return checkins;
            }
            catch (Exception ex) {
                // Any failure returns null, but onPostExecute still reloads whatever the cache
                // holds.
                return null;
            }
        }

        protected void onPostExecute(ArrayList<CheckinSummary> rows) {
            try {

                // Runs on the main thread after the fetch, so the layouts can be switched and
                // loadData can redraw from the cache.
                loadedLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                loadData();
            }
            catch (Exception ex) {
            }
        }
    }

}
