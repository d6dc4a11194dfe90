/*
 * Walks members through personal-training and court bookings on Robolectric, from home-page tiles
 * to the upcoming-reservations list. The app's Lib calls are used both to create bookings directly
 * and to check what the server holds afterwards. Before each test the device is registered and
 * atTheLoop is called; afterwards everything is closed. Screens are chained with next, services a
 * screen starts are run with runStarted, and dialogs are answered through positive, which works on
 * ShadowDialog's latest dialog. tile, pickClub and pickClubAndDay wrap the home-page and club/date
 * steps the tests share.
 */
package com.garrorex.garrorex.reservation;

import static com.garrorex.garrorex.search.findclass.ClassesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.Lib;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Personal training and court bookings, the upcoming list, cancelling and changing courts. */
public class ReservationTest extends AppTest {

    @Before
    public void atTheClub() {
        registerDevice();
        atTheLoop(app);
    }

    @org.junit.After
    public void leave() {
        // @After runs even when a test fails, so closeAll always gets its turn before the next
        // test.
        closeAll();
    }

    @Test
    public void bookPersonalTrainingWithATrainer() {
        logIn("member1", "Passw0rd1");
        Activity pt = tile(HomepageTilePersonalTrainingWidget.class);
        pt.findViewById(R.id.button_reservePT).performClick();
        Activity step1 = next(pt);
        // The trainer list on step one depends on ReserveScheduleService, so that service is run
        // before the trainers are read.
        runStarted("ReserveScheduleService");
        ViewGroup trainers = step1.findViewById(R.id.linearLayout_trainerList);
        assertEquals(5, trainers.getChildCount());
        trainers.getChildAt(0).performClick();
        // Choosing a trainer raises a dialog; step two starts only after its positive button is
        // pressed.
        positive();
        Activity step2 = next(step1);
        ExpandableListView list = step2.findViewById(R.id.expandableListView_scheduleList);
        // The schedule adapter arrives asynchronously, so the test waits until it is set before
        // reading slots.
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter slots = list.getExpandableListAdapter();
        String trainer = ((TextView) step2.findViewById(R.id.textView_trainer)).getText().toString();
        // The first text of group 0, child 0 is captured before the tap, so the confirm dialog can
        // be checked against it.
        String time = texts(slots.getChildView(0, 0, false, null, list)).get(0);
        slots.getChildView(0, 0, false, null, list).findViewById(R.id.relativeLayout_reserve50).performClick();
        // The confirm dialog must name the slot's time, the chosen length, the trainer and the
        // club.
        assertTrue(texts(positive()).containsAll(List.of(time, "50 minutes", trainer, "Chicago Loop")));

        Activity upcoming = next(step2);
        runStarted("ReserveIntentService");
        ListView reservations = upcoming.findViewById(R.id.listView_reservations);
        assertEquals(1, reservations.getAdapter().getCount());
        UpcomingReservation r = (UpcomingReservation) reservations.getAdapter().getItem(0);
        assertEquals(trainer, r.TrainerName);
        assertEquals(60, r.Duration);
        // The trainer-photo cache, read back through Util.LoadObject under cachedTrainerPictures,
        // must list this trainer first.
        assertEquals(r.TrainerID, ((com.garrorex.app.CacheTrainerPhoto) new Util().LoadObject(app, "cachedTrainerPictures")).photos.get(0).trainerID);
    }

    @Test
    public void bookACourt() {
        logIn("member1", "Passw0rd1");
        Activity courts = tile(HomepageTileCourtsWidget.class);
        courts.findViewById(R.id.button_reserveCourt).performClick();
        Activity step1 = next(courts);
        // Day 1 is position 1 in the date picker's list.
        Activity rq2 = pickClubAndDay(step1, "Chicago Loop", 1);
        ListView slots = rq2.findViewById(R.id.listView_scheduleList);
        waitFor(() -> slots.getAdapter() != null);
        // A null convertView makes the adapter build a fresh row, so the time is read from one row
        // and the tap goes to a second row for the same slot.
        String time = texts(slots.getAdapter().getView(0, null, slots)).get(0);
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.relativeLayout_reserve60).performClick();
        assertTrue(texts(positive()).containsAll(List.of(time, "60 minutes", "Chicago Loop")));

