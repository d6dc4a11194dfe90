/*
 * Drives the guest features end to end with Robolectric. Members list their VIP guests, then call,
 * email, hide and add them, and non-members get a free pass and its barcode. Each test builds the
 * home screen with home(), taps the Guest Pass tile and follows the screens the app starts with
 * next(). Helpers idle the main looper after each action so posted work and dialogs show before
 * the asserts. dialog() and ok() read and close the latest alert dialog, so each dialog check is
 * followed by ok() before the flow goes on.
 */
package com.garrorex.garrorex.guests;

import static com.garrorex.garrorex.membership.MembershipTest.next;
import static com.garrorex.garrorex.membership.MembershipTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.Guest;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GuestPassBarcode;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/** VIP guest passes (members) and the free pass (non-members). */
public class GuestsTest extends AppTest {

    /**
     * A null user skips login and only registers the device, which is the non-member path; any
     * other user logs in first. The looper is idled after setup so work the home screen posts
     * while it is created has run before the caller taps a tile.
     */
    Activity home(String user, String password) {
        if (user != null) logIn(user, password);
        else registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Find Club lists the clubs near the phone (downtown Chicago) and the member taps one. */
    void pickClub(Activity findClub, String name) {
        // Idling first lets the loaded rows be laid out. Only rows that are laid out as children
        // are searched. Every row whose texts contain the name is clicked, with its index passed
        // as both position and id.
        shadowOf(Looper.getMainLooper()).idle();
        ListView clubs = findClub.findViewById(R.id.listView);
        for (int i = 0; i < clubs.getChildCount(); i++)
            if (texts(clubs.getChildAt(i)).contains(name)) clubs.performItemClick(clubs.getChildAt(i), i, i);
    }

    /**
     * Tests call this before Find Club is created, so its list of nearby clubs is built from this
     * location.
     */
    void atTheClubs() {
        deviceAt(app, 41.8858, -87.6181);
    }

    /**
     * Takes the guests screen the home tile started. It then waits until the list has an adapter
     * and the progress bar is hidden, so row counts and texts are final before they are asserted.
     */
    Activity guests(Activity home) {
        Activity guests = next(home, GuestsActivity.class);
        ListView list = guests.findViewById(R.id.listViewGuests);
        waitFor(() -> list.getAdapter() != null && !guests.findViewById(R.id.progressBar).isShown());
        return guests;
    }

    /**
     * Arguments alternate a view id and its text. An odd count throws on the missing text, and
     * each id must name a TextView or a subclass such as EditText.
     */
    static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    /**
     * Returns "Title: message" with the message trimmed, or null when no alert dialog was shown or
     * the latest one is no longer showing. That is why waitFor(() -> dialog() != null) can wait
     * for a server reply. Idling first lets a dialog posted to the looper appear.
     */
    static String dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage().toString().trim() : null;
    }

    /**
     * The latest alert dialog must exist. Idling after the click lets its handler, and anything
     * the handler starts, run.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the guest row and picks the item from the context menu. */
    static List<String> contextMenu(ListView list, String item) {
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = texts(menu.getWindow().getDecorView());
        // The menu's texts start with its title, the guest's name, so list positions are one less
        // than text indexes: "Call Home" at index 1 is clicked at position 0.
        int at = items.indexOf(item) - 1;
        menu.getListView().performItemClick(menu.getListView().getChildAt(at), at, at);
        shadowOf(Looper.getMainLooper()).idle();
        return items;
    }

