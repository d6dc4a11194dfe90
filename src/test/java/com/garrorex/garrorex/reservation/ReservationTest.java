package com.garrorex.garrorex.reservation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class ReservationTest extends AppTest {

    @Before
    public void atTheClub() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static void handle(Intent intent) {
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

    /** Runs the started IntentServices whose class name ends with one of the names. */
    void services(String... names) {
        Intent svc;
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null) {
            for (String n : names)
                if (svc.getComponent().getClassName().endsWith("." + n)) {
                    System.out.println("RUN " + n);
                    handle(svc);
                }
        }
        waitFor(() -> true);
    }

    Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("NEXT " + intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void explorePT() {
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        find(home.getWindow().getDecorView(), HomepageTilePersonalTrainingWidget.class).findViewById(R.id.btnAction).performClick();
        Activity pt = next(home);
        services("ReserveIntentService");
        System.out.println("PT " + texts(pt.getWindow().getDecorView()) + " toast " + ShadowToast.getTextOfLatestToast());
        pt.findViewById(R.id.button_reservePT).performClick();
        Activity step1 = next(pt);
        services("ReserveScheduleService");
        System.out.println("STEP1 " + texts(step1.getWindow().getDecorView()));
        ViewGroup trainers = step1.findViewById(R.id.linearLayout_trainerList);
        System.out.println("TRAINERS " + trainers.getChildCount());
        trainers.getChildAt(0).performClick();
        waitFor(() -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("TDIALOG " + texts(d.getWindow().getDecorView()));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity step2 = next(step1);
        android.widget.ExpandableListView el = step2.findViewById(R.id.expandableListView_scheduleList);
        waitFor(() -> el.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter a = el.getExpandableListAdapter();
        System.out.println("GROUPS " + a.getGroupCount());
        System.out.println("G0 " + texts(a.getGroupView(0, true, null, el)) + " children " + a.getChildrenCount(0));
        View child = a.getChildView(0, 0, false, null, el);
        System.out.println("C0 " + texts(child));
        child.findViewById(R.id.relativeLayout_reserve50).performClick();
        waitFor(() -> true);
        Dialog c = ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + texts(c.getWindow().getDecorView()));
        ((android.app.AlertDialog) c).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != c);
        waitFor(() -> true);
        System.out.println("AFTER " + shadowOf(step2).peekNextStartedActivity() + " " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        Activity pt2 = next(step2);
        services("ReserveIntentService");
        ListView rl = pt2.findViewById(R.id.listView_reservations);
        System.out.println("UPCOMING " + rl.getAdapter().getCount() + " " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < rl.getAdapter().getCount(); i++) System.out.println("  " + texts(rl.getAdapter().getView(i, null, rl)));
    }
}
