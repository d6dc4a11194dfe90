/*
 * Wraps the member-facing calls of a remote fitness-club service and the small local state they
 * depend on. Nearly every method builds a request object, turns it into JSON with Gson, and posts
 * it through Json.LafPost3 to a "Public.svc" or "Private.svc" endpoint. Private calls carry the
 * username and password that GetUser decrypts from the "private_preferences" store, so SaveUser
 * (called from Login) must have run first. The ApiCallResults that comes back carries the reply in
 * Data, usually as JSON text, which is parsed with org.json or Json.ToObject into model objects.
 * Results and side effects such as the login flag, token, profile and QR flags, geofence switches
 * and hidden guest list are kept in "private_preferences" and in the default shared preferences.
 * Failures are mostly caught and turned into null, false, an empty value, or an ApiCallResults
 * carrying a user-facing message.
 */
package com.garrorex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.google.gson.Gson;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.BannerImage;
import com.garrorex.app.DigitPin;
import com.garrorex.app.LazyApiCallLib;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.PTSchedule;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the encryption key, so instances are cheap to create, and
 * several methods make a fresh Lib just to reach an instance method.
 */
public class Lib {

    /**
     * Key passed to EncryptionLib for both Encrypt in SaveUser and Decrypt in GetUser; credentials
     * already stored can only be read back if both calls keep using the same key.
     */
    private final String _userkey;

    public Lib(){
        _userkey = "USER_KEY_16BYTES";
    }

    /**
     * Reads the stored credentials from "private_preferences" (mode 0, private to the app) through
     * the application context; the context argument is not used for the lookup. Missing keys come
     * back as empty strings, and only non-empty values are decrypted, so a user who never logged
     * in gets an account with "" for both fields.
     */
    public MemberAccount GetUser(Context context){
        MemberAccount account = new MemberAccount();

        SharedPreferences prefs = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        account.Username = prefs.getString("username", "");
        account.Password = prefs.getString("password", "");

        EncryptionLib lib = new EncryptionLib();
        // Decrypt runs only on non-empty text, because an empty string means the key was never
        // written.
        if (account.Username.length() > 0) {
            account.Username = lib.Decrypt(_userkey, account.Username);
        }
        if (account.Password.length() > 0) {
            account.Password = lib.Decrypt(_userkey, account.Password);
        }
        return account;
    }

    /**
     * Encrypts the username and password with the same key GetUser decrypts with and stores them
     * under "username" and "password". apply() writes asynchronously, but the in-memory
     * preferences are updated at once, so a GetUser call right after already sees the new values.
     */
    public void SaveUser(Context context, MemberAccount account) {
        SharedPreferences prefs = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();

        EncryptionLib lib = new EncryptionLib();
        editor.putString("username",  lib.Encrypt(_userkey, account.Username));
        editor.putString("password",  lib.Encrypt(_userkey, account.Password));

        // Commit the edits!
        editor.apply();
    }

    /**
     * Returns the stored digital PIN and its customer id, defaulting to "" and 0 when nothing has
     * been saved.
     */
    public DigitPin getDigitalPin(){
        DigitPin pin = new DigitPin();

        SharedPreferences prefs = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        pin.DigitPin = prefs.getString("DigitalPin", "");
        pin.CustomerID = prefs.getInt("DigitalPinCustomerId", 0);
        return pin;
    }


    /**
     * Writes both PIN fields in one editor so they change together; apply() persists them in the
     * background.
     */
    public void saveDigitalPin(DigitPin pin)
    {
        SharedPreferences prefs = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("DigitalPin", pin.DigitPin);
        editor.putInt("DigitalPinCustomerId", pin.CustomerID);

        editor.apply();
    }

    /**
     * Clears the PIN by saving a freshly constructed DigitPin over the stored values, so the
     * stored fields become whatever that object's defaults are.
     */
    public void clearDigitalPin()
    {
        DigitPin d = new DigitPin();
        saveDigitalPin(d);
    }


    /**
     * Non-static inner class, so creating one needs an enclosing Lib instance; its two public
     * fields are what Gson would serialize.
     */
    class AmenityLogoInput{
        public int ClubID;
        public int AmenityTypeID;
    }

