/*
 * Offers to take over QR check-in registration for this device. Pressing Yes builds a
 * BarcodeRequest that asks to overwrite any existing registration and runs RegisterDevice, while
 * No goes back to MainActivity. The background step calls the registration API, refreshes the
 * customer profile and, on StatusCode 0, sets the QR flags in "private_preferences". Back on the
 * UI thread, a StatusCode of 0 fills CheckinValues2 with the barcode ID, secret key, user name,
 * customer ID and clock offset, saves it and opens CheckinActivity; any other status or any
 * exception reveals txtError. isTaskRunning and the retained instance let a rebuilt view show the
 * spinner while the task runs.
 */
package com.garrorex.garrorex.checkin;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CheckinReregisterFragment extends Fragment {

    //region member variables
    BaseActivity base;

    /**
     * BtnYes_Click builds this request before the task starts, and doInBackground reads it;
     * barcodeResponse is written on the worker thread and read later in onPostExecute.
     */
    private BarcodeRequest barcodeRequest;
    private BarcodeResponse barcodeResponse;

    /**
     * Set in onPreExecute and cleared in onPostExecute. Because the instance is retained,
     * onCreateView reads it to show the progress bar again when the view is rebuilt mid-task.
     */
    private boolean isTaskRunning;

    Button btnNo;
    Button btnYes;

    private ProgressBar pBar;
    private TextView txtError;

    Util util;
    //endregion

    public CheckinReregisterFragment() {}

    //region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("MMI_Activate_Under30days");
        base = (BaseActivity) getActivity();
        // Keeps this fragment object across configuration changes, so a running RegisterDevice
        // still finds the same request, response and running flag.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        util = new Util();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_reregister_fragment, container, false);
        // Read again here because a retained fragment is attached to a new activity after
        // recreation, and the subtitle must go on that activity's action bar.
        base = (BaseActivity) getActivity();
        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_CheckIn_Reregister));


        btnYes = (Button) v.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"Yes","");
                BtnYes_Click();
            }
        });

        btnNo = (Button) v.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"No","");
                // This path sends no request and changes no stored check-in state; it only opens
                // the main screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        txtError = (TextView) v.findViewById(R.id.txtError);
        AnalyticsLib.TrackScreen(this.getClass().getName() + ".terms");

        pBar = v.findViewById(R.id.progressBar);
        // Restores the spinner when the view is recreated while RegisterDevice is still in
        // progress.
        if(isTaskRunning)
            pBar.setVisibility(View.VISIBLE);

        return v;
    }
    //endregion

    //region event handlers
    public void BtnYes_Click(){
        // When WarnIfNoConnection returns false, this returns before any request is built or any
        // task is started.
        if(!Lib.WarnIfNoConnection())
            return;

        AppUtil appUtil = new AppUtil();
        NetLib nLib = new NetLib();

        barcodeRequest = new BarcodeRequest();
        barcodeRequest.DeviceID = appUtil.GetDeviceId(App.AppContext());
        barcodeRequest.IPAddress = nLib.getIPAddress(true);
        // true asks the server to replace an existing registration for this device, whereas
        // CheckinTermsFragment sends false.
        barcodeRequest.IsOverwriteExisting = true;
        new RegisterDevice().execute();
    }
    //endregion

    //region tasks
    private class RegisterDevice extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

                // A blocking network call on the worker thread. If the fragment is detached,
                // getActivity() is null, the call throws, and the task returns "error".
                barcodeResponse = lib.RegisterDeviceForCheckin(getActivity().getApplicationContext(), barcodeRequest);

                // The profile is refreshed whatever the registration outcome, and before the
                // preference flags are written.
                ServiceUtil.GetCustomerProfile(false);
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Application.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // These flags are written only when the server accepts the registration.
                if (barcodeResponse != null && barcodeResponse.StatusCode == 0) {
                    editor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
                    editor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
                    editor.putInt("IsCustomerQRActive", 1);
                }
                // apply() writes in the background. When the status is not 0 the editor holds no
                // changes, so nothing is stored.
                editor.apply();
                // onPostExecute ignores this string and decides only from barcodeResponse.
                return "";
            } catch (Exception e) {
                return "error";
            }
        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String message) {
            try{
                //Has the user navigated away from the page?
                if(!pBar.isShown()) return;

                // Reached only while the spinner is on screen. If the user has left, the method
                // returns above, so isTaskRunning stays true and the result is discarded.
                pBar.setVisibility(View.GONE);
                isTaskRunning = false;
                // A null response throws here and the catch below shows the error message.
                if (barcodeResponse.StatusCode == 0) {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"Registered","");

                    AppUtil appUtil = new AppUtil();

                    CheckinValues2 cVals = appUtil.GetCheckinValues();
                    // The server's barcode ID and secret key replace whatever GetCheckinValues
                    // loaded, while the other loaded fields are kept.
                    cVals.MemberId = barcodeResponse.MobileBarcodeID;
                    cVals.SecretKey = barcodeResponse.SecretKey;
                    cVals.ShowCheckin = true;

                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    cVals.Username = lib.GetUser(App.AppContext()).Username;

                    Date serverDate = Lib.ConvertStringToUTCDate(barcodeResponse.ServerTime);
                    Calendar calServerTime = Calendar.getInstance();
                    calServerTime.setTime(serverDate);
                    // Changing the zone after setTime keeps the same instant, so getTimeInMillis
                    // below still gives the parsed server moment.
                    calServerTime.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Device clock minus server clock in whole seconds, positive when the device
                    // is ahead. The millisecond difference is cast to int first, then integer
                    // division truncates toward zero: device 12:00:05.999 against server 12:00:00
                    // gives 5999 ms, then 5.
                    int timeDiff = (int)(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - calServerTime.getTimeInMillis()) / 1000;
                    cVals.TimeDiff = timeDiff;

                    Util util = new Util();
                    CustomerBasic usr = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
                    // Throws if no CustomerBasic is stored; the catch then skips saving and
                    // navigation and shows the error message.
                    cVals.CustomerId = usr.ID;

                    // Saved only after every field is set, so an exception above leaves the stored
                    // check-in values as they were.
                    appUtil.SaveCheckinValues(cVals);

                    Intent intent = new Intent(getActivity(), CheckinActivity.class);
                    // If CheckinActivity is already in the task, the activities above it are
                    // closed and it is brought forward rather than stacked again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else{
                    //Show error message
                    txtError.setVisibility(View.VISIBLE);
                }
            }
            catch(Exception ex){
                // Any failure in the success branch ends here, including a missing user or an
                // unparseable server time, and so does a null response.
                txtError.setVisibility(View.VISIBLE);
            }
        }
    }
    //endregion
}
