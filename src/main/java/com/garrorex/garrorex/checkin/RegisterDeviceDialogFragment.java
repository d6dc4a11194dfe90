package com.garrorex.garrorex.checkin;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Asks the member to enable the mobile membership card on this device. Dialog types (set by the
 * callers): 4 the card was never activated; 2 the device is marked active but no key is stored,
 * or the activation is over 30 days old; 3 it was activated within the last 30 days.
 * <p/>
 * With showTerms, Yes opens CheckinTermsActivity, which registers the device and routes on the
 * server's answer. Without it (the contactless tile, which carries on with its own flow) the
 * device is registered here, taking over an existing registration unless the type is 4.
 * <p/>
 * When the dialog closes it sends the local broadcast ACTION_CLOSE with EXTRA_POSITIVE (the member
 * said Yes and, without showTerms, the registration succeeded) and EXTRA_ERROR (it failed).
 */
public class RegisterDeviceDialogFragment extends DialogFragment {

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers in this process get it.
     */
    public static final String ACTION_CLOSE = "com.garrorex.RegisterDeviceDialogFragment.result.close";
    public static final String EXTRA_POSITIVE = "com.garrorex.RegisterDeviceDialogFragment.result.positive";
    public static final String EXTRA_ERROR = "com.garrorex.RegisterDeviceDialogFragment.result.error";
    private static final String DIALOG_TYPE = "com.garrorex.RegisterDeviceDialogFragment.type";
    private static final String SHOW_TERMS = "com.garrorex.RegisterDeviceDialogFragment.showTerms";

    /**
     * Set by the caller. Starts the next screen and carries the result after this dialog is gone.
     */
    public Context context;

    private int dialogType;
    private boolean showTerms;
    /**
     * Yes without showTerms dismisses the dialog before the registration ends. This flag limits
     * each instance to one ACTION_CLOSE, whichever path fires first.
     */
    private boolean resultSent;

    /**
     * Type and showTerms go in the arguments so they survive recreation. The context field does
     * not, and onCreateDialog resets it.
     */
    public static RegisterDeviceDialogFragment newInstance(int dialogType, boolean showTerms) {
        Bundle args = new Bundle();
        args.putInt(DIALOG_TYPE, dialogType);
        args.putBoolean(SHOW_TERMS, showTerms);

        RegisterDeviceDialogFragment fragment = new RegisterDeviceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogType = getArguments().getInt(DIALOG_TYPE);
        showTerms = getArguments().getBoolean(SHOW_TERMS);
        // After a configuration change the caller's context is gone.
        if (context == null)
            context = getActivity();

        // Type 4 gets the new-card text; types 2 and 3 share the move text.
        String message = getString(dialogType == 4 ? R.string.registerDevice_new : R.string.registerDevice_move);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.registerDevice_title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The event action carries the type, e.g. RegisterDevice_4.
                        AnalyticsLib.TrackEvent(getString(R.string.event_cat_QR), "RegisterDevice_" + dialogType, "Yes");
                        onYes();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsLib.TrackEvent(getString(R.string.event_cat_QR), "RegisterDevice_" + dialogType, "No");
                        // No is reported as not positive and not an error.
                        sendResult(false, false);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside the dialog reports the same as No.
        sendResult(false, false);
    }

    private void onYes() {
        if (showTerms) {
            // The terms screen does the registration, so this reports positive before any request
            // is made.
            context.startActivity(new Intent(context, CheckinTermsActivity.class));
            sendResult(true, false);
            return;
        }
        // A false return is reported as an error and no request is sent.
        if (!Lib.WarnIfNoConnection()) {
            sendResult(false, true);
            return;
        }
        AppUtil appUtil = new AppUtil();
        BarcodeRequest barcodeRequest = new BarcodeRequest();
        barcodeRequest.DeviceID = appUtil.GetDeviceId(App.AppContext());
        barcodeRequest.IPAddress = new NetLib().getIPAddress(true);
        // The member was told the card moves to this device unless it was never activated.
        barcodeRequest.IsOverwriteExisting = dialogType != 4;
        // The task outlives the dialog and reports through sendResult with the stored context.
        new RegisterDevice(barcodeRequest).execute();
    }