        Activity upcoming = next(rq2);
        runStarted("CTReserveIntentService");
        ListView reservations = upcoming.findViewById(R.id.listView_reservations);
        assertEquals(1, reservations.getAdapter().getCount());
        assertTrue(texts(reservations.getAdapter().getView(0, null, reservations)).contains("Racquetball Court 1"));
        // The booking is checked both in the on-screen list and in what Lib reports as upcoming.
        assertEquals(1, new Lib().GetAmenityAppointmentsUpcoming(app).size());
    }

    @Test
    public void aMemberWithoutCourtsOrTrainingIsToldSo() {
        logIn("member2", "Passw0rd2");
        tile(HomepageTilePersonalTrainingWidget.class).findViewById(R.id.button_reservePT).performClick();
        // The condition is already true, so waitFor only gives pending work its turn before the
        // dialog is read.
        waitFor(() -> true);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your membership does not include personal training, contact your local club to have it added to your membership"));
        // The home page and the drawer leave the Courts entry out for this member; its screen still tells them.
        assertEquals(null, find(home.getWindow().getDecorView(), HomepageTileCourtsWidget.class));
        // This member has no Courts tile, so the court screen is opened directly.
        Activity courts = open(new Intent(app, CTReservationActivity.class));
        courts.findViewById(R.id.button_reserveCourt).performClick();
        waitFor(() -> true);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your membership does not include courts, contact your local club to have it added to your membership"));
    }

    @Test
    public void upcomingReservationsShowShareCancelAndChangeCourt() {
        // Registers the ClassesTest Calendar provider under the com.android.calendar authority, so
        // anything the reservation screens do with that authority has a provider to reach.
        org.robolectric.Robolectric.setupContentProvider(com.garrorex.garrorex.search.findclass.ClassesTest.Calendar.class, "com.android.calendar");
        logIn("member1", "Passw0rd1");
        Lib lib = new Lib();
        // One training session from the first proposed slot and one court from tomorrow's first
        // free court are booked through Lib, so the test starts with exactly one of each.
        com.garrorex.garrorex.reservation.PTSchedule slot = lib.getProposedPTSchedule(app, 301, "101").get(0);
        assertTrue(lib.CreatePTAppointment(app, slot.proposedScheduleID, slot.dateTime, 60, true, 101, "CHICAGO - 215 W Harmon Ave").Success);
        com.garrorex.garrorex.reservation.CourtAvaibility court = lib.GetAmenityAvailability(app, tomorrow(), 1, 101).get(0);
        assertTrue(lib.CreateAmenityAppointment(app, court.AmenitiesID, court.DateAndTime, 60, 101, "CHICAGO - 215 W Harmon Ave").Success);

        // Personal training: details, share, cancel.
        Activity pt = tile(HomepageTilePersonalTrainingWidget.class);
        runStarted("ReserveIntentService");
        ListView list = pt.findViewById(R.id.listView_reservations);
        // A null view still fires the list's item listener for position 0.
        list.performItemClick(null, 0, 0);
        waitFor(() -> true);
        assertTrue(texts(pt.findViewById(R.id.PermissionsPrompt)).containsAll(List.of("Personal Training Reservation", "Alex Rivera", "Chicago Loop")));
        pt.findViewById(R.id.button_share).performClick();
        // The share text is built with the club on the first line and the trainer on the second.
        assertTrue(shadowOf(pt).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Chicago Loop\nAlex Rivera\n"));
        pt.findViewById(R.id.button_cancel).performClick();
        positive();
        // Cancelling restarts the list screen; both the new screen and Lib must now show no
        // training bookings.
        Activity afterCancel = next(pt);
        runStarted("ReserveIntentService");
        assertEquals(0, ((ListView) afterCancel.findViewById(R.id.listView_reservations)).getAdapter().getCount());
        assertEquals(0, lib.GetScheduledAppointments(app).size());

        // Court: change to the other court, then cancel.
        Activity courts = tile(HomepageTileCourtsWidget.class);
        runStarted("CTReserveIntentService");
        ((ListView) courts.findViewById(R.id.listView_reservations)).performItemClick(null, 0, 0);
        waitFor(() -> true);
        courts.findViewById(R.id.button_changeCourt).performClick();
        // Waits past any progress dialog shown while courts load, until the court chooser itself
        // is showing.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(choice.getWindow().getDecorView()).contains("Racquetball Court 2"));
        // Item 0 of the chooser is picked; the assert after the reload expects it to be
        // Racquetball Court 2.
        shadowOf(choice).clickOnItem(0);
        // The change reopens the list, so courts now refers to the new screen.
        courts = next(courts);
        runStarted("CTReserveIntentService");
        ListView changed = courts.findViewById(R.id.listView_reservations);
        assertTrue(texts(changed.getAdapter().getView(0, null, changed)).contains("Racquetball Court 2"));
        changed.performItemClick(null, 0, 0);
        waitFor(() -> true);
        courts.findViewById(R.id.button_cancel).performClick();
        positive();
        // The cancellation is confirmed first on the Lib side and then in the cached list.
        waitFor(() -> lib.GetAmenityAppointmentsUpcoming(app).isEmpty());
        // The cancelled court leaves the cached list the home page's reminders are drawn from.
        waitFor(() -> ((ArrayList<?>) new Util().LoadObject(app, "upcomingCTReservations")).isEmpty());
    }

    @Test
    public void slotsDurationsClosuresAndReminders() {
        logIn("member1", "Passw0rd1");
        // Personal training by date: the days start tomorrow, and only sessions more than 24 hours ahead are offered.
        Activity pt = tile(HomepageTilePersonalTrainingWidget.class);
        pt.findViewById(R.id.button_reservePT).performClick();
        Activity step1 = next(pt);
        runStarted("ReserveScheduleService");
        step1.findViewById(R.id.textView_date).performClick();
        waitFor(() -> true);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first offered day must equal tomorrow formatted with the pattern E MMM d yyyy, in
        // the default locale.
        assertEquals(new SimpleDateFormat("E MMM d yyyy").format(tomorrow()), days.getListView().getAdapter().getItem(0));
        shadowOf(days).clickOnItem(0);
        ListView byDate = next(step1).findViewById(R.id.listView_scheduleList);
        // Either the adapter or an empty view may appear, because a day can have no sessions left.
        waitFor(() -> byDate.getAdapter() != null || byDate.getEmptyView() != null);
        // 86400000 ms is 24 hours, so every listed session must start later than now plus one day.
        long dayAhead = System.currentTimeMillis() + 86400000L;
        // The loop rereads getAdapter on each pass and stops at once when none is set, so a day
        // with no sessions passes.
        for (int i = 0; byDate.getAdapter() != null && i < byDate.getAdapter().getCount(); i++)
            assertTrue(com.garrorex.lib.Lib.ConvertStringToDate(((PTDateSchedule) byDate.getAdapter().getItem(i)).dateTime).getTime() > dayAhead);

        // Courts: a slot offers the lengths that fit before the next booking or closing time.
        Activity courts = tile(HomepageTileCourtsWidget.class);
        courts.findViewById(R.id.button_reserveCourt).performClick();
        ListView slots = pickClubAndDay(next(courts), "Chicago Loop", 1).findViewById(R.id.listView_scheduleList);
        waitFor(() -> slots.getAdapter() != null);
        View first = slots.getAdapter().getView(0, null, slots), last = slots.getAdapter().getView(slots.getAdapter().getCount() - 1, null, slots);
        // The first slot fits a 120-minute booking; the last fits only 30 minutes, so its
        // 60-minute option must not be visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.relativeLayout_reserve120).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.relativeLayout_reserve30).getVisibility());
        assertFalse(last.findViewById(R.id.relativeLayout_reserve60).getVisibility() == View.VISIBLE);

        // Closures: Evanston closes in ten days for two days; those days can't be picked.
        handle(new Intent(app, com.garrorex.app.DownloadClosuresService.class)); // as the home page starts it
        Activity step1b = tile(HomepageTileCourtsWidget.class);
        step1b.findViewById(R.id.button_reserveCourt).performClick();
        Activity rq1 = next(step1b);
        // pickClub stops at the date picker's intent, so the picker is opened here without a day
        // being chosen.
        Intent dayPick = pickClub(rq1, "Evanston");
        Activity picker = open(dayPick);
        ListView dates = picker.findViewById(R.id.listview_dates);
        // Row 10 falls on the first closed day and shows the closure message; row 12 comes after
        // the two closed days and hides it.
        assertEquals(View.VISIBLE, dates.getAdapter().getView(10, null, dates).findViewById(R.id.textview_message).getVisibility());
        assertEquals(View.GONE, dates.getAdapter().getView(12, null, dates).findViewById(R.id.textview_message).getVisibility());
        dates.performItemClick(null, 10, 10);
        // Tapping a closed day leaves the picker open, so no date is returned.
        assertFalse(picker.isFinishing());

        // Reminders: the live-tiles home page lists the coming sessions and courts.
        Lib lib = new Lib();
        com.garrorex.garrorex.reservation.PTSchedule slot = lib.getProposedPTSchedule(app, 301, "101").get(0);
        lib.CreatePTAppointment(app, slot.proposedScheduleID, slot.dateTime, 60, true, 101, "");
        com.garrorex.garrorex.reservation.CourtAvaibility court = lib.GetAmenityAvailability(app, tomorrow(), 1, 101).get(0);
        lib.CreateAmenityAppointment(app, court.AmenitiesID, court.DateAndTime, 60, 101, "");
        // Both reservation services are run directly so the upcoming lists the reminders draw from
        // are refreshed.
        handle(new Intent(app, com.garrorex.app.ReserveIntentService.class));
        handle(new Intent(app, com.garrorex.app.CTReserveIntentService.class));
        // These preferences switch the home page to the live-tiles layout; commit writes them
        // synchronously, so the home page opened next reads them.
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true)
                .putInt("Preference_UseClassicHomeScreen", 2).commit();
        home = open(new Intent(app, MainActivity.class));
        List<String> reminders = texts(find(home.getWindow().getDecorView(), HomepageRemindersWidget.class));
        assertTrue(reminders.toString(), reminders.containsAll(List.of("PT with Alex Rivera", "RB at Chicago Loop")));
    }

    // ---- helpers ----

    Activity home;

    /** Opens the home page and taps the tile. */
    Activity tile(Class<? extends View> tile) {
        // Kept in the home field so a test can search the same home page later, as the
        // member-without-courts test does.
        home = open(new Intent(app, MainActivity.class));
        find(home.getWindow().getDecorView(), tile).findViewById(R.id.btnAction).performClick();
        Activity a = next(home);
        // Runs both reservation services, because the training tile and the court tile each lead
        // to one of them.
        runStarted("ReserveIntentService", "CTReserveIntentService");
        return a;
    }

    /** Taps the latest dialog's positive button; returns the dialog's texts. */
    static View positive() {
        waitFor(() -> true);
        // The cast below throws ClassCastException if the latest dialog is not an AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The decor view is returned after a second waitFor, so callers read the texts of the
        // dialog just confirmed.
        return d.getWindow().getDecorView();
    }

    static Date tomorrow() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over into the next month and year, so the last day of a month gives
        // the first of the next; the time of day is kept.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Court step one: the club picked from the club search, then the date picker opened; returns the picker's intent. */
    Intent pickClub(Activity step1, String club) {
        step1.findViewById(R.id.textView_club).performClick();
        // forResult gives the intent step one started for a result, which is the club search.
        Intent pick = forResult(step1);
        // ClubSoloActivity is built by hand with step one as its calling activity, so the result
        // it sets is meant for step one.
        org.robolectric.android.controller.ActivityController<?> solo = org.robolectric.Robolectric.buildActivity(
                com.garrorex.garrorex.search.clubs.ClubSoloActivity.class, pick);
        shadowOf(solo.get()).setCallingActivity(step1.getComponentName());
        solo.setup();
        waitFor(() -> true);
        ListView clubs = solo.get().findViewById(R.id.listView_SearchList);
        int c = row(clubs, club);
        clubs.performItemClick(null, c, c);
        // The search's result code and data are delivered back to step one as if returned from
        // startActivityForResult.
        shadowOf(step1).receiveResult(pick, shadowOf(solo.get()).getResultCode(), shadowOf(solo.get()).getResultIntent());
        waitFor(() -> true);
        // The date field is tapped only after the club result has been delivered.
        step1.findViewById(R.id.textView_date).performClick();
        return forResult(step1);
    }

    Activity pickClubAndDay(Activity step1, String club, int day) {
        Intent datePick = pickClub(step1, club);
        Activity picker = open(datePick);
        ((ListView) picker.findViewById(R.id.listview_dates)).performItemClick(null, day, day);
        shadowOf(step1).receiveResult(datePick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the date result is delivered, step one moves on to the schedule screen, which next
        // returns.
        return next(step1);
    }
}
