/*
 * Confirmation dialog for logging out, whose message comes from the fragment arguments set by
 * newInstance. Confirming records a LogOut tracking event, starts the tracking upload service,
 * logs out and sends an analytics event. It then clears notifications, refreshes the widget, and
 * resets the badge and the banner refresh setting to zero. Finally it either offers to create a
 * digit PIN or returns to MainActivity; Cancel only closes the dialog.
 */
package com.garrorex.garrorex.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.garrorex.login.DigitPinDialogFragment;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class SettingsDialogFragment extends DialogFragment {

    /**
     * Argument key for the dialog text; onCreateDialog reads it from getArguments(), which is null
     * unless the instance came from newInstance, and the read then throws.
     */
    public static final String MESSAGE = "com.garrorex.garrorex.login.message";
    public static final String OK_BUTTON = "com.garrorex.garrorex.login.button";
    private String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        message = getArguments().getString(MESSAGE);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Log Out")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // These steps run in order on the UI thread; getActivity() and
                        // getResources() need the fragment still attached when OK is pressed.
                        new TrackingLib().UserTrack(App.AppContext(),"LogOut");
                        Intent intent = new Intent(App.AppContext(), TrackingUploadService.class);
                        App.AppContext().startService(intent);
                        new Lib().Logout(getActivity());
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin),getResources().getString(R.string.event_cat_menu),"hl_menu_logout_confirm");
                        (new NotificationsLib()).ClearAllNotifications();
                        LAFWidget.update();
                        Util util = new Util();
                        util.setBadge(App.AppContext(),0);
                        SharedPreferences sharedPreferences = App.AppContext().getSharedPreferences("private_preferences", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Written with apply, which updates the in-memory preferences at once and
                        // writes to disk in the background.
                        editor.putInt("HomeScreen_BannerRefreshInMinutes",0);
                        editor.apply();
                        digitPinCreationOption();


                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                })
                .create();
        return dialog;

    }
    /**
     * Factory that stores msg under MESSAGE; use it instead of the constructor so that the dialog
     * has its text.
     */
    public static SettingsDialogFragment newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, msg);

        SettingsDialogFragment fragment = new SettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void returnToHome(){
        Intent i = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it, instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void digitPinCreationOption() {
        // when logging out of application - ask user if he/she would like to create digital pin for faster access to the app in the future
        Util util = new Util();
        DigitPin digitPin = new Lib().getDigitalPin();
        boolean remindLater = new Lib().getPINReminder(getActivity());


        // Offers PIN creation only when the stored PIN is empty and the reminder flag is set;
        // otherwise it goes straight to MainActivity. The PIN dialog opens in create mode on the
        // activity's fragment manager.
        if (digitPin.DigitPin.length() == 0 && remindLater) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
               DigitPinDialogFragment dropdown = DigitPinDialogFragment.newInstance("","","","","create","");
               dropdown.show(fm, "");

        } else {
            returnToHome();
        }

    }
}
