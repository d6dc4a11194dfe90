/*
 * Drives the MyZone entry points through Robolectric: the home-page tile for a logged-in member,
 * and the MyZone screen on its own. The tile test clicks the same tile twice on one home activity.
 * The first click comes before any activity in MyZoneLib.myzonePackage is registered and should
 * open a web page. The second comes after a launchable activity and a running process for that
 * package are set up and should send a broadcast instead. The screen test checks the store link,
 * the stored preference and the return to the home page.
 */
package com.garrorex.garrorex.myzone;

import static com.garrorex.garrorex.about.AboutTest.byClass;
import static com.garrorex.garrorex.about.AboutTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garrorex.app.MyZoneLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyZoneWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

public class MyZoneTest extends AppTest {

    @Test
    public void myZoneTileOpensTheHeartRatePageOrTheRunningApp() {
        // Log in before the home page is built, so the tile is built for a logged-in member.
        logIn("member1", "Passw0rd1");
        Activity home = open(new Intent(app, MainActivity.class));
        byClass(home.getWindow().getDecorView(), HomepageTileMyZoneWidget.class).findViewById(R.id.btnAction).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows what was built; only the
        // prefix is fixed and the rest after ref=100001- is left unchecked.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("https://www.example.com/heart-rate?voucher=CSCUS101&ref=100001-"));

        // Registering an activity with a MAIN/LAUNCHER filter makes the MyZone package resolvable
        // and launchable to the package manager.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(MyZoneLib.myzonePackage, MyZoneLib.myzonePackage + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // A process entry whose name is the MyZone package makes the app appear as running to
        // ActivityManager.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(MyZoneLib.myzonePackage, 2, null)));
        // The second tap happens on the same home activity, so this time the result is read as a
        // broadcast rather than a started activity.
        byClass(home.getWindow().getDecorView(), HomepageTileMyZoneWidget.class).findViewById(R.id.btnAction).performClick();
        // Runs work posted by the click on the main looper before the sent broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // Only the last broadcast is checked, because earlier ones may have been sent during the
        // test.
        assertEquals(MyZoneLib.myzoneCustomPage, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void myZoneScreenOffersTheAppAndRemembersTheNoBox() {
        Activity screen = open(new Intent(app, MyZoneActivity.class));
        screen.findViewById(R.id.btnMyZoneApp).performClick();
        // The store link is built from the MyZone package id.
        assertEquals("market://details?id=" + MyZoneLib.myzonePackage, shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.chkNo).performClick();
        // The read defaults to false, so the assert fails if ticking the box never wrote
        // ShowMyZoneOptions.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ShowMyZoneOptions", false));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP is tested by masking, so other flags on the intent don't matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
