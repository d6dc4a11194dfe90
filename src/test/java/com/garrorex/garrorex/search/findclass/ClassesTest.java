/*
 * Robolectric tests for finding classes, a class's details, reserving and cancelling a seat,
 * reservation passes and instructors, together with static helpers that other tests also call. The
 * helpers keep a static map from each opened activity to its controller. open builds an activity
 * to resumed and records it; next takes the intent a screen started, pauses and stops that screen
 * if it is recorded, then opens the target; back restarts and resumes a recorded screen; closeAll
 * destroys every recorded screen and restores the time zone that atTheLoop saved. Each test
 * therefore starts in atTheLoop through the @Before method and ends in closeAll through the @After
 * method. handle and runStarted run the services screens start by calling onHandleIntent directly,
 * and the nested Calendar provider records the calendar events the app inserts.
 */
package com.garrorex.garrorex.search.findclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Find classes, class details, reserving a seat, reservation passes and instructors. */
public class ClassesTest extends AppTest {

    @Before
    public void atTheClub() {
        registerDevice();
        // atTheLoop saves the current default time zone before switching it to Chicago, and
        // closeAll puts the saved zone back.
        atTheLoop(app);
    }

    @After
    public void leave() {
        // The activity map and the default time zone are static, so they are cleaned up after
        // every test, including a failed one.
        closeAll();
    }

