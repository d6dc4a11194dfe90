/*
 * Loads the check-ins cached under "MembershipCheckins", lists them through
 * MembershipCheckinAdapter2, and shows a summary of attendance over the last 30 days. The first
 * instance whose onCreate sees updateContent false asks CustomerInfoIntentService for an update,
 * passing the DateStr of the first cached entry. When the service broadcasts ACTION_RESP, the
 * receiver reloads the cache and rebuilds the list and the summary. The static registered flag
 * pairs receiver registration in onResume with unregistration in onPause. A share menu appears
 * only once a check-in list exists.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.garrorex.api.CheckinSummary;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MembershipCheckinFragment
 *
 * When CustomerInfoIntentService finishes processing the checkin request,
 * the checkin information is stored in the app cache.  This fragment loads that info and displays it to the user.
 * <p/>
 * If CustomerInfoIntentService cannot return the checkin information,
 * "updating" will continue to show and the cached checkin history is displayed.
 *
 * @see Fragment
 */
public class MembershipCheckinFragment extends Fragment {

    private ArrayList<CheckinSummary> checkins;
    private MembershipCheckinAdapter2 adapter;
    /**
     * Static, so it outlives this instance. It is set when an update request is sent, and a later
     * view still shows "Updating..." when it is created.
     */
    private static boolean showUpdating;
    private ProgressBar pBar;
    private TextView textView_Indicator;
    private TextView textView_Percentage;
    private IntentFilter filter;
    private Intent intent;
    private BroadcastReceiver receiver;
    private Util util;
    private ShareActionProvider mShareActionProvider;
    private ListView list;
    /**
     * Static, so all instances share it. It prevents a second register call and an unregister
     * without a matching register.
     */
    private static boolean registered;
    private TextView counterTextView;
    private TextView textView_Fitnesscheckin;
    /**
     * Static, so it is shared across instances in the process. Once true, later instances skip the
     * service request but still register the receiver in onResume.
     */
    public static boolean updateContent = false;

    public MembershipCheckinFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filter = new IntentFilter(MembershipCheckinReceiver.ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MembershipCheckinReceiver();
        util = new Util();

        // Null when nothing has been cached yet. onCreateView then shows the "No check-in
        // history." text instead of a list.
        checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(),"MembershipCheckins");

        if (!updateContent) {
            showUpdating = true;
            updateContent = true;
            intent = new Intent(getActivity(), CustomerInfoIntentService.class);
            intent.putExtra("StartIntent", "MembershipCheckins");
            // The service always receives CheckinLastDate: the first entry's DateStr when the
            // cache has entries, and an empty string when the cache is null or empty.
            if (checkins != null) {
                if (checkins.size() != 0) {
                    String str = checkins.get(0).DateStr;
                    intent.putExtra("CheckinLastDate", str);
                } else {
                    intent.putExtra("CheckinLastDate", "");
                }
            } else {
                intent.putExtra("CheckinLastDate", "");
            }
            getActivity().startService(intent);
        }

        // The retained instance keeps checkins, adapter and the other fields across configuration
        // changes, so this onCreate and its service request do not run again on rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.membership_fragment_checkin, container, false);
        list = (ListView) view.findViewById(R.id.listView_MembershipProfile);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        counterTextView = (TextView) view.findViewById(R.id.textView_checkin);
        textView_Fitnesscheckin = (TextView) view.findViewById(R.id.textView_Fitnesscheckin);
        textView_Indicator = (TextView) view.findViewById(R.id.textView_Indicator);
        textView_Percentage = (TextView) view.findViewById(R.id.textView_percentage);
        TextView txtNote = (TextView) view.findViewById(R.id.txtCheckinHistoryNote1);
        txtNote.setText(Html.fromHtml(getString(R.string.membership_checkinhistory_timenote)));
        txtNote.setVisibility(View.VISIBLE);

        if (showUpdating)
            textView_Indicator.setText("Updating...");

        // updateProgressBar reads checkins and the summary views, so it runs only here, after the
        // findViewById calls, and in the receiver.
        if (checkins != null) {
            adapter = new MembershipCheckinAdapter2(this.getActivity(), R.layout.membership_fragment_checkin_detail, checkins);
            list.setAdapter(adapter);
            updateProgressBar();
            // The menu is enabled only when an adapter exists, because getDefaultIntent reads the
            // adapter.
            setHasOptionsMenu(true);
        } else {
            counterTextView.setText("No check-in history.");
        }

