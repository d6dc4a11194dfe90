/*
 * Asks the user to activate QR check-in for this device. Yes sends a registration request that
 * does not overwrite an existing one, and No returns to MainActivity. RegisterDevice makes the API
 * call and refreshes the profile off the UI thread. onPostExecute then branches on StatusCode: 0
 * saves CheckinValues2, sets the QR flags in "private_preferences", logs the acquisition source
 * and opens CheckinActivity; 1 opens CheckinReregisterActivity; 2 opens
 * CheckinCannotReregisterActivity; any other value or an exception shows txtError. The retained
 * instance and isTaskRunning let a rebuilt view show the running spinner.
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
import android.widget.RadioButton;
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

public class CheckinTermsFragment extends Fragment {

    BaseActivity base;
    private TextView txtError;

    /**
     * TrackSource compares this against fixed names. No code in this class changes it from the
     * empty string, and for that value TrackSource logs nothing.
     */
    String Source = "";
    RadioButton radio_Clubsignage;
    private ProgressBar pBar;
    RadioButton radio_ClubTelevisions;
    RadioButton radio_Website;
    RadioButton radio_Email;
    RadioButton radio_InApp;
    RadioButton radio_Facebook;
    RadioButton radio_YouTube;
    RadioButton radio_Twitter;
    RadioButton radio_Other;
    /**
     * Set true only in TrackSource's Twitter branch.
     */
    boolean SourceSelected;
    String registerdevice = "";
    private BarcodeRequest barcodeRequest;
    private BarcodeResponse barcodeResponse;

    /**
     * True from onPreExecute until onPostExecute runs with the view still shown; onCreateView uses
     * it to restore the spinner.
     */
    private boolean isTaskRunning;

    Button btnNo;
    Button btnYes;

    public CheckinTermsFragment() {}

    //region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("MMI_Setup_Activate?");
        AnalyticsLib.TrackScreenEvent("QR_SourceQuestion");
        base = (BaseActivity) getActivity();
        // Retaining the instance keeps barcodeRequest, barcodeResponse and isTaskRunning across
        // configuration changes while the task runs.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_terms_fragment, container, false);
        base = (BaseActivity) getActivity();
        pBar = v.findViewById(R.id.progressBar);
        // Uses the same subtitle string as the re-register screen.
        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_CheckIn_Reregister));

        btnYes = (Button) v.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"QR_Agreement","QR_Agreement_Yes");
                AnalyticsLib.TrackScreenEvent("MMI_Setup_Activate?_Activate");
                BtnYes_Click();
            }
        });

        btnNo = (Button) v.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"QR_Agreement","QR_Agreement_Cancel");
                AnalyticsLib.TrackScreenEvent("MMI_Setup_Activate?_Cancel");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        AnalyticsLib.TrackScreen(this.getClass().getName() + ".terms");
        // pBar is looked up above this check, so a rebuilt view can show the spinner for a task
        // still running.
        if(isTaskRunning)
            pBar.setVisibility(View.VISIBLE);

        txtError = (TextView) v.findViewById(R.id.txtError);

        return v;
    }
    //endregion

    //region event handlers
    public void BtnYes_Click(){
        // Without a connection, this returns before any request is built or any task is started.
        if(!Lib.WarnIfNoConnection())
            return;

        AppUtil appUtil = new AppUtil();
        NetLib nLib = new NetLib();

        barcodeRequest = new BarcodeRequest();
        barcodeRequest.DeviceID = appUtil.GetDeviceId(App.AppContext());
        barcodeRequest.IPAddress = nLib.getIPAddress(true);
        // false leaves an existing registration in place; the server's StatusCode 1 or 2 then
        // selects the follow-up screen in onPostExecute.
        barcodeRequest.IsOverwriteExisting = false;
        new RegisterDevice().execute();
    }
    //endregion

    //region tasks
    private class RegisterDevice extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

                // If this throws, barcodeResponse keeps any earlier value or stays null; a null
                // one makes onPostExecute show the error message.
                barcodeResponse = lib.RegisterDeviceForCheckin(getActivity().getApplicationContext(), barcodeRequest);

                // Unlike the re-register screen, no preferences are written here; the QR flags are
                // set in onPostExecute, and only for status 0.
                ServiceUtil.GetCustomerProfile(false);
                // onPostExecute ignores this return value and reads barcodeResponse directly.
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

        /**
         * Maps Source to one analytics label by an exact, case-sensitive match (compareTo returns
         * 0). An empty or unknown value matches no branch and sends nothing; "InApp" is reported
         * as QR_Source_InAppNotification.
         */
        protected void TrackSource(){
            if(Source.compareTo("Clubsignage") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_Clubsignage");
            else if(Source.compareTo("ClubTelevisions") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_ClubTelevisions");
            else if(Source.compareTo("Website") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_Website");
            else if(Source.compareTo("Email") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_Email");
            else if(Source.compareTo("InApp") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_InAppNotification");
            else if(Source.compareTo("Facebook") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Facebook");
            else if(Source.compareTo("YouTube") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_YouTube");
            else if(Source.compareTo("Twitter") == 0) {
                AnalyticsLib.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Twitter");
                SourceSelected = true;
            }
            else if(Source.compareTo("Other") == 0)
                AnalyticsLib.TrackScreen("QR_SourceQuestion","QR_Source","QR_Source_Other");
        }

        @Override
        protected void onPostExecute(String message) {
            try{
                //Has the user navigated away from the page?
                if(!pBar.isShown()) return;

                // Runs only while the spinner is visible. If the user has left, the method returns
                // above and the result is dropped.
                pBar.setVisibility(View.GONE);
                isTaskRunning = false;
                // StatusCode 0 means success, 1 and 2 lead to other screens, and any other value
                // shows txtError. A null response throws here and falls into the catch.
                if (barcodeResponse.StatusCode == 0) {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR),"Registered","");

                    AppUtil appUtil = new AppUtil();

                    CheckinValues2 cVals = appUtil.GetCheckinValues();
                    // The server's barcode ID and secret key overwrite the loaded values, while
                    // the other stored fields are kept.
                    cVals.MemberId = barcodeResponse.MobileBarcodeID;
                    cVals.SecretKey = barcodeResponse.SecretKey;
                    cVals.ShowCheckin = true;

                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    cVals.Username = lib.GetUser(App.AppContext()).Username;

                    Date serverDate = Lib.ConvertStringToUTCDate(barcodeResponse.ServerTime);
                    Calendar calServerTime = Calendar.getInstance();
                    calServerTime.setTime(serverDate);
                    // Setting the zone after setTime keeps the instant, so the subtraction below
                    // uses the parsed server moment.
                    calServerTime.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Device clock minus server clock in whole seconds. For example, a device 2500
                    // ms ahead gives 2500 ms after the int cast, then 2 after integer division.
                    int timeDiff = (int)(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - calServerTime.getTimeInMillis()) /1000;
                    cVals.TimeDiff = timeDiff;

                    Util util = new Util();
                    CustomerBasic usr = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
                    // The preferences below are written after this line, so a missing
                    // CustomerBasic leaves both the check-in values and the QR flags unchanged.
                    cVals.CustomerId = usr.ID;

                    appUtil.SaveCheckinValues(cVals);

                    // Written on the UI thread only after the check-in values are saved. apply()
                    // finishes the write in the background.
                    SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Application.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
                    editor.putInt("IsCustomerQRActive", 1);
                    editor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
                    editor.apply();

                    // The source is logged only on success, before leaving the screen.
                    TrackSource();
                    Intent intent = new Intent(getActivity(), CheckinActivity.class);
                    // Brings an existing CheckinActivity forward and closes the activities above
                    // it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if(barcodeResponse.StatusCode == 1){
                    //Device already registered, show the take over device view
                    Intent intent = new Intent(getActivity(), CheckinReregisterActivity.class);
                    // This path saves no check-in values and sets no QR flags.
                    startActivity(intent);
                }
                else if(barcodeResponse.StatusCode == 2){
                    //Device cannot be over-written
                    Intent intent = new Intent(getActivity(), CheckinCannotReregisterActivity.class);
                    startActivity(intent);
                }
                else{
                    //Show error message
                    txtError.setVisibility(View.VISIBLE);
                }
            }
            catch(Exception ex){
                // Any exception in the branches above lands here, so every failure ends with the
                // error text visible.
                txtError.setVisibility(View.VISIBLE);
            }
        }
    }
    //endregion
}