    @Test
    public void findClassesByTypeNearMeInACityAndAtAClub() {
        Activity home = open(new Intent(app, MainActivity.class));
        // find walks the home window's view tree to reach the Find a Class tile, then clicks its
        // action button.
        find(home.getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        // The find-class dialog appears asynchronously, so the test waits for it before choosing
        // "By Class Type".
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView near = classesOfType(home, "Indoor Cycle");
        long last = 0;
        // Each row must be an Indoor Cycle class at one of the three nearby clubs, with start
        // times that never decrease; last starts at 0, so the first row always passes the order
        // check.
        for (int i = 0; i < near.getAdapter().getCount(); i++) {
            AerobicClass c = (AerobicClass) near.getAdapter().getItem(i);
            assertEquals("Indoor Cycle", c.getClassName());
            assertTrue(c.getclubname(), List.of("Chicago Loop", "Lincoln Park", "Evanston").contains(c.getclubname()));
            assertTrue(c.getStartTm() >= last);
            last = c.getStartTm();
        }
        // With location on, a row shows its distance in miles.
        assertTrue(texts(near.getAdapter().getView(0, null, near)).toString().contains(" mi"));

        // Location off: the in-between screen, Continue, by class type, then a city typed into the search box.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity noGps = findClassWithoutLocation(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtByClassType).performClick();
        Activity types = next(noGps);
        ListView list = types.findViewById(R.id.listView_SearchList);
        // Submitting "Columbus" in the search box makes the chosen class type be searched in that
        // city.
        find(types.getWindow().getDecorView(), SearchView.class).setQuery("Columbus", true);
        int yoga = row(list, "Yoga Flow");
        list.performItemClick(null, yoga, yoga);
        ListView city = next(types).findViewById(R.id.listView_findclass);
        assertTrue(city.getAdapter().getCount() > 0);
        for (int i = 0; i < city.getAdapter().getCount(); i++) {
            List<String> texts = texts(city.getAdapter().getView(i, null, city));
            // Every city result must name the city and show no distance, because no device
            // location is used.
            assertTrue(texts.toString(), texts.toString().contains("COLUMBUS") && !texts.toString().contains(" mi"));
        }
        // Or a postal code typed into the dialog is where the search starts, and is kept for the next search.
        noGps = findClassWithoutLocation(home);
        TextView zip = ShadowDialog.getLatestDialog().findViewById(R.id.editText_zipcode);
        zip.setText("43017");
        // The Done action on the keyboard submits the postal code, just as pressing Done on a
        // device would.
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView nearZip = classesOfType(noGps, "Yoga Flow");
        assertTrue(nearZip.getAdapter().getCount() > 0);
        assertTrue(List.of("Columbus Downtown", "Columbus North", "Dublin").contains(((AerobicClass) nearZip.getAdapter().getItem(0)).getclubname()));
        // The postal code is kept in the default shared preferences under "userInputString", and
        // this is how the next search finds it.
        assertEquals("43017", PreferenceManager.getDefaultSharedPreferences(app).getString("userInputString", ""));
        // GPS is turned back on, so that the next tile tap takes the near-me path.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Near me: the club list, then the club's classes tab.
        find(back(home).getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNearMe).performClick();
        Activity clubList = next(home);
        ListView clubs = clubList.findViewById(R.id.listView);
        int evanston = row(clubs, "Evanston");
        clubs.performItemClick(null, evanston, evanston);
        ListView tab = next(clubList).findViewById(R.id.listView_findclass);
        // The count is exact, so any change to Evanston's class data changes this expected number.
        assertEquals(35, tab.getAdapter().getCount());
        assertEquals("Evanston", ((AerobicClass) tab.getAdapter().getItem(0)).getclubname());
    }

    @Test
    public void classDescriptionShowsDetailsAddsToTheCalendarAndFavourites() {
        // events is static and survives between tests, so it is emptied first; then the provider
        // is registered under the calendar authority the app writes to.
        Calendar.events.clear();
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        // The calendar write permission is granted so the app's insert is allowed to go through.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        logIn("member1", "Passw0rd1");
        // With reservableNow false, classAt opens the first Indoor Cycle row at club 101, whatever
        // its start time.
        Activity detail = classAt("101", "Indoor Cycle", false);
        List<String> texts = texts(detail.findViewById(R.id.scrollView));
        assertTrue(texts.toString(), texts.containsAll(List.of("Indoor Cycle", "Water bottle and towel", "500",
                "A rhythm ride on stationary bikes with climbs and sprints.")));
        assertTrue(texts.toString(), texts.contains("Chicago Loop\n215 W Harmon Ave\nCHICAGO, IL 60601"));
        assertEquals(4, ((ListView) detail.findViewById(R.id.ListView_schedule)).getAdapter().getCount());
        // getCreatedFromResId shows which drawable the rating image was loaded from: level 4 for
        // cardio and level 0 for dance.
        assertEquals(R.drawable.difficulity4, shadowOf(((ImageView) detail.findViewById(R.id.imgCardio)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.difficulity0, shadowOf(((ImageView) detail.findViewById(R.id.imgDance)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.tvAddToCalendar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Choosing the recurring option is expected to insert one event with a weekly repeat rule.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRecurring).performClick();
        assertEquals(1, Calendar.events.size());
        assertEquals("Indoor Cycle", Calendar.events.get(0).getAsString("title"));
        assertEquals("FREQ=WEEKLY", Calendar.events.get(0).getAsString("rrule"));

        detail.findViewById(R.id.imgAddToClassFavorite2).performClick();
        assertEquals("Class and Instructor added to favorites", ShadowToast.getTextOfLatestToast());
        runStarted("UpdateFavoritesService");
        assertEquals(2, new Lib().GetFavoriteUpdates(app, "2000-01-01 00:00:00").size());   // the class and its instructor
    }

    @Test
    public void reserveASeatAndCancelIt() {
        Calendar.events.clear();
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        logIn("member1", "Passw0rd1");
        Activity detail = reservableClass();
        TextView reserve = detail.findViewById(R.id.tvReserve);
        // A reservable class in its window shows how many spots are free on its reserve label.
        assertEquals("Reserve a Spot - 20 Spots Available", reserve.getText().toString());
        detail.findViewById(R.id.reservationBlock).performClick();
        waitFor(() -> true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Confirm Reservation"));
        ((TextView) confirm.findViewById(R.id.ckCalendar)).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label changes only after the reservation call returns, so the test waits for it.
        waitFor(() -> reserve.getText().toString().equals("Cancel Reservation"));
        AerobicClass c = (AerobicClass) detail.getIntent().getSerializableExtra("classDetail");
        // The saved pass is looked up by its type and the class's schedule id, and is expected to
        // hold the class time in UTC as the club database computes it.
        ReservationPass pass = new ReservationPasses().get(ReservationPass.TYPE_CLASS, c.classScheduleId());
        // The database helper is opened before it is queried here.
        ClubDBOpenHelper.getInstance(app).open();
        assertEquals(ClubDBOpenHelper.getInstance(app).GetClassTimeAtClubUTC(c.getClubID(), c.getStartTm()), pass.time);
        assertEquals(1, new Lib().GetClassReservations(app).size());
        // The calendar event starts at the class's own start time.
        assertEquals(c.getStartTm(), Calendar.events.get(0).getAsLong("dtstart").longValue());

        // Clicking the same block while a reservation exists asks to cancel, and confirming
        // restores the original label with the spot count.
        detail.findViewById(R.id.reservationBlock).performClick();
        waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> reserve.getText().toString().equals("Reserve a Spot - 20 Spots Available"));
        // The cancellation must clear both the local passes and the server's reservations.
        assertEquals(0, new ReservationPasses().size());
        assertEquals(0, new Lib().GetClassReservations(app).size());
    }

    @Test
    public void reservationWindowLoginAndScheduleChanges() {
        // Logged out: no reservation block at all, nor the favourite star and its word.
        Activity loggedOut = reservableClass();
        // Logged out, the reservation block and the favourite label are both hidden.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.reservationBlock).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.txtFavoriteLabel).getVisibility());
        logIn("member1", "Passw0rd1");
        // A reservable class more than 24 hours away can't be reserved yet.
        ListView tab = clubClasses("101");
        boolean found = false;
        for (int i = 0; i < tab.getAdapter().getCount() && !found; i++) {
            AerobicClass c = (AerobicClass) tab.getAdapter().getItem(i);
            // 1440 minutes is 24 hours; a reservable class further away than that shows the
            // advance-notice label instead of a spot count.
            if (c.canReserve() && c.MinutesUntilClassStart > 1440) {
                tab.performItemClick(null, i, i);
                assertEquals("Reserve a Spot 24 Hours in Advance", ((TextView) next(lastHost).findViewById(R.id.tvReserve)).getText().toString());
                // next stopped the tab's screen, so a fresh classes tab is opened for the steps
                // that follow.
                tab = clubClasses("101");
                found = true;
            }
        }

        // The test fails if club 101 has no reservable class more than a day away.
        assertTrue(found);

        // A club database update cancels one class until a later date and sends a substitute to another.
        int first = ((AerobicClass) tab.getAdapter().getItem(0)).classScheduleId(), second = ((AerobicClass) tab.getAdapter().getItem(1)).classScheduleId();
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(app);
        db.open();
        // The cancel-until date is ten days ahead, written in the MM-dd-yyyy form this update
        // stores in ClassSchedule.
        String until = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        // The changes are written straight into the local club database, and reopening the tab
        // below reloads the rows from it.
        db.DB().execSQL("update ClassSchedule set ClassCanceled = 1, CanceledDate = ? where CLASS_SCHEDULES_ID = ?", new Object[]{until, first});
        db.DB().execSQL("update ClassSchedule set SubstituteInstructorId = 305 where CLASS_SCHEDULES_ID = ?", new Object[]{second});
        tab = clubClasses("101");
        // The rows are found by schedule id, because the changes may move the two classes to other
        // positions.
        int cancelled = position(tab, first), substituted = position(tab, second);
        List<String> row = texts(tab.getAdapter().getView(cancelled, null, tab));
        // The third text of the cancelled row must read "Class Canceled until " followed by the
        // same date, formatted as short month and day.
        assertTrue(row.toString(), row.get(2).equals("Class Canceled until " + new SimpleDateFormat("MMM d").format(new Date(System.currentTimeMillis() + 10 * 86400000L))));
        assertTrue(texts(tab.getAdapter().getView(substituted, null, tab)).contains("Substitute - Morgan Chen"));
        tab.performItemClick(null, cancelled, cancelled);
        Activity detail = next(lastHost);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.divCancelled).getVisibility());
        // A cancelled class shows the cancelled banner and has no reservation block.
        assertEquals(View.GONE, detail.findViewById(R.id.reservationBlock).getVisibility());
        // Its schedule there shows the cancellation in place of the instructor.
        waitFor(() -> texts(detail.findViewById(R.id.ListView_schedule)).contains(row.get(2)));
    }

    @Test
    public void reservationPassesFromTheMenuTheRemindersTileAndAMessageLink() {
        logIn("member1", "Passw0rd1");
        AerobicClass c = (AerobicClass) reservableClass().getIntent().getSerializableExtra("classDetail");
        // The reservation is made directly on the server; running the DownloadClassReservations
        // service then stores it as a local pass with the same reservation id.
        int id = ((com.garrorex.api.ClassReservation) new Lib().CreateClassReservation(app, c.classScheduleId(), false).Data).ClassReservationID;
        handle(new Intent(app, com.garrorex.app.DownloadClassReservations.class));
        assertEquals(id, new ReservationPasses().get(ReservationPass.TYPE_CLASS, c.classScheduleId()).reservationId);

        // A message whose link is classpass:<reservation id> opens that pass.
        Notification n = new Notification(7001, "General", "Your class", "View Pass", "Remind Me", "Dismiss", "", "See you there",
                "", "classpass:" + id, System.currentTimeMillis() + 86400000L, System.currentTimeMillis(), new byte[0]);
        // The local row id matches the "msgId" extra that opens the message below.
        n._id = 7001;
        NotificationsOpenHelper.getInstance(app).insertNotification(n);
        Activity message = open(new Intent(app, NotificationsGeneralActivity.class).putExtra("msgId", 7001L));
        message.findViewById(R.id.btnAction).performClick();
        Activity passScreen = next(message);
        View pass = passScreen.getWindow().getDecorView();
        // The pass screen shows the member's name, the club and the class.
        assertTrue(texts(pass).toString(), texts(pass).containsAll(List.of("Casey Morgan", "Club:" + c.getclubname(), "Indoor Cycle")));
        // It shows when the class is, not the time it is opened.
        long at = new ReservationPasses().get(ReservationPass.TYPE_CLASS, c.classScheduleId()).time;
        // Locale.US keeps the day name and the AM/PM marker in English, so they match the screen's
        // text.
        assertTrue(texts(pass).toString(), texts(pass).containsAll(List.of("Date: " + new SimpleDateFormat("EEE - MM/dd/yy", Locale.US).format(at),
                "Time: " + new SimpleDateFormat("h:mm a", Locale.US).format(at))));
        // Cancelling there takes it off the saved passes too; then it is booked again.
        passScreen.findViewById(R.id.btn_Cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the local pass and the server reservation must be gone, and each one is waited for
        // separately.
        waitFor(() -> new ReservationPasses().size() == 0);
        waitFor(() -> new Lib().GetClassReservations(app).isEmpty());
        // The class is booked again and downloaded, so the reminders tile has an item for it.
        new Lib().CreateClassReservation(app, c.classScheduleId(), false);
        handle(new Intent(app, com.garrorex.app.DownloadClassReservations.class));

        // The reminders tile of the live-tiles home page (About's switch, then the menu's choice) opens the class.
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true)
                .putInt("Preference_UseClassicHomeScreen", 2).commit();
        Activity home = open(new Intent(app, MainActivity.class));
        ViewGroup reminders = find(home.getWindow().getDecorView(), HomepageRemindersWidget.class).findViewById(R.id.lvList);
        reminders.getChildAt(0).performClick();
        assertEquals(c.classScheduleId(), ((AerobicClass) next(home).getIntent().getSerializableExtra("classDetail")).classScheduleId());

        // The main menu's class pass lists it; cancelling there cancels it at the club.
        shadowOf(home).clickMenuItem(R.id.menu_pass);
        ListView passes = next(home).findViewById(R.id.listViewPasses);
        List<String> row = texts(passes.getAdapter().getView(0, null, passes));
        assertTrue(row.toString(), row.containsAll(List.of("Indoor Cycle", c.getclubname(), "Cancel Reservation")));
        // A fresh row view is built for the first pass, and its cancel link is clicked.
        passes.getAdapter().getView(0, null, passes).findViewById(R.id.txtCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new ReservationPasses().size() == 0);
        assertEquals(0, new Lib().GetClassReservations(app).size());

        // A cancel the club refuses (here: already cancelled there) keeps the pass and says so.
        int again = ((com.garrorex.api.ClassReservation) new Lib().CreateClassReservation(app, c.classScheduleId(), false).Data).ClassReservationID;
        handle(new Intent(app, com.garrorex.app.DownloadClassReservations.class));
        n._id = 7002;
        n.URL = "classpass:" + again;
        NotificationsOpenHelper.getInstance(app).insertNotification(n);
        message = open(new Intent(app, NotificationsGeneralActivity.class).putExtra("msgId", 7002L));
        message.findViewById(R.id.btnAction).performClick();
        passScreen = next(message);
        // Cancelling on the server first makes the app's own cancel fail, which must leave the
        // local pass in place and show the retry toast.
        new Lib().CancelClassReservation(app, again);
        passScreen.findViewById(R.id.btn_Cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unable to cancel reservation. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new ReservationPasses().size());
    }

    @Test
    public void instructorDetailsClassesPhotoAndFavourite() {
        logIn("member1", "Passw0rd1");
        Activity detail = classAt("101", "Indoor Cycle", false);
        String name = ((TextView) detail.findViewById(R.id.tvInstructor)).getText().toString();
        detail.findViewById(R.id.tvInstructor).performClick();
        Activity instructor = next(detail);
        assertEquals(name, ((TextView) instructor.findViewById(R.id.txtInstructorName)).getText().toString());
        ListView classes = instructor.findViewById(R.id.lvSchedule);
        // The instructor screen lists more than 20 classes, and each must carry the instructor id
        // it was opened with; a missing extra would read as 0.
        assertTrue(classes.getAdapter().getCount() > 20);
        for (int i = 0; i < classes.getAdapter().getCount(); i++)
            assertEquals(instructor.getIntent().getIntExtra("id", 0), ((AerobicClass) classes.getAdapter().getItem(i)).getInstructorId());
        ImageView photo = instructor.findViewById(R.id.imgInstructorPhoto);
        // The photo drawable is only set after the employee photo service has run.
        runStarted("DownloadEmployeePhotoService");
        assertNotNull(photo.getDrawable());

        instructor.findViewById(R.id.imgAddToInstructorFavorite).performClick();
        assertEquals("Instructor added to favorites", ShadowToast.getTextOfLatestToast());
        // One favourite update is expected, for the instructor.
        runStarted("UpdateFavoritesService");
        assertEquals(1, new Lib().GetFavoriteUpdates(app, "2000-01-01 00:00:00").size());
    }

    // ---- helpers (ReservationTest uses them too) ----

    /** Find a Class with location off: the tile, the in-between screen, then Continue to the dialog. */
    private Activity findClassWithoutLocation(Activity home) {
        // Home is resumed before its tile is clicked, since next left it stopped.
        find(back(home).getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        Activity noGps = next(home);
        noGps.findViewById(R.id.clubGPSContinue).performClick();
        waitFor(() -> true);
        return noGps;
    }

    /** The find-class dialog's By Class Type, then the given type: the list of its classes. */
    private ListView classesOfType(Activity from, String type) {
        // This relies on the find-class dialog already being shown by the caller.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtByClassType).performClick();
        Activity types = next(from);
        ListView list = types.findViewById(R.id.listView_SearchList);
        int position = row(list, type);
        list.performItemClick(null, position, position);
        return next(types).findViewById(R.id.listView_findclass);
    }

    /** The club's classes tab, reached as the club list opens it for the class finder. */
    ListView clubClasses(String club) {
        // Tab "2" opens the club straight on its classes tab.
        Activity a = open(new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", club).putExtra("ClubDetailsTab", "2"));
        ListView tab = a.findViewById(R.id.listView_findclass);
        // The host is kept so callers can open the screen a row click starts with next(lastHost).
        lastHost = a;
        return tab;
    }

    /**
     * The activity that holds the classes tab last returned by clubClasses.
     */
    Activity lastHost;

    /** A class's description, opened from the club's classes tab (the first, or the next reservable, with that name). */
    Activity classAt(String club, String name, boolean reservableNow) {
        ListView tab = clubClasses(club);
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            AerobicClass c = (AerobicClass) tab.getAdapter().getItem(i);
            // && binds tighter than ||, so with reservableNow true only a class starting 6 to 1429
            // minutes from now is taken; a class 1435 minutes away is skipped.
            if (c.getClassName().equals(name) && (!reservableNow || c.MinutesUntilClassStart > 5 && c.MinutesUntilClassStart < 1430)) {
                tab.performItemClick(null, i, i);
                Activity detail = next(lastHost);
                // When a reservable class is wanted, the wait ends once the reservation block is
                // visible, or once the user turns out to be logged out, since then the block stays
                // hidden.
                waitFor(() -> !reservableNow || detail.findViewById(R.id.reservationBlock).getVisibility() == View.VISIBLE
                        || !new Lib().IsUserLoggedIn(detail));
                return detail;
            }
        }
        // Reaching here means no row matched the name and the time window.
        throw new AssertionError("no " + name);
    }

    /** An Indoor Cycle class open for reservations (it starts within 24 hours), at any club. */
    Activity reservableClass() {
        // Clubs are tried in this order, and the first one with any reservable class in the window
        // is used.
        for (String club : new String[]{"101", "102", "103", "104", "105", "106"}) {
            ListView tab = clubClasses(club);
            for (int i = 0; i < tab.getAdapter().getCount(); i++) {
                AerobicClass c = (AerobicClass) tab.getAdapter().getItem(i);
                // Any reservable class in the window selects the club; classAt then looks for an
                // Indoor Cycle class in the same window.
                if (c.canReserve() && c.MinutesUntilClassStart > 5 && c.MinutesUntilClassStart < 1430)
                    return classAt(club, "Indoor Cycle", true);
            }
        }
        throw new AssertionError("no reservable class in the next 24 hours");
    }

    /**
     * The device is in Chicago at the Loop club, with location on and allowed.
     */
    public static void atTheLoop(Context app) {
        // The zone in force before the switch is saved in hostZone for closeAll.
        hostZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        deviceAt(app, 41.8843, -87.6240);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when nothing matches.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Finds the row whose class has the given schedule id, and fails the test when none does.
     */
    static int position(ListView list, int scheduleId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((AerobicClass) list.getAdapter().getItem(i)).classScheduleId() == scheduleId) return i;
        throw new AssertionError(scheduleId + " not listed");
    }

    /** The position of the first list row showing the text. */
    public static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        throw new AssertionError(text + " not listed");
    }

    /** Runs the IntentService the intent names, as the host would on its worker thread. */
    public static void handle(Intent intent) {
        try {
            IntentService s = Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class), intent).create().get();
            // The method is looked up on IntentService and invoked on the concrete service, so the
            // subclass's override runs; setAccessible is needed because it is protected.
            Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
        } catch (ReflectiveOperationException e) {
            // Reflection failures turn into test failures.
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }

    /** Runs the started services with these simple class names, in order; the others are left. */
    public static void runStarted(String... names) {
        Intent svc;
        // The whole started-service queue is drained, so starts whose names are not listed are
        // taken off it without running.
        while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (List.of(names).contains(svc.getComponent().getShortClassName().replaceAll(".*\\.", "")))
                handle(svc);
    }

    /**
     * Activity to controller for every screen opened through open; it is static and emptied by
     * closeAll.
     */
    static final Map<Activity, ActivityController<?>> shown = new HashMap<>();

    /** Opens an activity to the resumed state, as the host does for a started intent. */
    public static Activity open(Intent intent) {
        try {
            ActivityController<?> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Recording the controller is what lets next, back and closeAll drive this activity's
            // lifecycle later.
            shown.put(c.get(), c);
            waitFor(() -> true);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that "from" started for a result (taken off the started list too). */
    public static Intent forResult(Activity from) {
        // An activity started for a result also appears on the plain started list, so it is
        // removed there too, and a later next does not open it again.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** The activity that "from" started next: "from" is paused and stopped first, as the host does. */
    public static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only recorded activities can be paused and stopped, because that needs their controller.
        if (shown.containsKey(from)) shown.get(from).pause().stop();
        return open(intent);
    }

    static TimeZone hostZone;

    /** The host ends every activity still shown (the fragments' receiver flags are static); the zone goes back. */
    public static void closeAll() {
        // Restores the zone saved by atTheLoop.
        TimeZone.setDefault(hostZone);
        for (ActivityController<?> c : shown.values()) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyPaused) {
                c.destroy();
            }
        }
        shown.clear();
    }

    /** The user comes back to an activity that started another. */
    public static Activity back(Activity to) {
        // Only works for an activity recorded in shown and currently stopped, as next leaves it.
        shown.get(to).restart().resume();
        waitFor(() -> true);
        return to;
    }

    /** The device's calendar: records the events the app inserts. */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so a test clears it first and reads it after the app inserts.
         */
        public static final List<ContentValues> events = new ArrayList<>();

        public boolean onCreate() { return true; }
        /**
         * Queries return an empty cursor with the requested columns.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) {
            // Only inserts under an events path are recorded; the returned id is the list size, so
            // the first event gets id 1.
            if (u.getPath().contains("events")) events.add(v);
            return ContentUris.withAppendedId(u, events.size());
        }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
