/*
 * Drives the app's home screen through Robolectric the way a member would: it builds MainActivity,
 * taps tiles, drawer rows and bottom-bar slots, and reads which screen each tap starts from the
 * shadow's started-activity queue. The static helpers walk view trees. tiles collects tile widgets
 * depth-first, tile picks the first one whose texts include a label, and shown drops empty strings
 * so assertions compare visible labels in order. Style and other settings go into the
 * private_preferences file before home() rebuilds the activity, so each rebuild reflects the last
 * write. Background services the screen starts are run on the test thread by runService.
 */
package com.garrorex.garrorex.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.api.Lib;
import com.garrorex.app.CTReserveIntentService;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.DownloadBannersService;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses app, logIn, texts, deviceAt, devices and waitFor from AppTest. After any login or
 * preference change a test calls home() again, because the page is read from that state when the
 * activity is set up.
 */
public class HomePageTest extends AppTest {

    /**
     * Runs the full create, start and resume setup on a fresh MainActivity, then drains the main
     * looper so tasks posted during setup have run before views are read.
     */
    private Activity home() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes both keys in one edit, and the new style shows on the next home() call. apply()
     * updates the in-memory preferences at once, so a read right after it in this process already
     * sees the new values.
     */
    private void homeStyle(int style) {
        // the style choices appear once the About screen's hidden code has enabled them
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true)
                .putInt("Preference_UseClassicHomeScreen", style).apply();
    }

    /**
     * Appends each HomepageTileWidget it meets in child order and does not descend into a tile, so
     * widgets nested inside a tile are never collected separately.
     */
    static void tiles(View view, List<HomepageTileWidget> out) {
        if (view instanceof HomepageTileWidget) out.add((HomepageTileWidget) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Returns the first tile in tree order whose texts contain the exact label, or null. A label
     * carried by two tiles, such as Reservations on the classic page, reaches only the first of
     * them.
     */
    static HomepageTileWidget tile(View root, String text) {
        List<HomepageTileWidget> all = new ArrayList<>();
        tiles(root, all);
        for (HomepageTileWidget t : all) if (texts(t).contains(text)) return t;
        return null;
    }

    /**
     * Removes blank labels so that the ordered label lists in the assertions hold only text a
     * member can see.
     */
    static List<String> shown(View root) {
        List<String> shown = texts(root);
        shown.removeIf(String::isEmpty);
        return shown;
    }

    /** Taps a tile as the user does and gives the screen it starts (drawer rows start theirs after 300 ms). */
    static Intent tap(Activity activity, View tile) {
        // Clicks the btnAction child inside the tile rather than the tile itself. A view without
        // that child makes findViewById return null, and the call throws.
        tile.findViewById(R.id.btnAction).performClick();
        // One second of looper time passes any delay the click posts, so the started intent is
        // already queued when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null here means the tap opened a dialog or nothing at all, and tests assert on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // The greedy pattern strips everything up to the last dot. For example, the short name
        // ".navigation.MainActivity" becomes "MainActivity". A null intent gives null instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static List<String> drawerRows(Activity activity) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        List<String> rows = new ArrayList<>();
        // Each row is inflated fresh from the adapter with no view to reuse, and its labels are
        // joined by single spaces, so a two-line row compares as one string such as "Log In
        // Members".
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) rows.add(String.join(" ", texts(drawer.getAdapter().getView(i, null, drawer))));
        return rows;
    }

    /** The tile of a drawer row. */
    static View drawerRow(Activity activity, int position) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        List<HomepageTileWidget> row = new ArrayList<>();
        // Only the row's first tile is returned. get(0) throws if the row holds no tile.
        tiles(drawer.getAdapter().getView(position, null, drawer), row);
        return row.get(0);
    }

    /** Runs a service the app started, as the host would. */
    private void runService(Class<? extends IntentService> service) throws Exception {
        Intent intent = new Intent(app, service);
        // onHandleIntent is protected, so it is looked up on the exact service class and made
        // accessible. A method that is only inherited would raise NoSuchMethodException here.
        Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The service goes through Robolectric's create first so that its onCreate state exists,
        // and then the intent is handled on the test thread instead of a worker thread.
        handle.invoke(Robolectric.buildIntentService(service, intent).create().get(), intent);
    }

    private void bookCourtTomorrow() {
        // Books a court for 10:00 on the next day, formed as LocalDate's yyyy-MM-dd text plus
        // "T10:00:00", and fails the test at once if the API result reports no success.
        assertTrue(new Lib().CreateAmenityAppointment(app, 10111, LocalDate.now().plusDays(1) + "T10:00:00", 60, 101, "Chicago Loop").Success);
    }

    @Test
    public void homePageIsBuiltFromTheClubDatabaseInEachStyle() {
        logIn("member1", "Passw0rd1");
        Activity activity = home();
        ViewGroup body = activity.findViewById(R.id.homepageBody);
        // The banner widget is the first child of the body's first child, so the banner leads the
        // logged-in classic page.
        assertTrue(((ViewGroup) body.getChildAt(0)).getChildAt(0) instanceof HomepageBannerWidget);
        // Each tile contributes every one of its text lines. That is why Reservations appears once
        // after Personal Training and again after Courts.
        assertEquals(List.of("Membership Card", "Find a Club", "Find a Class", "My Account", "Messages", "Personal Training", "Reservations",
                "Courts", "Reservations", "Guest Pass", "Workout Videos", "Contactless", "Check-In", "MyZone", "Club News"), shown(body));
        HomepageTileWidget pt = tile(body, "Personal Training");
        // Text colors are compared as the ARGB integers that getCurrentTextColor returns, once for
        // the first line and once for the second.
        assertEquals(0xFF212121, ((TextView) pt.findViewById(R.id.tvLine1)).getCurrentTextColor());
        assertEquals(0xFF455A64, ((TextView) pt.findViewById(R.id.tvLine2)).getCurrentTextColor());
        // The button that offers the newer home page stays hidden on the classic page.
        assertEquals(View.GONE, activity.findViewById(R.id.btnTryNewHomePage).getVisibility());

        homeStyle(1);
        activity = home();
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is built into a RoboMenu directly, since no action bar creates it here.
        // While style 1 is set, the Classic choice is hidden.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.menu_HomePageStyleClassic).isVisible());
        // Picking another style restarts MainActivity instead of changing views in place, so the
        // test builds a new activity to see the result.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_HomePageStyleNew2));
        assertEquals("MainActivity", screen(shadowOf(activity).getNextStartedActivity()));
        activity = home();
        List<String> clean = shown(activity.findViewById(R.id.homepageBody));
        // Only the first label and the last five are compared. The last five are the same labels
        // the bottom bar shows in drawerAndShortcutBarOpenTheirScreens.
        assertEquals(List.of("Membership Card", "Clubs", "Classes", "Check In", "Courts", "Training"),
                List.of(clean.get(0), clean.get(clean.size() - 5), clean.get(clean.size() - 4), clean.get(clean.size() - 3), clean.get(clean.size() - 2), clean.get(clean.size() - 1)));

        // On this style the try-new button is visible. It restarts MainActivity, and the rebuilt
        // page opens with the upcoming reservations section.
        activity.findViewById(R.id.btnTryNewHomePage).performClick();
        assertEquals("MainActivity", screen(shadowOf(activity).getNextStartedActivity()));
        assertEquals("Upcoming reservations", shown(home().findViewById(R.id.homepageBody)).get(0));
    }

    @Test
    public void eachTileOpensItsScreen() {
        // Logged out, the page offers Log In, Guest Pass and Join Online. Here Guest Pass goes to
        // club search in free-pass mode rather than to the guest screen it opens after login.
        Activity activity = home();
        View body = activity.findViewById(R.id.homepageBody);
        assertEquals("LoginActivity", screen(tap(activity, tile(body, "Log In"))));
        Intent guest = tap(activity, tile(body, "Guest Pass"));
        assertEquals("FindClubActivity", screen(guest));
        assertEquals("freepass", guest.getStringExtra("ClubSearchType"));
        // Join Online opens the in-app web page with its address in the url extra.
        assertEquals("https://www.example.com/join", tap(activity, tile(body, "Join Online")).getStringExtra("url"));

        logIn("member1", "Passw0rd1");
        activity = home();
        body = activity.findViewById(R.id.homepageBody);
        String[][] opens = {{"Find a Club", "FindClubActivity"}, {"My Account", "MembershipActivity"}, {"Messages", "NotificationsActivity"},
                {"Personal Training", "ReservationActivity"}, {"Courts", "CTReservationActivity"}, {"Guest Pass", "GuestsActivity"},
                {"Club News", "WebPageActivity"}};
        // The tile label is the assertion message, so a failure names the tile that opened the
        // wrong screen.
        for (String[] open : opens)
            assertEquals(open[0], open[1], screen(tap(activity, tile(body, open[0]))));
        // Membership Card opens a dialog instead of an activity, so tap returns null and the
        // dialog's own decor view is searched for its heading.
        assertNull(tap(activity, tile(body, "Membership Card")));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mobile Membership Card"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tap(activity, tile(body, "Workout Videos")));
        Dialog choice = ShadowDialog.getLatestDialog();
        // The Workout Videos chooser holds tiles too, so tile and tap work on the dialog's view.
        // The default of true makes a missing STUDIOZONEFLAG extra fail the check.
        Intent videos = tap(activity, tile(choice.getWindow().getDecorView(), "At-Home Workouts"));
        assertEquals("PTVideoListActivity", screen(videos));
        assertFalse(videos.getBooleanExtra("STUDIOZONEFLAG", true));
    }

    /**
     * Builds the List.toString form of the section names in order, for example [Banner,
     * HomepageLoggedIn].
     */
    static String names(List<HomepageSections> sections) {
        List<String> names = new ArrayList<>();
        for (HomepageSections section : sections) names.add(section.sectionName);
        return names.toString();
    }

    @Test
    public void sectionsAndTilesFollowLoginStateBrandVariantAndEntitlements() {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(app);
        // The shared helper is opened before it is queried.
        db.open();
        // The four ints are passed by position. Changing the last one from 1 to 0 swaps the
        // logged-in sections for the logged-out one, and changing the second to 3 or the third to
        // 100 returns no sections at all.
        assertEquals("[Banner, HomepageLoggedIn]", names(db.getHomePageSections(1, 2, 1, 1)));
        assertEquals("[HomepageNotLoggedIn]", names(db.getHomePageSections(1, 2, 1, 0)));
        assertTrue(db.getHomePageSections(1, 3, 1, 1).isEmpty());
        assertTrue(db.getHomePageSections(1, 2, 100, 1).isEmpty());

        // no courts in this membership: the alternate tile takes the cell; the club-reservation flag is on, the HIIT one off
        logIn("member2", "Passw0rd2");
        Activity activity = home();
        List<String> page = shown(activity.findViewById(R.id.homepageBody));
        assertTrue(page.contains("Favorites"));
        assertFalse(page.contains("Courts"));
        // Drawer rows are whole joined strings, so contains matches only the exact text of a row.
        List<String> drawer = drawerRows(activity);
        assertFalse(drawer.contains("Courts Reservations"));
        assertTrue(drawer.contains("Club Reservation"));
        assertFalse(drawer.contains("HIIT"));
    }

    @Test
    public void drawerAndShortcutBarOpenTheirScreens() {
        Activity activity = home();
        // The logged-out drawer has nine rows, with About at position 8, which the next line taps.
        assertEquals(List.of("Log In Members", "Find a Club", "Find a Class", "Guest Pass", "Gift Cards", "Gallery", "Social", "Join Online", "About"),
                drawerRows(activity));
        assertEquals("AboutActivity", screen(tap(activity, drawerRow(activity, 8))));

        logIn("member1", "Passw0rd1");
        // Style 3 brings in the five-slot bottom bar and starts the drawer with Find a Club.
        homeStyle(3);
        activity = home();
        assertEquals("Find a Club", drawerRows(activity).get(0));
        List<String> bar = new ArrayList<>();
        // Slots are read in order, one to five, and each adds its visible labels.
        for (int slot : new int[]{R.id.bottomNav1, R.id.bottomNav2, R.id.bottomNav3, R.id.bottomNav4, R.id.bottomNav5})
            bar.addAll(shown(activity.findViewById(slot)));
        assertEquals(List.of("Clubs", "Classes", "Check In", "Courts", "Training"), bar);
        // Training in slot five opens the same ReservationActivity as the Personal Training tile.
        assertEquals("ReservationActivity", screen(tap(activity, tile(activity.findViewById(R.id.bottomNav5), "Training"))));
        // Guest Pass, as Settings' footer screen can put it in the bar, opens what its tile opens
        app.getSharedPreferences("private_preferences", 0).edit().putString("BottomNavItems", "4,3,1,2,10").commit();
        // commit() above writes before this rebuild reads the slot list, and with that list slot
        // five shows Guest Pass.
        activity = home();
        assertEquals("GuestsActivity", screen(tap(activity, tile(activity.findViewById(R.id.bottomNav5), "Guest Pass"))));

        // away from home the drawer leads back to it
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity carries the same drawer, and its first row starts MainActivity.
        assertEquals("MainActivity", screen(tap(settings, drawerRow(settings, 0))));
    }

    @Test
    public void tilesRefreshInPlaceWhenTheirDataArrives() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity activity = home();
        // Both tiles are captured before any data exists, so the later checks prove that these
        // same widget objects were updated rather than replaced.
        HomepageTileWidget courts = tile(activity.findViewById(R.id.homepageBody), "Courts");
        HomepageTileWidget messages = tile(activity.findViewById(R.id.homepageBody), "Messages");
        // With no booking yet, the courts count indicator is hidden.
        assertEquals(View.GONE, courts.findViewById(R.id.imgRBCount).getVisibility());
        bookCourtTomorrow();
        runService(CTReserveIntentService.class);
        runService(DownloadNotificationsService.class);
        // Draining the looper lets whatever the two services posted to the main thread reach the
        // tiles that are already shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, courts.findViewById(R.id.imgRBCount).getVisibility());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.imgMsgCount).getVisibility());
        // Each tile still has a single child after the update, so the refresh did not stack a
        // second layout inside it.
        assertEquals(1, courts.getChildCount());
        assertEquals(1, messages.getChildCount());
    }

    @Test
    public void liveTilesAndBannerCarouselShowTheMembersData() throws Exception {
        // Sets a device location before any page is built or any service runs.
        deviceAt(app, 41.8843, -87.6240);
        logIn("member1", "Passw0rd1");
        bookCourtTomorrow();
        runService(CTReserveIntentService.class);
        runService(DownloadNotificationsService.class);

        Activity activity = home();
        boolean banners = false;
        // Drains the whole started-service queue and records whether a banner download was among
        // the starts. The loop ends when the queue returns null.
        for (Intent started; (started = shadowOf((Application) app).getNextStartedService()) != null; )
            banners |= started.getComponent().getClassName().equals(DownloadBannersService.class.getName());
        assertTrue(banners);
        runService(DownloadBannersService.class);
        // The banner download is run by hand and the page is rebuilt so that it reads the stored
        // banners.
        activity = home();
        RecyclerView carousel = activity.findViewById(R.id.homepageBody).findViewById(R.id.lvList);
        // Three banners give three carousel items and three indicator dots.
        assertEquals(3, carousel.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.rgDots)).getChildCount());

        homeStyle(2);
        app.getSharedPreferences("private_preferences", 0).edit().putString("HomePageItems", "5,3,6,2").apply();
        // Style 2 shows a card list whose order follows the HomePageItems value written just
        // above. The checks below read its first four cards in that order.
        RecyclerView cards = home().findViewById(R.id.lvCards);
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Each card is created and bound through the adapter directly, so every position is
            // read whether or not the RecyclerView would have it attached.
            RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(holder, i);
            // Measures each card at an exact 1000 px width with open height, then lays it out at
            // that measured height, so every card goes through layout before its texts are read.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(0, 0, 1000, holder.itemView.getMeasuredHeight());
            shown.add(shown(holder.itemView));
        }
        // The card's label list is the failure message, so a mismatch prints what the card
        // actually showed.
        assertTrue(shown.get(0).toString(), shown.get(0).contains("RB at Chicago Loop"));
        assertTrue(shown.get(1).toString(), shown.get(1).contains("Welcome to the Fitness Club app"));
        assertTrue(shown.get(2).toString(), shown.get(2).contains("Chicago Loop"));
        assertTrue(shown.get(3).toString(), shown.get(3).contains("0/30"));
    }

    @Test
    public void firstRunPromptsAndSoftDeclinePopup() {
        Activity activity = home();
        assertEquals(View.GONE, activity.findViewById(R.id.btnTryNewHomePage).getVisibility());
        // On a logged-out first run the member prompt is shown. Yes opens login, and a later build
        // no longer shows the prompt.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogMember).getVisibility());
        activity.findViewById(R.id.btnYes2).performClick();
        assertEquals("LoginActivity", screen(shadowOf(activity).getNextStartedActivity()));
        assertEquals(View.GONE, home().findViewById(R.id.dialogMember).getVisibility());

        logIn("member1", "Passw0rd1");
        activity = home();
        // After login, the next build shows the notifications prompt.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogNotifications).getVisibility());
        // the push token the messaging service stores
        app.getSharedPreferences("private_preferences", 0).edit().putString("gcm_registration_id", "token-1").apply();
        // Declining registers the stored token with the push opt-in flag set to false. waitFor
        // holds until the server's device list contains that exact row.
        activity.findViewById(R.id.btnNo).performClick();
        waitFor(() -> devices().contains("CustomerID=100001, DeviceToken=token-1, AppID=2, PushOptInFlag=false"));
        assertEquals(View.GONE, home().findViewById(R.id.dialogNotifications).getVisibility());

        // a payment-decline notice as the notifications download stores it
        NotificationsOpenHelper.getInstance(app).insertNotification(900, 900, "1", "Payment declined", "Update now", "", "Later",
                "", "Your last payment was declined.", "", "https://www.example.com/pay", null, 0, System.currentTimeMillis(), null);
        // The controller is kept, not just the activity, so the same instance can be paused and
        // resumed later.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = shown.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogPopup).getVisibility());
        assertEquals(List.of("Update now", "Your last payment was declined.", "Later", "Update now"), texts(activity.findViewById(R.id.dialogPopup)));
        activity.findViewById(R.id.btnPopupYes).performClick();
        // Yes opens the notice's link with a src=popup query parameter added.
        assertEquals("https://www.example.com/pay?src=popup", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.btnPopupNo).performClick();
        // No hides the popup in place, without restarting the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.dialogPopup).getVisibility());
        // with the notice gone, coming back to the page shows no popup
        NotificationsOpenHelper.getInstance(app).deleteNotification(900);
        // Pausing and resuming the same instance runs the popup check again. With the notice
        // deleted, the popup stays hidden.
        shown.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.dialogPopup).getVisibility());
    }
}
