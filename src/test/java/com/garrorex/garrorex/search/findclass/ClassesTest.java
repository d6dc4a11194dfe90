package com.garrorex.garrorex.search.findclass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

public class ClassesTest extends AppTest {

    @Before
    public void atTheClub() {
        atTheLoop(app);
    }

    /** The device is in Chicago at the Loop club, with location on and allowed. */
    public static void atTheLoop(Context app) {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8843);
        here.setLongitude(-87.6240);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    public static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        throw new AssertionError(text + " not listed");
    }

    /** Runs the IntentService the intent names, as the host would on its worker thread. */
    public static void handle(Intent intent) {
        try {
            android.app.IntentService s = Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.IntentService.class), intent).create().get();
            java.lang.reflect.Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> shown = new java.util.HashMap<>();

    /** Opens an activity to the resumed state, as the host does for a started intent. */
    public static Activity open(Intent intent) {
        try {
            org.robolectric.android.controller.ActivityController<?> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            shown.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that "from" started for a result (taken off the started list too). */
    public static Intent forResult(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** The activity that "from" started next: "from" is paused and stopped first, as the host does. */
    public static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("NEXT " + intent);
        if (shown.containsKey(from)) shown.get(from).pause().stop();
        return open(intent);
    }

    public static class Calendar extends android.content.ContentProvider {
        static final java.util.List<android.content.ContentValues> events = new java.util.ArrayList<>();
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return new android.database.MatrixCursor(p); }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { events.add(v); return android.content.ContentUris.withAppendedId(u, events.size()); }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void explore2() {
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(home.getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNearMe).performClick();
        Activity clubs = next(home);
        waitFor(() -> true);
        System.out.println("CLUBS " + texts(clubs.getWindow().getDecorView()));
        ListView cl = clubs.findViewById(R.id.listView);
        int c = row(cl, "Evanston");
        cl.performItemClick(null, c + cl.getHeaderViewsCount(), c);
        Activity club = next(clubs);
        waitFor(() -> true);
        ListView tab = club.findViewById(R.id.listView_findclass);
        System.out.println("TAB " + tab.getAdapter().getCount());
        for (int i = 0; i < 4; i++) System.out.println("  " + texts(tab.getAdapter().getView(i, null, tab)));
        Activity types = Robolectric.buildActivity(FindClassByTypeListActivity.class).setup().get();
        androidx.appcompat.widget.SearchView sv = find(types.getWindow().getDecorView(), androidx.appcompat.widget.SearchView.class);
        System.out.println("SV " + sv);
        sv.setQuery("Columbus", true);
        waitFor(() -> true);
        ListView list = types.findViewById(R.id.listView_SearchList);
        System.out.println("CTYPES " + texts(list));
        int pos = row(list, "Yoga Flow");
        list.performItemClick(null, pos, pos);
        Activity schedule = next(types);
        ListView sl = schedule.findViewById(R.id.listView_findclass);
        for (int i = 0; i < sl.getAdapter().getCount(); i++) System.out.println("  " + texts(sl.getAdapter().getView(i, null, sl)));
        sl.performItemClick(null, 0, 0);
        Activity detail = next(schedule);
        waitFor(() -> true);
        System.out.println("DETAIL " + texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.tvAddToCalendar).performClick();
        waitFor(() -> true);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("CAL " + texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.btnRecurring).performClick();
        waitFor(() -> true);
        System.out.println("EVENTS " + Calendar.events + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.imgAddToClassFavorite2).performClick();
        System.out.println("FAV " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Intent svc;
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null) System.out.println("SVC " + svc);
        handle(new Intent(app, com.garrorex.app.UpdateFavoritesService.class));
        System.out.println("SERVERFAV " + new com.garrorex.api.Lib().GetFavoriteUpdates(app, "2000-01-01 00:00:00"));
        detail.findViewById(R.id.tvInstructor).performClick();
        Activity instr = next(detail);
        waitFor(() -> true);
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null) {
            System.out.println("SVC " + svc);
            if (svc.getComponent().getClassName().endsWith("DownloadEmployeePhotoService")) {
                handle(svc);
            }
        }
        waitFor(() -> true);
        System.out.println("PHOTO " + ((android.widget.ImageView) instr.findViewById(R.id.imgInstructorPhoto)).getDrawable());
        instr.findViewById(R.id.imgAddToInstructorFavorite).performClick();
        System.out.println("IFAV " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    public void explore() {
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        System.out.println("HOME " + texts(home.getWindow().getDecorView()));
        find(home.getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        waitFor(() -> true);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtByClassType).performClick();
        Activity types = next(home);
        waitFor(() -> true);
        ListView list = types.findViewById(R.id.listView_SearchList);
        System.out.println("TYPES " + texts(list));
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(list.getAdapter().getView(i, null, list)).contains("Indoor Cycle")) pos = i;
        list.performItemClick(null, pos, pos);
        Activity schedule = next(types);
        waitFor(() -> true);
        ListView sl = schedule.findViewById(R.id.listView_findclass);
        System.out.println("SCHED " + sl.getAdapter().getCount());
        for (int i = 0; i < sl.getAdapter().getCount(); i++) System.out.println("  " + texts(sl.getAdapter().getView(i, null, sl)));
        int r = row(sl, "Reservable");
        sl.performItemClick(null, r, r);
        Activity detail = next(schedule);
        waitFor(() -> detail.findViewById(R.id.reservationBlock).getVisibility() == View.VISIBLE);
        System.out.println("DETAIL " + texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.reservationBlock).performClick();
        waitFor(() -> true);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + texts(d.getWindow().getDecorView()));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((android.widget.TextView) detail.findViewById(R.id.tvReserve)).getText().toString().equals("Cancel Reservation"));
        System.out.println("RESERVED " + texts(detail.getWindow().getDecorView()));
        com.garrorex.app.ReservationPass pass = new com.garrorex.app.ReservationPasses().get(0);
        System.out.println("PASS " + pass.reservationId + " " + pass.id + " " + new java.util.Date(pass.time));
        Activity home2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        shadowOf(home2).clickMenuItem(R.id.menu_pass);
        Activity passes = next(home2);
        waitFor(() -> true);
        System.out.println("PASSES " + texts(passes.getWindow().getDecorView()));
        com.garrorex.app.Notification n = new com.garrorex.app.Notification(777, "General", "Your class", "View Pass", "Remind Me", "Dismiss", "s", "d", "", "internal:classpass:" + pass.reservationId, System.currentTimeMillis() + 86400000L, System.currentTimeMillis(), new byte[0]);
        n._id = 777;
        com.garrorex.app.NotificationsOpenHelper.getInstance(app).insertNotification(n);
        Activity msg = Robolectric.buildActivity(com.garrorex.garrorex.notifications.NotificationsGeneralActivity.class, new Intent().putExtra("msgId", 777L)).setup().get();
        System.out.println("MSG " + texts(msg.getWindow().getDecorView()));
        msg.findViewById(R.id.btnAction).performClick();
        Activity passView = next(msg);
        waitFor(() -> true);
        System.out.println("PASSVIEW " + texts(passView.getWindow().getDecorView()));
        ListView pl = passes.findViewById(R.id.listViewPasses);
        View prow = pl.getAdapter().getView(0, null, pl);
        prow.findViewById(R.id.txtCancel).performClick();
        android.app.AlertDialog ad = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("CANCEL? " + texts(ad.getWindow().getDecorView()));
        ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new com.garrorex.app.ReservationPasses().size() == 0);
        System.out.println("AFTER CANCEL " + shadowOf(passes).getNextStartedActivity());
        detail.findViewById(R.id.tvInstructor).performClick();
        Activity instr = next(detail);
        waitFor(() -> true);
        System.out.println("INSTR " + texts(instr.getWindow().getDecorView()));
        System.out.println("SVC " + shadowOf((Application) app).getNextStartedService());
        System.out.println("SVC " + shadowOf((Application) app).getNextStartedService());
        System.out.println("SVC " + shadowOf((Application) app).getNextStartedService());
    }
}
