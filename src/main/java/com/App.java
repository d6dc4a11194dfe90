package com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.RefreshService;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.UpgradeUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Application subclass that keeps process-wide static state (brand, version, registration and
 * timing flags) filled in during onCreate, and offers static helpers for screen and event tracking
 * that other code calls without an instance.
 */
public class App extends Application {
    public static final String TAG = "VolleyTag";
    /**
     * Filled in onCreate by parsing the brand_id string resource; BrandIdString keeps the raw text
     * it was parsed from.
     */
    public static int BrandId;
    public static String BrandIdString;
    public static String BrandName;
    public static String BrandNameAbbreavation;
    public static int ClubBrandId;
    public static String VersionName = "";
    public static int VersionCode;
    /**
     * Mirrors the stored "firstRun" flag read in onCreate, so it is true only on the launch before
     * that flag is written as false.
     */
    public static boolean firstRun;
    /**
     * Defaults to true until onCreate overwrites it with the production boolean resource.
     */
    public static boolean Prod = true;
    public static int VariantId;
    public static boolean deviceIsRegisteredGCM = false;
    /**
     * Millisecond timestamp of the last time CheckStatus returned true; 0 means it has never been
     * called.
     */
    public static long lastStatusCheck = 0;
    public static long NewVersionCheckTime = 0;
    public static boolean NewVersionCheckProcessed = false;
    public static boolean NewVersionCheckInProgress = false;
    public static HashMap<String, Object> Data = new HashMap<>();
    /**
     * Parallel to ActivityTrackingNames: GetTrackingName matches entry i here and returns entry i
     * there, so both arrays must keep the same order and length.
     */
    public static String[] ActivityNames;
    public static String[] ActivityTrackingNames;
    public static boolean BannerStart = true;
    /**
     * Set to the application context in onCreate; AppContext, isServiceRunning, FireBaseTracking
     * and RegisterDevice all read it, so they need onCreate to have run first.
     */
    private static Context context;
    /**
     * Local broadcast action handled by msgBroadcastReceiver, which shows the intent's "msg" extra
     * as a centred toast.
     */
    public static String Action_Toast = "com.laf.Action_Toast";
    /**
     * ApiUrls and DataUrls are parallel arrays whose index 0 is the "Default" entry.
     */
    public static String[] ApiUrls = new String[]{"Default", "https://api-test.example/test1/Services/", "https://api-test.example/test2/Services/", "https://api-test.example/test3/Services/", "https://api-test.example/test4/Services/", "https://api-test.example/test5/Services/", "https://api.example/staging/Services/"};
    public static String[] DataUrls = new String[]{"Default", "http://api-test.example/test1/Data/", "http://api-test.example/test2/Data/", "http://api-test.example/test3/Data/", "http://api-test.example/test4/Data/", "http://api-test.example/test5/Data/", "https://api.example/staging/Data/"};
    public static boolean UrlOverride = false;
    public static int UrlOverideId = 0;
    /**
     * Time of the previous onActivityStateChanged call, used to debounce repeated activity state
     * events.
     */
    private static long _appStateChangeTime = 0;
    private static FirebaseAnalytics mFirebaseAnalytics;
    BroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    private boolean IsTaskingRunning = false;
    public static String clubSearchType = "";
    public static boolean deviceIsRegistered = false;
    public static boolean deviceRegistrationFailed = false;

    /**
     * Returns the context stored in onCreate, or null if called before onCreate has run.
     */
    public static Context AppContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are available before onCreate and
        // anything it calls executes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Assigned before the geofence, receiver and preference work below, since those paths read
        // context or AppContext().
        context = getApplicationContext();

