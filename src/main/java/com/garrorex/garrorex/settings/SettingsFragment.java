/*
 * Builds the settings screen, filling every control from one UserPreferences snapshot. Each
 * listener reloads the preferences, changes only its own field and saves them, so a save never
 * overwrites a change made elsewhere with old values. The three spinners share bindSpinner. The
 * radius and reminder lists always contain the stored value, even when it is not one of the
 * presets. Two AsyncTasks carry changes to the server: the push opt-in, whose result is ignored,
 * and the club alert, which keeps the check box disabled until the server answers.
 */
package com.garrorex.garrorex.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.login.DigitPinCreateActivityStep1;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.garrorex.services.UpdateGeofenceData;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Settings screen. Edits the UserPreferences (notifications, club alert, location, search radius,
 * calendar and reminders), opens the Configure* screens and PIN management, and logs out through
 * SettingsDialogFragment.
 */
public class SettingsFragment extends Fragment {

    /**
     * Radius presets in miles. A stored value that is not listed is added and the list is sorted,
     * so a stored 20 gives 5, 10, 15, 20, 25, 50 with index 3 selected.
     */
    private static final int[] RADIUS_CHOICES = {5, 10, 15, 25, 50};
    /**
     * Reminder lead times in minutes, and 0 is one of the choices. A stored value outside these
     * presets is merged in the same way as a radius.
     */
    private static final int[] REMINDER_CHOICES = {0, 5, 10, 15, 30, 60};

