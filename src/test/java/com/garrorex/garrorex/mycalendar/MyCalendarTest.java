package com.garrorex.garrorex.mycalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCalendarTest extends AppTest {

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/job15/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf((Application) app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    void sync(Intent si) {
        if (si == null) si = started(DownloadWorkoutCalendarService.class);
        System.out.println("SYNC " + si.getExtras());
        Robolectric.buildIntentService(DownloadWorkoutCalendarService.class, si).create().handleIntent();
        waitFor(() -> true);
    }

    @Test
    public void explore2() throws Exception {
        logIn("member1", "Passw0rd1");
        Intent ci = new Intent(app, com.garrorex.app.CustomerInfoIntentService.class).putExtra("StartIntent", "MembershipCheckins").putExtra("CheckinLastDate", "");
        Robolectric.buildIntentService(com.garrorex.app.CustomerInfoIntentService.class, ci).create().handleIntent();
        System.out.println("CHECKINS " + new com.garrorex.lib.Util().LoadObject(app, "MembershipCheckins"));
        Activity home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        sync(null);
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(home).clickMenuItem(R.id.menu_mycal_scan);
        Intent fi = shadowOf(home).getNextStartedActivity();
        System.out.println("FIND " + fi.getExtras());
        androidx.fragment.app.FragmentActivity find = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(MyCalendarFindClassActivity.class, fi).setup().get();
        waitFor(() -> true);
        System.out.println("FINDTEXT " + texts(find.getWindow().getDecorView()));
        shot(find, "find");
        android.widget.ListView lv = find.findViewById(R.id.listView_findclass);
        lv.getChildAt(1).findViewById(R.id.imageView_AddClass).performClick();
        waitFor(() -> true);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + texts(d.getWindow().getDecorView()));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent back = shadowOf(find).getNextStartedActivity();
        System.out.println("BACK " + back);
        sync(null);
        home = Robolectric.buildActivity(MyCalendarHomeActivity.class, back).setup().get();
        sync(null);
        waitFor(() -> true);
        System.out.println("HOME " + texts(home.getWindow().getDecorView()));
        shot(home, "cal2");
        // scan: event types dialog
        java.util.ArrayList<com.garrorex.app.EventType> types = com.garrorex.app.WorkoutCalendarDBOpenHelper.getInstance(app).WorkoutCalendar_EventTypeGetAll("1,2,3,4");
        System.out.println("TYPES " + types.size());
        EventTypesDialogFragment.newInstance(types).show(((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager(), null);
        waitFor(() -> true);
        android.app.Dialog td = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("TYPESDLG " + texts(td.getWindow().getDecorView()));
        android.widget.ListView tl = td.findViewById(R.id.listview_EventTypes);
        tl.performItemClick(tl.getChildAt(2), 2, 2);
        Intent se = shadowOf(home).getNextStartedActivity();
        System.out.println("SCAN " + se + " " + se.getExtras());
        androidx.fragment.app.FragmentActivity scan = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(ScanEventActivity.class, se).setup().get();
        waitFor(() -> true);
        System.out.println("SCANTEXT " + texts(scan.getWindow().getDecorView()));
        shot(scan, "scan");
        com.google.android.gms.samples.vision.barcodereader.ScanFragment sf = (com.google.android.gms.samples.vision.barcodereader.ScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.scanFrame);
        com.google.android.gms.vision.barcode.Barcode bc = new com.google.android.gms.vision.barcode.Barcode();
        bc.displayValue = "CSC|101|3|x";
        sf.onFound(bc);
        waitFor(() -> true);
        android.app.Dialog sd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SCANDLG " + texts(sd.getWindow().getDecorView()) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.app.AlertDialog) sd).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("AFTER " + shadowOf(scan).getNextStartedActivity());
        sync(null);
        // type 1 with wide window
        android.database.sqlite.SQLiteDatabase cdb = android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath("club.db").getPath(), null, 0);
        cdb.execSQL("insert into DynamicText (TextId, Description, PublicSiteBrandID) values ('WorkoutCalendarSearchTime', '1440', 2)");
        bc.displayValue = "CSC|101|1|x";
        sf.onFound(bc);
        waitFor(() -> true);
        Intent wl = shadowOf(scan).getNextStartedActivity();
        System.out.println("TYPE1 " + wl + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        if (wl != null && wl.getComponent().getClassName().endsWith("ScanWorkoutListActivity")) {
            Activity list = Robolectric.buildActivity(ScanWorkoutListActivity.class, wl).setup().get();
            System.out.println("LIST " + texts(list.getWindow().getDecorView()));
            shot(list, "list");
            android.widget.ListView ll = list.findViewById(R.id.listviewWorkoutList);
            ll.performItemClick(ll.getChildAt(0), 0, 0);
            list.findViewById(R.id.btn_yes).performClick();
            System.out.println("LISTNEXT " + shadowOf(list).getNextStartedActivity());
            sync(null);
        }
        home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        sync(null);
        System.out.println("HOME3 " + texts(home.getWindow().getDecorView()));
        shot(home, "cal3");
    }

    @Test
    public void explore() throws Exception {
        logIn("member1", "Passw0rd1");
        System.out.println("CHECKINS " + new com.garrorex.lib.Util().LoadObject(app, "MembershipCheckins"));
        Activity home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        Intent si = started(DownloadWorkoutCalendarService.class);
        System.out.println("SVC " + si + " " + si.getExtras());
        Robolectric.buildIntentService(DownloadWorkoutCalendarService.class, si).create().handleIntent();
        waitFor(() -> true);
        System.out.println("HOME " + texts(home.getWindow().getDecorView()));
        shot(home, "cal");
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(home).clickMenuItem(R.id.menu_mycal_scan);
        Intent fi = shadowOf(home).getNextStartedActivity();
        System.out.println("FIND " + fi + " " + fi.getExtras());
        Activity find = Robolectric.buildActivity(MyCalendarFindClassActivity.class, fi).setup().get();
        waitFor(() -> true);
        System.out.println("FINDTEXT " + texts(find.getWindow().getDecorView()));
        shot(find, "find");
    }
}
