/*
 * Robolectric tests for the About area. They check the About screen reached from the home tile and
 * menu, the intent each list row starts, the server-status dialog behind a tap sequence on the
 * logo, the nearest-club phone and barcode e-mail on Contact Us, the debug controls on Device
 * Info, the customer id added to web page links, and the privacy, terms and member-services
 * screens. The static helpers find views by text or class, tap them and open started intents as
 * real activities, idling the main looper after each step. This lets the effects of one step, such
 * as a started activity or a toast, be read by the next.
 */
package com.garrorex.garrorex.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class AboutTest extends AppTest {

    /**
     * Depth-first search for a visible TextView whose whole text equals text. An invisible or gone
     * view returns null at once, so nothing under it is searched and hidden copies of a label are
     * never matched.
     */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Returns the first view of type c in a depth-first, parent-before-children walk. Unlike find
     * it ignores visibility, so a hidden match can be returned.
     */
    public static <T> T byClass(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = byClass(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing the text (or its nearest clickable parent), as a user does. */
    public static void click(Activity a, String text) {
        // The text must be on screen; if find returns null, the loop below throws
        // NullPointerException.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the main-thread work the click posted, so a started activity or toast can be read
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the host does. */
    public static Activity open(Intent i) {
        try {
            // The intent must name an explicit component, because the class is loaded from that
            // name. setup() takes the activity through create, start and resume, as a launch
            // would.
            Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so a bad component name fails the test.
            throw new AssertionError(e);
        }
    }

    private static Intent row(Activity about, int position) {
        ListView list = about.findViewById(R.id.listView_About);
        // Builds the row's view from the adapter and clicks it, so rows that are not laid out can
        // still be clicked. getNextStartedActivity removes the intent it returns and gives null
        // when the row started nothing, which row 5 relies on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutTileAndMenuOpenAboutWhoseRowsDoTheirJobs() throws Exception {
        Activity home = open(new Intent(app, MainActivity.class));
        click(home, "About");
        Activity about = open(shadowOf(home).getNextStartedActivity());
        assertTrue(about instanceof AboutActivity);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is built from the installed package's versionName, so the test follows
        // whatever version the build sets.
        assertEquals("Version: " + version, text(about, R.id.textView_AboutVersion));

        assertEquals(ContactUsActivity.class.getName(), row(about, 0).getComponent().getClassName());
        // Share is checked through two levels: a chooser intent whose EXTRA_INTENT is the
        // ACTION_SEND intent.
        Intent share = row(about, 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(app.getString(R.string.URL_Review), row(about, 2).getDataString());
        // Both rows are clicked before either is checked. Each call removes its own intent from
        // the queue, so privacy and terms cannot be mixed up.
        Intent privacy = row(about, 3), terms = row(about, 4);
        assertEquals(WebPageActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.example.com/legal/privacy", privacy.getStringExtra("url"));
        assertEquals("https://www.example.com/legal/terms", terms.getStringExtra("url"));
        assertNull(row(about, 5));
        // The data-date line is only checked after the "Database updated" toast, so it is read
        // after the update that toast reports.
        waitFor(() -> "Database updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(about, R.id.textView_AboutData).startsWith("Data Current as of "));

        // The home menu's About item must start the same activity as the tile.
        shadowOf(home).clickMenuItem(R.id.menu_About);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Nine taps followed by a long press; the test below shows that eight taps and a long press
     * open nothing.
     */
    private static void tapStatusCode(View logo) {
        for (int k = 0; k < 9; k++) logo.performClick();
        logo.performLongClick();
    }

    @Test
    public void logoCodeShowsTheServerStatusOrWhyItFailed() throws Exception {
        // About screens that other tests leave open hold the screens' shared receiver flag.
        Field registered = AboutFragment.class.getDeclaredField("registered");
        // The field is static, so set takes null as its target.
        registered.setAccessible(true);
        registered.set(null, false);
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        Activity about = screen.get();
        View logo = about.findViewById(R.id.imageView1);
        for (int k = 0; k < 8; k++) logo.performClick();
        logo.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With eight taps no status dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapStatusCode(logo);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Status", shadowOf(dialog).getTitle().toString());
        // The expected text holds four parts separated by blank lines: the API status code, the
        // two host names and the DB result.
        assertEquals("API call status: 200\n\nWeb Host Name: 127.0.0.1\n\nApp Host Name: 127.0.0.1\n\nDB call was Ok",
                shadowOf(dialog).getMessage().toString());

        ShadowAlertDialog.reset();
        // After the API address in slot 1 is pointed at port 1 on the loopback host, the status
        // call fails. The dialog then shows only the status line and no host names.
        App.ApiUrls[1] = "http://127.0.0.1:1/Services/";
        tapStatusCode(logo);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("API call status: ") && !message.contains("Host Name"));

        // an answer that comes after the member has left the screen shows nothing
        ShadowAlertDialog.reset();
        tapStatusCode(logo);
        // The screen is destroyed right after the request starts, before any answer can arrive.
        screen.pause().stop().destroy();
        CountDownLatch answered = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in the order they were submitted, so once
        // this latch reaches zero, the tasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        waitFor(() -> answered.getCount() == 0);
        // Delivers any result the finished task posted to the main thread, so a dialog shown late
        // would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void contactUsShowsTheNearestClubPhoneAndMailsTheBarcode() {
        logIn("member1", "Passw0rd1");
        // The device location decides which club is nearest, and so which phone number is shown
        // first.
        deviceAt(app, 40.06, -83.02);

        Activity contact = open(new Intent(app, ContactUsActivity.class));
        assertEquals("(614) 555-0105", text(contact, R.id.txtPhone));
        // Submitting a zip code replaces the location-based club, as the changed phone number
        // shows.
        byClass(contact.getWindow().getDecorView(), SearchView.class).setQuery("43017", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(614) 555-0106", text(contact, R.id.txtPhone));
        // the search field hands a picked city suggestion on this way
        ((ContactUsActivity) contact).onNewSearchRequest("Evanston", 1);
        assertEquals("(847) 555-0103", text(contact, R.id.txtPhone));

        contact.findViewById(R.id.txtEmail).performClick();
        // The mail intent sits inside a chooser, so it is taken from EXTRA_INTENT.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(text(contact, R.id.txtEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the logged-in member's barcode, the same value Device Info shows.
        assertEquals("Barcode:2000100001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deviceInfoShowsTheMemberAndSwitchesTheApiUrl() {
        logIn("member1", "Passw0rd1");
        Activity home = open(new Intent(app, MainActivity.class));
        shadowOf(home).clickMenuItem(R.id.menu_device_info);
        Activity info = open(shadowOf(home).getNextStartedActivity());
        assertTrue(info instanceof DeviceInfoActivity);
        assertEquals("100001", text(info, R.id.txtCustomerId));
        assertEquals("member1", text(info, R.id.txtUserId));
        assertEquals("2000100001", text(info, R.id.txtBarcode));
        // The device id shown is the fixed value the test environment supplies.
        assertEquals("5a1b2c3d4e5f6071", text(info, R.id.txtDeviceId));

        Spinner url = info.findViewById(R.id.selURL);
        assertEquals("Test1", url.getSelectedItem());
        // Selecting position 0 turns the override off; selecting 6 below turns it on with id 6.
        // Idling lets the spinner's selection listener run.
        url.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.UrlOverride);
        url.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.UrlOverride && App.UrlOverideId == 6);

        SeekBar longTime = info.findViewById(R.id.sbLongTime);
        // Progress 10 is saved as 15 in the debug_longTime preference and shown as "15 min.".
        longTime.setProgress(10);
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app).getInt("debug_longTime", 0));
        assertEquals("15 min.", text(info, R.id.tvLongTime));

        click(info, "Clear coach marks");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Clearing coach marks stores an empty list, not a missing object, under "CoachMarks".
        assertEquals(new ArrayList<>(), new Util().LoadObject(app, "CoachMarks"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(info, "Show notification");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        click(info, "Remove notification");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Opens the page activity for the intent and returns the URL its WebView last loaded.
     */
    private static String loaded(Intent page) {
        return shadowOf((WebView) open(page).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPageAddsTheCustomerIdWhenLoggedIn() {
        String privacy = "https://www.example.com/legal/privacy";
        // Logged out, the privacy URL is loaded unchanged.
        assertEquals(privacy, loaded(row(open(new Intent(app, AboutActivity.class)), 3)));
        logIn("member1", "Passw0rd1");
        String id = ((CustomerBasic) new Util().LoadObject(app, "CustomerBasic")).EncryptedID;
        // Logged in, the stored customer's EncryptedID is added as a CustId query parameter.
        assertEquals(privacy + "?CustId=" + id, loaded(row(open(new Intent(app, AboutActivity.class)), 3)));
        Intent page = new Intent(app, WebPageActivity.class);
        // A URL that already has a query gets the id added with &. A URL that already holds CustId
        // keeps its own value.
        assertEquals("http://x.example/a?b=1&CustId=" + id, loaded(page.putExtra("url", "http://x.example/a?b=1")));
        assertEquals("http://x.example/a?CustId=7", loaded(page.putExtra("url", "http://x.example/a?CustId=7")));
    }

    @Test
    public void privacyTermsAndMemberServicesScreensShowTheirPages() {
        Activity privacy = open(new Intent(app, PrivacyPolicyActivity.class));
        assertEquals(app.getString(R.string.URL_PrivacyPolicy),
                shadowOf((WebView) privacy.findViewById(R.id.PrivacyPolicy_page)).getLastLoadedUrl());
        Activity terms = open(new Intent(app, TermsAndContitionsActivity.class));
        assertEquals(app.getString(R.string.URL_TermsAndConditions),
                shadowOf((WebView) terms.findViewById(R.id.TermsAndConditions_page)).getLastLoadedUrl());
        Activity services = open(new Intent(app, ContactUsMembershipActivity.class));
        TextView call = services.findViewById(R.id.btnContactUsCall);
        call.performClick();
        Intent dial = shadowOf(services).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's number is whatever text the call button shows, so a layout change to
        // that text changes the number dialed.
        assertEquals("tel:" + call.getText(), dial.getDataString());
    }
}