    /**
     * Created in onCreate, which runs before onCreateView, so the listeners and tasks can always
     * use it.
     */
    private AppUtil appUtil;
    /**
     * Kept as a field because UpdateClubAlert's onPostExecute has to enable it again, and undo the
     * tap if the server save fails.
     */
    private CheckBox chkClubAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUtil = new AppUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);
        // This snapshot only sets the starting state of the controls. The listeners do not use it.
        UserPreferences prefs = appUtil.GetUserPreferences(getActivity());

        // The cast requires the host to be an AppCompatActivity. The null check covers themes that
        // have no action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setSubtitle(getString(R.string.settings_title));

        final CheckBox chkPush = (CheckBox) v.findViewById(R.id.chkPushNotifications);
        chkPush.setChecked(prefs.acceptPushNotifications);
        chkPush.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Preferences are reloaded here so that fields saved since the view was built are
                // kept.
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                p.acceptPushNotifications = chkPush.isChecked();
                appUtil.SaveUserPreferences(getActivity(), p);
                // The local preference is saved before the server call, and UpdatePushOptIn never
                // reports back. The check box therefore keeps the new state even if the server
                // update fails.
                track("pushNotifications_" + chkPush.isChecked());
                new UpdatePushOptIn().execute(chkPush.isChecked());
            }
        });

        // The club alert needs this device to be set up for the membership card.
        chkClubAlert = (CheckBox) v.findViewById(R.id.chkClubAlert);
        // Mode 0 is Context.MODE_PRIVATE. When the flag is missing it counts as false, so the club
        // alert stays hidden.
        boolean qrActive = App.AppContext().getSharedPreferences("private_preferences", 0).getBoolean("IsCustomerDeviceActiveForQRCode", false);
        chkClubAlert.setVisibility(qrActive ? View.VISIBLE : View.GONE);
        // qrClubAlertOn is stored as an int, and only 1 counts as on.
        chkClubAlert.setChecked(prefs.qrClubAlertOn == 1);
        chkClubAlert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                track("clubAlert_" + chkClubAlert.isChecked());
                // Disabling the box stops a second tap from starting a second task before the
                // first one finishes.
                chkClubAlert.setEnabled(false);
                // Nothing is saved locally here. UpdateClubAlert saves promptWhenNearClub only
                // after the server accepts the change.
                new UpdateClubAlert().execute(chkClubAlert.isChecked());
            }
        });

        final CheckBox chkUseGPS = (CheckBox) v.findViewById(R.id.chkUseGPS);
        chkUseGPS.setChecked(prefs.useGPS);
        chkUseGPS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                p.useGPS = chkUseGPS.isChecked();
                appUtil.SaveUserPreferences(getActivity(), p);
                track("useGPS_" + chkUseGPS.isChecked());
            }
        });

        final CheckBox chkHideGPSPrompt = (CheckBox) v.findViewById(R.id.chkHideGPSPrompt);
        chkHideGPSPrompt.setChecked(prefs.hideGPSPrompt);
        chkHideGPSPrompt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                p.hideGPSPrompt = chkHideGPSPrompt.isChecked();
                appUtil.SaveUserPreferences(getActivity(), p);
            }
        });

        bindRadius((Spinner) v.findViewById(R.id.spnSearchRadius), prefs.searchRadious);
        bindCalendars(v, prefs.calendarId);
        bindReminderTime((Spinner) v.findViewById(R.id.spnReminderTime), prefs.calendarReminderTime);

        final CheckBox chkPT = (CheckBox) v.findViewById(R.id.chkReminderPT);
        final CheckBox chkClass = (CheckBox) v.findViewById(R.id.chkReminderClass);
        final CheckBox chkCourt = (CheckBox) v.findViewById(R.id.chkReminderCourt);
        chkPT.setChecked(prefs.addReminderForPT);
        chkClass.setChecked(prefs.addReminderForClass);
        chkCourt.setChecked(prefs.addReminderForCourt);
        // One listener serves all three boxes and writes all three states on each tap, so
        // whichever box is tapped, the saved flags match what is on screen.
        View.OnClickListener reminderListener = new View.OnClickListener() {
            public void onClick(View view) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                p.addReminderForPT = chkPT.isChecked();
                p.addReminderForClass = chkClass.isChecked();
                p.addReminderForCourt = chkCourt.isChecked();
                appUtil.SaveUserPreferences(getActivity(), p);
            }
        };
        chkPT.setOnClickListener(reminderListener);
        chkClass.setOnClickListener(reminderListener);
        chkCourt.setOnClickListener(reminderListener);

        openOnClick(v.findViewById(R.id.btnHomePage), ConfigureHomePageActivity.class, "configureHomePage");
        openOnClick(v.findViewById(R.id.btnDrawer), ConfigureDrawerActivity.class, "configureMenu");
        openOnClick(v.findViewById(R.id.btnFooter), ConfigureFooterActivity.class, "configureBottomBar");
        openOnClick(v.findViewById(R.id.btnWidget), ConfigureWidgetActivity.class, "configureWidget");

        v.findViewById(R.id.btnPin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                track("pinManagement");
                Intent intent;
                // A non-empty stored PIN means one already exists, so the user goes through PIN
                // login. Otherwise PIN creation starts in "create" mode.
                if (new Lib().getDigitalPin().DigitPin.length() > 0) {
                    // The PIN is asked for first; the login screen then opens PIN management.
                    intent = new Intent(getActivity(), DigitPinLoginActivity.class);
                    intent.putExtra("pinlogin", "managepin");
                } else {
                    intent = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
                    intent.putExtra("mode", "create");
                }
                startActivity(intent);
            }
        });

        View btnLogout = v.findViewById(R.id.btnLogout);
        // Visibility is decided once, when the view is built. Logging in or out elsewhere only
        // shows here after the view is built again.
        btnLogout.setVisibility(new Lib().IsUserLoggedIn(getActivity()) ? View.VISIBLE : View.GONE);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), getResources().getString(R.string.event_cat_menu), "hl_menu_logout");
                // The dialog only gets the message text. Confirming the logout is left to
                // SettingsDialogFragment.
                SettingsDialogFragment.newInstance(getString(R.string.settings_logoutMessage)).show(getFragmentManager(), null);
            }
        });

        return v;
    }

    /**
     * Every settings event is logged with the settings source string and the "settings" category.
     * Only the action name changes.
     */
    private void track(String action) {
        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings), "settings", action);
    }

    /**
     * Logs the action and then opens the screen with an empty intent, so a Configure* screen gets
     * no extras from here.
     */
    private void openOnClick(View row, final Class<?> screen, final String action) {
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                track(action);
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    /**
     * After the merge, indexOf(current) is always 0 or more, so the stored radius is always the
     * one shown as selected.
     */
    private void bindRadius(Spinner spinner, int current) {
        final ArrayList<Integer> values = new ArrayList<Integer>();
        for (int r : RADIUS_CHOICES)
            values.add(r);
        if (!values.contains(current)) {
            values.add(current);
            Collections.sort(values);
        }
        ArrayList<String> labels = new ArrayList<String>();
        for (int r : values)
            labels.add(getString(R.string.settings_miles, r));
        // values is final because the listener maps the spinner position back to the radius in
        // miles.
        bindSpinner(spinner, labels, values.indexOf(current), new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                // The Integer from the list is unboxed, so this compares numbers. Choosing the
                // value already stored does not write the preferences again.
                if (p.searchRadious != values.get(position)) {
                    p.searchRadious = values.get(position);
                    appUtil.SaveUserPreferences(getActivity(), p);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Works the same way as bindRadius, using minute labels and the calendarReminderTime field.
     */
    private void bindReminderTime(Spinner spinner, int current) {
        final ArrayList<Integer> values = new ArrayList<Integer>();
        for (int m : REMINDER_CHOICES)
            values.add(m);
        if (!values.contains(current)) {
            values.add(current);
            Collections.sort(values);
        }
        ArrayList<String> labels = new ArrayList<String>();
        for (int m : values)
            labels.add(getString(R.string.settings_minutes, m));
        bindSpinner(spinner, labels, values.indexOf(current), new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                // As with the radius, this unboxed comparison skips the save when the chosen
                // minutes are already stored.
                if (p.calendarReminderTime != values.get(position)) {
                    p.calendarReminderTime = values.get(position);
                    appUtil.SaveUserPreferences(getActivity(), p);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Lists the device calendars the app may write to; none (or no calendar permission) hides the
     * choice.
     */
    private void bindCalendars(View v, int current) {
        // The list starts empty, so when CalanderList throws, the size check below hides the
        // calendar section.
        ArrayList<CalendarLib.Calendar> calendars = new ArrayList<CalendarLib.Calendar>();
        try {
            calendars = new CalendarLib().CalanderList(getActivity());
        } catch (Exception ex) {
        }
        if (calendars.size() == 0) {
            v.findViewById(R.id.llCalendar).setVisibility(View.GONE);
            return;
        }
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> names = new ArrayList<String>();
        for (CalendarLib.Calendar c : calendars) {
            ids.add(c.id);
            names.add(c.name);
        }
        // indexOf returns -1 when the stored calendar id is not in the list. bindSpinner then
        // leaves the spinner on its default item.
        bindSpinner((Spinner) v.findViewById(R.id.spnCalendar), names, ids.indexOf(current), new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserPreferences p = appUtil.GetUserPreferences(getActivity());
                // Compares by calendar id, not by position, so the saved value follows the
                // calendar even if the list order changes.
                if (p.calendarId != ids.get(position)) {
                    p.calendarId = ids.get(position);
                    appUtil.SaveUserPreferences(getActivity(), p);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * The selection is set before the listener is attached.
     */
    private void bindSpinner(Spinner spinner, ArrayList<String> labels, int selected, AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A negative index can only come from bindCalendars. The other two lists always contain
        // their stored value.
        if (selected >= 0)
            spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Tells the server about the push opt-in, as the home screen's notifications question does.
     */
    private static class UpdatePushOptIn extends AsyncTask<Boolean, Void, Void> {
        /**
         * The task is static and uses only the application context, so it holds no reference to
         * the fragment or its views.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            try {
                // With no stored registration id nothing is sent. The opt-in is then saved on the
                // device only.
                String registrationId = App.AppContext().getSharedPreferences("private_preferences", 0)
                        .getString("gcm_registration_id", "");
                if (registrationId.length() > 0) {
                    CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                    PushMessagingRegistration registrationData = new PushMessagingRegistration();
                    // brand_id must be a numeric string. A NumberFormatException, like any other
                    // failure here, is swallowed by the catch below.
                    registrationData.AppID = Integer.parseInt(App.AppContext().getResources().getString(R.string.brand_id));
                    registrationData.CustomerID = customer.ID;
                    registrationData.DeviceID = new AppUtil().GetDeviceId(App.AppContext());
                    registrationData.DeviceToken = registrationId;
                    // params[0] is the state of the check box at the moment it was tapped.
                    registrationData.PushOptInFlag = params[0];
                    Lib.SavePushMessagingId(App.AppContext(), registrationData);
                }
            } catch (Exception ex) {
            }
            return null;
        }
    }

    /**
     * Saves the club alert on the server (which also stores it locally), then registers and starts
     * the club geofences or stops them. A failed save puts the check box back.
     */
    private class UpdateClubAlert extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Kept so that onPostExecute can restore the opposite state when the save fails.
         */
        private boolean on;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            on = params[0];
            GeofenceLib geofenceLib = new GeofenceLib(App.AppContext());
            // The server takes the alert as 1 or 0.
            boolean success = geofenceLib.SaveQRClubAlertOn(on ? 1 : 0);
            if (success) {
                UserPreferences p = appUtil.GetUserPreferences(App.AppContext());
                p.promptWhenNearClub = on;
                appUtil.SaveUserPreferences(App.AppContext(), p);
                // UpdateGeofenceData runs synchronously on this background thread, so the task
                // only ends after the geofences have been updated.
                if (on)
                    new UpdateGeofenceData().run();
                else
                    geofenceLib.stop();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The box is enabled again whatever the outcome, so one more tap is always possible.
            chkClubAlert.setEnabled(true);
            if (!success) {
                // The click had already toggled the box, so !on puts back the state from before
                // the tap.
                chkClubAlert.setChecked(!on);
                com.garrorex.lib.Lib.WarnIfNoConnection();
            }
        }
    }
}