    private void sendResult(boolean positive, boolean error) {
        if (resultSent)
            return;
        resultSent = true;
        Intent intent = new Intent(ACTION_CLOSE);
        intent.putExtra(EXTRA_POSITIVE, positive);
        intent.putExtra(EXTRA_ERROR, error);
        // Falls back to the application context when context was never set.
        LocalBroadcastManager.getInstance(context != null ? context : App.AppContext()).sendBroadcast(intent);
    }

    /**
     * Registers the device and stores the check-in values and flags the way CheckinTermsFragment
     * does on status 0.
     */
    private class RegisterDevice extends AsyncTask<Void, Void, BarcodeResponse> {
        private final BarcodeRequest barcodeRequest;
        private ProgressDialog progress;

        RegisterDevice(BarcodeRequest barcodeRequest) {
            this.barcodeRequest = barcodeRequest;
        }

        @Override
        protected void onPreExecute() {
            // Showing can throw, for instance when context is not a running activity; the
            // registration goes on without the progress dialog.
            try {
                progress = ProgressDialog.show(context, context.getString(R.string.registerDevice_title), context.getString(R.string.registerDevice_wait));
            } catch (Exception ex) {
            }
        }

        @Override
        protected BarcodeResponse doInBackground(Void... params) {
            try {
                BarcodeResponse response = new com.garrorex.api.Lib().RegisterDeviceForCheckin(App.AppContext(), barcodeRequest);
                // The check-in values are stored only on status 0, but the profile is refreshed
                // for any answer.
                if (response.StatusCode == 0)
                    saveCheckinValues(response);
                ServiceUtil.GetCustomerProfile(false);
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BarcodeResponse response) {
            try {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
            } catch (Exception ex) {
            }
            // A null response or any non-zero status is a failure and shows the error toast.
            boolean success = response != null && response.StatusCode == 0;
            if (success)
                AnalyticsLib.TrackEvent(App.AppContext().getString(R.string.event_cat_QR), "Registered", "");
            else
                Toast.makeText(App.AppContext(), R.string.registerDevice_error, Toast.LENGTH_LONG).show();
            // success and error are always opposite on this path.
            sendResult(success, !success);
        }
    }

    private void saveCheckinValues(BarcodeResponse response) {
        AppUtil appUtil = new AppUtil();
        // Starts from the stored values so fields not set here keep their values.
        CheckinValues2 cVals = appUtil.GetCheckinValues();
        cVals.MemberId = response.MobileBarcodeID;
        cVals.SecretKey = response.SecretKey;
        cVals.ShowCheckin = true;
        cVals.Username = new com.garrorex.api.Lib().GetUser(App.AppContext()).Username;

        Date serverDate = Lib.ConvertStringToUTCDate(response.ServerTime);
        // Example: server time 12:00:00 and device clock 12:00:30 UTC give a TimeDiff of 30.
        Calendar calServerTime = Calendar.getInstance();
        calServerTime.setTime(serverDate);
        // Setting the zone after setTime keeps the same instant, so getTimeInMillis is unchanged.
        calServerTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds the device clock is ahead of the server.
        cVals.TimeDiff = (int) ((Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - calServerTime.getTimeInMillis()) / 1000);

        CustomerBasic usr = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        cVals.CustomerId = usr.ID;
        appUtil.SaveCheckinValues(cVals);

        // apply writes in the background; the new values can be read at once from these
        // preferences.
        SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", Application.MODE_PRIVATE).edit();
        editor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
        editor.putInt("IsCustomerQRActive", 1);
        editor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
        editor.apply();
    }
}
