package com.garrorex.garrorex.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.Lib;
import com.garrorex.app.CTReserveIntentService;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomePageTest extends AppTest {

    private Activity home() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tiles(View view, List<HomepageTileWidget> out) {
        if (view instanceof HomepageTileWidget) out.add((HomepageTileWidget) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), out);
    }

    /** The home page tile (or drawer row) showing the text. */
    static HomepageTileWidget tile(View root, String text) {
        List<HomepageTileWidget> all = new ArrayList<>();
        tiles(root, all);
        for (HomepageTileWidget t : all) if (texts(t).contains(text)) return t;
        return null;
    }

    /** Taps a tile as the user does and gives the screen it starts (drawer rows start theirs after 300 ms). */
    static Intent tap(Activity activity, View tile) {
        tile.findViewById(R.id.btnAction).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    void runService(Class<? extends IntentService> service) throws Exception {
        Intent intent = new Intent(app, service);
        Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildIntentService(service, intent).create().get(), intent);
    }

    @Test
    public void homePageIsBuiltFromTheClubDatabaseInEachStyle() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity activity = home();
        View body = activity.findViewById(R.id.homepageBody);
        System.out.println("== " + texts(body));
        HomepageTileWidget pt = tile(body, "Personal Training");
        assertEquals(0xFF212121, ((TextView) pt.findViewById(R.id.tvLine1)).getCurrentTextColor());
        assertEquals(0xFF455A64, ((TextView) pt.findViewById(R.id.tvLine2)).getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTryNewHomePage).getVisibility());

        // the style choices appear once the About screen's hidden code has enabled them
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true).apply();
        activity = home();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.menu_HomePageStyleClassic).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_HomePageStyleNew2));
        assertEquals("MainActivity", screen(shadowOf(activity).getNextStartedActivity()));
        activity = home();
        System.out.println("== 3 " + texts(activity.findViewById(R.id.homepageBody)));

        activity.findViewById(R.id.btnTryNewHomePage).performClick();
        assertEquals("MainActivity", screen(shadowOf(activity).getNextStartedActivity()));
        activity = home();
        System.out.println("== 2 " + texts(activity.findViewById(R.id.homepageBody)));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity activity = home();
        View body = activity.findViewById(R.id.homepageBody);
        assertEquals("LoginActivity", screen(tap(activity, tile(body, "Log In"))));
        Intent guest = tap(activity, tile(body, "Guest Pass"));
        assertEquals("FindClubActivity", screen(guest));
        assertEquals("freepass", guest.getStringExtra("ClubSearchType"));
        assertEquals("https://www.example.com/join", tap(activity, tile(body, "Join Online")).getStringExtra("url"));

        logIn("member1", "Passw0rd1");
        activity = home();
        body = activity.findViewById(R.id.homepageBody);
        String[][] opens = {{"Find a Club", "FindClubActivity"}, {"My Account", "MembershipActivity"}, {"Messages", "NotificationsActivity"},
                {"Personal Training", "ReservationActivity"}, {"Courts", "CTReservationActivity"}, {"Guest Pass", "GuestsActivity"},
                {"Club News", "WebPageActivity"}};
        for (String[] open : opens)
            assertEquals(open[0], open[1], screen(tap(activity, tile(body, open[0]))));
        assertNull(tap(activity, tile(body, "Membership Card")));
        System.out.println("== card " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tap(activity, tile(body, "Workout Videos")));
        Dialog choice = ShadowDialog.getLatestDialog();
        System.out.println("== choice " + texts(choice.getWindow().getDecorView()));
        Intent videos = tap(activity, tile(choice.getWindow().getDecorView(), "At-Home Workouts"));
        assertEquals("PTVideoListActivity", screen(videos));
    }
}