        ActivityNames = getResources().getStringArray(R.array.activity_names);
        ActivityTrackingNames = getResources().getStringArray(R.array.activity_tracking_names);
        BrandIdString = getResources().getString(R.string.brand_id);
        BrandName = getResources().getString(R.string.brand_name);
        BrandNameAbbreavation = getResources().getString(R.string.brand_name_abbreaviation);
        // These parses run outside the try block below, so a non-numeric brand_id or club_brand_id
        // resource throws out of onCreate.
        BrandId = Integer.parseInt(BrandIdString);
        ClubBrandId = Integer.parseInt(getResources().getString(R.string.club_brand_id));
        Prod = getResources().getBoolean(R.bool.production);
        VariantId = getResources().getInteger(R.integer.app_variant_id);

        // Request the location once
        GPSTracker gpsTracker = new GPSTracker(App.this);
        // One-shot location request: location updates are stopped immediately after the first
        // request.
        gpsTracker.getLocation();
        gpsTracker.stopUsingGPS();

        // See if QRClubAlerts are set to "ON".  Then start the geofencing.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, and only the value 1 starts geofencing; any other value leaves
        // it off.
        int alertSetting = sharedPreferences.getInt("QRClubAlertOn", 0);
        if (alertSetting == 1) {
            GeofenceLib geofenceLib = new GeofenceLib(context);
            geofenceLib.start(false);
        }

        if (msgReceiver == null) msgReceiver = new msgBroadcastReceiver();
        intentFilters = new IntentFilter();
        intentFilters.addAction(Action_Toast);
        // Registered only for Action_Toast with LocalBroadcastManager, so only in-process
        // broadcasts reach the toast receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, intentFilters);

