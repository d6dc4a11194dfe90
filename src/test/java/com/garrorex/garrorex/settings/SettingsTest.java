/*
 * Drives the settings flow as a user would, through Robolectric. It logs a seeded member in and
 * turns on the new home screen through preferences, then reaches Settings from MainActivity's
 * options menu. It opens the home-page, drawer, footer and widget configure screens in turn from
 * that same settings activity and checks what each one stores. Finally it rebuilds MainActivity to
 * check that it follows the stored choices. The steps depend on their order: later assertions rely
 * on values saved by earlier screens.
 */
package com.garrorex.garrorex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.DragEventBuilder;

public class SettingsTest extends AppTest {

    private Activity open(Intent intent) throws Exception {
        // The activity class comes from the intent's component name, so any intent captured from
        // getNextStartedActivity can be built; setup() takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs work posted to the main looper during setup before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Activity openFrom(Activity settings, int row) throws Exception {
        settings.findViewById(row).performClick();
        // If the click started no activity, getNextStartedActivity gives null and open fails on
        // getComponent.
        return open(shadowOf(settings).getNextStartedActivity());
    }

    /** Long-presses an item and drops it on a target, as the user's drag does. */
    private static void drag(View item, View target) {
        item.performLongClick();
        ClipData clip = ClipData.newPlainText("", "");
        // The target gets a drag-started event before the drop, the order a real drag delivers
        // them in.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.getDescription()).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(-1).setY(-1).setClipData(clip).build());
    }

    @Test
    public void settingsOpensEachConfigureScreenAndTheHomePageFollowsThem() throws Exception {
        logIn("member1", "Passw0rd1");
        SharedPreferences prefs = app.getSharedPreferences("private_preferences", 0);
        // Written before MainActivity is built, so its first setup already sees these values.
        prefs.edit().putBoolean("Preference_EnableNewHomeScreen", true).putInt("Preference_UseClassicHomeScreen", 2).apply();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        // Fills a RoboMenu the way the framework would, so the test can check and select the
        // Settings item.
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.menu_Settings).isVisible());
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_Settings));
        Activity settings = open(shadowOf(home).getNextStartedActivity());

        Activity screen = openFrom(settings, R.id.btnHomePage);
        drag(screen.findViewById(R.id.btnNearByClubs), screen.findViewById(R.id.lvCards));
        screen.findViewById(R.id.btnSave).performClick();
        // The saved home page is a comma-separated list of ids; four entries here is what the
        // rebuilt home page later shows as four cards.
        assertEquals("5,3,4,6", prefs.getString("HomePageItems", ""));

        screen = openFrom(settings, R.id.btnDrawer);
        RecyclerView cards = screen.findViewById(R.id.lvCards);
        ((ConfigureDrawerAdapter) cards.getAdapter()).move(0, 1);
        screen.findViewById(R.id.btnSave).performClick();
        assertTrue(prefs.getString("DrawerItemOrder", ""), prefs.getString("DrawerItemOrder", "").startsWith("findclass,findclub,"));

        screen = openFrom(settings, R.id.btnFooter);
        drag(screen.findViewById(R.id.btnMessages), screen.findViewById(R.id.bottomNav1));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("6,3,1,2,7", prefs.getString("BottomNavItems", ""));

        boolean shown = LAFWidget.getSettings().showMessages;
        screen = openFrom(settings, R.id.btnWidget);
        // No save click follows, so the widget setting must change as soon as the box is toggled.
        screen.findViewById(R.id.chkShowMessages).performClick();
        assertEquals(!shown, LAFWidget.getSettings().showMessages);

        // the live-tiles home page shows the chosen cards, bar and menu order
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Matches the four ids saved from the home-page screen.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.lvCards)).getAdapter().getItemCount());
        assertTrue(texts(home.findViewById(R.id.bottomNav1)).contains("Messages"));
        ListView drawer = home.findViewById(R.id.drawer_list);
        // The drawer's first row shows the entry moved to the front earlier.
        assertEquals("[Find a Class]", texts(drawer.getAdapter().getView(0, null, drawer)).toString());

        // every card swiped away: the screen and the home page open with none
        screen = openFrom(settings, R.id.btnHomePage);
        ConfigureHomePageAdapter chosen = (ConfigureHomePageAdapter) ((RecyclerView) screen.findViewById(R.id.lvCards)).getAdapter();
        while (chosen.getItemCount() > 0) chosen.remove(0);
        screen.findViewById(R.id.btnSave).performClick();
        // Reopening the screen still shows no cards, so the saved empty list is kept rather than
        // replaced.
        assertEquals(0, ((RecyclerView) openFrom(settings, R.id.btnHomePage).findViewById(R.id.lvCards)).getAdapter().getItemCount());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.lvCards)).getAdapter().getItemCount());
    }
}
