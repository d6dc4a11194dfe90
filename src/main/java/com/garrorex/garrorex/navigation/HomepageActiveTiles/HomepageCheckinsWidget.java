/*
 * Homepage tile that shows two check-in progress bars: check-ins in the last 30 days against 30,
 * and distinct check-in days in the current month against that month's length. Every constructor
 * calls init, which calls draw to inflate the layout and set the month caption. draw then calls
 * loadData, which reads the stored check-in list and sorts it by date. loadData then calls
 * updateProgressBar, which counts through getCheckinsCount and getMonthCheckins and sets the ratio
 * text, percentage text and bar widths. All of this runs once, during construction.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.App;
import com.garrorex.api.CheckinSummary;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageCheckinsWidget extends LinearLayout {

    TextView textView3;
    TextView textViewRatioMonth;
    TextView textView_monthprogress;
    TextView goal_textView1;
    TextView goal_textViewProgress;
    TextView goal_textView3;
    TextView goal_textView2;
    ArrayList<CheckinSummary> checkins;
    ArrayList<CheckinSummary> pass30daysCheckins;
    ArrayList<CheckinSummary> monthCheckins;
    ClubDBOpenHelper clubDb;
    /**
     * Parses each CheckinSummary.DateStr as a US-locale 12-hour timestamp with AM/PM. The sort,
     * the 30-day filter and the month filter all share this one format, so a DateStr in any other
     * shape is skipped by the filters and treated as equal by the sort.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    String EmailStartDate;
    private Context context;
    HomepageCheckinsWidget thisControl;

    public HomepageCheckinsWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageCheckinsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageCheckinsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageCheckinsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        thisControl = this;
        this.context = context;
        Util util = new Util();
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the row to this LinearLayout, so w is this widget
        // itself and the lookups below search its new children.
        View w = inflater.inflate(R.layout.homepage_checkins_widget, this, true);

        textViewRatioMonth = (TextView)w. findViewById(R.id.textViewRatioMonth);

        textView_monthprogress = (TextView)w. findViewById(R.id.textView_monthprogress);
        goal_textViewProgress = (TextView)w. findViewById(R.id.goal_textViewProgress);

        goal_textView1 = (TextView)w. findViewById(R.id.goal_textView1);
        textView3 = (TextView)w. findViewById(R.id.textView3);
        goal_textView3 = (TextView)w. findViewById(R.id.goal_textView3);
        goal_textView2 = (TextView)w. findViewById(R.id.goal_textView2);

        // Caption uses the full month name and year of the device's current date, for example
        // "March 2024", and the default locale.
        SimpleDateFormat smf = new SimpleDateFormat("MMMM yyyy");

        goal_textView1.setText(smf.format(new Date()));

        loadData();
    }

    private void loadData() {

        Util util = new Util();
        // The list is read from local storage under the key "MembershipCheckins". If nothing is
        // stored it stays null, and both counting methods then return 0.
        checkins = (ArrayList<CheckinSummary>) util.LoadObject(context, "MembershipCheckins");

        if (checkins != null){
            // Sorting ascending by parsed time puts same-day check-ins next to each other, which
            // getMonthCheckins relies on to count distinct days. If either date fails to parse,
            // the pair compares as equal.
            Collections.sort(checkins, new Comparator<CheckinSummary>() {
                @Override
                public int compare(CheckinSummary h1, CheckinSummary h2){
                    int cc = 0;
                    try {
                        Date datetime1 = dateFormatter.parse(h1.DateStr);
                        Date datetime2 = dateFormatter.parse(h2.DateStr);
                        if(datetime1.getTime() < datetime2.getTime())
                            cc = -1;
                        else if(datetime1.getTime() > datetime2.getTime())
                            cc = 1;
                    }
                    catch(Exception ex)
                    {
                    }
                    return cc;
                }
            });
        }

        updateProgressBar();

    }

    private void updateProgressBar() {
        int thirtyDaysCount = getCheckinsCount();
        int monthCount = getMonthCheckins();
        // The 30-day figure counts check-ins, not days, so several visits on one day can push it
        // past 30. It is capped here so the text never exceeds "30/30" and the bar never grows
        // past full width.
        if (thirtyDaysCount > 30) thirtyDaysCount = 30;
        // Month length of the current calendar month, for example 28, 29, 30 or 31, used as the
        // month ratio's denominator.
        int maxDays = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        textViewRatioMonth.setText(String.valueOf(thirtyDaysCount) + "/30");
        goal_textView2.setText(String.valueOf(monthCount) +
                "/" + String.valueOf(maxDays));
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(0);
        // Percent format with no decimals, for example 12 check-ins gives 12/30 = 0.4, shown as
        // "40%". A month count of 10 in a 31-day month gives about 0.32, shown as "32%".
        String thirtyProgress = percentFormat.format(Double.valueOf(thirtyDaysCount).doubleValue() / Double.valueOf(30).doubleValue());
        String monthProgress = percentFormat.format(Double.valueOf(monthCount).doubleValue() / Double.valueOf(maxDays).doubleValue());

        setWidth(thirtyDaysCount, textView_monthprogress);
        setWidth(monthCount, goal_textViewProgress);

        goal_textViewProgress.setText(monthProgress);
        textView_monthprogress.setText(thirtyProgress);

    }

    /**
     * Builds pass30daysCheckins and returns its size. It also stores the window start in
     * EmailStartDate as an M/d/yyyy string.
     */
    private int getCheckinsCount() {

        Date DateToday = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat dt_Check = new SimpleDateFormat("M/d/yyyy");
        Date StartDt;
        Date EndDt;
        Date dt1 = new Date();
        String strDate = df.format(dt1);
        try {
            // Formatting today with only day, month and year and parsing that back drops the time
            // of day, so DateToday is local midnight today. If parsing fails, the current time is
            // kept instead.
            DateToday = df.parse(strDate);
        } catch (Exception ex) {

        }

        Calendar c = Calendar.getInstance();
        c.setTime(DateToday);
        // The window runs from EndDt, midnight tomorrow, back 30 days to StartDt. For example, if
        // today is March 31, EndDt is April 1 00:00 and StartDt is March 2 00:00, which covers
        // today and the 29 days before it.
        c.add(Calendar.DATE, 1);
        EndDt = c.getTime();
        c.add(Calendar.DATE, -30);
        StartDt = c.getTime();

        strDate = dt_Check.format(StartDt);
        EmailStartDate = strDate;
        pass30daysCheckins = new ArrayList<CheckinSummary>();
        if (checkins != null) {
            for (int i = 0; i <= checkins.size() - 1; i++) {
                try {
                    Date checkF = dateFormatter.parse(checkins.get(i).DateStr);
                    // Half-open range, StartDt inclusive and EndDt exclusive. Entries whose
                    // DateStr fails to parse are skipped silently.
                    if (checkF.compareTo(EndDt) < 0) {
                        if (checkF.compareTo(StartDt) >= 0) {
                            pass30daysCheckins.add(checkins.get(i));
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return pass30daysCheckins.size();
    }

    /**
     * Collects every current-month check-in into monthCheckins, but returns the number of distinct
     * days rather than the number of entries. For example, two visits on the 3rd and one on the
     * 5th give 2.
     */
    private int getMonthCheckins() {

        monthCheckins = new ArrayList<CheckinSummary>();
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        // day holds the day of month of the previous matching entry. The starting value of -1
        // matches no real day, so the first match always counts.
        int day = -1;
        int checkCount = 0;
        if (checkins != null) {
            for (int i = 0; i <= checkins.size() - 1; i++) {
                try {
                    Date dt = dateFormatter.parse(checkins.get(i).DateStr);
                    c.setTime(dt);
                    if (currentYear == c.get(Calendar.YEAR)) {
                        if (currentMonth == c.get(Calendar.MONTH)) {
                            monthCheckins.add(checkins.get(i));
                            int currentDay = c.get(Calendar.DAY_OF_MONTH);
                            // A new day is counted only when it differs from the previous match.
                            // This gives distinct days only because loadData sorted the list
                            // first, so same-day entries are adjacent.
                            if (currentDay != day) {
                                checkCount ++;
                                day = currentDay;
                            }
                        }
                    }

                } catch (

                        Exception e) {

                }

            }


        }

        return checkCount;
    }

    /**
     * Sizes a bar as a fraction of a full width of 400dp converted to pixels: the width is the
     * full width times value/30. It is colored blue when value is positive and light gray when it
     * is zero.
     */
    private void setWidth(int value, TextView textView) {

        Resources r = getResources();
        // Converts 400dp to pixels, rounding to the nearest pixel. For example, at density 2.0 px
        // is 800, so a value of 15 gives a width of 400.
        int px = (int) (400 * r.getDisplayMetrics().density + 0.5f);

        if (value > 0)
            textView.setBackgroundColor(Color.BLUE);
        else
            textView.setBackgroundColor(Color.LTGRAY);
        // A value of 1 is raised to 2 so that a single check-in still gives a visible sliver, 2/30
        // of full width.
        if (value < 2 && value > 0) value = 2;
        Double multi = Double.valueOf(value)/ Double.valueOf(30);
        int newPx = (int) (px * multi);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = newPx;
        // With zero check-ins the bar still gets 2/30 of full width, the same minimum as one
        // check-in, but stays gray.
        if (value == 0) {
            newPx = 2 * px / 30;
            lp.width = newPx;
        }
    }

}
