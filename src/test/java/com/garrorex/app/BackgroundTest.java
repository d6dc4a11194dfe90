/*
 * Exercises the work the app does away from the screen, mostly by capturing the service intents
 * the app starts and running each service by hand on the test thread. Covered are the club
 * database download, profile download, closures, tracking upload, the queue of deferred API calls,
 * favourites sync, geofence alerts and the home-screen widget. State passes between steps through
 * the "private_preferences" file, the default preferences, objects saved with Util.SaveObject
 * under fixed keys, and Robolectric's records of started services and sent broadcasts. Login,
 * registration and polling come from AppTest. Later assertions depend on earlier steps, so the
 * order inside each test matters.
 */
package com.garrorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViewsService;

import com.App;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.FavoriteClub;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.settings.ConfigureWidgetActivity;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.garrorex.widgets.LAFWidgetReservationsService;
import com.garrorex.garrorex.widgets.LAFWidgetUpdateService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceBroadcastReceiver;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.GeofenceTarget;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadClubDBService;
import com.garrorex.services.ServiceUtil;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Background work from the app's start against the stand-in server. */
public class BackgroundTest extends AppTest {

    /**
     * The action sent once a newer club database has replaced the old one. The tests look for it
     * by action name only.
     */
    private static final String DB_UPDATED = "com.garrorex.garrorex.intent.Database_Updated";

    /**
     * Casts app to Application so that shadowOf returns the application shadow, which records
     * broadcasts and started services.
     */
    private Application application() {
        return (Application) app;
    }

