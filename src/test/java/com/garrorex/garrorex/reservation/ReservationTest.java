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
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import static com.garrorex.garrorex.search.findclass.ClassesTest.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class ReservationTest extends AppTest {

    @Before
    public void atTheClub() {
        atTheLoop(app);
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

    @Test
    public void exploreCourts() {
        logIn("member1", "Passw0rd1");
        Activity home = open(new Intent(app, MainActivity.class));
        waitFor(() -> true);
        find(home.getWindow().getDecorView(), HomepageTileCourtsWidget.class).findViewById(R.id.btnAction).performClick();
        Activity ct = next(home);
        services("CTReserveIntentService");
        System.out.println("CT " + texts(ct.getWindow().getDecorView()));
        ct.findViewById(R.id.button_reserveCourt).performClick();
        Activity step1 = next(ct);
        System.out.println("RQ1 " + texts(step1.getWindow().getDecorView()));
        step1.findViewById(R.id.textView_club).performClick();
        Intent pick = forResult(step1);
        org.robolectric.android.controller.ActivityController<?> solo = Robolectric.buildActivity(ClubSoloActivity.class, pick);
        shadowOf(solo.get()).setCallingActivity(step1.getComponentName());
        solo.setup();
        waitFor(() -> true);
        System.out.println("SOLO " + texts(solo.get().getWindow().getDecorView()));
        ListView clubs = solo.get().findViewById(R.id.listView_SearchList);
        int c = row(clubs, "Chicago Loop");
        clubs.performItemClick(null, c, c);
        System.out.println("RESULT " + shadowOf(solo.get()).getResultCode() + " " + shadowOf(solo.get()).getResultIntent() + " fin " + solo.get().isFinishing());
        shadowOf(step1).receiveResult(pick, shadowOf(solo.get()).getResultCode(), shadowOf(solo.get()).getResultIntent());
        waitFor(() -> true);
        System.out.println("RQ1b " + texts(step1.getWindow().getDecorView()));
        step1.findViewById(R.id.textView_date).performClick();
        Intent datePick = forResult(step1);
        Activity dp = open(datePick);
        ListView days = dp.findViewById(R.id.listview_dates);
        for (int i = 0; i < 3; i++) System.out.println("  " + texts(days.getAdapter().getView(i, null, days)));
        days.performItemClick(null, 1, 1);
        shadowOf(step1).receiveResult(datePick, shadowOf(dp).getResultCode(), shadowOf(dp).getResultIntent());
        Activity rq2 = next(step1);
        ListView slots = rq2.findViewById(R.id.listView_scheduleList);
        waitFor(() -> slots.getAdapter() != null);
        System.out.println("SLOTS " + slots.getAdapter().getCount());
        for (int i = 0; i < 3; i++) System.out.println("  " + texts(slots.getAdapter().getView(i, null, slots)));
        View slot = slots.getAdapter().getView(0, null, slots);
        slot.findViewById(R.id.relativeLayout_reserve60).performClick();
        waitFor(() -> true);
        Dialog c1 = ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + texts(c1.getWindow().getDecorView()));
        ((android.app.AlertDialog) c1).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity ct2 = next(rq2);
        services("CTReserveIntentService");
        ListView rl = ct2.findViewById(R.id.listView_reservations);
        System.out.println("UPCOMING " + rl.getAdapter().getCount() + " " + texts(ct2.getWindow().getDecorView()));
        for (int i = 0; i < rl.getAdapter().getCount(); i++) System.out.println("  " + texts(rl.getAdapter().getView(i, null, rl)));
        rl.performItemClick(null, 0, 0);
        waitFor(() -> true);
        View up = ct2.findViewById(R.id.PermissionsPrompt);
        System.out.println("DETAIL " + texts(up));
        ct2.findViewById(R.id.button_changeCourt).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != c1 && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog cc = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("CHANGE " + texts(cc.getWindow().getDecorView()));
        shadowOf(cc).clickOnItem(0);
        Activity ct3 = next(ct2);
        services("CTReserveIntentService");
        ListView rl3 = ct3.findViewById(R.id.listView_reservations);
        System.out.println("AFTERCHANGE " + texts(rl3.getAdapter().getView(0, null, rl3)));
        rl3.performItemClick(null, 0, 0);
        waitFor(() -> true);
        ct3.findViewById(R.id.button_share).performClick();
        System.out.println("SHARE " + shadowOf(ct3).peekNextStartedActivity() + " " + shadowOf(ct3).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ct3.findViewById(R.id.button_cancel).performClick();
        waitFor(() -> true);
        android.app.AlertDialog cd = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("CANCEL " + texts(cd.getWindow().getDecorView()));
        cd.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> true);
        System.out.println("AFTERCANCEL " + texts(ct3.getWindow().getDecorView()) + " next " + shadowOf(ct3).peekNextStartedActivity() + " api " + new com.garrorex.api.Lib().GetAmenityAppointmentsUpcoming(app).size());
    }

    @Test
    public void explorePT() {
        logIn("member1", "Passw0rd1");
        Activity home = open(new Intent(app, MainActivity.class));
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
        System.out.println("BTN " + ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText());
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        System.out.println("DATEBTN " + ((android.widget.TextView) step1.findViewById(R.id.textView_date)).getText() + " peek " + shadowOf(step1).peekNextStartedActivity());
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
        System.out.println("API " + new com.garrorex.api.Lib().GetScheduledAppointments(app) + " FILE " + new com.garrorex.lib.Util().LoadObject(app, "upcomingReservations"));
        System.out.println("UPCOMING " + rl.getAdapter().getCount() + " " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < rl.getAdapter().getCount(); i++) System.out.println("  " + texts(rl.getAdapter().getView(i, null, rl)));
    }
}
