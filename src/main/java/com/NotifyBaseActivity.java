/*
 * Base activity that runs throttled background refreshes each time it resumes and sends the
 * notification menu item to the notifications screen. onCreate loads the private and default
 * preference stores, which onResume and the push registration task then read. onResume asks App
 * whether this is a startup. On startup, or when more than ten minutes have passed since the last
 * short run, it starts tracking upload and a timer block whose ten- and thirty-minute checks write
 * their timestamps through one editor. Banner downloads follow their own configurable interval.
 * Small AsyncTask classes handle push registration and server clock sync off the main thread.
 */
package com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.g2.lib.GPSLocationLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DownloadBannersService;
import com.garrorex.app.DownloadClassReservations;
import com.garrorex.app.DownloadClosuresService;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.LazyApiCallService;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.widgets.LAFWidgetUpdateService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.garrorex.services.UpdateGeofenceData;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

    public class NotifyBaseActivity extends AppCompatActivity {
    public boolean HaveNotifications = false;
    private int serverAppVersion = 0;
    SharedPreferences prefs;
    SharedPreferences privatePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either lookup fails here, the field stays null, and onResume's read of privatePrefs
        // would then throw.
        try {
            privatePrefs = getApplicationContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        // Reports leaving the foreground; onResume passes true as the second argument instead.
        App.onActivityStateChanged(false, false);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the notification item is handled here; every other item goes to the superclass.
        if (id == R.id.menu_notification) {
            Intent myForm = new Intent(this, NotificationsActivity.class);
            startActivity(myForm);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public synchronized void onResume() {
        // App's return value is taken as the startup flag, and it is read before super.onResume
        // runs.
        boolean isStartup = App.onActivityStateChanged(false, true);

        super.onResume();

        SetCurrentScreen();

        // now is epoch milliseconds. Every interval test below uses Math.abs, so a stored time far
        // in the future also counts as expired. A stored value of 0 (never run) always passes.
        long now = Calendar.getInstance().getTimeInMillis();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        long lastShortTime = sharedPrefs.getLong("lastShortTime", 0);

        //Check to see if the device is already registered if not load it.
        if (!privatePrefs.getBoolean("DeviceRegistered", false)) {
            // This flag is only read in this file; SavePushMessagingId does not write it. The
            // registration task therefore runs again on every resume until the flag is true.
            SavePushMessagingId task = new SavePushMessagingId();
            task.execute();
        }

        try {
            if (isStartup)
                new GPSLocationLib(getApplicationContext()).update(8);

            // 10 * 60 * 1000 is 600,000 ms. Errors from starting GPS or the upload are ignored, so
            // the timer block below still runs.
            if (isStartup || Math.abs(lastShortTime - now) > (10 * 60 * 1000)) {
                     startService(new Intent(getApplicationContext(), TrackingUploadService.class));
            }
        } catch (Exception ignored) {}

        //////////// Short timer functions

        if(isStartup || Math.abs(lastShortTime - now) > (10 * 60 * 1000)) {
            // Login state is read once and reused for every gated call in this block.
            boolean loginState = new Lib().IsUserLoggedIn(App.AppContext());

            try {
                startService(new Intent(getApplicationContext(), LAFWidgetUpdateService.class));

                long lastLongTime = sharedPrefs.getLong("lastLongTime", 0);

                // A single editor collects every timestamp below, and it is applied only at the
                // end. If anything throws first, none of the timestamps are saved, and the work
                // repeats on the next resume.
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Written each time the block runs, whichever inner timers fire.
                editor.putLong("lastRuntime", now);

                //10 minute timer
                if (Math.abs(lastShortTime - now) > (10 * 60 * 1000)) {
                    // On a startup within ten minutes of the last short run, this inner test
                    // fails, so the lazy API calls, time sync, closures and notifications are
                    // skipped.
                    editor.putLong("lastShortTime", now);

                    LazyApiCallService lazyApiCallService = new LazyApiCallService();
                    // The lazy API work runs on a plain thread, not as a started service.
                    new Thread(lazyApiCallService).start();

                    //Sync the server time to the mobile:
                    new SyncServerTime().execute();

                    //Download the closures if they do not exist:
                    startService(new Intent(getApplicationContext(), DownloadClosuresService.class));

                    if(loginState)
                    {
                        startService(new Intent(this, DownloadNotificationsService.class));
                    }
                }

                SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The geofence section runs only when GeofencingAvailable is positive.
                if(appPrefs.getInt("GeofencingAvailable", 0) > 0)
                {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    long lastClubRefreshTime = sharedPref.getLong("Clubs_LastRefreshTime", 0);
                    GeofenceLib glib = new GeofenceLib(this);
                    // Frequency_CheckClubs is in minutes; a value of 60 gives 3,600,000 ms.
                    long refreshTime = glib.Frequency_CheckClubs * (60 * 1000);

                    if (loginState && Math.abs(lastClubRefreshTime - now) > refreshTime) {
                        // The refresh time is saved even when geofencing is off, so the next check
                        // waits a full period either way.
                        editor.putLong("Clubs_LastRefreshTime", now);

                        if(glib.IsGenfencingOn()) {
                            UpdateGeofenceData update = new UpdateGeofenceData();

                            new Thread(update).start();
                        }
                    }

                    // The alert setting and push opt-in come from default preferences, the device
                    // flag comes from private preferences, and the permission is checked at run
                    // time. All four must hold before the GPS prompt below.
                    int geoFenceLocationState = appPrefs.getInt("QRClubAlertOn", 0);
                    boolean acceptPush = appPrefs.getBoolean("acceptPushNotifications", false);
                    int locationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean GeofenceBLE = privatePrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);

                    //if the app or admin requests a QR alert
                    if( geoFenceLocationState > 0 && acceptPush && GeofenceBLE && locationPermissionCheck == PackageManager.PERMISSION_GRANTED)
                    {
                        //Check to see wether the GPS is ON but not need to insist.
                        boolean gpsEnabled = glib.locationServicesEnabled();

                        // The prompt is shown only when location services are off.
                        if(!gpsEnabled) {
                            glib.promptToEnableGPS();
                        }
                    }

                    PreferenceManager.getDefaultSharedPreferences(App.AppContext()).getInt("GeoFenceLocationState", 0);
                }

                //Long refresh interval
                int minutes = 30;

                //ReAuth every 30 minutes
                long lastReAuthLongTime = sharedPrefs.getLong("lastReAuthLongTime", 0);
                // minutes * 60,000 is 1,800,000 ms. The reauth timestamp is saved even when logged
                // out, so a login does not trigger reauth until the period has passed.
                if (Math.abs(lastReAuthLongTime - now) > minutes * (60 * 1000)) {
                    editor.putLong("lastReAuthLongTime", now);
                    if (loginState) {
                        ServiceUtil.ReAuthenticate(false);
                    }
                }

                //30 minute timer
                if (Math.abs(lastLongTime - now) > minutes * (60 * 1000)) {
                    // This uses a separate key from reauth, so the two thirty-minute timers can
                    // drift apart.
                    editor.putLong("lastLongTime", now);

                    if (loginState) {
                        startService(new Intent(this, UpdateFavoritesService.class));
                        startService(new Intent(this, DownloadClassReservations.class));

                        ServiceUtil.GetCustomerProfile(false);
                    }

                    //Refresh the club database
                    AppUtil util = new AppUtil();
                    // The club database download runs whether or not the user is logged in.
                    util.DownloadClubDB(false);
                }

                // apply writes asynchronously, so a resume right after this may still see the old
                // values.
                editor.apply();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }

        ////////// Banner Processing
        //Check to see if the download banner service is already running.
        if(!App.isServiceRunning(DownloadBannersService.class.getName()))
        {
            //Check to see if the banner refresh time has been hit.
            int refreshTime = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getInt("HomeScreen_BannerRefreshInMinutes", 0);
            // Minutes become milliseconds; 15 gives 900,000. With the default of 0, any nonzero
            // gap passes, so banners refresh on almost every resume.
            refreshTime = refreshTime * (60 * 1000);
            long lastRefreshTime = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getLong("HomeScreen_LastRefreshTime", 0);

            try {
                if (Math.abs(lastRefreshTime - now) > refreshTime) {
                    //Log the time that the refresh ran
                    SharedPreferences sharedPref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The time is saved before the service starts, so resumes within the interval
                    // skip the refresh even if that download fails.
                    editor.putLong("HomeScreen_LastRefreshTime", now);
                    editor.apply();

                    //Refresh the banners
                    startService(new Intent(this, DownloadBannersService.class));
                }
            } catch (Exception e) {
            }
        }
    }

    private void GetNewVersion() {
        final String appPackageName = this.getPackageName();
        // Builds a store details URL from this app's package name and opens it with ACTION_VIEW.
        String url = "http://market.android.com/details?id=" + appPackageName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Records a screen view on every resume.
     */
    private void SetCurrentScreen() {
        AnalyticsLib.TrackScreen(this);
    }

    /**
     * Re-authenticates with the stored credentials only when logged in and the connection state is
     * not -1. Both username and password must be non-empty, and any exception is dropped.
     */
    private class ReAuthenticate extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Lib lib = new Lib();
                Context context = App.AppContext();
                if (lib.IsUserLoggedIn(context) && com.garrorex.lib.Lib.ConnectionState() != -1) {
                    MemberAccount user = lib.GetUser(context);

                    if (user.Password.length() > 0 && user.Username.length() > 0) {
                        lib.ReAuthenticate(context, user.Username, user.Password);
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /////////// PushMessagingService Task

    private class SavePushMessagingId extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A connection state of -1 skips registration entirely.
                if (com.garrorex.lib.Lib.ConnectionState() != -1) {
                    String token = privatePrefs.getString("gcm_registration_id", "");
                    Lib lib = new Lib();
                    Util util = new Util();
                    AppUtil appUtil = new AppUtil();

                    // The stored customer object is loaded under the "CustomerBasic" key. A new
                    // empty one stands in when none exists, so the registration then carries a
                    // default ID.
                    CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                    if (customer == null) {
                        customer = new CustomerBasic();
                    }

                    PushMessagingRegistration registration = new PushMessagingRegistration();

                    // The brand_id string resource is parsed as an int; a non-numeric value throws
                    // and is silently caught.
                    registration.AppID = Integer.parseInt(getResources().getString(R.string.brand_id));
                    registration.CustomerID = customer.ID;
                    registration.DeviceID = appUtil.GetDeviceId(App.AppContext());
                    registration.DeviceToken = token;
                    // Uses the default preferences loaded in onCreate.
                    registration.PushOptInFlag = prefs.getBoolean("acceptPushNotifications", false);

                    Lib.SavePushMessagingId(App.AppContext(), registration);
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    ///////////// Check Database

    private class CheckDatabase extends AsyncTask<Void, Void, Void> {
        private String ret;

        @Override
        protected Void doInBackground(Void... params) {
            AppUtil util = new AppUtil();
            ret = util.GetCurrentDB(App.AppContext());
            return null;
        }

        /**
         * Runs on the main thread after the database fetch and clears firstDatabaseDL whatever the
         * fetch returned.
         */
        @Override
        protected void onPostExecute(Void result) {

            try {
                //Turn off the first time login after you have updated the database.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstDatabaseDL", false);
                editor.apply();
            } catch (Exception ex) {

            }

        }
    }

    private class SyncServerTime extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (com.garrorex.lib.Lib.ConnectionState() != -1) {
                    Lib lib = new Lib();
                    String strTime = lib.ServerTime(getApplicationContext());

                    if (strTime != null) {
                        Date serverTime = com.garrorex.lib.Lib.ConvertStringToUTCDate(strTime);

                        if (serverTime != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(serverTime);
                            // Changing the zone does not change the instant set above, so
                            // getTimeInMillis below is unaffected.
                            cal.setTimeZone(TimeZone.getTimeZone("UTC"));   //Just in case...

                            long ticks = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                            // This is device time minus server time, in seconds. A device clock 30
                            // s ahead stores 30, and one behind stores a negative value.
                            long timediff = (ticks - cal.getTimeInMillis()) / 1000; //in seconds

                            SharedPreferences sharedPref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Saved in private preferences; a failed fetch or parse leaves the
                            // previous difference in place.
                            editor.putLong("ServerTimeDiff", timediff);
                            editor.apply();
                        }
                    }
                }
            } catch (Exception ex) {
                //If this fails then do nothing
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
