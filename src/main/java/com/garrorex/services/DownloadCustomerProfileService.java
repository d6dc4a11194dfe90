/*
 * Downloads the signed-in customer's profile and saves its parts locally, on a worker thread.
 * run() calls the profile API, and on success it may refresh the club database. It then stores the
 * check-in credentials, customer basic, account profile, member status and MyZone, re-registers
 * the push token with the customer id when a flag asks for it, and saves the member photo. It
 * finishes by broadcasting ACTION_RESP with a status and message, unless an exception ended the
 * run first.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class DownloadCustomerProfileService implements  Runnable{

    public static final String ACTION_RESP = "com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE";

    Context context;
    /**
     * Chooses foreground or background thread priority at the start of run().
     */
    boolean highPriority = false;
    /**
     * Set only by the two-flag constructor; when true, a successful profile download also calls
     * DownloadClubDB(true).
     */
    boolean downloadClubDB = false;
    public  DownloadCustomerProfileService() {
        context = App.AppContext();
        highPriority = false;
    }

    public  DownloadCustomerProfileService(boolean highPriority) {
        Log.d("krg", "DownloadCustomerProfileService: Start");
        context = App.AppContext();
        if(highPriority) {
            this.highPriority = true;
        }
    }

    public  DownloadCustomerProfileService(boolean highPriority,boolean downloadClubDB) {
        Log.d("krg", "DownloadCustomerProfileService: Start");
        context = App.AppContext();
        if(highPriority) {
            this.highPriority = true;
        }

        if(downloadClubDB) {
            this.downloadClubDB = true;
        }
    }


    @Override
    public void run() {
        try {
            if(this.highPriority){
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            } else {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }
            Lib lib = new Lib();
            AppUtil appUtil = new AppUtil();
            Util util = new Util();
            ApiCallResults results = null;

            Log.d("krg", "DownloadCustomerProfileService: Start GetCustomerProfile call");
            results = lib.GetCustomerProfile(context);
            Log.d("krg", "DownloadCustomerProfileService: End GetCustomerProfile call - Status: " + results.Success);
            // Both a success flag and data are needed; otherwise nothing is saved and the
            // broadcast carries the failure.
            if (results.Success && results.Data != null) {

                if(downloadClubDB) {
                    appUtil.DownloadClubDB(true);
                }

                CustomerProfile customerProfile = (CustomerProfile) results.Data;

                AppUtil appUtil2 = new AppUtil();
                CheckinValues2 checkinValues = appUtil2.GetCheckinValues();

                // Stored check-in values are replaced only when a non-blank secret arrives, so a
                // profile without one keeps the existing credentials.
                if (customerProfile.SecretKey != null && customerProfile.SecretKey.trim().length() > 0) {
                    checkinValues.SecretKey = customerProfile.SecretKey;
                    checkinValues.MemberId = customerProfile.MobileBarcodeID;
                    appUtil2.SaveCheckinValues(checkinValues);
                }

                if (customerProfile.customerBasic != null) {
                    util.SaveObject(App.AppContext(), "CustomerBasic", customerProfile.customerBasic);
                }

                if (customerProfile.accountProfile != null) {
                    util.SaveObject(App.AppContext(), "AccountProfile", customerProfile.accountProfile);
                }

                if (customerProfile.memberStatus != null) {
                    // The expired state is computed from the server time and the expiry date in
                    // the status before it is saved.
                    customerProfile.memberStatus.setExpired(customerProfile.memberStatus.ServerTime, customerProfile.memberStatus.ExpDate);
                    appUtil.SaveMemberStatus(customerProfile.memberStatus);
                }

                if (customerProfile.MyZone != null) {
                    util.SaveObject(App.AppContext(), "myzone", customerProfile.MyZone);
                }

                // Re-registration runs only when a push token was stored under gcm_registration_id
                // and update_pushmsg_customerid is still true, which is also its default when
                // absent.
                final SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", App.MODE_PRIVATE);
                String registrationId = preferences.getString("gcm_registration_id", "");

                if (registrationId.length() > 0) {
                    boolean updateCustomerId = preferences.getBoolean("update_pushmsg_customerid", true);

                    if (updateCustomerId == true) {
                        // Reads the CustomerBasic saved above or on an earlier run; if none was
                        // ever saved, reading its ID throws and the outer catch ends the run
                        // without a broadcast.
                        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                        PushMessagingRegistration pushMessagingRegistration = new PushMessagingRegistration();
                        // brand_id must be an integer string, or parseInt throws into the outer
                        // catch.
                        pushMessagingRegistration.AppID = Integer.parseInt(context.getResources().getString(R.string.brand_id));
                        pushMessagingRegistration.CustomerID = customerBasic.ID;
                        pushMessagingRegistration.DeviceID = appUtil.GetDeviceId(App.AppContext());
                        pushMessagingRegistration.DeviceToken = registrationId;
                        pushMessagingRegistration.PushOptInFlag = appUtil.GetUserPreferences(context).acceptPushNotifications;

                        results = Lib.SavePushMessagingId(App.AppContext(), pushMessagingRegistration);

                        // Clearing the flag stops later runs from registering again; a failed save
                        // leaves it true, so the next run retries.
                        if (results.Success == true) {
                            SharedPreferences.Editor dbEditor = App.AppContext().getSharedPreferences("private_preferences", App.MODE_PRIVATE).edit();
                            dbEditor.putBoolean("update_pushmsg_customerid", false);
                            dbEditor.apply();
                        }
                    }
                }

                // The photo is a separate API call; a null result leaves any stored photo in
                // place.
                MemberPhoto memberPhoto = lib.GetMemberPhoto(context);

                if (memberPhoto != null) {
                    appUtil.SaveMemberPhoto(memberPhoto.Photo, context);
                }
            }

            // When the push save ran, results now holds that call's outcome, so status and message
            // describe it rather than the profile download.
            Intent localIntent = new Intent();
            localIntent.setAction("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE");
            localIntent.putExtra("status", results.Success);
            localIntent.putExtra("message", results.Message);

            App.AppContext().sendBroadcast(localIntent);

        } catch(Exception ex) {
            // Any exception is only logged, and no RECEIVER_DONE broadcast is sent for this run.
            Log.d("krg", "DownloadCustomerProfileService: Error:" + ex.getMessage());
        }
        Log.d("krg", "DownloadCustomerProfileService: End");
    }
}
