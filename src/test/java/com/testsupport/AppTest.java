package com.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LazyApiCallDBOpenHelper;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.services.DownloadClubDBService;
import com.garrorex.services.DownloadCustomerProfileService;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.G2CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import clubserver.ClubApiServer;

/**
 * Base of the tests that reach the club's web API: starts the stand-in server (stubs/server) on a free port and
 * points the app at it through its own URL override (App.ApiUrls / App.UrlOverride), and gives the device the
 * ANDROID_ID a real one has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context app;
    protected ClubApiServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This runs first, so no download still running from an earlier test replaces the club DB
        // during this one.
        awaitClubDbDownloads();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        // Port 0 lets the server take any free port.
        server = new ClubApiServer(0).start();
        // Slot 1 of the URL arrays matches UrlOverideId = 1 below.
        App.ApiUrls[1] = server.apiUrl();
        App.DataUrls[1] = server.clubDbZipUrl(app.getString(R.string.URL_ClubDB_Name));
        App.UrlOverride = true;
        App.UrlOverideId = 1;
        // This runs last, so every helper reopens on this test's data directory.
        freshDatabaseHelpers();
    }

    /**
     * App.onCreate's first run and a login download the club DB on a thread of their own; let those end before the
     * test reads the club DB, so none can replace the file under a screen.
     */
    protected static void awaitClubDbDownloads() throws Exception {
        // A thread's Runnable is kept in Thread's private target field; download threads are
        // recognised by it.
        Field target = Thread.class.getDeclaredField("target");
        target.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each download is waited on for at most 20 s; one still running after that is neither
            // failed nor waited on further.
            if (target.get(thread) instanceof DownloadClubDBService) thread.join(20000);
        }
    }

    /**
     * The app's database helpers are process-wide singletons, while Robolectric gives each test its own data
     * directory: drop the ones an earlier test opened on its own files.
     */
    private static void freshDatabaseHelpers() throws Exception {
        for (Class<?> c : new Class<?>[]{BannersOpenHelper.class, ClubDBOpenHelper.class, LazyApiCallDBOpenHelper.class,
                NotificationsOpenHelper.class, PTVideoDBOpenHelper.class, PostalCodeDBOpenHelper.class,
                TrackingDBOpenHelper.class, WorkoutCalendarDBOpenHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared; the class's other
                // statics keep their values.
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        // The override is turned off before the server stops, so later code doesn't call a closed
        // port.
        App.UrlOverride = false;
        server.stop();
        freshDatabaseHelpers();
    }

    /** Registers the device for push the way App.RegisterDevice does once the push token is stored. */
    protected void registerDevice() {
        PushMessagingRegistration pmr = new PushMessagingRegistration();
        pmr.AppID = 1;
        pmr.DeviceID = new AppUtil().GetDeviceId(app);
        pmr.DeviceToken = "token-" + pmr.DeviceID;
        pmr.PushOptInFlag = true;
        Lib.SavePushMessagingId(app, pmr);
        // The bundled club.db is the server's current one: note its version as the app's check does once the
        // device is registered, so no download replaces the file under a screen (AppUtil.GetCurrentDB).
        Object version = new com.garrorex.lib.Json().ToObject((String) new Lib().getCurrentVersionInfo().Data, com.garrorex.api.VersionInfo.class);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("db_version", ((com.garrorex.api.VersionInfo) version).ClubDB).commit();
    }

    /**
     * Logs a seeded member in through the login screen, as a user does, and waits for the logged-in state, the
     * member's profile and the fresh club DB, which the login downloads (the DB file is replaced on a thread).
     */
    protected void logIn(String userName, String password) {
        registerDevice();
        // The count is taken before login, so only a profile broadcast sent after it ends the
        // wait.
        long profiles = broadcasts(DownloadCustomerProfileService.ACTION_RESP);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editText_LoginUserName)).setText(userName);
        ((TextView) login.findViewById(R.id.editText_LoginPassword)).setText(password);
        login.findViewById(R.id.button_Login).performClick();
        waitFor(() -> new Lib().IsUserLoggedIn(app) && broadcasts(DownloadCustomerProfileService.ACTION_RESP) > profiles);
        try {
            awaitClubDbDownloads();
        } catch (Exception e) {
            // Failures are rethrown unchecked, since logIn declares no exceptions.
            throw new AssertionError(e);
        }
    }

    /** The stand-in server's push registrations. */
    protected String devices() {
        try {
            Field field = server.getClass().getDeclaredField("devices");
            field.setAccessible(true);
            // A null field reads as "null".
            return String.valueOf(field.get(server));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Counted on a copy: the app's background threads may send broadcasts meanwhile. */
    private long broadcasts(String action) {
        return new ArrayList<>(shadowOf((Application) app).getBroadcastIntents()).stream().filter(i -> i != null && action.equals(i.getAction())).count();
    }

    /** The device's GPS on, allowed to the app, and reporting the given place now. */
    public static void deviceAt(Context app, double latitude, double longitude) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** Taps a day of a month calendar as the user does. */
    public static void tapDay(G2CalendarView calendar, Calendar day) throws Exception {
        Field cells = G2CalendarView.class.getDeclaredField("mCells");
        cells.setAccessible(true);
        for (Cell[] row : (Cell[][]) cells.get(calendar))
            for (Cell c : row)
                if (c.getDayOfMonth() == day.get(Calendar.DATE) && c.getMonth() == day.get(Calendar.MONTH)) {
                    long t = SystemClock.uptimeMillis();
                    // A down and an up at the same instant and at the cell's centre make a tap.
                    calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getBound().centerX(), c.getBound().centerY(), 0));
                    calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c.getBound().centerX(), c.getBound().centerY(), 0));
                    return;
                }
    }

    /** Runs the main looper until the condition holds, while background threads work; at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time is used because the background threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Main-thread work posted by those threads runs before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