        try {
            // Get Version Code and Name
            PackageManager manager = getPackageManager();
            // A NameNotFoundException here goes to the outer catch, which skips all the version,
            // first-run and registration steps that follow.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            VersionCode = info.versionCode;
            VersionName = info.versionName;

            // Run once when app is first installed
            firstRun = App.AppContext().getSharedPreferences("private_preferences", 0).getBoolean("firstRun", true);
            if (firstRun) {
                AppUtil appUtil = new AppUtil();

                // Download a copy of the club DB
                appUtil.DownloadClubDB(true);

                AnalyticsLib.TrackEvent("Open App", "First Activity", "OpenApp_" + VersionName);

                TrackingLib trackingLib = new TrackingLib();
                trackingLib.UserTrack(context, "FirstTimeInstall");

                // Start the refresh service
                Intent i = new Intent(context, RefreshService.class);
                context.startService(i);

                // Update the first Run setting
                SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();

                // The flag is written only after the club DB download, tracking and RefreshService
                // start have been kicked off, so they happen once per install while stored data
                // survives.
                editor.putBoolean("firstRun", false);
                editor.apply();

                // Set a default calendar if none is chosen
                UserPreferences up = (new AppUtil()).GetUserPreferences(context);
                // A calendarId of 0 means no calendar has been chosen, so the default is set.
                if (up.calendarId == 0) {
                    UpgradeUtil upgradeUtil = new UpgradeUtil();
                    upgradeUtil.SetDefaultCalender(context);
                }
            } else if (App.AppContext().getSharedPreferences("private_preferences", 0).getString("gcm_registration_id", "").length() == 0) {
                // Register Device for Push Notifications
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String registrationId = instanceIdResult.getToken();

                                // Save the id
                                SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
                                editor.putString("gcm_registration_id", registrationId);
                                // commit writes synchronously, so the RegisterDevice task started
                                // next can already read the saved id.
                                editor.commit();

                                // Now register the device with our DB
                                new RegisterDevice().execute();
                            }
                        });
            }

            // Determine if there has been a change in App Version Code, if so run database code to update data
            int versionCode = App.AppContext().getPackageManager().getPackageInfo(App.AppContext().getPackageName(), 0).versionCode;
            // A stored 0 means no version has been recorded yet.
            int codeWhenLastRun = App.AppContext().getSharedPreferences("private_preferences", 0).getInt("CurrentAppVersionId", 0);

            // Example: stored 40 and installed 42 runs MigrateData(context, 40, 42) and records 42
            // only if it returns true; on false, 40 stays stored and migration is retried on the
            // next launch. Stored 0, or an equal or lower value, takes the else branch instead.
            if (codeWhenLastRun > 0 && versionCode > codeWhenLastRun) // If zero, it is the first time this code was run
            {
                // Migrate the data, if models have changed
                UpgradeUtil upgradeUtil = new UpgradeUtil();
                if (upgradeUtil.MigrateData(context, codeWhenLastRun, versionCode)) {
                    SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();

                    editor.putInt("CurrentAppVersionId", versionCode);
                    editor.apply();
                }

                // If customer is logged in, download that customers profile
                Lib lib = new Lib();
                // After an upgrade, a logged-in customer's profile is downloaded again.
                if (lib.IsUserLoggedIn(context)) {
                    ServiceUtil.GetCustomerProfile(true);
                }
            } else {
                // No stored version or no upgrade: store the current version
                SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
                editor.putInt("CurrentAppVersionId", versionCode);
                editor.apply();
            }

            // Until the stored DeviceRegistered flag is true, RegisterDevice starts on every
            // launch. When the token path above also fires, it can start a second time.
            deviceIsRegistered = App.AppContext().getSharedPreferences("private_preferences", 0).getBoolean("DeviceRegistered", false);
            if (!deviceIsRegistered)
                    new RegisterDevice().execute();

        } catch (Exception e) {
        }
    }


    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here and is swallowed by the catch, so no toast appears.
                if (intent.getAction().equals(Action_Toast)) {
                    String msg = intent.getStringExtra("msg");
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the push registration in the background. Nothing is sent unless a non-empty
     * gcm_registration_id is stored and user preferences load.
     */
    private class RegisterDevice extends AsyncTask<Void, Void, Void> {
        private boolean success;
        private CustomerProfile cp;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
                String registrationId = preferences.getString("gcm_registration_id", "");
                if (registrationId.length() > 0) {
                    com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
                    AppUtil appUtil = new AppUtil();
                    Util util = new Util();
                    UserPreferences up = appUtil.GetUserPreferences(context);

                    if (up != null) {
                        PushMessagingRegistration pmr = new PushMessagingRegistration();
                        // AppID is always 1, and CustomerID falls back to 0 when no CustomerBasic
                        // object is stored.
                        pmr.AppID = 1;
                        pmr.DeviceID = appUtil.GetDeviceId(App.AppContext());
                        pmr.DeviceToken = registrationId;
                        pmr.PushOptInFlag = up.acceptPushNotifications;

                        // Set Customer ID
                        CustomerBasic customer = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
                        if (customer != null)
                            pmr.CustomerID = customer.ID;
                        else
                            pmr.CustomerID = 0;

                        Lib.SavePushMessagingId(App.AppContext(), pmr);

                        // The task does not set the flag itself; it re-reads the stored
                        // DeviceRegistered value into deviceIsRegistered after the save call.
                        deviceIsRegistered = App.AppContext().getSharedPreferences("private_preferences", 0).getBoolean("DeviceRegistered", false);
                    }
                }
            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Acts only when isLAFApp is true, and returns true only when the tracking block ran. Example:
     * calls at t=0 and t=3000 ms give the second call false, because the gap is not over 5000 ms.
     */
    public static boolean onActivityStateChanged(boolean isActivated, boolean isLAFApp) {
        boolean processed = false;
        if (isLAFApp) {
            // If activity state has been fired recently don't do anything
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (Math.abs(currentTime - _appStateChangeTime) > 5000) {
                Lib lib = new Lib();
                Util util = new Util();

                // Check connection status
                String connectionStatus = "" + com.garrorex.lib.Lib.ConnectionState();

                TrackingDBOpenHelper.getInstance(App.AppContext());

                // Get Customer ID from the stored customer
                boolean loggedIn = lib.IsUserLoggedIn(context);
                int customerId = 0;

                CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                if (customerBasic != null)
                    customerId = customerBasic.ID;

                // Log UserAppActive
                TrackingLib trackingLib = new TrackingLib();
                // Logs an "AppActive" event once per debounced activation.
                trackingLib.UserTrack(context, "AppActive");

                // Each processed activation clears the registration failure flag.
                deviceRegistrationFailed = false;
                processed = true;
            }

            // Reset banner start flag
            if (Math.abs(currentTime - _appStateChangeTime) > 30000) {
                BannerStart = true;
            }
        }
        // Updated on every call, even when isLAFApp is false, so both gap checks measure the time
        // since the previous call rather than since the last processed one.
        _appStateChangeTime = Calendar.getInstance().getTimeInMillis();
        return processed;
    }

    /**
     * Compares class names case-insensitively against every entry the platform returns from
     * getRunningServices.
     */
    public static boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (services.size() <= 0) return false;

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equalsIgnoreCase(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throttle that returns true on the first call and whenever more than 300000 ms have passed
     * since the last true. Example: calls at 0, 4 and 6 minutes give true, false, true, because
     * the timestamp changes only when the result is true.
     */
    public static Boolean CheckStatus() {
        Boolean checkStatus;

        //Check status of app every X min
        Date now = new Date();

        if (lastStatusCheck == 0) {
            lastStatusCheck = now.getTime();
            checkStatus = true;
        } else if ((now.getTime() - lastStatusCheck) > (5 * 60 * 1000)) // 5 Minutes
        {
            lastStatusCheck = now.getTime();
            checkStatus = true;
        } else
            checkStatus = false;

        return checkStatus;
    }

    public static String GetTrackingName(String rawName) {
        String name = rawName;

        // Handle parameterized named
        if (name.indexOf("$") > 0) {
            name = name.replace("$1", "").replace("$2", "").replace("$3", "");
        }

        for (int i = 0; i < ActivityNames.length; i++) {
            // The name lookup ignores case on both sides.
            if (name.toLowerCase().equals(ActivityNames[i].toLowerCase()))
                return ActivityTrackingNames[i];
        }

        // If nothing found in list, use class name
        String[] s = name.split("\\.");
        if (s.length > 0) return s[s.length - 1];
        else return name;
    }

    public static void TrackScreen(String screenName) {
        String trackingName = GetTrackingName(screenName);

        // A tracking name of "** do not log **" in the resource array suppresses the screen view.
        if (!trackingName.equals("** do not log **")) {
            FireBaseTracking("ScreenView", "", trackingName, "", "", "", "");
        }
    }

    /**
     * Passes category straight through as the screen, without any name lookup.
     */
    public static void TrackScreenEvent(String category) {
        FireBaseTracking("ScreenView", "", category, "", "", "", "");
    }

    public static void TrackScreen(String screenName, String tab) {
        String trackingName = GetTrackingName(screenName);

        if (!trackingName.equals("** do not log **")) {
            FireBaseTracking("ScreenView", "", trackingName, "", "", "", tab);
        }
    }

    public static void TrackEvent(String category, String action, String label) {
        FireBaseTracking("Event", "", "", category, action, label, "");
    }

    /**
     * Unlike the other TrackScreen overloads, this one logs screenName as given without
     * GetTrackingName mapping.
     */
    public static void TrackScreen(String screenName, String category, String action) {
        FireBaseTracking("ScreenView", "", screenName, category, action, "", "");
    }

    /**
     * Every string argument must be non-null, because isEmpty is called on each. Empty values are
     * left out of the bundle, while loggedIn is always included.
     */
    public static void FireBaseTracking(String eventName, String source, String screen, String category, String action, String label, String tab) {
        boolean isLoggedIn = (new Lib()).IsUserLoggedIn(context);

        Bundle bundle = new Bundle();
        if (!source.isEmpty()) bundle.putString("Source", source);
        if (!category.isEmpty()) bundle.putString("Category", category);
        if (!screen.isEmpty()) bundle.putString("Screen", screen);
        if (!action.isEmpty()) bundle.putString("Action", action);
        if (!label.isEmpty()) bundle.putString("Label", label);
        if (!tab.isEmpty()) bundle.putString("Tab", tab);
        bundle.putBoolean("loggedIn", isLoggedIn);
        // Needs the analytics instance created in onCreate.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