    @Test
    public void vipGuestListCallEmailTermsAndHide() {
        Activity home = home("member1", "Passw0rd1");
        shadowOf(home).clickMenuItem(R.id.menu_vip);
        // getNextStartedActivity takes the menu's intent off the queue, so the tile's intent is
        // the one guests(home) opens next.
        assertEquals(GuestsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(home, "Guest Pass");
        Activity guests = guests(home);
        ListView list = guests.findViewById(R.id.listViewGuests);
        // The first two texts of a row are the guest's name and club.
        assertEquals(List.of("Jordan Lee", "Chicago Loop"), texts(list.getChildAt(0)).subList(0, 2));

        guests.findViewById(R.id.tvFreepass_terms).performClick();
        assertTrue(dialog().startsWith("Terms and Conditions: I understand that exercise carries a risk"));
        ok();
        assertEquals(List.of("Jordan Lee", "Call Home", "Call Cell", "Email", "Hide"), contextMenu(list, "Call Home"));
        // Call Home starts an intent whose data is a tel URI built from the guest's home number
        // digits.
        assertEquals("tel:5550200001", shadowOf(guests).getNextStartedActivity().getDataString());
        contextMenu(list, "Email");
        // The Email item's started intent carries the mail intent in EXTRA_INTENT, as a chooser
        // does, so the address is read from the inner intent.
        Intent mail = shadowOf(guests).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jordan.lee@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Hidden on this phone: gone now and when the list is loaded again.
        contextMenu(list, "Hide");
        // Hiding removes the row from the adapter at once, without a reload.
        assertEquals(0, list.getAdapter().getCount());
        tap(home, "Guest Pass");
        // A fresh load from the tile still shows no rows, so the hide is kept on the device, not
        // just in this adapter.
        assertEquals(0, ((ListView) guests(home).findViewById(R.id.listViewGuests)).getAdapter().getCount());
    }

    @Test
    public void addVipGuestAtAnotherClub() {
        Activity home = home("member1", "Passw0rd1");
        tap(home, "Guest Pass");
        Activity guests = guests(home);
        shadowOf(guests).clickMenuItem(R.id.menu_AddGuest);
        // Built with a controller instead of next() so the form can be paused, stopped and resumed
        // around the club picker.
        ActivityController<GuestsAddActivity> form = Robolectric.buildActivity(GuestsAddActivity.class, shadowOf(guests).getNextStartedActivity()).setup();
        Activity add = form.get();
        assertTrue(texts(add.getWindow().getDecorView()).contains("Chicago Loop"));   // the member's home club

        // The club picker: Find Club started for a result hands the club back.
        add.findViewById(R.id.tvActivityGuests_ClubName).performClick();
        // Peeking leaves the request in the queue for next() to open Find Club, and keeps the
        // intent to return the result against.
        Intent request = shadowOf(add).peekNextStartedActivity();
        form.pause().stop();
        atTheClubs();
        Activity findClub = next(add, FindClubActivity.class);
        pickClub(findClub, "Lincoln Park");
        // In result mode, picking a club finishes Find Club instead of opening another screen.
        assertTrue(findClub.isFinishing());
        // The result code and intent that Find Club set are handed back to the form by hand, with
        // the saved request.
        shadowOf(add).receiveResult(request, shadowOf(findClub).getResultCode(), shadowOf(findClub).getResultIntent());
        // Resuming lets the form show the picked club's name and address in place of the home
        // club.
        form.start().resume();
        assertTrue(texts(add.getWindow().getDecorView()).containsAll(List.of("Lincoln Park", "2410 N Larchmont Ave")));

        fill(add, R.id.txtActivityGuests_FirstName, "Sam", R.id.txtActivityGuests_Phone, "555-030-0001",
                R.id.txtActivityGuests_Email, "sam.park@example.com");
        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        // The dialog is there right after the click with no wait, so the last-name check runs on
        // the device.
        assertEquals("Please Check: Please enter a last name.", dialog());
        ok();
        ((TextView) add.findViewById(R.id.txtActivityGuests_LastName)).setText("Park");
        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        // This time the dialog comes from the server's reply, so the test waits for it.
        waitFor(() -> dialog() != null);
        assertEquals("14 Day VIP Guest Pass Created: Your VIP Guest, Sam Park, will receive an email with their pass.", dialog());
        ok();
        // Closing the success dialog finishes the form.
        assertTrue(add.isFinishing());

        tap(home, "Guest Pass");
        ListView list = guests(home).findViewById(R.id.listViewGuests);
        // The new guest is the second row and shows the picked club, not the member's home club.
        assertEquals(List.of("Sam Park", "Lincoln Park"), texts(list.getChildAt(1)).subList(0, 2));
    }

    @Test
    public void vipGuestChecksAndTheServersRefusal() {
        Activity home = home("member2", "Passw0rd2");
        tap(home, "Guest Pass");
        Activity guests = guests(home);
        shadowOf(guests).clickMenuItem(R.id.menu_AddGuest);
        Activity add = next(guests, GuestsAddActivity.class);
        // Three fields are wrong at once: a digit in the first name, an email with no domain
        // ending and a phone number that is too short.
        fill(add, R.id.txtActivityGuests_FirstName, "R2", R.id.txtActivityGuests_LastName, "Lee", R.id.txtActivityGuests_Phone, "555-0300",
                R.id.txtActivityGuests_Email, "r.lee@example");
        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        // All errors come in one dialog, one per line, in the order first name, email, phone.
        assertEquals("Please Check: First name is not valid.\nEmail address is not valid.\nPhone number is not valid.", dialog());
        ok();
        // The last name stays from the first fill; only the three wrong fields are typed again.
        fill(add, R.id.txtActivityGuests_FirstName, "Robin", R.id.txtActivityGuests_Phone, "(555) 030-0002",
                R.id.txtActivityGuests_Email, "r.lee@example.com");
        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        waitFor(() -> dialog() != null);
        // With every local check passed, the refusal is the server's answer for this member, so it
        // is awaited.
        assertEquals("Unable to Add Guest: Your membership does not include VIP guests.", dialog());
        ok();
        assertTrue(!add.isFinishing());   // the form stays for another try
    }

    @Test
    public void freePassForNonMemberThenItsBarcode() {
        atTheClubs();
        // No login, so the tile takes the non-member route through Find Club to the free pass
        // form.
        Activity home = home(null, null);
        tap(home, "Guest Pass");
        Activity findClub = next(home, FindClubActivity.class);
        pickClub(findClub, "Chicago Loop");
        Activity form = next(findClub, FreePassActivity.class);
        // The terms text is shown only once the form has loaded it, so the test waits before
        // reading it.
        waitFor(() -> form.findViewById(R.id.tvFreepass_Verbiage).isShown());
        assertTrue(((TextView) form.findViewById(R.id.tvFreepass_Verbiage)).getText().toString().startsWith("Guests must be 18 or older"));

        fill(form, R.id.txtFreepass_FirstName, "Alex", R.id.txtFreepass_LastName, "Kim", R.id.txtFreepass_Email, "alex.kim@example.com",
                R.id.txtFreepass_Phone, "555-040-0001");
        form.findViewById(R.id.btnFreepass_Process).performClick();
        // With every field filled, the unchecked terms box is the only reason the request is
        // blocked.
        assertEquals("Please Check: Please agree to the terms and conditions.", dialog());
        ok();
        // performClick toggles the checkbox on.
        form.findViewById(R.id.chkFreepass_Terms).performClick();
        form.findViewById(R.id.btnFreepass_Process).performClick();
        // Success starts the barcode screen rather than showing a dialog, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity pass = next(form, FreePassBarcodeActivity.class);
        // The pass is saved on the device, and its barcode starts with "GP" and is shown on the
        // pass screen.
        String barcode = new AppUtil().LoadGuestPassBarcode().Barcode;
        assertTrue(barcode.startsWith("GP"));
        assertTrue(texts(pass.getWindow().getDecorView()).containsAll(List.of("Alex Kim", barcode)));

        // The tile shows the saved pass now; the form too (from a class's details).
        tap(home, "Guest Pass");
        // With a pass saved, the tile goes straight to the barcode screen.
        next(home, FreePassBarcodeActivity.class);
        // The form started directly with a pass saved forwards to the barcode screen at once.
        Activity again = Robolectric.buildActivity(FreePassActivity.class).setup().get();
        assertEquals(FreePassBarcodeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherFreePassOnlyAfter180DaysAndOnePerEmail() {
        atTheClubs();
        Activity home = home(null, null);
        // A pass is saved straight to the device to set its age, without using the form.
        GuestPassBarcode old = new GuestPassBarcode();
        old.Barcode = "GP00000001";
        for (int days : new int[]{179, 181}) {
            // The long literal keeps the product out of int range trouble: 179 × 86,400,000 ms is
            // 15,465,600,000 ms, far above the int maximum of about 2.1 billion.
            old.CreatedDate = new Date(System.currentTimeMillis() - days * 86400000L);
            new AppUtil().SaveGuestPassBarcode(old);
            tap(home, "Guest Pass");
            // 179 days is under 180, so the saved pass is still shown; at 181 the tile offers Find
            // Club for a new pass.
            assertEquals((days < 180 ? FreePassBarcodeActivity.class : FindClubActivity.class).getName(),
                    shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        }

        // This address had a pass this month (on another phone): the server refuses a second one.
        Guest guest = new Guest();
        guest.FirstName = "Alex";
        guest.LastName = "Kim";
        guest.Email = "alex.kim@example.com";
        guest.ClubID = 101;
        // The first pass for this address is made straight through the API, so the form's request
        // for the same email is a second one.
        assertTrue(new Lib().CreateGuestPass(app, guest).Success);
        Activity findClub = next(home, FindClubActivity.class);
        pickClub(findClub, "Chicago Loop");
        Activity form = next(findClub, FreePassActivity.class);
        fill(form, R.id.txtFreepass_FirstName, "Alex", R.id.txtFreepass_LastName, "Kim", R.id.txtFreepass_Email, "alex.kim@example.com",
                R.id.txtFreepass_Phone, "555-040-0001");
        form.findViewById(R.id.chkFreepass_Terms).performClick();
        form.findViewById(R.id.btnFreepass_Process).performClick();
        waitFor(() -> dialog() != null);
        assertEquals("Unable to Add Guest: A free pass was already issued to this e-mail address.", dialog());
    }
}