    /**
     * Searches every broadcast recorded since the last clear, so an old broadcast also matches.
     * Where a fresh one is needed, the list is cleared first.
     */
    private boolean broadcastSent(String action) {
        return shadowOf(application()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** The next service the app started of the given class, as the host would hand it over. */
    private Intent startedService(Class<?> cls) {
        // Consumes the started-service queue. Intents for other classes that come before the match
        // are discarded, so a second call for the same class needs a second start.
        Intent i;
        while ((i = shadowOf(application()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        // Reached when the queue runs empty without a match.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /**
     * Three phases run in sequence. First, an unregistered run still finds club 101 but stays
     * unregistered. Second, a later run registers, and a forced download moves db_version to "1".
     * Third, a stored app version one below the current one makes onCreate record the new version
     * and reset db_version to "".
     */
    @Test
    public void firstRunWorksFromTheBundledClubDbLaterRunRegistersThenDownloadsAndNewVersionMigrates() throws Exception {
        SharedPreferences priv = app.getSharedPreferences("private_preferences", 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the onCreate that follows reads the cleared values.
        priv.edit().clear().commit();
        prefs.edit().clear().commit();
        shadowOf(application()).clearStartedServices();
        ((App) app).onCreate();
        awaitClubDbDownloads();
        Intent refresh = startedService(RefreshService.class);
        // Calling onHandleIntent directly finishes the refresh before the assertions run.
        Robolectric.buildIntentService(RefreshService.class, refresh).create().get().onHandleIntent(refresh);
        // Before registration only the four allowed calls go out: no DB version check, no server time.
        assertFalse(prefs.contains("db_version") || broadcastSent(DB_UPDATED) || priv.contains("ServerTimeDiff"));
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(app);
        db.open();
        // Club 101 is already readable here, although no download has set db_version.
        assertNotNull(db.getClubByClubID("101"));
        assertFalse(priv.getBoolean("DeviceRegistered", false));

        ((App) app).onCreate();
        waitFor(() -> priv.getBoolean("DeviceRegistered", false));
        assertFalse(priv.getString("gcm_registration_id", "").isEmpty());
        new AppUtil().DownloadClubDB(true);
        // Both conditions must hold together, because the version alone does not prove the
        // broadcast went out.
        waitFor(() -> prefs.getString("db_version", "").equals("1") && broadcastSent(DB_UPDATED));
        // The same refresh, run again after registration, now records the server time offset.
        Robolectric.buildIntentService(RefreshService.class, refresh).create().get().onHandleIntent(refresh);
        assertTrue(priv.contains("ServerTimeDiff"));

        // Lowering the stored version by one is how onCreate is made to treat this start as a new
        // version.
        priv.edit().putInt("CurrentAppVersionId", App.VersionCode - 1).commit();
        ((App) app).onCreate();
        assertEquals(App.VersionCode, priv.getInt("CurrentAppVersionId", 0));
        assertEquals("", prefs.getString("db_version", null));
    }

    /**
     * With db_version equal to the server's "1", nothing is replaced. With "0", the database is
     * swapped, the broadcast is sent, and the version becomes "1".
     */
    @Test
    public void clubDbIsReplacedOnlyWhenTheServerHasANewerVersion() {
        registerDevice();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("db_version", "1").commit();
        new DownloadClubDBService(false).run();
        assertFalse(broadcastSent(DB_UPDATED));

        prefs.edit().putString("db_version", "0").commit();
        new DownloadClubDBService(false).run();
        assertTrue(broadcastSent(DB_UPDATED));
        assertEquals("1", prefs.getString("db_version", ""));
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(app);
        assertTrue(db.open());
        assertEquals("Chicago Loop", db.getClubByClubID("101").getDescription());
    }

    /**
     * Registering through the API alone leaves the secret key empty. The key appears only after
     * the next profile download, which also saves CustomerBasic and the member photo.
     * Re-authenticating must then store a different token.
     */
    @Test
    public void profileDownloadKeepsMemberPhotoAndCheckinKeyAndReAuthenticationRenewsTheToken() {
        logIn("member1", "Passw0rd1");
        waitFor(() -> broadcastSent(com.garrorex.services.DownloadCustomerProfileService.ACTION_RESP));
        BarcodeRequest qr = new BarcodeRequest();
        qr.DeviceID = new AppUtil().GetDeviceId(app);
        assertEquals(0, new Lib().RegisterDeviceForCheckin(app, qr).StatusCode);
        assertTrue(new AppUtil().GetCheckinValues().SecretKey.isEmpty());
        // Without this clear, the login's own profile broadcast would satisfy the next wait at
        // once.
        shadowOf(application()).clearBroadcastIntents();
        ServiceUtil.GetCustomerProfile(true);
        waitFor(() -> broadcastSent(com.garrorex.services.DownloadCustomerProfileService.ACTION_RESP));
        assertEquals(100001, ((CustomerBasic) new Util().LoadObject(app, "CustomerBasic")).ID);
        assertNotNull(new AppUtil().LoadMemberPhoto(app));
        assertFalse(new AppUtil().GetCheckinValues().SecretKey.isEmpty());

        SharedPreferences priv = app.getSharedPreferences("private_preferences", 0);
        // Snapshot of the current token, so the wait below can detect that it was replaced.
        String token = priv.getString("Token", "");
        ServiceUtil.ReAuthenticate(false);
        waitFor(() -> !priv.getString("Token", "").equals(token));
    }

    /**
     * Setting up the home page starts the closures service. Its saved list must hold a single
     * closure for club 103, with an EndDate the pickers can parse.
     */
    @Test
    public void homePageStartsTheClosuresDownloadInTheFormThePickersRead() throws Exception {
        registerDevice();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = startedService(DownloadClosuresService.class);
        Robolectric.buildIntentService(DownloadClosuresService.class, intent).create().get().onHandleIntent(intent);
        List<com.garrorex.api.ClubClosure> closures = (List<com.garrorex.api.ClubClosure>) new Util().LoadObject(app, "fileClubClosures");
        assertEquals(1, closures.size());
        assertEquals(103, closures.get(0).ClubID);
        assertEquals("Closed for floor refinishing", closures.get(0).Reason);
        // parse throws a ParseException, failing the test, if EndDate is not in this form. The
        // parsed value itself is not used.
        new SimpleDateFormat("MM/dd/yyyy h:mm a").parse(closures.get(0).EndDate);
    }

    /**
     * Tracking rows are tagged with the logged-in user. After an error record and a message
     * response are queued, one upload pass must leave the tracking table empty.
     */
    @Test
    public void trackingRecordsAndMessageResponsesUploadWithTheMembersCredentials() {
        logIn("member1", "Passw0rd1");
        TrackingLib tracking = new TrackingLib();
        assertEquals("member1", tracking.GetUser().Username);
        tracking.ErrorTrack(app, "GF_GetGeofenceClubs", "details");
        tracking.LogMessageAction((int) new Lib().GetAllMessagesByDeviceID(app).get(0).MessageId, false, true, false, true);
        Intent intent = new Intent(app, TrackingUploadService.class);
        Robolectric.buildIntentService(TrackingUploadService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(0, TrackingDBOpenHelper.getInstance(app).GetAll().size());
    }

    /**
     * Three calls are queued: two to a known method with different bodies, and one to an unknown
     * method. After one pass only the unknown call remains, with one error recorded. A pass
     * straight after leaves it untouched. Once ProcessingDate is 31 minutes (1,860,000 ms) in the
     * past, the call is tried again and the count rises to 2. With 11 errors and a CreatedDate 8
     * days (691,200,000 ms) old, the row is removed.
     */
    @Test
    public void queuedCallsAreDroppedOnBadRequestRetriedLaterAndPurgedWhenOldAndFailing() {
        logIn("member1", "Passw0rd1");
        LazyApiCallLib lazy = new LazyApiCallLib();
        lazy.addLazyApicall(true, "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", "1");
        lazy.addLazyApicall(true, "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", "\"on\"");
        lazy.addLazyApicall(true, "Private.svc/UpdateClubAlertFlag_Unknown", "1");
        assertEquals(1, lazy.processApiCalls());
        SQLiteDatabase db = LazyApiCallDBOpenHelper.getInstance(app).getWritableDatabase();
        assertEquals("Private.svc/UpdateClubAlertFlag_Unknown 1", pending(db));

        lazy.processApiCalls();
        assertEquals("Private.svc/UpdateClubAlertFlag_Unknown 1", pending(db));
        db.execSQL("update PendingCalls set ProcessingDate = ?", new Object[]{System.currentTimeMillis() - 31 * 60000});
        lazy.processApiCalls();
        assertEquals("Private.svc/UpdateClubAlertFlag_Unknown 2", pending(db));

        db.execSQL("update PendingCalls set ErrorCount = 11, CreatedDate = ?", new Object[]{System.currentTimeMillis() - 8 * 86400000L});
        lazy.processApiCalls();
        assertEquals("", pending(db));
    }

    /**
     * Joins the rows with no separator between them. One row reads "Method count", and an empty
     * table gives "".
     */
    private static String pending(SQLiteDatabase db) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("select MethodName, ErrorCount from PendingCalls", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getInt(1));
        }
        return rows.toString();
    }

    /**
     * Adding club 103 queues a change, and the sync that follows sends it and empties the queue
     * file. Then the server alone is changed: 101 on and 103 off. The next sync must leave 101 as
     * the only favourite.
     */
    @Test
    public void favouritesSyncSendsTheQueueAndAppliesServerChangesByAction() {
        logIn("member1", "Passw0rd1");
        AppUtil util = new AppUtil();
        util.AddFavoriteClub("103");
        Intent sync = startedService(UpdateFavoritesService.class);
        Robolectric.buildIntentService(UpdateFavoritesService.class, sync).create().get().onHandleIntent(sync);
        assertTrue(((FavoritesChangeQueue) new Util().LoadObject(app, "fileFavoritesChangeQueue")).queue.isEmpty());

        FavoriteClub other = new FavoriteClub();
        other.ClubId = 101;
        other.IsActive = 1;
        assertTrue(new Lib().UpdateFavoriteClub(app, other).Success);
        other.ClubId = 103;
        other.IsActive = 0;
        assertTrue(new Lib().UpdateFavoriteClub(app, other).Success);
        // Reuses the first sync intent, since running the service by hand does not need a new
        // start.
        Robolectric.buildIntentService(UpdateFavoritesService.class, sync).create().get().onHandleIntent(sync);
        assertEquals(1, util.GetFavoriteClubs().list().size());
        assertEquals("101", util.GetFavoriteClubs().get(0).ClubId);
    }

    /**
     * Turning the club alert on should create two geofences for club 101: a dwell fence with a 150
     * m radius and an exit fence with a 300 m radius. A dwell event posts a notice that opens
     * CheckinActivity with the geofence flag set, and an exit event clears it. After a boot
     * broadcast, a second tap turns the alert off.
     */
    @Test
    public void clubAlertTargetsTheClubsDwellNoticeOpensTheCardExitAndOffStopIt() {
        logIn("member1", "Passw0rd1");
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("IsCustomerDeviceActiveForQRCode", true).commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View alert = settings.findViewById(R.id.chkClubAlert);
        alert.performClick();
        // Waits for the checkbox to be enabled again, used here as the sign that the toggle's work
        // is done.
        waitFor(alert::isEnabled);
        List<GeofenceTarget> targets = new GeofenceLib(app).getTargets().getTargets();
        // Joining the four values into one string gives a single failure message that shows all of
        // them.
        assertEquals("101-dwell 150.0 101-exit 300.0", targets.get(0).name + " " + targets.get(0).radius + " " + targets.get(1).name + " " + targets.get(1).radius);
        assertEquals(41.8843, targets.get(0).latitude, 1e-6);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new GeofenceBroadcastReceiver().onReceive(app, geofenceEvent(targets.get(0), Geofence.GEOFENCE_TRANSITION_DWELL));
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(CheckinActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("geofence", false));
        new GeofenceBroadcastReceiver().onReceive(app, geofenceEvent(targets.get(1), Geofence.GEOFENCE_TRANSITION_EXIT));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("lastBootTime", 0) > 0);
        alert.performClick();
        waitFor(alert::isEnabled);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("QRClubAlertOn", -1));
    }

    /** The intent Play services sends for a geofence transition at the target's centre. */
    private Intent geofenceEvent(GeofenceTarget target, int transition) {
        // Play services delivers geofences as serialised SafeParcelable bytes, so the target's
        // Geofence is cast and serialised in the same way.
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) target.toGeofence()));
        Location at = target.toLocation();
        at.setAccuracy(10);
        return new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at);
    }

