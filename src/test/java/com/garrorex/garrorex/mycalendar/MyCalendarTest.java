/*
 * Robolectric tests for the workout calendar. Entries move between the server and the local
 * WorkoutCalendar table through DownloadWorkoutCalendarService. The tests cover day and month
 * views, adding notes, removing entries, adding today's classes at the member's club or another
 * club, and scanning event QR codes. sync runs the queued calendar service starts directly, and
 * server() reads back what the server reports, so each local change can be checked after upload.
 * ok confirms the latest dialog of either AlertDialog family, and find locates the first view of a
 * given type. A test typically acts, confirms, syncs, then asserts on the server text or the local
 * table.
 */
package com.garrorex.garrorex.mycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.google.android.gms.samples.vision.barcodereader.ScanFragment;
import com.google.android.gms.vision.barcode.Barcode;
import com.rensavia.calendarview.G2CalendarView;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyCalendarTest extends AppTest {

    @Before
    public void camera() {
        // Runs before each test, so the scan screen starts without a permission prompt.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the calendar syncs the app has started, in order (starts of other services are passed over). */
    private void sync() {
        // Removes every queued service start but runs only calendar sync starts, each
        // synchronously through handleIntent, in the order they were queued.
        for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(DownloadWorkoutCalendarService.class.getName()))
                Robolectric.buildIntentService(DownloadWorkoutCalendarService.class, i).create().handleIntent();
        waitFor(() -> true);
    }

    /** What the server holds for the member, as the app reads it on a first sync. */
    private String server() {
        StringBuilder b = new StringBuilder();
        // Asks for updates since a date earlier than any test data, so every change is returned.
        // Only WorkoutCalendar rows are kept, each written as its action followed by its data, so
        // tests can match on either.
        for (SyncData d : ((SyncDataResults) new Lib().GetWorkoutCalendarUpdates(app, "2000-01-01T01:01:00.000000Z").Data).syncData)
            if (d.table.equals("WorkoutCalendar")) b.append(d.action).append(d.data);
        return b.toString();
    }

    private static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        waitFor(() -> true);
    }

    /**
     * Returns the first view of type cls in a depth-first, parent-before-children walk, or null if
     * none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            T found = find(((ViewGroup) v).getChildAt(k), cls);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void calendarSyncsWorkoutsShowsADayAndMonthAndUploadsNotesAndRemoval() throws Exception {
        logIn("member1", "Passw0rd1");
        NewWorkoutCalendarEntry other = new NewWorkoutCalendarEntry();     // logged on another device
        other.ClubId = 101;
        other.EventTypeId = 3;
        other.StartDate = other.EndDate = new Date();
        other.Note = "";
        // A positive NewId shows the server stored the entry, so the first sync has something to
        // download.
        assertTrue(new Lib().AddWorkoutCalendarEntry(app, other).NewId > 0);

        Activity home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        sync();
        ListView workouts = home.findViewById(R.id.listview_workouts);
        assertEquals(1, workouts.getAdapter().getCount());
        // After the first sync, today's list shows the one entry made on the other device.
        assertTrue(texts(workouts).contains("Workout"));
        G2CalendarView calendar = home.findViewById(R.id.calendar);
        Calendar day = Calendar.getInstance();
        // Picks a day in the current month that is not today: yesterday, or the 2nd when today is
        // the 1st. This keeps the calendar from turning to another month.
        day.add(Calendar.DATE, day.get(Calendar.DATE) > 1 ? -1 : 1);
        tapDay(calendar, day);
        assertEquals(0, workouts.getAdapter().getCount());
        tapDay(calendar, Calendar.getInstance());
        assertEquals(1, workouts.getAdapter().getCount());
        home.findViewById(R.id.imgPrev).performClick();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The header after one step back shows the previous month in "MMMM yyyy" form.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(last.getTime()), ((TextView) home.findViewById(R.id.txtMonthYear)).getText().toString());
        // Setting the time to now brings the calendar back to the current month.
        calendar.setTimeInMillis(System.currentTimeMillis());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), calendar.getMonth());

        // A fresh screen and sync give a clean list before the note is added.
        home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        sync();
        workouts = home.findViewById(R.id.listview_workouts);
        workouts.performItemClick(workouts.getChildAt(0), 0, 0);
        waitFor(() -> true);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Felt strong");
        ok();
        // Saving the note finishes the screen and starts it again; that start intent is kept to
        // reopen the screen below.
        assertTrue(home.isFinishing());
        Intent again = shadowOf(home).getNextStartedActivity();
        sync();
        // The sync uploads the note, which then appears in the server's data as Notes.
        assertTrue(server(), server().contains("\"Notes\":\"Felt strong\""));

        home = Robolectric.buildActivity(MyCalendarHomeActivity.class, again).setup().get();
        sync();
        workouts = home.findViewById(R.id.listview_workouts);
        assertTrue(texts(workouts).contains("Felt strong"));
        workouts.getChildAt(0).findViewById(R.id.btn_menu).performClick();
        // The row menu opens a popup whose item at index 1 leads to the removal dialog checked
        // next.
        find(shadowOf((Application) app).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 1, 1);
        waitFor(() -> true);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Remove from Calendar"));
        ok();
        sync();
        // After removal the first WorkoutCalendar change the server reports begins with "D", and
        // the local table is left with no rows.
        assertTrue(server(), server().startsWith("D"));
        assertEquals(0, DatabaseUtils.longForQuery(WorkoutCalendarDBOpenHelper.getInstance(app).getReadableDatabase(), "select count(*) from WorkoutCalendar", null));
    }

    @Test
    public void addAWorkoutFromTodaysClassesAtTheMembersClubOrAnotherClub() {
        logIn("member1", "Passw0rd1");
        Intent checkins = new Intent(app, CustomerInfoIntentService.class).putExtra("StartIntent", "MembershipCheckins").putExtra("CheckinLastDate", "");
        // Loads the member's check-ins before the calendar opens; the find-class screen's selected
        // club is then read from the intent the scan menu starts.
        Robolectric.buildIntentService(CustomerInfoIntentService.class, checkins).create().handleIntent();
        Activity home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_mycal_scan);
        Intent findIntent = shadowOf(home).getNextStartedActivity();
        ClubDBOpenHelper clubs = ClubDBOpenHelper.getInstance(app);
        clubs.open();
        String homeClub = clubs.getClubByClubID(findIntent.getStringExtra("selectedClub")).getDescription();

        ActivityController<MyCalendarFindClassActivity> controller = Robolectric.buildActivity(MyCalendarFindClassActivity.class, findIntent).setup();
        FragmentActivity find = controller.get();
        assertEquals(homeClub, ((TextView) find.findViewById(R.id.textview_clubname)).getText().toString());
        ListView classes = find.findViewById(R.id.listView_findclass);
        // Five classes are offered for today at the member's club.
        assertEquals(5, classes.getAdapter().getCount());
        classes.getChildAt(1).findViewById(R.id.imageView_AddClass).performClick();
        waitFor(() -> true);
        // The add dialog names the club the class belongs to.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(homeClub));
        ok();
        assertEquals(MyCalendarHomeActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        sync();
        // Removed while the removal has not synced yet, the same class can be added again.
        WorkoutCalendarDBOpenHelper calendar = WorkoutCalendarDBOpenHelper.getInstance(app);
        int classId = ((com.garrorex.app.AerobicClass) classes.getAdapter().getItem(1)).classScheduleId();
        // Deletes the local row for the class added above before any sync, so adding it again must
        // still store a row.
        calendar.WorkoutCalendar_Delete(calendar.WokroutCalendar_SelectAll(0, Long.MAX_VALUE).stream().filter(w -> w.ClassSchedulesID == classId).findFirst().get(), 1);
        classes.getChildAt(1).findViewById(R.id.imageView_AddClass).performClick();
        waitFor(() -> true);
        ok();
        shadowOf(find).getNextStartedActivity();
        assertTrue(calendar.WokroutCalendar_SelectAll(0, Long.MAX_VALUE).stream().anyMatch(w -> w.ClassSchedulesID == classId));
        sync();
        assertTrue(server(), server().contains("\"ClubName\":\"" + homeClub + "\""));

        find.findViewById(R.id.textview_clubname).performClick();
        Intent pick = shadowOf(find).getNextStartedActivityForResult().intent;
        // The screen is paused and stopped before the pick result is handed back, then restarted,
        // so the result arrives in the same lifecycle order as a real return from the club picker.
        controller.pause().stop();
        clubs.open();
        shadowOf(find).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedClub", clubs.getClubByClubID("104")));
        controller.restart().start().resume();
        waitFor(() -> true);
        classes.getChildAt(0).findViewById(R.id.imageView_AddClass).performClick();
        waitFor(() -> true);
        ok();
        sync();
        // The class added at the chosen club is uploaded with ClassSchedulesID 104.
        assertTrue(server(), server().contains("\"ClassSchedulesID\":104"));
    }

    @Test
    public void scanningAnEventsQrCodeAddsTheWorkoutOrTheChosenClass() throws Exception {
        logIn("member1", "Passw0rd1");
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        sync();
        // Shows the event-type picker for types 1 to 4. The item at position 2 opens the scan
        // screen, started through the intent read below.
        EventTypesDialogFragment.newInstance(WorkoutCalendarDBOpenHelper.getInstance(app).WorkoutCalendar_EventTypeGetAll("1,2,3,4"))
                .show(home.getSupportFragmentManager(), null);
        waitFor(() -> true);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.listview_EventTypes);
        assertTrue(texts(list).containsAll(java.util.List.of("Group Class", "Workout")));
        list.performItemClick(list.getChildAt(2), 2, 2);
        FragmentActivity scan = (FragmentActivity) Robolectric.buildActivity(ScanEventActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ScanFragment scanner = (ScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.scanFrame);
        Barcode code = new Barcode();

        // Each code is rejected: a wrong first field, an unknown type, too few fields, and a
        // non-numeric type. Each shows "Invalid QR code" and returns to the calendar home.
        for (String bad : new String[]{"XYZ|101|3|1", "CSC|101|99|1", "CSC|101", "CSC|101|abc|1"}) {
            code.displayValue = bad;
            scanner.onFound(code);
            waitFor(() -> true);
            assertEquals(bad, "Invalid QR code", ShadowToast.getTextOfLatestToast());
            assertEquals(MyCalendarHomeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        }

        // A valid code adds its workout after confirmation. The second and third fields appear on
        // the server as ClubId 101 and EventTypeId 3.
        code.displayValue = "CSC|101|3|1";
        scanner.onFound(code);
        waitFor(() -> true);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Chicago Loop"));
        ok();
        sync();
        assertTrue(server(), server().contains("\"EventTypeId\":3,\"EventDescription\":\"Workout\",\"ClubId\":101"));

        ClubDBOpenHelper clubs = ClubDBOpenHelper.getInstance(app);
        clubs.open();
        // mDb is private, so it is read by reflection to insert a WorkoutCalendarSearchTime
        // setting row into DynamicText.
        Field db = ClubDBOpenHelper.class.getDeclaredField("mDb");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(clubs)).execSQL("insert into DynamicText (TextId, Description, PublicSiteBrandID) values ('WorkoutCalendarSearchTime', '1440', 2)");
        code.displayValue = "CSC|101|1|1";
        scanner.onFound(code);
        // With that setting present, a type 1 code opens a list of five classes to choose from
        // instead of adding an entry straight away.
        Activity choose = Robolectric.buildActivity(ScanWorkoutListActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        ListView found = choose.findViewById(R.id.listviewWorkoutList);
        assertEquals(5, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        choose.findViewById(R.id.btn_yes).performClick();
        sync();
        // The chosen class is confirmed with the yes button, synced, and found on the server by
        // its ClassSchedulesID.
        assertTrue(server(), server().contains("\"ClassSchedulesID\":101"));
    }
}