        return view;
    }

    @Override
    public void onResume() {

        // The receiver is registered only after an update has been requested. The flag stops a
        // second registration when onResume runs again without an onPause in between.
        if (updateContent && !registered) {
            getActivity().registerReceiver(receiver, filter);
            registered = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        // A broadcast sent while the fragment is paused is never received, so the list keeps
        // showing the cache as it was last loaded.
        if (registered) {
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }
        super.onPause();
    }

    /**
     * An inner class, so it reads and replaces the fragment's checkins, adapter and views
     * directly.
     */
    public class MembershipCheckinReceiver extends BroadcastReceiver {

        public static final String ACTION_RESP =
                "com.garrorex.garrorex.intent.ACCOUNT_CHECKINS";

        @Override
        public void onReceive(Context context, Intent intent) {

            // While list is null the view has not been created yet, and the broadcast is ignored.
            if (list != null) {

                // The service writes the new check-ins to the cache before it broadcasts, so
                // reloading from the cache picks them up.
                checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");

                if (checkins != null) {
                    adapter = new MembershipCheckinAdapter2(getActivity(), R.layout.membership_fragment_checkin_detail, checkins);
                    list.setAdapter(adapter);
                    updateProgressBar();
                    setHasOptionsMenu(true);
                    // Clears the "Updating..." text. showUpdating stays true, so it is not reset
                    // here.
                    textView_Indicator.setText("");

                    Toast.makeText(getActivity(), "Account Check-in Updated", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //<editor-fold desc="Progress bar">

    private void updateProgressBar() {

        // Counts the check-ins, and the distinct calendar days with a check-in, that fall within
        // 30 days before now. It shows the day count as a progress bar, as a locale-formatted
        // percentage, and as "n/30" text, and shows the total count separately.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateStr;
        Date currentDate;

        // 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms. The L suffix makes the product a long so it
        // does not overflow an int.
        long thirtyDays = 1000L * 60 * 60 * 24 * 30;

        currentDateStr= String.valueOf(new Date());
        currentDate = new Date();

        try {
            // Date.toString does not match yyyy-MM-dd, so this parse throws. currentDate then
            // stays as the current time with its time of day, which means the first in-window
            // check-in, parsed to midnight, never equals it and always starts a new day.
            currentDate = sdf.parse(currentDateStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int daysIn = 0;
        int checkinCount = 0;

        for (int a = 0; a <= checkins.size() - 1; a++) {

            try {
                long todayMs = (new Date()).getTime() - thirtyDays;

                String checkinStr = checkins.get(a).DateStr;
                String checkinDateStr;

                // The "PDT" text is removed only when it appears after position 0. Otherwise "T"
                // becomes a space. Both parses below read only the leading part of the string they
                // need and ignore any text after it, and they use the device's default time zone.
                if (checkinStr.indexOf("PDT") > 0){
                    checkinDateStr = checkinStr.replace("PDT", "");
                } else {
                    checkinDateStr = checkinStr.replace("T", " ");
                }
                Date checkinDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(checkinDateStr);
                // Parses only the date part, giving midnight of that day. This makes check-ins
                // from the same day compare as equal.
                Date checkinDate = sdf.parse(checkinDateStr);


                if (todayMs < checkinDateTime.getTime()) {

                    checkinCount++;

                    // A new day is counted each time the date differs from the previous in-window
                    // entry. For example, in-window entries on days A, A, B give daysIn 2 and
                    // checkinCount 3. Entries from the same day count once only when they sit next
                    // to each other in the list.
                    if (!currentDate.equals(checkinDate)) {
                        daysIn++;
                    }
                    currentDate = checkinDate;
                }

            } catch (Exception e) {
                // An entry that fails to parse is skipped and counts toward neither total.
                e.printStackTrace();
            }
        }

        // For example, daysIn 12 gives 12 / 30 = 0.4, times 100, floored to 40. With 30 or more
        // distinct days the value reaches 100 or more.
        int percent = (int)Math.floor((Double.valueOf(daysIn) / Double.valueOf(30)) * 100);
        pBar.setProgress(percent);

        // gets percent format for whatever locale we're in.
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(0);
        // The same ratio is formatted as a whole-number percentage in the device locale, such as
        // "40%".
        String percentLabel = percentFormat.format(Double.valueOf(daysIn) / Double.valueOf(30));

        textView_Percentage.setText(percentLabel);
        counterTextView.setText("Days checked-in during the last 30 days: " + daysIn + "/30");
        textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: " + checkinCount);
    }

    //</editor-fold>

    //<editor-fold desc="Share checkin history">
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The menu_SearchShare item must declare a ShareActionProvider, or the cast below yields
        // null and setShareIntent throws.
        menuInflater.inflate(R.menu.membership_menu_checkin, menu);
        MenuItem item = menu.findItem(R.id.menu_SearchShare);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share text is built once, here, from the adapter's contents at the time the menu is
        // created.
        mShareActionProvider.setShareIntent(getDefaultIntent());
    }

    /**
     * Builds plain text to share. It starts with the counter line and a time-zone note, then adds
     * the formatted date and the club name of each adapter row, each on its own line. It requires
     * a non-null adapter.
     */
    private Intent getDefaultIntent() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        CharSequence intro = counterTextView.getText();
        StringBuilder body = new StringBuilder();

        body.append(intro + "\n");
        body.append("All times are in PST (Add 1 hr for Mountain time; Add 2 hrs for Central time; Add 3 hrs for Eastern time.)\n");

        int lastrow = adapter.getCount();

        for (int a = 0; a < lastrow; a++ ) {

            // A date that fails to format is appended as "null".
            body.append(FormatDateTimeString(adapter.get(a).DateStr) + "\n");
            body.append(adapter.get(a).ClubName + "\n");
        }

        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check-in History");

        return intent;
    }

    private String FormatDateTimeString(String timeStr) {

        String test = timeStr.replace("T", " ");
        // Drops the last six characters after replacing "T", and parses the rest in GMT. Parse
        // failures return null, and strings shorter than six characters throw from substring.
        String test2 = test.substring(0, test.length() - 6);
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date localTime;
        try {  localTime = input.parse(test2); }
        catch (Exception ex) { return null; }
        // Formats in GMT, the same zone used for parsing, so the clock time in the shared text
        // matches the stored value.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("M-dd-yyyy h:mma");
        localDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strColonesTime = localDateFormat.format(localTime);
        return strColonesTime;
    }

    //</editor-fold>
}