    /**
     * The update service draws the widget with an unread-message line. The reservations factory
     * lists saved passes, and turning off messages in the configure screen removes that line.
     */
    @Test
    public void widgetListsUpcomingPassesAndShowsWhatItsSettingsKeep() {
        logIn("member1", "Passw0rd1");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(LAFWidget.class, R.layout.laf_widget);
        Robolectric.buildService(LAFWidgetUpdateService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> true);
        assertTrue(texts(shadowOf(widgets).getViewFor(id)).contains("Unread messages: 0"));

        ReservationPasses passes = new ReservationPasses();
        // The start time is 24 hours (86,400,000 ms) from now, for club 101. The first row must
        // read "Indoor Cycle at Chicago Loop".
        passes.add(new ReservationPass(ReservationPass.TYPE_CLASS, System.currentTimeMillis() + 86400000L, 101011, "", 201, 5001, false, 101));
        passes.Save();
        Intent list = new Intent(app, LAFWidgetReservationsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(LAFWidgetReservationsService.class, list).create().get().onGetViewFactory(list);
        rows.onCreate();
        assertTrue(texts(rows.getViewAt(0).apply(app, null)).contains("Indoor Cycle at Chicago Loop"));
        // The new collection holds only the second pass, yet two rows are expected after the
        // refresh. The saved passes therefore end up combined with the earlier one.
        passes = new ReservationPasses();
        passes.add(new ReservationPass(ReservationPass.TYPE_CLASS, System.currentTimeMillis() + 2 * 86400000L, 101012, "", 202, 5002, false, 101));
        passes.Save();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());

        Activity configure = Robolectric.buildActivity(ConfigureWidgetActivity.class).setup().get();
        configure.findViewById(R.id.chkShowMessages).performClick();
        waitFor(() -> true);
        assertFalse(LAFWidget.getSettings().showMessages);
        assertFalse(texts(shadowOf(widgets).getViewFor(id)).contains("Unread messages: 0"));
    }
}
