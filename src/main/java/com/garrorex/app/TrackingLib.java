/*
 * Records app activity, app errors and message actions as JSON rows in the local tracking
 * database, and provides the upload calls that later post those payloads to web service endpoints.
 * UserTrack and ErrorTrack collect the same snapshot of network state, login state, member id and
 * current time, and store it as an AppActivity or AppError row. LogMessageAction stores a
 * MessageStatus row. The Upload methods receive objects rebuilt from stored rows and return
 * whether the post succeeded, so the caller can decide whether to delete the row. GetUser supplies
 * the saved credentials for the one upload that needs them.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.util.Calendar;

public class TrackingLib
{
    /**
     * The key GetUser passes to EncryptionLib.Decrypt when it reads the saved username and
     * password.
     */
    final private String _userkey = "USER_KEY_16BYTES";


    /**
     * Serializes the object with Gson and posts it to the public tracking endpoint without
     * credentials. Returns true only when the response reports Success, and false on a failed post
     * or any exception. The context argument is not read.
     */
    public boolean UploadUserTrackingData(Context mContext, TrackUser trackUser)
    {
        Gson gson = new Gson();

        Json json = new Json();
        try
        {
            if(json.LafPost3(gson.toJson(trackUser),
                    "Public.svc/TrackAppUser").Success)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * Never throws: any failure while collecting the snapshot or inserting the row is swallowed,
     * and the event is then not recorded.
     */
    public void UserTrack(Context mContext, String pType)
    {
        try
        {
            Lib libUser = new Lib();
            Util util = new Util();

            boolean isNetworkConnected = false;
            // A connection state of zero or more counts as connected; a negative state counts as
            // offline.
            if(com.garrorex.lib.Lib.ConnectionState() >= 0)
            {
                isNetworkConnected = true;
            }

            boolean isUserLoggedIn = false;
            if(libUser.IsUserLoggedIn(mContext))
            {
                isUserLoggedIn = true;
            }

            // The member id stays 0 unless the user is logged in and a saved CustomerBasic object
            // loads, so events without a logged-in customer carry 0.
            int memberId = 0;
            CustomerBasic cust = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
            if(isUserLoggedIn && cust != null)
            {
                memberId = cust.ID;
            }

            // The time is kept as epoch milliseconds; the upload service formats it as a date
            // string only when it sends the record.
            TrackingAppActiveRecord trackingAppActiveRecord = new TrackingAppActiveRecord(pType, memberId,
                    Calendar.getInstance().getTimeInMillis(),
                    isUserLoggedIn, isNetworkConnected);
            String data = new Gson().toJson(trackingAppActiveRecord);
            TrackingDBOpenHelper.getInstance(App.AppContext()).Insert(
                    TrackingDBOpenHelper.RecordType.AppActivity, data);
        }
        catch(Exception ex)
        {
        }

    }

    /**
     * Builds the same snapshot as UserTrack, adds the Details text and stores the row as AppError,
     * so the upload service sends it to the error endpoint.
     */
    public void ErrorTrack(Context mContext, String pType, String Details)
    {
        try
        {
            Lib libUser = new Lib();
            Util util = new Util();

            boolean isNetworkConnected = false;
            if(com.garrorex.lib.Lib.ConnectionState() >= 0)
            {
                isNetworkConnected = true;
            }

            boolean isUserLoggedIn = false;
            if(libUser.IsUserLoggedIn(mContext))
            {
                isUserLoggedIn = true;
            }

            int memberId = 0;
            // Loaded even when the user is logged out, but its ID is used only when both checks
            // pass.
            CustomerBasic cust = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
            if(isUserLoggedIn && cust != null)
            {
                memberId = cust.ID;
            }

            TrackingAppActiveRecord trackingAppActiveRecord = new TrackingAppActiveRecord(pType, memberId,
                    Calendar.getInstance().getTimeInMillis(),
                    isUserLoggedIn, isNetworkConnected, Details);
            String data = new Gson().toJson(trackingAppActiveRecord);
            TrackingDBOpenHelper.getInstance(App.AppContext()).Insert(
                    TrackingDBOpenHelper.RecordType.AppError, data);
        }
        catch(Exception ex)
        {
        }

    }

    /**
     * Same pattern as UploadUserTrackingData, but posts to the error tracking endpoint. Returns
     * false when the post fails or throws.
     */
    public boolean UploadAppErrorTrack(Context mContext, TrackError trackError)
    {
        Gson gson = new Gson();

        Json json = new Json();
        try
        {
            if(json.LafPost3(gson.toJson(trackError),
                    "Public.svc/TrackAppError").Success)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * Stores the four flags for the message ID as a MessageStatus row and sends nothing. Any
     * failure is swallowed.
     */
    public void LogMessageAction(int ID, boolean notificationOpenActivity
            , boolean notificationViewed
            , boolean notificationRemoved
            , boolean messageViewed
    ) {
        try
        {

            MessageResponse messageResponse = new MessageResponse(ID, notificationOpenActivity,
                    notificationViewed, notificationRemoved,
                    messageViewed);
            String data = new Gson().toJson(messageResponse);

            TrackingDBOpenHelper.getInstance(App.AppContext()).Insert(
                    TrackingDBOpenHelper.RecordType.MessageStatus, data);

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * The only upload that authenticates: it posts to a private endpoint with the username and
     * password from GetUser. Returns false on any exception, including one raised while reading
     * the credentials.
     */
    public boolean UploadMessageResponse(Context mContext, MessageResponse mmessageResponse)
    {

        Gson gson = new Gson();

        Json json = new Json();

        try
        {
            MemberAccount user = GetUser();
            if(json.LafPost3(gson.toJson(mmessageResponse),
                    "Private.svc/UpdateMessageResponse",user.Username, user.Password).Success)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }


    /**
     * Reads username and password from the "private_preferences" store, defaulting each to an
     * empty string. Only non-empty values go through Decrypt, so a value that was never saved
     * comes back as an empty string.
     */
    public  MemberAccount GetUser()
    {
        MemberAccount user = new MemberAccount();
        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
        user.Username = settings.getString("username", "");
        user.Password = settings.getString("password", "");
        EncryptionLib enc = new EncryptionLib();
        if (user.Username.length() > 0) user.Username = enc.Decrypt(_userkey, user.Username);
        if (user.Password.length() > 0) user.Password = enc.Decrypt(_userkey, user.Password);
        return user;
    }

}
