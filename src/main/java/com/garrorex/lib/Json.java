/*
 * Sends requests to the app's API and turns the replies into ApiCallResults or Gson-built objects.
 * Get and Post2 check connectivity, call G2Http with a full URI and copy its outcome. Post2 also
 * adds a DeviceID header and, for URIs containing "private", an AuthToken header read from the
 * "private_preferences" store. LafPost3 sits above Post2: it gates calls on the stored
 * DeviceRegistered flag and on IsAllowToMakeCall's token-expiry check, wraps the value in a
 * request envelope, then either unpacks the reply's Success, Message, Value and UTCServerTime or
 * reacts to a 401 reason header. ToObject and ToObjectWithStandardDates map JSON text onto a
 * class, each with its own Date adapter.
 */
package com.garrorex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Client;
import com.garrorex.app.AppUtil;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.services.ServiceUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class Json {

        public String ErrorMsg="";
        /**
         * Base URL taken from the Url_API string resource; LafPost3 puts it in front of any method
         * that does not start with "http".
         */
        public String URL_API = App.AppContext().getResources().getString(R.string.Url_API);

        /**
         * When App.UrlOverride is set, the base URL is replaced by the App.ApiUrls entry at
         * App.UrlOverideId, so the choice is fixed for each instance at construction.
         */
        public Json(){
            if (App.UrlOverride)
                URL_API = App.ApiUrls[App.UrlOverideId];
        }

        /**
         * Method is used as the whole URI and no headers are sent. On an HTTP failure or an
         * exception only the generic message is set; unlike Post2, the status code and headers are
         * not copied.
         */
        public ApiCallResults Get(String Method)
        {
            String URI = Method;
            ApiCallResults results;
            results = new ApiCallResults();

            try {

                // A negative connection state means no network, so the call returns at once
                // without touching G2Http.
                if (Lib.ConnectionState() < 0) {
                    results = new ApiCallResults(false,"No network connection");
                    return results;
                }   // if

                G2Http G2Http = new G2Http(App.AppContext());
                G2HttpCallResults G2Result = G2Http.Get(URI);
                if (G2Result.HttpSuccess)
                {
                    results.CallSuccess = true;
                    results.Data = G2Result.Data;
                    results.CallMessage = "";

                }
                else {
                    results.CallSuccess = false;
                    results.CallMessage = "An error has occurred. Please try again.";
                }

            } catch (Exception e) {
                results.CallSuccess = false;
                results.CallMessage = "An error has occurred. Please try again.";
            } // try

            return results;

        } // Get

        /**
         * Method must be a complete URI here; LafPost3 builds it. The result carries the status
         * code and message on both paths, and on failure it also carries the response headers,
         * which LafPost3 reads for the 401 reason.
         */
        public ApiCallResults Post2(String Json,String Method,String ContentType,String Accept)
        {
            String URI = Method;
            ApiCallResults results;
            results = new ApiCallResults();

            try {

                if (Lib.ConnectionState() < 0) {
                    results = new ApiCallResults(false,"No network connection");
                    return results;
                }   // if

                String DeviceID = new AppUtil().GetDeviceId(App.AppContext());

                HashMap<String, String> HttpHeaders = new HashMap<String, String>();
                HttpHeaders.put("DeviceID", DeviceID);

                // The token stored under "Token" is attached only for URIs that contain "private"
                // in any letter case; a missing token is sent as an empty header value.
                if (Method.toLowerCase().contains("private"))
                {
                    SharedPreferences Prefs = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE);
                    String Token = Prefs.getString("Token","");
                    HttpHeaders.put("AuthToken", Token);
                }
                G2Http G2Http = new G2Http(App.AppContext());
                G2HttpCallResults G2Result = G2Http.Post(URI, Json, HttpHeaders,ContentType,Accept);
                if (G2Result.HttpSuccess)
                {
                    results.CallSuccess = true;
                    results.Data = G2Result.Data;
                    results.CallMessage = "";
                    results.CallStatusCode = G2Result.HttpStatusCode;
                    results.CallStatusMessage = G2Result.HttpMessage;
                }
                else {
                    results.CallSuccess = false;
                    results.CallMessage = G2Result.Message;

                    // For a 401 whose "reason" header is "device", the server's "message" header
                    // replaces the G2Http message, so the caller shows the server's own
                    // explanation.
                    if (G2Result.HttpStatusCode == 401 && G2Result.HttpHeaders.containsKey("reason") && G2Result.HttpHeaders.get("reason").equalsIgnoreCase("device"))
                    {
                        results.CallMessage = G2Result.HttpHeaders.get("message");
                    }

                    results.CallStatusCode = G2Result.HttpStatusCode;
                    results.CallStatusMessage = G2Result.HttpMessage;
                    results.HttpHeaders = G2Result.HttpHeaders;
                }

            } catch (Exception e) {

                // Status code and headers are left unset here, so an exception yields a plain
                // failure with the generic message.
                results.CallSuccess = false;
                results.CallMessage = "An error has occurred. Please try again.";
            } // try

            return results;

        } // Post2

        public ApiCallResults LafPost3(String Value, String Method)
        {
           return  LafPost3(Value, Method,"","");
        }

        /**
         * Value must already be JSON text, because it is spliced into the envelope unescaped;
         * Method may be a relative path or a full URL. Success, Message and Data describe the
         * API's own answer, while CallSuccess only says whether the HTTP call worked.
         */
        public ApiCallResults LafPost3(String Value, String Method,String ContentType,String Accept ) {
            ApiCallResults results = new ApiCallResults();

            SharedPreferences Prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            // Until registration stores DeviceRegistered as true, only methods whose lowercase
            // name contains one of the four names below may go through; all others fail without
            // any network call.
            boolean IsAppRegistered = Prefs.getBoolean("DeviceRegistered", false);

            if (!IsAppRegistered &&
                    !Method.toLowerCase().contains("saveuserpushsettings") &&
                    !Method.toLowerCase().contains("getserverstatus") &&
                    !Method.toLowerCase().contains("trackapperror") &&
                    !Method.toLowerCase().contains("qrcodecreatelogin")) {
                results.CallSuccess = false;
                results.CallMessage = "An error has occurred. Please try again.";
                return results;
            }

            // Private methods are refused when their token expiry is missing, unreadable or past;
            // IsAllowToMakeCall also starts re-authentication when needed.
            if (!IsAllowToMakeCall(Method)) {
                results.CallSuccess = false;
                results.CallMessage = "InValid Token. Please try again later.";
                return results;
            }

            Gson gson = new Gson();
            String RequestPayload;
            Client client = new Client();

            // Example: Value "{\"Id\":5}" gives {"request":{"Client":{...},"Value":{"Id":5}}},
            // with Client serialized by Gson; an empty Value leaves out the Value key.
            if (Value.equals(""))
            {
                RequestPayload = "{\"request\":{\"Client\":" + gson.toJson(client) + "}}";
            }
            else {
                RequestPayload = "{\"request\":{\"Client\":" + gson.toJson(client) + ",\"Value\":" + Value + "}}";
            }
            // Method must be at least four characters long, because this substring(0,4) runs
            // outside any try block.
            if (Method.substring(0,4).equalsIgnoreCase("http")){
                results = Post2(RequestPayload, Method,ContentType,Accept);
            }
            else {
                results = Post2(RequestPayload, URL_API + Method,ContentType,Accept);
            }

            if (results.CallSuccess) {
                try {
                    // Tracking calls skip reply parsing: Success is forced to true and Data is
                    // emptied.
                    if (Method.toLowerCase().indexOf("trackapperror") > 0 || Method.toLowerCase().indexOf("trackappuser") > 0  )
                    {
                        results.Success = true;
                        results.Data = "";
                    } else
                    {
                        // Each key is copied only when present, so missing keys keep their
                        // defaults. A body that is not a JSON object is swallowed by the empty
                        // catch, and Data then stays as the raw body text.
                        JSONObject root = new JSONObject((String) results.Data);
                        if (root.has("Success")) {
                            results.Success = root.getBoolean("Success");
                        }
                        if (root.has("Message")) {
                            results.Message = root.getString("Message");
                        }
                        if (root.has("Value")) {
                            results.Data = root.getString("Value");
                        }
                        if (root.has("UTCServerTime")) {
                            results.UTCServerTime = root.getString("UTCServerTime");
                        }
                    }

                } catch (Exception e) {

                }
            }
            else
            {
                // The failure path sets Success to false and mirrors CallMessage into Message, so
                // callers that read only Message still see the reason.
                results.Success = false;

                if (Method.toLowerCase().indexOf("trackapperror") > 0 || Method.toLowerCase().indexOf("trackappuser") > 0  )
                {
                    results.Data = "An error has occurred. Please try again.";
                }

                results.Message = results.CallMessage;

                // A 401 whose "reason" header is "device" or "login" resets local state; any other
                // reason only returns the failure. Reading HttpHeaders relies on Post2's failure
                // path having copied the headers.
                if (results.CallStatusCode == 401 && results.HttpHeaders.containsKey("reason"))
                {
                    // Clearing both the stored flag and App.deviceIsRegistered means the next
                    // LafPost3 refuses every method except the whitelisted ones.
                    if (results.HttpHeaders.get("reason").equalsIgnoreCase("device"))
                    {
                        SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE).edit();
                        editor.putBoolean("DeviceRegistered", false);
                        editor.apply();
                        App.deviceIsRegistered = false;
                    }
                    else if (results.HttpHeaders.get("reason").equalsIgnoreCase("login"))
                    {
                        // After the logged-in flag is cleared, MainActivity is started from the
                        // application context, which Android allows only with
                        // FLAG_ACTIVITY_NEW_TASK.
                        new com.garrorex.api.Lib().SetLoggedInFlag(App.AppContext(),false);

                        Intent intent = new Intent(App.AppContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.AppContext().startActivity(intent);
                    }
                }
            }


            return results;
        }


        /**
         * Only methods containing "private" are checked; all other methods are allowed. Returns
         * false when no expiry date is stored, or when the token has expired by server-adjusted
         * time.
         */
        private boolean IsAllowToMakeCall(String Method )
        {

            boolean allowed = true;

            // ServerTimeDiff holds seconds and reads as 0 when it was never stored.
            long ServerTimeDiff =  App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getLong( "ServerTimeDiff", 0);

            if  ( (Method.toLowerCase().contains("private")) )
            {
                SharedPreferences Prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                String sDtTokenExp    = Prefs.getString("TokenExpDate","");
                if (  "".equals(sDtTokenExp) )
                {
                    ServiceUtil.ReAuthenticate(true);
                    allowed = false;
                }
                else
                {
                    Date DtTokenExp = Lib.ConvertStringToUTCDate( sDtTokenExp );
                    Date CurrentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
                    // The device time is shifted by ServerTimeDiff to estimate the server's clock.
                    // Example: a device clock of 12:00:30 with a stored difference of 30 gives
                    // 12:00:00 as the time compared with the expiry.
                    long ServerAdjCurrentTime = CurrentDate.getTime() - ServerTimeDiff * 1000;  // convert ServerTimeDiff seconds to milliseconds

                    // An expiry date that cannot be parsed counts as expired. On expiry, the three
                    // timers in the default preferences are set to 0.
                    if ((DtTokenExp == null) || (DtTokenExp.getTime() < ServerAdjCurrentTime)) {

                        allowed = false;
                        Log.d("krg","Json: Token Expired, reset timers.");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext()  );
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastLongTime", (long) 0);
                        editor.putLong("lastShortTime", (long) 0);
                        editor.putLong("lastReAuthLongTime", (long) 0);
                        editor.apply();

                    }

                    // re-authenticate when the token expires within the next minute
                    if (     (DtTokenExp != null)
                            && (DtTokenExp.getTime() < ServerAdjCurrentTime + 60000)
                            ) {

                         // This also runs for a token that has already expired, so such a call is
                         // both blocked and followed by re-authentication. Example: an expiry of
                         // 12:00:45 against an adjusted time of 12:00:00 is not expired, so the
                         // call is allowed, but 45 seconds is under the 60000 ms margin, so
                         // re-authentication starts anyway.
                         ServiceUtil.ReAuthenticate(true);
                    }


                }
            }

            return allowed;

        }

        /**
         * Date fields are read with JsonLAFDateDeserializer. Any failure in Gson yields a new
         * instance of cls from its no-argument constructor, or a bare Object if that also fails,
         * so no exception reaches the caller and the result must be cast.
         */
        public Object ToObject(String Value, Class<?> cls) {
            Object result;

            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class,new JsonLAFDateDeserializer())

                        .create();

                result =  gson.fromJson(Value,cls);
            }
            catch (Exception e) {
                try {
                    result = cls.newInstance();
                }
                catch (Exception e2) {
                    result = new Object();
                }
            }
            return result ;
        }

        /**
         * Works like ToObject but uses JsonDateDeserializer, which honours "Z" and numeric
         * offsets, whereas JsonLAFDateDeserializer drops "Z" and parses with patterns that have no
         * zone.
         */
        public Object ToObjectWithStandardDates(String Value, Class<?> cls) {
            Object result;

            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class,new JsonDateDeserializer())

                        .create();

                result =  gson.fromJson(Value,cls);
            }
            catch (Exception e) {
                try {
                    result = cls.newInstance();
                }
                catch (Exception e2) {
                    result = new Object();
                }
            }
            return result ;
        }

    }