    /**
     * Fetches training-video sync records and turns the reply into a SyncDataResults whose entries
     * each carry an Action, a TableName and a Data payload, together with the server's UTC time.
     * On a successful call that fails to parse, Success stays as returned while CallSuccess is set
     * to false and CallMessage to the parse error, and Data keeps the raw reply. A thrown
     * exception before that yields a new failed ApiCallResults.
     */
    public ApiCallResults GetPTVideoUpdates2(Context context, String cmdDataJson) {
        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults results;
        try {
            MemberAccount user = GetUser(context);
            // Gson turns the already-built JSON text into a JSON string literal, quoting and
            // escaping it, so the server receives the command data as one string value.
            String json = gson.toJson(cmdDataJson);
            results = api.LafPost3(json, "Private.svc/GetTrainingVideoUpdates", user.Username,
                    user.Password);

            if (results.Success) {
                try {
                    SyncDataResults syncDataResults = new SyncDataResults();
                    ArrayList<SyncData> data = new ArrayList<>();
                    // The reply is a bare JSON array; wrapping it as {"Value": ...} lets it be
                    // read through JSONObject.getJSONArray. A reply of [{"Action":"I",...}]
                    // becomes {"Value":[{"Action":"I",...}]}.
                    JSONObject Result = new JSONObject("{\"Value\":" + results.Data + "}");
                    JSONArray array = Result.getJSONArray("Value");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        data.add(new SyncData(obj.getString("Action"), obj.getString("TableName"), obj.getString("Data")));
                    }
                    syncDataResults.syncData = data;
                    syncDataResults.UTCServerTime = results.UTCServerTime;
                    results.Data = syncDataResults;

                } catch (Exception e) {
                    // Only CallSuccess and CallMessage flag the parse failure here; callers that
                    // test Success alone still see the call as successful.
                    results.CallSuccess = false;
                    results.CallMessage = e.getMessage();
                }
            }
        } catch (Exception e) {
            results = new ApiCallResults(false, e.getMessage());
        }
        return results;
    }

    /**
     * Downloads every training-video rating and writes each one into the local video database
     * through PTVideoDBOpenHelper.updateRating, one row per array element. The results object is
     * returned for status only; its Data still holds the raw reply text.
     */
    public ApiCallResults GetPTVideoRatings(Context context) {
        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults results;
        try {
            MemberAccount user = GetUser(context);
            String json = "";
            results = api.LafPost3(json, "Private.svc/GetTrainingVideoRatings", user.Username,
                    user.Password);

            if (results.Success) {
                try {
                    JSONObject Result = new JSONObject("{\"Value\":" + results.Data + "}");
                    JSONArray array = Result.getJSONArray("Value");

                    // One helper instance is reused for the whole loop; a failure on any element
                    // stops the loop, and ratings already written stay in the database.
                    PTVideoDBOpenHelper ptVideoDBOpenHelper = new PTVideoDBOpenHelper(context);
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is taken back as a JSON string and mapped to
                        // TrainingVideoRating by Json.ToObject.
                        TrainingVideoRating rating = (TrainingVideoRating) api.ToObject(array.getString(i), TrainingVideoRating.class);
                        ptVideoDBOpenHelper.updateRating(rating);
                    }

                } catch (Exception e) {
                    results.CallSuccess = false;
                    results.CallMessage = e.getMessage();
                }
            }
        } catch (Exception e) {
            results = new ApiCallResults(false, e.getMessage());
        }
        return results;
    }

    /**
     * Records a rating without waiting for the network: the request is queued through
     * LazyApiCallLib, and the queue is processed right away only when addLazyApicall returns true.
     */
    public boolean RecordVideoRating(int videoID, int rating)
    {
        try{

            Gson gson = new Gson();

            TrainingVideoRating trainingVideoRating = new TrainingVideoRating();
            trainingVideoRating.Rating = rating;
            trainingVideoRating.VideoId = videoID;

            String json = gson.toJson(trainingVideoRating);

            LazyApiCallLib lazy = new LazyApiCallLib();
            // The first argument true is passed as given to the queue; process() runs only when
            // queuing reports true.
            if(lazy.addLazyApicall(true, "Private.svc/RecordTrainingVideoRating", json))
                lazy.process();

            // Returns true once the call has been queued, whatever addLazyApicall returned; false
            // means an exception was thrown while building or queuing it.
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Returns the thumbnail as the reply's Data string, or null when the call fails or throws; the
     * thumbnail value is not decoded here.
     */
    public String GetTrainingVideoThumbnail(Context context, String cmdDataJson){

        String image = null;

        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            // The command JSON is sent as a quoted JSON string, as in the other update calls.
            String json = gson.toJson(cmdDataJson);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainingVideoThumbnail", user.Username, user.Password);
            if(results.Success){
                image = (String)results.Data;
            }
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Same request and result handling as GetTrainingVideoThumbnail, but for a category image;
     * null means no image was obtained.
     */
    public String GetTrainingCategoryImage(Context context, String cmdDataJson){

        String image = null;

        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(cmdDataJson);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainingCategoryImage", user.Username, user.Password);
            if(results.Success){
                image = (String)results.Data;
            }
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Same pattern for the category icon; the caller gets the raw Data string or null.
     */
    public String GetTrainingCategoryIcon(Context context, String cmdDataJson){

        String image = null;

        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(cmdDataJson);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainingCategoryIcon", user.Username, user.Password);
            if(results.Success){
                image = (String)results.Data;
            }
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Returns the favorite sync records as a list, an empty list when the reply array is empty,
     * and null when the call fails or any parse step throws.
     */
    public ArrayList<SyncData> GetFavoriteUpdates(Context context, String cmdDataJson) {
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(cmdDataJson);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetFavoriteUpdates",
                    user.Username, user.Password);

            if(results.Success){
                // Here the reply is parsed directly as a JSON array, unlike the video and calendar
                // updates, which wrap it in an object first.
                JSONArray array = new JSONArray((String) results.Data);
                ArrayList<SyncData>  data = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    JSONObject obj = (JSONObject) array.get(i);
                    data.add(new SyncData(obj.getString("Action"), obj.getString("TableName"), obj.getString("Data")));

                }
                return data;
            }

        } catch (Exception e) {

        }
        // Reached on a failed call and on any exception, so null covers both cases.
        return null;
    }

    /**
     * Fetches the guest-pass text from a public endpoint without credentials; returns "" when the
     * call fails or throws, so callers need no null check.
     */
    public String GetGuestPassVerbiage(Context context){

        String verbiage = "";
        Gson gson = new Gson();
        Json api = new Json();

        try {
            // Gson serializes a null reference as the JSON literal null, which becomes the request
            // body.
            String json = gson.toJson((Object) null);
            ApiCallResults results = api.LafPost3(json, "Public.svc/GetGuestPassVerbiage");
            if(results.Success){
                verbiage = (String)results.Data;
            }
        } catch (Exception e) {
        }

        return verbiage;
    }

    /**
     * Sends the favorite-class object as JSON with the user's credentials and returns the service
     * result unchanged; only an exception produces a locally built failure with the exception
     * message.
     */
    public ApiCallResults UpdateFavoriteClass(Context context, FavoriteClass favoriteClass){
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(favoriteClass);
            return api.LafPost3(json, "Private.svc/UpdateFavoriteClass", user.Username, user.Password);

        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Same flow as UpdateFavoriteClass, applied to a favorite club.
     */
    public ApiCallResults UpdateFavoriteClub(Context context, FavoriteClub favoriteClub){
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(favoriteClub);
            return api.LafPost3(json, "Private.svc/UpdateFavoriteClub", user.Username, user.Password);

        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Same flow as UpdateFavoriteClass, applied to a favorite instructor.
     */
    public ApiCallResults UpdateFavoriteInstructor(Context context, FavoriteInstructor favoriteInstructor){
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(favoriteInstructor);
            return api.LafPost3(json, "Private.svc/UpdateFavoriteInstructor", user.Username, user.Password);

        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Static and synchronized, so registrations from any thread run one at a time under the class
     * lock. A successful call marks the device as registered both in "private_preferences" and in
     * App.deviceIsRegistered before returning.
     */
    public static synchronized ApiCallResults SavePushMessagingId(Context context, PushMessagingRegistration pushMessagingRegistration){
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        ApiCallResults results = new ApiCallResults();
        try
        {


            String json= gson.toJson(pushMessagingRegistration);
            // Public endpoint: the registration is sent without member credentials.
            results = api.LafPost3(json, "Public.svc/SaveUserPushSettings");

            if(results.Success)
            {
                SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("DeviceRegistered", true);
                editor.apply();
                // The in-memory flag is set together with the stored one, so code reading
                // App.deviceIsRegistered sees the change without re-reading preferences.
                App.deviceIsRegistered = true;
                // Sleeps 300 ms while still holding the class lock, so the next queued
                // registration starts at least that long after a success.
                Thread.sleep(300);
            }

            return results;

        } catch (Exception e) {

            // On an exception the pre-built results object is returned with a generic message in
            // both CallMessage and Message; its Success is whatever the default constructor set.
            results.CallMessage = "An error has occurred. Please try again later.";
            results.Message = results.CallMessage;
            return results;
        }

    }

    /**
     * Stamps the guest with the device's IP address before sending, so the request always carries
     * ClientIP; the public endpoint needs no member credentials.
     */
    public ApiCallResults CreateGuestPass(Context context, Guest guest){
        ApiCallResults results;
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        // getIPAddress runs outside the try block, so an exception thrown there reaches the
        // caller.
        String bn =  netLib.getIPAddress(true);

        guest.ClientIP = bn;

        try {
            String json= gson.toJson(guest);

            results = api.LafPost3(json, "Public.svc/CreateGuestPass");
            return results;
        } catch (Exception e) {
            results = new ApiCallResults(false, e.getMessage());
        }

        return results;
    }

    /**
     * Creates a VIP guest for the logged-in member; on an exception it returns a results object
     * carrying a generic message.
     */
    public ApiCallResults CreateVIPGuest(Context context, Guest guest){
        Gson gson= new Gson();
        Json api = new Json();
        ApiCallResults results = new ApiCallResults();

        try
        {
            // The single guest is wrapped in a list so the endpoint receives a JSON array, e.g.
            // [{"...":...}] rather than a bare object.
            List<Guest> guestlist = new ArrayList<> ();
            guestlist.add(guest);
            String json= gson.toJson(guestlist);

            MemberAccount user = GetUser(context);

            results= api.LafPost3(json, "Private.svc/CreateVIPGuest", user.Username, user.Password);
            return results;

        } catch (Exception e) {
            results.CallMessage = ("An error has occurred. Please try again later.");
            results.Message = results.CallMessage;
            return results;
        }
    }

    /**
     * Authenticates with the given credentials; on success it stores the token and its expiry,
     * saves the credentials for later private calls, and restarts geofencing when the club alert
     * is on. On an exception it returns a fresh results object whose Message asks the user to
     * retry.
     */
    public ApiCallResults Login(Context context, String username, String password){

        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = new MemberAccount();
        user.Username = username;
        user.Password = password;

        try {
            String json = gson.toJson(user);
            // Path is written in lower case here, unlike most endpoints in this class; it is
            // passed to LafPost3 as given.
            ApiCallResults results = api.LafPost3(json, "public.svc/AuthenticateAccount");
            if(results.Success){

                //Get the expire date
                String data = (String)results.Data;
                // Data has the form "<expiry>|<token>". The expiry ends one character before the
                // pipe and the token is everything after it; for "abc |tok", expdate is "abc" and
                // token is "tok".
                String expdate = data.substring(0, data.indexOf("|")-1);
                String token = data.substring(data.indexOf("|")+1, data.length());

                SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Token", token);
                editor.putString("TokenExpDate", expdate);
                editor.apply();

                // Credentials are saved only after a successful login, so GetUser keeps returning
                // the previous account when authentication fails.
                SaveUser(context, user);

                //If the club alert is on, start geofencing.
                int isGeofenceActive = PreferenceManager.getDefaultSharedPreferences(context).getInt("QRClubAlertOn", 0);
                // The club-alert switch lives in the default preferences, not in
                // "private_preferences", and 1 means on.
                if (isGeofenceActive == 1){
                    GeofenceLib lib = new GeofenceLib(context);
                    lib.start(true);
                }

            }
            // The service result is returned as-is, so a failed login still carries the service's
            // own message and status.
            return  results;
        }catch (Exception ex){
            ApiCallResults results = new ApiCallResults();
            results.Message= "Unable to login. Please try again.";
            return results;
        }
    }

    /**
     * Refreshes the stored token using the supplied credentials. A success stores a new token and
     * expiry exactly as Login does and returns true; most other outcomes, including any exception,
     * also return true.
     */
    public boolean ReAuthenticate(Context context, String username, String password){

        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = new MemberAccount();
        user.Username = username;
        user.Password = password;

        try {
            String json = gson.toJson(user);
            ApiCallResults results = api.LafPost3(json, "public.svc/AuthenticateAccount");
            // Same token parsing and storage as Login, but the credentials themselves are not
            // saved again and geofencing is left alone.
            if(results.Success){

                //Get the expire date
                String data = (String)results.Data;
                String expdate = data.substring(0, data.indexOf("|")-1);
                String token = data.substring(data.indexOf("|")+1, data.length());

                SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Token", token);
                editor.putString("TokenExpDate", expdate);
                editor.apply();

                return true;

            }
            else
            {

                if(results.Data != null) {

                    // When the failure Data is exactly "5008" the logged-in flag is cleared
                    // through a fresh Lib, and the method then falls through to return true.
                    if ("5008".equals(results.Data)) {
                        Lib lib = new Lib();
                        lib.SetLoggedInFlag(App.AppContext(), false);

                    }
                }
                else {
                    // A 401 reply whose "reason" header equals "device", ignoring case, is
                    // reported as true.
                    if(results.CallStatusCode == 401){
                        if (results.HttpHeaders.containsKey("reason")) {
                            if (results.HttpHeaders.get("reason").equalsIgnoreCase("device")) {
                                return true;
                            }
                        }
                    }
                    if(((String) results.Data).equalsIgnoreCase("null")){
                        return false;
                    }
                }
            }
            return  true;
        }catch (Exception ex){
            return  true;
        }
    }

    /**
     * Clears the logged-in flag, zeroes the stored reservation-download and home-screen refresh
     * timestamps, and stops geofencing when it is marked as available. Stored credentials and the
     * token are left in place.
     */
    public void Logout(Context context) {

        //set loggedinflag to false
        SetLoggedInFlag(context, false);

        SharedPreferences settings = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Zero is written for the three timestamps in one editor, so all three reset together.
        editor.putLong("lastPtReservationDownloadTime", 0);
        editor.putLong("lastCtReservationDownloadTime", 0);
        editor.putLong("HomeScreen_LastRefreshTime", 0);

        // Commit the edits!
        editor.apply();

        // GeofencingAvailable is read from the default preferences, where GetCustomerProfile
        // writes it; any value above 0 stops the geofence.
        int isGeoAchieveActive = PreferenceManager.getDefaultSharedPreferences(context).getInt("GeofencingAvailable", 0);
        if(isGeoAchieveActive > 0){
            GeofenceLib lib = new GeofenceLib(context);
            lib.stop();
        }

    }

    /**
     * Returns the "loggedIn" flag, false when it was never set.
     */
    public boolean IsUserLoggedIn(Context context){

        SharedPreferences settings = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        boolean loggedin = false;
        try
        {
            // getBoolean throws ClassCastException if a non-boolean value is stored under this
            // key; the catch turns that into false.
            loggedin = settings.getBoolean("loggedIn", false);
            return loggedin;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * Static check on the ServiceList text that GetCustomerProfile stores; true only when that
     * text contains "787".
     */
    public  static boolean userHasCycleService(){
        SharedPreferences settings = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        boolean isUserRegisteredCycle = false;
        try
        {
            // This is a plain substring test on the stored text, and a missing list reads as ""
            // and gives false.
            if(!settings.getString("ServiceList", "").contains("787")){ return  false;}

            isUserRegisteredCycle = true;
        }
        catch (Exception ex)
        {
            return  false;
        }

        return isUserRegisteredCycle;

    }

    /**
     * Writes the flag read by IsUserLoggedIn; both Logout and ReAuthenticate clear it through this
     * method.
     */
    public void SetLoggedInFlag(Context context, boolean loggedIn){

        SharedPreferences settings = App.AppContext().getSharedPreferences(
                "private_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loggedIn", loggedIn);

        // Commit the edits!
        editor.apply();

    }

    /**
     * Stores whether the member chose to be reminded later about creating a digit PIN.
     */
    public void setPINReminder(Context context, boolean laterFlag){

        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("digitpincreationreminderlater", laterFlag);

        // Commit the edits!
        editor.apply();

    }
    public boolean getPINReminder(Context context){

        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
        // Defaults to true when the flag was never stored.
        return settings.getBoolean("digitpincreationreminderlater", true);

    }



    /**
     * Looks up a public account summary by barcode and, on success, replaces Data with an
     * AccountSummary. There is no try block, so a network or parse exception reaches the caller.
     */
    public ApiCallResults GetAccountSummary(Context context, String barcode, String zipcode)
    {
        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = new MemberAccount();
        user.BarcodeID = barcode;
        // The request always sends "0" as the zip code.
        user.Zipcode = "0";

        String json = gson.toJson(user);
        // Endpoint name is in lower case, like Login's, and is passed to LafPost3 as given.
        ApiCallResults results = api.LafPost3(json, "public.svc/GetAccountSummary");
        if(results.Success) {
            AccountSummary summary = (AccountSummary)api.ToObject((String)results.Data, AccountSummary.class);
            results.Data = summary;
        }
        return results;

    }

    /**
     * Returns every message for this device as Notification objects, with each EndDate shifted
     * into device time. The list is empty on failure, and on a parse error it holds whatever was
     * parsed before the error.
     */
    public ArrayList<Notification> GetAllMessagesByDeviceID(Context context ){

        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<Notification> notifications = new ArrayList<Notification>();

        MemberAccount user = GetUser(context);
        String json = gson.toJson("");
        // This call sits outside the try block, so an exception from LafPost3 reaches the caller
        // instead of producing an empty list.
        ApiCallResults results = api.LafPost3(json, "Private.svc/GetAllMessagesByDeviceID", user.Username, user.Password);
        try{
            if(results.Success){

                JSONArray array = new JSONArray((String) results.Data);
                for(int i = 0; i < array.length(); i++){
                    Notification line = (Notification) api.ToObject(array.get(i).toString(), Notification.class);

                    // Adds the device zone's raw offset and subtracts US/Pacific's. On a device in
                    // US/Eastern (raw -5 h) the shift is -5 h - (-8 h) = +3 h. Raw offsets ignore
                    // daylight saving, so the shift does not change with the season.
                    line.EndDate.setTime(line.EndDate.getTime() + Calendar.getInstance(TimeZone.getDefault()).getTimeZone().getRawOffset() - Calendar.getInstance(TimeZone.getTimeZone("US/Pacific")).getTimeZone().getRawOffset());
                    notifications.add(line);
                }

            }
            else
                return notifications;

        } catch (Exception e) {

        }

        return notifications;
    }

    /**
     * Posts the verification data to a public endpoint and, on success, replaces Data with a
     * VerifyAccountStatus; an exception yields a generic failure message.
     */
    public ApiCallResults VerifyAccount(final Context priorContext, VerifyAccountData verifyData)
    {
        Gson g = new Gson();
        Json api = new Json();
        try {
            String json = g.toJson(verifyData);
            ApiCallResults results = api.LafPost3(json,"Public.svc/VerifyAccount");
            if(results.Success) {
                VerifyAccountStatus status = (VerifyAccountStatus) api.ToObject((String) results.Data, VerifyAccountStatus.class);
                results.Data = status;
            }
            return results;
        }
        catch(Exception e)
        {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Sends an empty body to the version endpoint and returns the service reply untouched.
     */
    public ApiCallResults getCurrentVersionInfo()
    {
        Json api = new Json();
        try {
            return api.LafPost3("","public.svc/GetCurrentVersionInfo");
        }
        catch(Exception e)
        {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Submits the new account as JSON and returns the service result as it comes back; only a
     * thrown exception is replaced by a generic failure.
     */
    public ApiCallResults CreateAccount(final Context priorContext, MemberAccount account)
    {
        Gson g = new Gson();
        Json api = new Json();
        try {
            String json = g.toJson(account);
            ApiCallResults results = api.LafPost3(json,"public.svc/CreateAccount");
            return results;
        }
        catch(Exception e)
        {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Same flow as CreateAccount against the reset endpoint.
     */
    public ApiCallResults ResetAccount(final Context priorContext, MemberAccount account)
    {
        Gson g = new Gson();
        Json api = new Json();
        try {
            String json = g.toJson(account);
            ApiCallResults results = api.LafPost3(json,"public.svc/ResetAccount");
            return results;
        }
        catch(Exception e)
        {
            return new ApiCallResults(false,"An error has occurred. Please try again.");
        }
    }

    /**
     * Looks up auto-login data for an account number; a reply whose BarcodeID is empty is turned
     * into a failure even though the service reported success.
     */
    public ApiCallResults GetCustomerAutoLoginInfo(final Context priorContext, String accountNumber)
    {
        Gson g = new Gson();
        Json api = new Json();
        try {
            String json = g.toJson(accountNumber);
            ApiCallResults results = api.LafPost3(json,"Public.svc/GetCustomerAutoLoginInfo");
            if(results.Success) {
                AutoLoginInfo alInfo = (AutoLoginInfo) api.ToObject((String) results.Data, AutoLoginInfo.class);
                results.Data = alInfo;
                // Data already holds the parsed object when Success is flipped, so callers can
                // still inspect it.
                if(alInfo.BarcodeID.length() == 0)
                    results.Success = false;
            }
            return results;
        } catch(Exception e)
        {
            return new ApiCallResults(false,"An error has occurred. Please try again.");
        }
    }

    /**
     * Returns the member's basic record only when the call succeeds and the record has a non-empty
     * BarcodeID, otherwise null. Exceptions are not caught.
     */
    public CustomerBasic GetCustomerInfo(Context context) {
        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = GetUser(context);
        Client client = new Client();

        String json = gson.toJson(client);
        ApiCallResults results = api.LafPost3(json, "Private.svc/GetCustomer", user.Username, user.Password);
        if (results.Success) {
            CustomerBasic customerInfo = (CustomerBasic) api.ToObject((String) results.Data, CustomerBasic.class);
            // An empty BarcodeID is treated the same as a failed call.
            if (customerInfo.BarcodeID.length() > 0) {
                return customerInfo;
            }
        }
        return null;
    }

    /**
     * Groups the flat key/value reply into AccountProfile sections. A "*" key opens a section
     * titled by its Value, "-" keys and keys containing "HasPremium:" are skipped, and every other
     * pair is added to the open section as "Key Value". Returns the list, null when the call fails
     * or produces no sections, and the partial list when parsing throws.
     */
    public ArrayList<AccountProfile> GetAccountProfile(Context context){

        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<AccountProfile> costInfo = new ArrayList<>();

        MemberAccount user = GetUser(context);
        Client client = new Client();

        String json = gson.toJson(client);

        try {

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetAccountProfile", user.Username, user.Password);

            if (results.Success) {

                // Worked trace: [{*,Plan},{Dues,$10},{*,Extras},{Towel,Yes}] gives section "Plan"
                // with ["Dues $10"] when the second "*" arrives, then section "Extras" with
                // ["Towel Yes"] added at the last index.
                JSONArray array = new JSONArray((String) results.Data);
                AccountProfile costIn = null;
                ArrayList costInArray = null;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject res = (JSONObject) array.get(i);

                    //skip HasPremium: lines
                    if (res.getString("Key").contains("HasPremium:")) {
                        continue;
                    }

                    // The reply must open with a "*" entry; a data line before any section has no
                    // list to add to and ends parsing through the catch.
                    if (res.getString("Key").equals("*")) {

                        // A "*" that follows an empty section replaces it without adding it, so
                        // sections with no lines never reach the result.
                        if (costInArray != null && costInArray.size() > 0) {
                            costIn.setProfileValues(costInArray);
                            costInfo.add(costIn);                           //add the previous line
                            costIn = new AccountProfile(res.getString("Value"));   //instantiate
                            costInArray = new ArrayList();
                        } else {
                            costIn = new AccountProfile(res.getString("Value"));   //instantiate
                            costInArray = new ArrayList();
                        }

                    } else if (!res.getString("Key").equals("-")) {
                        costInArray.add(res.getString("Key") + " " + res.getString("Value"));
                    }

                    // The last array index closes the open section, since no further "*" will
                    // arrive to trigger the add.
                    if (i == array.length() - 1) {
                        costIn.setProfileValues(costInArray);
                        costInfo.add(costIn);
                    }
                }


                // An empty result is reported as null rather than as an empty list.
                if (costInfo.size() > 0) {
                    return costInfo;
                }
            }
        }catch (Exception e){
            // A parse failure returns the sections completed so far, which may be an empty list.
            return costInfo;

        }
        return null;
    }

    /**
     * Loads the full customer profile and stores parts of it locally: the basic record,
     * account-profile sections (grouped exactly as in GetAccountProfile), zone, member status, QR
     * flags, QR device fields, brand and service lists, and primary brand. It also writes the QR
     * and geofence flags to preferences and runs CheckPlasticTag, so loading a profile can switch
     * the club alert off. Any exception replaces the result with a generic failure.
     */
    public ApiCallResults GetCustomerProfile(Context context){

        Gson gson = new Gson();
        Json api = new Json();
        ApiCallResults results = null;

        try {

            MemberAccount user = GetUser(context);
            Client client = new Client();

            String json = gson.toJson(client);
            results = api.LafPost3(json, "Private.svc/GetCustomerProfile", user.Username, user.Password);

            if (results.Success) {

                CustomerProfile costInfo = new CustomerProfile();
                // The reply is one JSON object whose nested parts are each re-serialized with
                // toString() and mapped separately.
                JSONObject jObj = new JSONObject((String)results.Data);
                costInfo.customerBasic =  (CustomerBasic)api.ToObject(jObj.get("CustomerBasic").toString(), CustomerBasic.class);

                ArrayList<AccountProfile> aps = new ArrayList<>();
                // AccountProfileList uses the same "*", "-" and "HasPremium:" grouping rules as
                // GetAccountProfile.
                JSONArray arr = (JSONArray) jObj.get("AccountProfileList");
                AccountProfile costIn = null;
                ArrayList costInArray = null;

                for (int i = 0; i < arr.length(); i++) {

                    JSONObject res = (JSONObject) arr.get(i);

                    //skip HasPremium: lines
                    if (res.getString("Key").contains("HasPremium:")) {
                        continue;
                    }

                    if (res.getString("Key").equals("*")) {

                        if (costInArray != null && costInArray.size() > 0) {
                            costIn.setProfileValues(costInArray);
                            aps.add(costIn);                           //add the previous line
                            costIn = new AccountProfile(res.getString("Value"));   //instantiate
                            costInArray = new ArrayList();
                        } else {
                            costIn = new AccountProfile(res.getString("Value"));   //instantiate
                            costInArray = new ArrayList();
                        }

                    } else if (!res.getString("Key").equals("-")) {
                        costInArray.add(res.getString("Key") + " " + res.getString("Value"));
                    }

                    if (i == arr.length() - 1) {
                        costIn.setProfileValues(costInArray);
                        aps.add(costIn);
                    }

                }

                costInfo.accountProfile = aps;

                costInfo.MyZone = (MyZone)api.ToObject(jObj.get("MyZone").toString(), MyZone.class);

                costInfo.memberStatus =  (MemberStatus)api.ToObject(jObj.get("MemberStatus").toString(), MemberStatus.class);

                costInfo.isQRCodeAvailableToMember = jObj.getBoolean("IsQRCodeAvailableToMember");

                // The service sends this flag as a number; only 1 counts as active.
                costInfo.isCustomerDeviceActiveForQRCode = jObj.getInt("IsCustomerDeviceActiveForQRCode") == 1;

                costInfo.IsCustomerQRActive = jObj.getInt("IsCustomerQRActive");

                // GeofencingAvailable is set to 0 here rather than read from the reply, and that
                // value is what gets stored below.
                costInfo.GeofencingAvailable = 0;

                costInfo.QRDeviceActivationDate = jObj.getString("QRDeviceActivationDate");
                costInfo.MobileBarcodeID = jObj.getInt("MobileBarcodeID");
                costInfo.SecretKey = jObj.getString("SecretKey");
                costInfo.ActiveQRDeviceId = jObj.getString("ActiveQRDeviceId");

                // These two flags go to the default preferences, where Login, Logout and
                // CheckPlasticTag read their geofence switches.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("clubIsQRAvailableFromLastCheckin", costInfo.isQRCodeAvailableToMember);
                editor.putInt("GeofencingAvailable", costInfo.GeofencingAvailable);
                editor.apply();

                // QR device state goes to "private_preferences", the store that also holds the
                // credentials and token.
                SharedPreferences prefs1 = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor1 = prefs1.edit();

                editor1.putBoolean("IsCustomerDeviceActiveForQRCode", costInfo.isCustomerDeviceActiveForQRCode);
                editor1.putInt("IsCustomerQRActive", costInfo.IsCustomerQRActive);
                editor1.putString("QRDeviceActivationDate", costInfo.QRDeviceActivationDate);
                editor1.apply();

                // Runs after the QR state is stored, so the club alert is turned off whenever the
                // reply shows the customer's QR code inactive.
                CheckPlasticTag(costInfo.IsCustomerQRActive, context);

                costInfo.BrandList = jObj.get("BrandList").toString();
                costInfo.ServiceList = jObj.get("ServiceList").toString();
                costInfo.PrimaryBrandID = jObj.getInt("PrimaryBrandID");

                // The same editor is reused after its first apply(); the later puts are committed
                // by the second apply below.
                editor1.putInt("PrimaryBrandID", costInfo.PrimaryBrandID);
                editor1.putString("BrandList", costInfo.BrandList);
                editor1.putString("ServiceList", costInfo.ServiceList);
                // Stores the ServiceList that userHasCycleService reads and the brand data other
                // screens use.
                editor1.apply();

                results.Data = costInfo;
            }
            return results;
        } catch (Exception e) {
            // Replaces any partly filled result, so a parse failure midway returns only the
            // generic message.
            results = new ApiCallResults(false, "An error has occurred. Please try again.");
        }

        return results;

    }

    /**
     * r is the customer's QR-active value; 0 together with the club alert stored as 1 turns the
     * alert off in the default preferences and in GeofenceLib, then stops geofencing. Other
     * combinations leave everything unchanged.
     */
    public void CheckPlasticTag(int r, Context con)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        int log = prefs.getInt("QRClubAlertOn", 0);

        // Turn the club alert off when the customer's QR code is no longer active
        if(r == 0 && log == 1)
        {
            // Written to preferences first and then through GeofenceLib, so both the stored switch
            // and the geofence component see 0 before stop() runs.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("QRClubAlertOn", 0);
            editor.apply();

            GeofenceLib mgr = new GeofenceLib(con);
            mgr.SaveQRClubAlertOn(0);
            mgr.stop();
        }
    }

    /**
     * Sends the edited member record and returns only the Success flag; exceptions are not caught
     * here.
     */
    public boolean UpdatedMemberInfo(Context context, CustomerBasic customerInfo) {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);
        String json = gson.toJson(customerInfo);
        ApiCallResults results = api.LafPost3(json, "Private.svc/UpdateMemberInfo", user.Username, user.Password);
        return results.Success;
    }

    /**
     * Returns the member's receipt summaries, null when the call fails or returns none, and the
     * partial list if parsing throws.
     */
    public List<ReceiptSummary> GetReceiptList(Context context, String barcodeID) {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);
        List<ReceiptSummary> rows = new ArrayList<ReceiptSummary>();
        try {
            String json = gson.toJson(barcodeID);
            ApiCallResults reults = api.LafPost3(json, "Private.svc/GetReceiptList", user.Username, user.Password);
            if (reults.Success) {
                JSONArray array = new JSONArray((String) reults.Data);
                for (int i = 0; i < array.length(); i++) {
                    ReceiptSummary line = (ReceiptSummary) api.ToObject(array.get(i).toString(), ReceiptSummary.class);
                    rows.add(line);
                }

                // An empty list from a successful call is reported as null.
                if (rows.size() > 0) {
                    return rows;
                }
            }
        }catch (Exception e){
            return rows;

        }
        return null;

    }

    /**
     * Returns the receipt's "Message" field from the reply object, or null when the call fails or
     * anything throws.
     */
    public String GetReceipt(Context context, int id) {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);

        try {
            String json = gson.toJson(id);
            ApiCallResults reults = api.LafPost3(json, "Private.svc/GetReceipt", user.Username, user.Password);
            if (reults.Success) {
                JSONObject order = new JSONObject((String) reults.Data);
                // Only the Message text is kept; other fields of the reply are dropped.
                return order.get("Message").toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Fetches the check-in log for a barcode and sorts it newest first by DateStr. Returns null
     * when the call fails or the list is empty, and the partial list if parsing throws.
     */
    public ArrayList<CheckinSummary> getCheckLog2(Context context, String barcode)
    {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);

        ArrayList<CheckinSummary> summary = new ArrayList<>();
        try {
            String json = gson.toJson(barcode);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetCheckLog2", user.Username, user.Password);
            if (results.Success)
            {
                JSONArray array = new JSONArray((String) results.Data);
                for(int i = 0; i < array.length(); i++){
                    CheckinSummary line = (CheckinSummary) api.ToObject(array.get(i).toString(), CheckinSummary.class);
                    summary.add(line);
                }

                // Collections.sort is stable, so entries the comparator treats as equal keep their
                // server order.
                Collections.sort(summary, new Comparator<CheckinSummary>() {
                    public int compare(CheckinSummary one, CheckinSummary other) {
                        String oneS = one.DateStr;
                        String otherS = other.DateStr;
                        // Strings containing "PDT" after the first character lose that suffix; all
                        // others have the ISO "T" separator turned into a space, so both forms can
                        // be read with the pattern below.
                        if (oneS.indexOf("PDT") > 0)
                            oneS = oneS.replace("PDT", "");
                        else
                            oneS = oneS.replace("T", " ");

                        if (otherS.indexOf("PDT") > 0)
                            otherS = otherS.replace("PDT", "");
                        else
                            otherS = otherS.replace("T", " ");

                        // DateFormat.parse(String) reads only as much text as the pattern needs,
                        // so text left after the milliseconds does not cause a failure.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        Date port = null;
                        Date otherDate = null;
                        try {

                            port = formatter.parse(oneS);
                            otherDate = formatter.parse(otherS);

                            // other is compared to one, which reverses natural order and puts
                            // later check-ins first.
                            return otherDate.compareTo(port);
                        } catch (Exception e) {
                            // If either string cannot be parsed, the raw strings are compared in
                            // ascending text order instead, so the ordering of such pairs differs
                            // from the date ordering.
                            return one.DateStr.compareTo(other.DateStr);
                        }
                    }
                });

                if(summary.size() > 0) {
                    return summary;
                }
            }
        }catch (Exception e){
            return summary;
        }
        return null;
    }

    /**
     * Requests check-ins between two date strings that are sent as given; the results follow the
     * same null, empty and partial-list rules as getCheckLog2 but are left in server order.
     */
    public ArrayList<CheckinSummary> GetCheckinHistory(Context context, String fromDate, String todate) {
        Gson gson = new Gson();
        Json api = new Json();

        CheckinInput query = new CheckinInput();
        query.FromDate = fromDate;
        query.ToDate = todate;

        MemberAccount user = GetUser(context);
        ArrayList<CheckinSummary> summary = new ArrayList<CheckinSummary>();
        try {
            String json = gson.toJson(query);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetCheckinHistory", user.Username, user.Password);
            if (results.Success) {
                JSONArray array = new JSONArray((String) results.Data);
                for (int i = 0; i < array.length(); i++) {
                    summary.add((CheckinSummary) api.ToObject(array.get(i).toString(), CheckinSummary.class));
                }

                if (summary.size() > 0) {
                    return summary;
                }
            }
        }catch (Exception e){

                return summary;

        }
        return null;

    }

    /**
     * Returns the member's training history from the given date; unlike the lists above, a
     * successful empty reply returns an empty list.
     */
    public ArrayList<TrainingHistory> GetTrainingHistory(Context context, String fromDate)
    {
        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = GetUser(context);
        ArrayList<TrainingHistory> summary = new ArrayList<TrainingHistory>();
        try {
            String json = gson.toJson(fromDate);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainingHistory", user.Username, user.Password);
            if (results.Success)
            {
                JSONArray array = new JSONArray((String) results.Data);
                for(int i = 0; i < array.length(); i++){
                    summary.add((TrainingHistory) api.ToObject(array.get(i).toString(), TrainingHistory.class));
                }
                return summary;
            }
            else {
                // A failed call returns null, while an exception returns the partial list below,
                // so callers need to handle both outcomes.
                return  null;
            }
        }catch (Exception e){
                return summary;
        }

    }

    /**
     * Builds a ClubPTSchedule for a club from the trainers scheduled as of now. The schedule
     * object is always returned: on success it holds the trainer list, otherwise a localized
     * errorMessage with date 0 and a null schedule.
     */
    public ClubPTSchedule GetScheduledTrainerBiosWithPhoto(Context context, int clubID) {
        ClubPTSchedule ptSchedule = new ClubPTSchedule();
        ptSchedule.clubID = clubID;

        // A negative connection state skips the call entirely and reports the no-network string
        // instead.
        if (com.garrorex.lib.Lib.ConnectionState() < 0) {
            ptSchedule.errorMessage = App.AppContext().getString(R.string.nonetwork);
            return ptSchedule;
        }


        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            TrainingScheduleRequest input = new TrainingScheduleRequest();
            input.ClubID = clubID;
            // The appointment date is the current time formatted by the shared library helper, so
            // the schedule reflects the moment of the call.
            input.AppointmentDate = com.garrorex.lib.Lib.FormatDateTime(new Date());
            String json = gson.toJson(input);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetScheduledTrainerBiosWithPhoto", user.Username,
                    user.Password);

            if (results.Success) {
                ArrayList<TrainerBioWithPhoto> summary = new ArrayList<TrainerBioWithPhoto>();
                JSONArray array = new JSONArray((String) results.Data);
                for (int i = 0; i < array.length(); i++) {
                    summary.add((TrainerBioWithPhoto) api.ToObject(array.getString(i), TrainerBioWithPhoto.class));
                }
                ptSchedule.schedule = summary;
            } else {
                // A failed call and an exception produce the same error text and cleared fields.
                ptSchedule.errorMessage = App.AppContext().getString(R.string.unableToGetTrainerSchedule);
                ptSchedule.date = 0;
                ptSchedule.schedule = null;
            }
            return ptSchedule;
        } catch (Exception e) {
            ptSchedule.errorMessage = App.AppContext().getString(R.string.unableToGetTrainerSchedule);
            ptSchedule.date = 0;
            ptSchedule.schedule = null;
        }

        return ptSchedule;

    }

    /**
     * Reads public trainer bios for a club; fields are copied by hand instead of through ToObject
     * because Photo arrives as a JSON array of numbers. Returns null on failure or on any
     * exception.
     */
    public ArrayList<TrainerBioWithPhoto> GetTrainerBiosWithPhoto(Context context, int clubId)
    {

        Gson gson = new Gson();
        Json api = new Json();

        try {
                MemberAccount user = GetUser(context);
            String json = gson.toJson(clubId);
            // A public endpoint, yet the stored credentials are still passed to LafPost3.
            ApiCallResults results = api.LafPost3(json, "Public.svc/GetClubTrainerBiosWithPhoto", user.Username,
                    user.Password);

            if (results.Success) {
                ArrayList<TrainerBioWithPhoto> schedule = new ArrayList<TrainerBioWithPhoto>();
                JSONObject obj;
                JSONArray array = new JSONArray((String) results.Data);

                for (int i = 0; i < array.length();  i++) {
                    obj = new JSONObject(array.getString(i));

                    TrainerBioWithPhoto bio = new TrainerBioWithPhoto();
                    bio.Name = obj.getString("Name");
                    bio.EmployeeID = obj.getInt("EmployeeID");
                    bio.Certificates = obj.getString("Certificates");
                    bio.Hobbies = obj.getString("Hobbies");
                    bio.Title = obj.getString("Title");

                    // A missing or null Photo leaves bio.Photo as constructed; only a real array
                    // is converted.
                    if(!obj.isNull("Photo"))
                    {
                        JSONArray parray = obj.getJSONArray("Photo");
                        bio.Photo = new byte[parray.length()];
                        for(int j = 0; j < parray.length(); j++)
                        {
                            // Each number is narrowed to a byte, so values above 127 wrap: 200
                            // becomes -56, which preserves the raw byte pattern.
                            bio.Photo[j] = (byte)parray.getInt(j);
                        }
                    }
                    schedule.add(bio);
                }
                return schedule;
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Posts the bare club id and maps each array element through ToObject, returning null when the
     * call fails or anything throws.
     */
    public ArrayList<TrainerBioWithPhoto> GetTrainerWithBiosWithPhotos(Context context, int clubId){
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);

            String json = gson.toJson(clubId);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetScheduledTrainerBiosWithPhoto", user.Username,
                    user.Password);

            if(results.Success){
                JSONArray array = new JSONArray((String) results.Data);

                ArrayList<TrainerBioWithPhoto> summary = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {

                    TrainerBioWithPhoto bio = (TrainerBioWithPhoto) api.ToObject(array.getString(i), TrainerBioWithPhoto.class);
                    summary.add(bio);
                }

                return summary;
            }
        } catch (Exception e) {

        }
        return  null;
    }

    /**
     * Lists a trainer's proposed sessions at a club, keeping only slots that start more than 24
     * hours from now. Returns null when the call fails or when anything throws, including a
     * non-numeric club id.
     */
    public ArrayList<PTSchedule> getProposedPTSchedule(Context context, int dexRowID, String clubID)
    {
        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<PTSchedule> proposedSchedule = new ArrayList<>();
        try {
            MemberAccount user = GetUser(context);

            TrainingScheduleRequestByTrainer ptRequest = new TrainingScheduleRequestByTrainer();
            // Integer.valueOf throws NumberFormatException for text such as "" or "12a", and that
            // ends in the null return.
            ptRequest.ClubID = Integer.valueOf(clubID);
            ptRequest.DexRowID = dexRowID;

            String json = gson.toJson(ptRequest);
           ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainerAvailability", user.Username,
                   user.Password);

            if (results.Success) {

                JSONArray array = new JSONArray((String) results.Data);
                int len = array.length();
                for(int i = 0; i < len; i++)
                {
                    PTSchedule sched = new PTSchedule();

                    JSONObject obj = array.getJSONObject(i);

                    JSONObject club = obj.getJSONObject("Club");

                    sched.clubID = club.getInt("ID");
                    sched.duration = obj.getInt("Durration");
                    sched.proposedScheduleID = obj.getInt("ProposedScheduleID");
                    sched.dateTime = obj.getString("StartDateTime");
                    JSONObject trainer = obj.getJSONObject("Trainer");
                    sched.trainerID = trainer.getInt("ID");
                    sched.trainerName = trainer.getString("Name");

                    // The start time text is converted by the shared library helper; a null date
                    // would throw and end the whole call with null.
                    Date appDate = com.garrorex.lib.Lib.ConvertStringToDate(sched.dateTime);
                    // 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int before it is
                    // added to the long time.
                    long test = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + (1000 * 60 * 60 * 24);

                    // With the call made at time T, a slot at T+23 h is dropped and one at T+25 h
                    // is kept.
                    if(test < appDate.getTime())
                    {
                        proposedSchedule.add(sched);
                    }

                }
            } else {
                return null;
            }
        }
        catch (Exception e){

            return  null;

        }
        return proposedSchedule;
    }

    /**
     * Same as getProposedPTSchedule but fetches the club's schedule for one day instead of one
     * trainer, with the same 24-hour cutoff.
     */
    public ArrayList<PTSchedule> getProposedDatePTSchedule(Context context, Date date, String clubID)
    {
        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<PTSchedule> proposedSchedule = new ArrayList<>();
        try {
            MemberAccount user = GetUser(context);

            TrainingScheduleRequest input = new TrainingScheduleRequest();
            try
            {
                // The day is sent as "yyyy/MM/dd"; if formatting throws, AppointmentDate keeps its
                // default value and the request still goes out.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                input.AppointmentDate = sdf.format(date);
            }
            catch (Exception e)
            {

            }
            // A non-numeric club id throws here and leads to the null return below.
            input.ClubID =  Integer.valueOf(clubID);
            String json = gson.toJson(input);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetTrainingSchedule", user.Username,
                    user.Password);

            if (results.Success) {
                JSONArray array = new JSONArray((String) results.Data);
                int len = array.length();
                for(int i = 0; i < len; i++)
                {
                    PTSchedule sched = new PTSchedule();

                    JSONObject obj = array.getJSONObject(i);

                    JSONObject club = obj.getJSONObject("Club");

                    sched.clubID = club.getInt("ID");
                    sched.duration = obj.getInt("Durration");
                    sched.proposedScheduleID = obj.getInt("ProposedScheduleID");
                    sched.dateTime = obj.getString("StartDateTime");

                    JSONObject trainer = obj.getJSONObject("Trainer");

                    sched.trainerID = trainer.getInt("ID");
                    sched.trainerName = trainer.getString("Name");

                    Date appDate = com.garrorex.lib.Lib.ConvertStringToDate(sched.dateTime);
                    // Same one-day lead as in getProposedPTSchedule, so same-day slots on the
                    // requested date are mostly filtered out.
                    long test = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + (1000 * 60 * 60 * 24);

                    if(test < appDate.getTime())
                    {
                        proposedSchedule.add(sched);
                    }

                }
            } else {
                return null;
            }
        }
        catch (Exception e){
            return  null;
        }
        return proposedSchedule;
    }

    /**
     * Books a proposed training slot; the fields are copied into a TrainingAppointmentRequest and
     * the service result is returned unchanged, except that an exception becomes a generic
     * failure.
     */
    public ApiCallResults CreatePTAppointment(Context context, int schedID, String dateTime,
            int duration, boolean changed, int clubID, String clubDescription)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            TrainingAppointmentRequest reservation = new TrainingAppointmentRequest();
            reservation.ProposedScheduleID = schedID;
            reservation.StartDateTime = dateTime;
            reservation.Duration = duration;
            // The changed argument is sent as the request's Link flag.
            reservation.Link = changed;
            reservation.ClubID = clubID;
            reservation.ClubDescription = clubDescription;

            String json = gson.toJson(reservation);

            ApiCallResults r1 = api.LafPost3(json, "Private.svc/CreateTrainingAppointment", user.Username, user.Password);
            return r1;

        } catch (Exception e) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Returns the member's scheduled training appointments, copying each field by hand including
     * the nested Trainer and Club values. Returns null when the call fails or any field is
     * missing.
     */
    public ArrayList<TrainingAppointment> GetScheduledAppointments(Context context)
    {
        Gson gson = new Gson();
        Json api = new Json();
        try{
            MemberAccount user = GetUser(context);
            Client client = new Client();

            String json = gson.toJson(client);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetScheduledAppointments", user.Username, user.Password);
            if (results.Success) {

                JSONArray arr = new JSONArray((String) results.Data);
                int additions = arr.length();
                ArrayList<TrainingAppointment> toReturn = new ArrayList<>(additions);

                for(int i = 0; i < additions; i++)
                {
                    JSONObject obj = arr.getJSONObject(i);
                    TrainingAppointment ta = new TrainingAppointment();
                    ta.ID = obj.getInt("ID");
                    ta.TrainingCustomerID = obj.getInt("TrainingCustomerID");
                    ta.FitnessCustomerID = obj.getInt("FitnessCustomerID");
                    ta.Consumed = obj.getBoolean("Consumed");
                    ta.StartDateTime = obj.getString("StartDateTime");
                    ta.EndDateTime = obj.getString("EndDateTime");
                    ta.Durration = obj.getInt("Durration");

                    // Writes into ta.Trainer and ta.Club, so both must be non-null after
                    // construction; otherwise the resulting exception is caught and null is
                    // returned.
                    ta.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
                    ta.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");

                    ta.Club.Description = obj.getJSONObject("Club").getString("Description");
                    ta.Club.ID = obj.getJSONObject("Club").getInt("ID");
                    toReturn.add(ta);

                }
                return toReturn;
            }
        }catch(Exception ex){
            return null;
        }
        return null;
    }

    //Pulls User's Appointments
    public ArrayList<UpcomingAmenityAppointment> GetAmenityAppointmentsUpcoming(Context context)
    {
        // Returns the member's upcoming amenity bookings, built field by field from the reply
        // array, or null when the call fails or any expected field is missing.
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            Client client = new Client();

            String json = gson.toJson(client);

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetAmenityAppointmentsUpcoming", user.Username,
                    user.Password);

            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                int additional = arr.length();
                ArrayList<UpcomingAmenityAppointment> toReturn = new ArrayList<>(additional);
                for(int i = 0; i < additional; i++)
                {
                    JSONObject obj = arr.getJSONObject(i);

                    UpcomingAmenityAppointment a = new UpcomingAmenityAppointment();

                    a.AmenititesAppointmentID = obj.getInt("AmenititesAppointmentID");
                    a.StartTime = obj.getString("StartTime");
                    a.EndTime = obj.getString("EndTime");
                    a.Notes = obj.getString("Notes");
                    a.OtherCustomerNames = obj.getString("OtherCustomerNames");
                    a.ClubID = obj.getInt("ClubID");
                    a.ClubDescription = obj.getString("ClubDescription");
                    a.AmenityDescription = obj.getString("AmenityDescription");

                    toReturn.add(a);
                }
                return toReturn;
            }
            return null;

        }catch (Exception ex){
            return null;

        }
    }

    /**
     * Cancels a training appointment by sending the same request shape as CreatePTAppointment plus
     * the AppointmentID; the service result is returned unchanged.
     */
    public ApiCallResults CancelTrainingAppointment(Context context, int appID, int schedID,
    String dateTime, int duration, boolean changed, int clubID, String clubDescription)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            TrainingAppointmentRequest reservation = new TrainingAppointmentRequest();
            reservation.AppointmentID = appID;
            reservation.ProposedScheduleID = schedID;
            reservation.StartDateTime = dateTime;
            reservation.Duration = duration;
            reservation.Link = changed;
            reservation.ClubID = clubID;
            reservation.ClubDescription  = clubDescription;

            String json = gson.toJson(reservation);

            ApiCallResults r1 = api.LafPost3(json, "Private.svc/CancelTrainingAppointment", user.Username, user.Password);
            return r1;

        } catch (Exception e) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Deletes one amenity booking and reports only whether the service returned Success;
     * exceptions give false.
     */
    public boolean DeleteAmenityAppointment(Context context, int AmenititesAppointmentID)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            DeleteAmenityAppointmentQuery query = new DeleteAmenityAppointmentQuery();
            query.AmenititesAppointmentID = AmenititesAppointmentID;

            String json = gson.toJson(query);
            ApiCallResults results = api.LafPost3(json, "Private.svc/DeleteAmenityAppointment", user.Username, user.Password);

            return results.Success;

        } catch (Exception e) {


        }

        return false;
    }

    /**
     * Books an amenity slot, sending the local start text and a UTC form of it derived by the
     * shared library helper. Returns the service result, or a generic failure when anything
     * throws.
     */
    public ApiCallResults CreateAmenityAppointment(Context context, int amenityID, String startDate, int duration, int clubID, String clubDescription)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            CreateAmenityAppointmentQuery query = new CreateAmenityAppointmentQuery();
            // The appointment type is fixed to 1 for every booking made through this method.
            query.AmenitiesApptTypeID = 1;
            query.AmenityID = amenityID;
            query.StartDate = startDate;
            // The UTC conversion happens inside the try, so a start string it cannot handle
            // produces the generic failure instead of a request.
            query.StartDateUTC = com.garrorex.lib.Lib.GetUTCdatetimeAsString(startDate);
            query.Duration = duration;
            query.ClubID = clubID;
            query.ClubDescription = clubDescription;

            String json = gson.toJson(query);

            ApiCallResults results = api.LafPost3(json, "Private.svc/CreateAmenityAppointment_2", user.Username, user.Password);

            return results;

        } catch (Exception e) {

        }

        return new ApiCallResults(false, "An error has occurred. Please try again.");
    }

    /**
     * Returns the open amenity slots of one type at a club for a given day, or null when the call
     * fails or the reply cannot be parsed.
     */
    public  ArrayList<CourtAvaibility> GetAmenityAvailability(Context context, Date availabilityDate, int amenityType, int clubID)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            AmenityAvailabilityQuery query = new AmenityAvailabilityQuery();
            query.ClubID = clubID;
            query.AmenityTypeID = amenityType;
            // Locale.US keeps the month abbreviation in English whatever the device language; a
            // Date in March is sent as "Mar 5 2021"-style text.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.US);
            String date = sdf.format(availabilityDate);
            query.AvailabilityDate = date;

            String json = gson.toJson(query);

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetAmenityAvailability", user.Username, user.Password);

            if (results.Success){

                JSONArray arr = new JSONArray((String) results.Data);
                int additions = arr.length();
                ArrayList<CourtAvaibility> toReturn = new ArrayList<>(additions);
                for(int i = 0; i <additions; i++)
                {
                    JSONObject obj = arr.getJSONObject(i);

                    CourtAvaibility a = new CourtAvaibility();

                    a.DateAndTime = obj.getString("DateAndTime");
                    a.MinsAvailable = obj.getInt("MinsAvailable");
                    a.AmenitiesID = obj.getInt("AmenitiesID");

                    a.Description = obj.getString("Description");
                    // setDate and setTime run only after DateAndTime and the other fields are
                    // filled, and an exception from either ends the whole call with null.
                    a.setDate();
                    a.setTime();

                    try {
                        toReturn.add(a);
                    }
                    catch (Exception e)
                    {

                    }
                }
                return toReturn;
            }
        } catch (Exception e) {

        }

        return null;
    }
    /**
     * Returns start minus end in milliseconds using only the time of day, because end is moved
     * onto start's calendar day first. Start at 10:30 and end at 09:00 on any other day gives
     * 5,400,000 ms; a later end gives a negative result.
     */
    public long differenceBetween(Date start, Date end)
    {
        Calendar newStart = Calendar.getInstance();
        newStart.setTime(start);

        Calendar newEnd = Calendar.getInstance();
        newEnd.setTime(end);

        // Calendar.set defers recomputing until getTimeInMillis, so the day, month and year
        // changes are applied together and no intermediate day-of-month overflow occurs.
        newEnd.set(Calendar.DATE, newStart.get(Calendar.DATE));
        newEnd.set(Calendar.MONTH, newStart.get(Calendar.MONTH));
        newEnd.set(Calendar.YEAR, newStart.get(Calendar.YEAR));

        return newStart.getTimeInMillis() - newEnd.getTimeInMillis();
    }
    /**
     * Fetches amenity and training appointments in one call and returns them together, or null
     * when the call fails or any field is missing.
     */
    public UpcomingAppointments GetUpcomingAppointments(Context context)
    {
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);
            Client client = new Client();

            String json = gson.toJson(client);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetUpcomingAppointments", user.Username, user.Password);
            if (results.Success) {
                JSONObject jobj = new JSONObject((String) results.Data);

                UpcomingAppointments toReturn = new UpcomingAppointments();
                List<UpcomingAmenityAppointment> Court_List = new ArrayList<>();
                List<TrainingAppointment> PT_List  = new ArrayList<>();

                // Both arrays must be present; a missing key throws and leads to the null return.
                JSONArray amen = (JSONArray)jobj.get("AmenityAppointments");
                JSONArray trainings = (JSONArray) jobj.get("TrainingAppointments");

                for(int i = 0; i < amen.length(); i++)
                {
                    JSONObject obj = (JSONObject) amen.get(i);

                    UpcomingAmenityAppointment a = new UpcomingAmenityAppointment();

                    a.AmenititesAppointmentID = obj.getInt("AmenititesAppointmentID");

                    a.Notes = obj.getString("Notes");

                    a.AmenityDescription = obj.getString("AmenityDescription");

                    a.ClubDescription = obj.getString("ClubDescription");
                    a.ClubID = obj.getInt("ClubID");

                    a.StartTime = obj.getString("StartTime");
                    a.EndTime = obj.getString("EndTime");

                    a.OtherCustomerNames = obj.getString("OtherCustomerNames");

                    Court_List.add(a);
                }

                for(int i = 0; i < trainings.length(); i++)
                {
                    JSONObject obj = (JSONObject) trainings.get(i);

                    TrainingAppointment ta = new TrainingAppointment();
                    ta.ID = obj.getInt("ID");
                    ta.TrainingCustomerID = obj.getInt("TrainingCustomerID");
                    ta.FitnessCustomerID = obj.getInt("FitnessCustomerID");
                    ta.Consumed = obj.getBoolean("Consumed");
                    ta.StartDateTime = obj.getString("StartDateTime");
                    ta.EndDateTime = obj.getString("EndDateTime");
                    ta.Durration = obj.getInt("Durration");

                    ta.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
                    ta.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");

                    ta.Club.Description = obj.getJSONObject("Club").getString("Description");

                    ta.Club.ID = obj.getJSONObject("Club").getInt("ID");

                    PT_List.add(ta);

                }

                // Lists are attached only after both loops finish, so a caller never gets a
                // half-filled result.
                toReturn.AmenityAppointments = Court_List;
                toReturn.TrainingAppointments = PT_List;

                return toReturn;

            }
        }catch (Exception ex){
            return null;
        }

        return null;
    }

    /**
     * Returns the member's VIP guests that are not on the local hidden list. The Data cast and
     * text replace run outside the try, so a null reply Data or a network exception reaches the
     * caller.
     */
    public ArrayList<VIPGuestBasic> GetVipGuests(Context context) {
        Gson gson = new Gson();
        Json api = new Json();

        // The hidden list is read once before the call, so guests hidden while the request is
        // running still show up in this result.
        String hiddenGuests = GetHiddenGuestList(context);

        MemberAccount user = GetUser(context);
        Client client = new Client();

        String json = gson.toJson(client);
        ApiCallResults results = api.LafPost3(json, "Private.svc/GetVIPGuestList", user.Username, user.Password);

        // That large negative millisecond value is swapped for 0 in the raw text before parsing,
        // and the checks below put it back into the parsed dates.
        results.Data = ((String)results.Data).replace("-62135568000000", "0");

        try {

            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);

                ArrayList<VIPGuestBasic> response = new ArrayList<>();

                for (int i = 0; i < arr.length(); i++) {
                    try {
                        VIPGuestBasic entry = (VIPGuestBasic) api.ToObject(arr.getString(i), VIPGuestBasic.class);
                        // A guest is hidden when "<GuestID>|" occurs in the stored list; for a
                        // list "12|40|", guest 40 is skipped.
                        if (hiddenGuests.indexOf(Integer.toString(entry.GuestID) + "|") == -1) {

                            // Each of the three dates that parsed as 0 is set back to the value
                            // replaced in the text above.
                            if (entry.CreateDate.getTime() == 0)
                                entry.CreateDate.setTime(-62135568000000L);

                            if (entry.ExpireDate.getTime() == 0)
                                entry.ExpireDate.setTime(-62135568000000L);

                            if (entry.IssueDate.getTime() == 0)
                                entry.IssueDate.setTime(-62135568000000L);

                            response.add(entry);
                        }
                    } catch (Exception ex) {

                    }
                }
                // A guest that fails to parse is dropped individually, so a successful call
                // returns the remaining guests, possibly an empty list.
                return response;
            }
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Hidden guests are stored in the default preferences as pipe-terminated ids, e.g. "12|40|";
     * "" means none.
     */
    public String GetHiddenGuestList(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("hiddenguests", "");
    }
    /**
     * Appends the id with a trailing pipe unless "<id>|" is already in the list, so calling twice
     * with the same id stores it once.
     */
    public void AddToHiddenGuestList(Context context, String guestID){

        String guestList = GetHiddenGuestList(context);

        //determine if guest id is in the guest list
        if(guestList.indexOf(guestID + "|") == -1) {
            //add it to the guestlist and persist the string to shared preferences

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();

            //get the pipe-delimited string if one exists
            guestList = settings.getString("hiddenguests", "");
            // Every entry ends with "|", which the indexOf checks here and in GetVipGuests depend
            // on.
            guestList += guestID + "|";

            editor.putString("hiddenguests", guestList);

            // Commit the edits!
            editor.apply();
        }

    }

    /**
     * Lists other courts available for an existing amenity booking, or null when the call fails or
     * the reply cannot be parsed.
     */
    public ArrayList<AmenityAvailability> GetAlternateCourtsForAppointment(Context context, int amenityApptID){

        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            GetAlternateCourtsForAppointmentQuery query = new GetAlternateCourtsForAppointmentQuery();
            query.AmenititesAppointmentID = amenityApptID;

            String json = gson.toJson(query);

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetAlternateCourtsForAppointment", user.Username, user.Password);
            if (results.Success){

                JSONArray arr = new JSONArray((String) results.Data);
                int additions = arr.length();
                ArrayList<AmenityAvailability> alternateCourts = new ArrayList<>(additions);

                for(int i = 0; i < additions; i++){

                    JSONObject obj = arr.getJSONObject(i);
                    String dateAndTime = obj.getString("DateAndTime");
                    int minsAvailable = obj.getInt("MinsAvailable");
                    int amenitiesID =  obj.getInt("AmenitiesID");
                    String description =  obj.getString("Description");

                    AmenityAvailability alternateCourt = new AmenityAvailability(dateAndTime,minsAvailable,amenitiesID,description);
                    alternateCourts.add(alternateCourt);
                }

                return alternateCourts;
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Moves a booking to another court and reports only the service's Success flag; exceptions
     * give false.
     */
    public boolean ChangeAppointmentCourt(Context context, int amenityAppointmentID, int newAmenityID){
        Gson gson = new Gson();
        Json api = new Json();

        try {
            MemberAccount user = GetUser(context);

            ChangeAppointmentCourtQuery query = new ChangeAppointmentCourtQuery();
            query.AmenititesAppointmentID = amenityAppointmentID;
            query.NewAmenityID = newAmenityID;

            String json = gson.toJson(query);
            ApiCallResults results = api.LafPost3(json, "Private.svc/ChangeAppointmentCourt", user.Username, user.Password);

            return results.Success;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Requests the mobile check-in secret key for this device. On success the response carries the
     * barcode id, secret key, server time and status code; on failure it carries the service's
     * StatusCode, or 3 when the error text is empty.
     */
    public BarcodeResponse RegisterDeviceForCheckin(Context context, BarcodeRequest barcodeRequest) {

        Gson gson = new Gson();
        Json api = new Json();

        BarcodeResponse response = new BarcodeResponse();

        try {
            MemberAccount user = GetUser(context);

            String json = gson.toJson(barcodeRequest);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetCustomerMobileSecretKey", user.Username, user.Password);

            // Only the pre-built response object is filled and returned.
            if(results.Success) {
                JSONObject obj = new JSONObject((String) results.Data);

                BarcodeResponse barcodeResponse= new BarcodeResponse();

                response.MobileBarcodeID =  obj.getInt("MobileBarCodeID");
                response.SecretKey = obj.getString("SecretKey");
                response.ServerTime = obj.getString("ServerTime");
                response.StatusCode = obj.getInt("StatusCode");

            }
            else {

                // The error Data must be JSON with a StatusCode when non-empty; a null Data throws
                // here and the response is returned with its default StatusCode.
                String errorData = (String) results.Data;
                if(errorData.length() > 0){
                    JSONObject obj = new JSONObject(errorData);
                    response.StatusCode = obj.getInt("StatusCode");
                }
                else {
                    // An empty error reply is reported with status 3.
                    response.StatusCode = 3;
                }
            }

            return response;

        } catch (Exception e) {

        }

        // Reached only after an exception, returning whatever fields had been filled before it.
        return response;
    }

    //Utility functions
    public String ServerTime(Context context) {
        // Returns the server's time string from a public endpoint, or "" when the call fails or
        // throws.
        Gson gson = new Gson();
        Json api = new Json();

        try {
            String json = gson.toJson((Object) null);
            ApiCallResults results = api.LafPost3(json, "Public.svc/ServerTime");
            if (results.Success) {
                return (String) results.Data;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Fetches the member's photo record with the stored credentials, returning null when the call
     * fails or the reply cannot be mapped.
     */
    public MemberPhoto GetMemberPhoto(Context context)
    {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);

        try
        {
            Client client = new Client();

            String json = gson.toJson(client);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetMemberPhoto", user.Username, user.Password);
            if(results.Success)
            {
                MemberPhoto memberPhoto = (MemberPhoto) api.ToObject((String)results.Data, MemberPhoto.class);
                return memberPhoto;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Looks up member status by the ID of the CustomerBasic saved locally through Util.LoadObject;
     * returns null if nothing is saved, the call fails or parsing throws.
     */
    public MemberStatus GetMemberStatus(Context context)
    {
        Gson gson = new Gson();
        Json api = new Json();

        Util util = new Util();

        // Runs before the try, but a null result only fails on the next line, inside the try,
        // which gives null.
        CustomerBasic customerInfo = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        try {
            int barcode = customerInfo.ID;
            // The id is serialized twice, so an ID of 123 is sent as the JSON string "\"123\""
            // rather than the number 123.
            String json = gson.toJson(gson.toJson(barcode));
            ApiCallResults results = api.LafPost3(json, "Public.svc/GetMemberStatus");
            if (results.Success) {
                MemberStatus memberStatus = (MemberStatus) api.ToObject((String) results.Data, MemberStatus.class);
                return memberStatus;
            }
        } catch (Exception e) { }

        return null;
    }

    /**
     * Looks up member status by an explicit id sent as a bare JSON number and computes its expiry
     * flag from the server time; returns null when the call fails.
     */
    public MemberStatus GetMemberStatusByID(Context context, int id)
    {
        MemberStatus status = null;
        Gson gson = new Gson();
        Json api = new Json();

        try {
            String json = gson.toJson(id);
            ApiCallResults results = api.LafPost3(json, "public.svc/GetMemberStatus");
            if(results.Success)
            {
                status = (MemberStatus) api.ToObject((String) results.Data, MemberStatus.class);

                // The expiry flag is derived from the server's own time, so a wrong device clock
                // does not change it.
                status.setExpired(status.ServerTime, status.ExpDate);
            }
            return status;
        } catch (Exception e) {
        }
        return status;
    }
    /**
     * Asks the service whether QR check-in is offered to this member; only Data equal to "true",
     * ignoring case, counts as yes, and failures give false.
     */
    public boolean IsQRCodeAvailableToMember(Context context) {
        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = GetUser(context);

        try {
            Client client = new Client();

            String json = gson.toJson(client);
            ApiCallResults results = api.LafPost3(json, "Private.svc/IsQRCodeAvailableToMember", user.Username, user.Password);

            if (results.Success) {

                return ( ( (String)results.Data).equalsIgnoreCase("true"));
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Asks whether this device is the member's active QR device, sending the id from
     * AppUtil.GetDeviceId. The reply Data is read as JSON regardless of the call's Success flag,
     * and only Success true with Value 1 returns true.
     */
    public boolean IsCustomerDeviceActiveForQRCode(Context context){

        AppUtil appUtil = new AppUtil();

        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = GetUser(context);

        BarcodeRequest request = new BarcodeRequest();
        // The device id is taken from the application context, not from the context argument.
        request.DeviceID = appUtil.GetDeviceId(App.AppContext());

        try {

            String json = gson.toJson(request);

            ApiCallResults results = api.LafPost3(json, "Private.svc/IsCustomerDeviceActiveForQRCode", user.Username, user.Password);
            // A null or non-JSON Data throws here and the method falls through to false.
            JSONObject jObj = new JSONObject((String)results.Data);

            if(jObj.getBoolean("Success")){

                // Any Value other than 1 with Success true also ends at the false below.
                if(jObj.getInt("Value") == 1){
                    return true;
                }
            }
            else {
                return false;
            }

        } catch (Exception e) {
        }

        return  false;
    }

    /**
     * Fetches a personal trainer's photo by employee id, sent as a JSON string; null on failure.
     */
    public TrainerPhoto getPersonalTrainerPhoto(Context context, String employeeID)
    {
        Gson gson = new Gson();
        Json api = new Json();
        MemberAccount user = GetUser(context);

        try
        {
            String json = gson.toJson(employeeID);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetPersonalTrainerPhoto", user.Username, user.Password);
            if(results.Success)
            {
                TrainerPhoto trainerPhoto = (TrainerPhoto) api.ToObject((String)results.Data, TrainerPhoto.class);
                return trainerPhoto;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as getPersonalTrainerPhoto but sends the id as a JSON number to a public photo
     * endpoint.
     */
    public TrainerPhoto getEmployeePhoto(Context context, int employeeID){

        Gson gson = new Gson();
        Json api = new Json();

        MemberAccount user = GetUser(context);

        try {
            String json = gson.toJson(employeeID);
            ApiCallResults results = api.LafPost3(json, "Public.svc/GetTrainerPhoto", user.Username, user.Password);

            if(results.Success)
            {
                TrainerPhoto trainerPhoto = (TrainerPhoto) api.ToObject((String)results.Data, TrainerPhoto.class);
                return trainerPhoto;
            }

        }catch (Exception e){

        }
        return  null;
    }

    /**
     * Fetches a club's amenity logo from a public endpoint and replaces Data with an AmenityLogo.
     * A mapping failure keeps Success as returned but sets CallSuccess to false with a retry
     * message.
     */
    public ApiCallResults GetClubAmenityLogo(int clubID){
        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults results = null;

        try {

            String json = gson.toJson(clubID);

            // Empty strings are passed explicitly for the credentials.
            results = api.LafPost3(json, "Public.svc/GetClubAmenityLogoBinary", "", "");

            if (results.Success){
                try{
                    results.Data = api.ToObject((String) results.Data, AmenityLogo.class);

                }catch (Exception e){
                    // Data keeps the raw reply when mapping fails, so callers should check
                    // CallSuccess before casting.
                    results.CallSuccess = false;
                    results.CallMessage = "An error occured. Please try again";
                }
            }

        } catch (Exception e) {
            results = new ApiCallResults(false, "An error occured. Please try again");
        }

        return results;
    }

    /**
     * Returns all club closures with start and end reformatted for display, or null when the call
     * fails or any closure cannot be parsed.
     */
    public ArrayList<ClubClosure> GetClubClosures(){
        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<ClubClosure> closures = new ArrayList<>();

        try {

            String json = gson.toJson(new Client());

            ApiCallResults results = api.LafPost3(json, "Public.svc/GetClubClosures");

            if(results.Success){

                JSONArray jArray = new JSONArray((String) results.Data);
                // Server dates arrive as "yyyy-MM-ddTHH:mm:ss.SSS"; once the "T" is replaced they
                // match this pattern, and they are shown in the second pattern, so 14:05 becomes
                // "2:05 PM" after the day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("M/dd/yyyy h:mm a");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject obj = jArray.getJSONObject(i);

                    String start = obj.getString("StartDate").replace("T", " ");
                    String end = obj.getString("EndDate").replace("T", " ");

                    // One unparseable date throws and discards the whole list, not just that
                    // closure.
                    start = simpleDateFormat2.format(simpleDateFormat.parse(start));
                    end = simpleDateFormat2.format(simpleDateFormat.parse(end));

                    ClubClosure closure = new ClubClosure(obj.getInt("ClubID"),
                            obj.getString("Reason"), start,
                            end, obj.getBoolean("TBDFlag"));
                    closures.add(closure);
                }

                return  closures;
            }

        } catch (Exception e) {

        }

        return  null;
    }

    /**
     * Returns the member's class reservations with ReserveDate re-read as UTC. A successful call
     * with no Data gives an empty list when Message is "no records", ignoring case, and null
     * otherwise; a failed call gives an empty list and an exception gives null.
     */
    public ArrayList<ClassReservation> GetClassReservations(Context context){

        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<ClassReservation> reservations = new ArrayList<ClassReservation>();

        try {

            MemberAccount user = GetUser(context);

            String json = "";

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetClassReservations", user.Username, user.Password);
            if (results.Success){

                // A null Message here throws, and the catch turns that into null.
                if(results.Data == null)
                {
                    if(results.Message.toLowerCase().equals("no records")){
                        return reservations;
                    }
                    return null;
                }
                JSONArray array = new JSONArray((String) results.Data);
                for(int i = 0; i < array.length(); i++){
                    ClassReservation line = (ClassReservation) api.ToObject(array.get(i).toString(), ClassReservation.class);

                    try{

                        // The server's "T" separator and "Z" suffix are rewritten to fit this
                        // pattern, and parsing uses UTC.
                        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSz");
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        JSONObject obj = new JSONObject(array.get(i).toString());
                        // If this re-parse fails, ReserveDate keeps the value ToObject produced
                        // and the reservation is still added.
                        String res = obj.getString("ReserveDate").replace("T", " ").replace("Z", "+00:00");
                        Date date  = isoFormat.parse(res);
                        line.ReserveDate = date;

                    }
                    catch (Exception e)
                    {

                    }

                    reservations.add(line);
                }
            }
            // Also reached when the call fails, so failure and no reservations both give an empty
            // list.
            return reservations;

        } catch (Exception e) {
            return  null;
        }
    }

    /**
     * Cancels a class reservation by id and returns the service result, or a generic failure when
     * anything throws.
     */
    public ApiCallResults CancelClassReservation(Context context, int reservationID){

        Gson gson = new Gson();
        Json api = new Json();

        try {

            MemberAccount user = GetUser(context);
            String json = gson.toJson(reservationID);

            ApiCallResults result = api.LafPost3(json, "Private.svc/CancelClassReservation", user.Username, user.Password);
            return result;

        } catch (Exception e) {
            return  new ApiCallResults(false,"An error occured. Please try again");
        }
    }



    /**
     * Reserves a class, telling the service whether this replaces an existing booking; on success
     * Data becomes a ClassReservation mapped with standard date handling.
     */
    public ApiCallResults CreateClassReservation(Context context, int classID, boolean isSwapping){

        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults results = new ApiCallResults();

        try{

            MemberAccount user = GetUser(context);
            ClassReservationRequest request = new ClassReservationRequest() ;
            request.ClassSchedulesID = classID;
            request.IsSwapping = isSwapping;

            String json = gson.toJson(request);

            results = api.LafPost3(json, "Private.svc/CreateClassReservationV2", user.Username, user.Password);

            // ToObjectWithStandardDates is used here instead of ToObject, so the dates in this
            // reply are read through that method's handling.
            if(results.Success){
                //PROCESS OBJECT JSON
                results.Data = api.ToObjectWithStandardDates((String)results.Data, ClassReservation.class);
            }
            return results;

        } catch (Exception e) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Checks whether a class can still be reserved; on success Data becomes a
     * ClassAvailableToReserve. A mapping failure sets CallSuccess false with a retry message but
     * keeps Success as returned.
     */
    public ApiCallResults ReserveClassCheckAvailable(Context context, int classId){

        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults results;
        try{

            MemberAccount user = GetUser(context);

            String json = gson.toJson(classId);

             results = api.LafPost3(json, "Private.svc/ClassIsAvailableToReserve", user.Username, user.Password);
             if(results.Success){
                 //PROCESS OBJECT JSON
                try{
                    // Data stays as the raw reply when mapping fails.
                    results.Data = api.ToObject((String)results.Data, ClassAvailableToReserve.class);
                }catch(Exception e){
                    results.CallSuccess = false;
                    results.CallMessage = "An error occured. Please try again";
                }
             }
             return results;

        } catch (Exception e) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }

    }

    //Banner Logic
    public ApiCallResults GetBanners(Context context, String bannerRequest, boolean isLoggedInOrClubPreSelected){

        // Fetches home-screen banners from a public endpoint, or from a per-customer private
        // endpoint when the user is logged in or a club is pre-selected. When a configuration is
        // returned its refresh and rotate intervals are stored. On any path without an exception,
        // Data ends up as the banner list, empty when the call failed; an exception returns null.
        Gson gson = new Gson();
        Json api = new Json();

        ArrayList<Banner> banners = new ArrayList<>();

        ApiCallResults results = new ApiCallResults();
        try {

            MemberAccount user = GetUser(context);
            Lib lib = new Lib();

            String json = gson.toJson(bannerRequest);

            // Only the private branch sends credentials; the public call goes out without them.
            if(!isLoggedInOrClubPreSelected){
              results = api.LafPost3(json, "public.svc/GetBanners");
            }
            else{
                results = api.LafPost3(json, "Private.svc/GetBannersByCustomerID", user.Username, user.Password);
            }

            if (results.Success) {

               JSONObject jobj = new JSONObject(results.Data.toString());

                // These defaults are used only locally; preferences are written only when the
                // reply includes a configuration.
                int refreshInMinutes = 0;
                int rotateInSeconds = 3;

                // Store the banner refresh and rotate intervals when a configuration is returned
                if(jobj.get("BannerConfiguration") != null){

                    // The configuration object is re-serialized to text and mapped to
                    // BannerConfiguration before its intervals are stored.
                    String bannerConfig =  jobj.get("BannerConfiguration").toString();

                    if(bannerConfig != ""){

                        BannerConfiguration bannerConfiguration = (BannerConfiguration) api.ToObject(bannerConfig, BannerConfiguration.class);
                        refreshInMinutes = bannerConfiguration.RefreshInterval;
                        rotateInSeconds = bannerConfiguration.RotateInterval;

                        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("HomeScreen_BannerRefreshInMinutes", refreshInMinutes);
                        editor.putInt("HomeScreen_BannerRotateInSeconds", rotateInSeconds);
                        editor.apply();
                    }
                }

                // A missing "Banners" key throws and makes the whole call return null.
                JSONArray array = (JSONArray )jobj.get("Banners");

                for(int i = 0; i < array.length(); i++) {

                    Banner line = (Banner) api.ToObject(array.get(i).toString(), Banner.class);

                    try{
                        // EndDate is re-parsed as UTC with "T" and "Z" rewritten as for class
                        // reservations; on failure the value from ToObject is kept and the banner
                        // is still added.
                        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSz");
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        JSONObject obj = new JSONObject(array.get(i).toString());
                        String res = obj.getString("EndDate").replace("T", " ").replace("Z", "+00:00");
                        Date date  = isoFormat.parse(res);
                        line.EndDate = date;
                    }
                    catch (Exception ex){

                    }
                    banners.add(line);
                }
            }

        } catch (Exception e) {
            // The null return here is the only way callers can tell an exception from an empty
            // banner list.
            return null;
        }

        // Overwrites Data even after a failed call, replacing the service reply with the list that
        // is still empty.
        results.Data = banners;
        return   results;
    }

    /**
     * Fetches one banner's image from a public endpoint and maps it to BannerImage; returns null
     * on failure or when the reply is not valid JSON.
     */
    public BannerImage GetBannerImage(Context context, int bannerID){
        Gson gson = new Gson();
        Json api = new Json();

        BannerImage bannerImage = null;

        try {
            String json = gson.toJson(bannerID);
            ApiCallResults results = api.LafPost3(json, "public.svc/GetBannerImageBinary");

            if (results.Success) {

                JSONObject jObj = new JSONObject(results.Data.toString());

               bannerImage = (BannerImage) api.ToObject(results.Data.toString(), BannerImage.class);

            }

        } catch (Exception e) {

        }

        return bannerImage;

    }

    /**
     * Reports server status; a successful call returns the mapped ServerStatus with WebSuccess
     * true and the HTTP code and message copied in. A mapping failure returns the pre-built status
     * with WebSuccess false, and an exception does the same.
     */
    public ServerStatus GetServerStatus()
    {
        ServerStatus status = new ServerStatus();
        Json api = new Json();
        ApiCallResults results = new ApiCallResults();

        try {
            results = api.LafPost3("", "Public.svc/GetServerStatus", "", "");
            if(results.Success)
            {
                try
                {
                    // status is replaced by the mapped object, so the web fields below are set on
                    // the returned instance.
                    status = (ServerStatus) api.ToObject((String)results.Data, ServerStatus.class);
                    results.CallMessage = ""; //clear out the error message
                    status.WebSuccess = true;
                    status.WebStatusCode = Integer.toString(results.CallStatusCode);
                    status.WebStatusMag = results.CallStatusMessage;
                    return status;
                }
                catch (Exception e)
                {
                    // These writes to results only change a local object, since the caller
                    // receives status.
                    results.CallSuccess = false;
                    results.CallMessage = "An error occured. Please try again";
                    status.WebSuccess = false;
                    status.WebStatusCode = Integer.toString(results.CallStatusCode);
                    status.WebStatusMag = results.CallStatusMessage;
                }
            }
        } catch (Exception e) {
            status.WebSuccess = false;
        }
        return status;
    }

    /**
     * Fetches workout-calendar sync records with the same wrapping, parsing and failure handling
     * as GetPTVideoUpdates2.
     */
    public ApiCallResults GetWorkoutCalendarUpdates(Context context, String cmdDataJson) {
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(cmdDataJson);
            ApiCallResults results = api.LafPost3(json, "Private.svc/GetWorkoutCalendarUpdates",
                    user.Username, user.Password);

            if (results.Success) {
                try {
                    SyncDataResults syncDataResults = new SyncDataResults();
                    ArrayList<SyncData> data = new ArrayList<>();
                    // The bare array reply is wrapped as {"Value": ...} so it can be read through
                    // getJSONArray.
                    JSONObject Result = new JSONObject("{\"Value\":" + results.Data + "}");
                    JSONArray array = Result.getJSONArray("Value");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        data.add(new SyncData(obj.getString("Action"), obj.getString("TableName"), obj.getString("Data")));
                    }
                    syncDataResults.syncData = data;
                    syncDataResults.UTCServerTime = results.UTCServerTime;
                    results.Data = syncDataResults;

                } catch (Exception e) {
                    results.CallSuccess = false;
                    results.CallMessage = e.getMessage();
                }
            }
            return results;
        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Adds a calendar entry and returns the service's result object; when the call fails or
     * throws, a default-constructed result is returned instead.
     */
    public NewWorkoutCalendarEntryResult AddWorkoutCalendarEntry(Context context, NewWorkoutCalendarEntry newWorkoutCalendarEntry){
        NewWorkoutCalendarEntryResult result = new NewWorkoutCalendarEntryResult();
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(newWorkoutCalendarEntry);
            ApiCallResults results = api.LafPost3(json, "Private.svc/AddWorkoutCalendarEntry",
                    user.Username, user.Password);

            if(results.Success)
            {
                // Replaces the pre-built result only when the call succeeds and maps cleanly.
                result = (NewWorkoutCalendarEntryResult) api.ToObject((String)results.Data, NewWorkoutCalendarEntryResult.class);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Updates a calendar note and returns the integer the service sends back as Data, or 0 when
     * the call fails, throws, or Data is not a number.
     */
    public int UpdateWorkoutCalendarNote(Context context, WorkoutCalendarNote note){
        int result = 0;
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(note);
            ApiCallResults results = api.LafPost3(json, "Private.svc/UpdateWorkoutCalendarNote",
                    user.Username, user.Password);

            if(results.Success)
            {
                // Data must be plain digit text, as in "42"; any other text throws and leaves 0.
                result = Integer.parseInt((String)results.Data);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Hides a calendar event and returns the service's integer reply, with the same 0 fallback as
     * UpdateWorkoutCalendarNote.
     */
    public int HideCalendar(Context context, WorkoutCalendarDeletedEvent deletedEvent){
        int result = 0;
        Gson gson = new Gson();
        Json api = new Json();
        try {
            MemberAccount user = GetUser(context);
            String json = gson.toJson(deletedEvent);
            ApiCallResults results = api.LafPost3(json, "Private.svc/HideWorkoutCalendarEvent",
                    user.Username, user.Password);

            if(results.Success)
            {
                result = Integer.parseInt((String)results.Data);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the clubs to watch with geofencing; the list is empty on failure, and a
     * transport-level failure is also reported through TrackingLib under "GF_GetGeofenceClubs".
     */
    public ArrayList<GeofenceClub> GetGeofenceClubs(Context context){
        Json api = new Json();

        ArrayList<GeofenceClub> clubs = new ArrayList<>();

        try {

            MemberAccount user = GetUser(context);

            // The request body is an empty string, not a JSON value.
            String json = "";

            ApiCallResults results = api.LafPost3(json, "Private.svc/GetGeofenceClubs", user.Username, user.Password);
            if (results.Success){

                JSONArray array = new JSONArray((String) results.Data);
                for(int i = 0; i < array.length(); i++){
                    GeofenceClub club = (GeofenceClub) api.ToObject(array.get(i).toString(), GeofenceClub.class);
                    clubs.add(club);
                }
            } else{
                // Only CallSuccess false is tracked, so a reachable server that rejects the
                // request is not reported.
                if(results.CallSuccess == false){
                    //TRACK
                    TrackingLib trackingLib = new TrackingLib();
                    trackingLib.ErrorTrack(App.AppContext(), "GF_GetGeofenceClubs", results.CallMessage);
                }
            }

        }catch (Exception e) {

        }
        return clubs;
    }

    /**
     * Queues the club-alert flags through LazyApiCallLib without calling process(), so sending
     * waits for a later processing of the queue. Returns true unless an exception is thrown while
     * serializing or queuing; the queuing result is ignored.
     */
    public boolean UpdateClubAlertFlags(Context context, ClubAlertFlags alertFlags)
    {
        boolean success = true;

        try
        {
            Gson gson = new Gson();
            String json = gson.toJson(alertFlags);
            LazyApiCallLib lazyApiCallLib = new LazyApiCallLib();

            // Unlike RecordVideoRating, nothing here triggers processing of the queue.
            lazyApiCallLib.addLazyApicall(true, "Private.svc/UpdateClubAlertFlags", json);
        }
        catch(Exception e)
        {
            success = false;
        }


        return success;
    }

    /**
     * Sends the geofence location state immediately using credentials read through the application
     * context and returns the service result.
     */
    public ApiCallResults UpdateClubAlertFlag_GeoFenceLocationState(int geoFenceLocationState)
    {
        Gson gson = new Gson();
        Json api = new Json();
        NetLib netLib = new NetLib();

        try {
            MemberAccount user = GetUser(App.AppContext());
            String json= gson.toJson(geoFenceLocationState);
            return api.LafPost3(json, "Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", user.Username, user.Password);

        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Queues the QR club-alert switch for later sending and returns true unless queuing throws.
     */
    public boolean UpdateClubAlertFlag_QRClubAlertOn(int enable)
    {
        boolean success = true;

        try
        {
            LazyApiCallLib lazyApiCallLib = new LazyApiCallLib();
            // String.valueOf(1) is "1", the same text gson.toJson(1) produces, so the queued body
            // matches what UpdateQRClubAlertOn sends directly.
            lazyApiCallLib.addLazyApicall(true, "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", String.valueOf(enable));
        }
        catch(Exception e)
        {
            success = false;
        }


        return success;

    }

    /**
     * Sends the geofence location state immediately and returns only Success, false on any
     * exception.
     */
    public boolean UpdateGeoFenceLocationState(Context context, int geoFenceLocationState)
    {
        Gson gson = new Gson();
        Json api = new Json();
        ApiCallResults results;

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(geoFenceLocationState);
            results = api.LafPost3(json, "Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", user.Username, user.Password);

            return results.Success;
        } catch (Exception e) {

        }

        return false;

    }

    /**
     * Sends the QR club-alert switch immediately and returns only Success, false on any exception.
     */
    public boolean UpdateQRClubAlertOn(Context context, int enable)
    {
        Gson gson = new Gson();
        Json api = new Json();
        ApiCallResults results;

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(enable);
            results = api.LafPost3(json, "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", user.Username, user.Password);

            return results.Success;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Checks the member into a club by code, sent as a JSON string, and returns the service result
     * or a failure carrying the exception message.
     */
    public ApiCallResults CheckIntoClub(Context context, String clubCode){
        Gson gson = new Gson();
        Json api = new Json();
        ApiCallResults returnResults;

        try {
            MemberAccount user = GetUser(context);
            String json= gson.toJson(clubCode);
            returnResults = api.LafPost3(json, "Private.svc/CheckIntoClub", user.Username, user.Password);

            return returnResults;
        } catch (Exception e) {
            return new ApiCallResults(false, e.getMessage());
        }

    }

    /**
     * Creates a login through the public QR-code endpoint and, on success, replaces Data with a
     * CreateAccountResponse; any exception gives a failure carrying its message.
     */
    public ApiCallResults QRCodeCreateLogin(CreateAccountRequest createAccountRequest){
        Gson gson = new Gson();
        Json api = new Json();

        ApiCallResults result;

        try{

            String json= gson.toJson(createAccountRequest);
            result = api.LafPost3(json, "Public.svc/QRCodeCreateLogin");
            if(result.Success){
                result.Data = (CreateAccountResponse) api.ToObject((String)result.Data, CreateAccountResponse.class);
            }
        }
        catch(Exception e){
            result = new ApiCallResults(false, e.getMessage());
        }

        return result;

    }

}
