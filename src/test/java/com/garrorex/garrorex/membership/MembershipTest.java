/*
 * Robolectric tests for the member's My Account screen. They cover the profile and billing link,
 * the check-in calendar with its ratio, day dialog and e-mail, and the training list. They also
 * check that cached check-ins survive a refresh with no answer, and that the profile edit form
 * checks its fields, updates the profile and shows a notice when the club does not answer.
 * myAccount logs in, taps through the home screen and runs the customer-info service that fills
 * the account data. Tests then tap tabs and menu items by their text or id. runServices stands in
 * for the host by running queued IntentService work synchronously on the test thread.
 */
package com.garrorex.garrorex.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.app.Const;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.G2CalendarView;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MembershipTest extends AppTest {

    /** The first view under v showing this text. */
    public static View find(View v, String text) {
        // Unlike the About tests' helper, this ignores visibility, so a hidden view with the same
        // text can be matched first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the text the way a user does: on the clickable view that holds it. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that from started, as the host does, after checking which one it is. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Removes the next started intent from the queue and fails unless it targets cls. The same
        // intent is then used to build the activity, so its extras arrive intact.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Runs the started IntentServices of this class as the host would. */
    public static void runServices(Application app, Class<? extends IntentService> cls) throws Exception {
        // onHandleIntent is protected, so reflection is needed to run a service's work directly.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Drains every queued service start. Starts of other classes are removed from the queue
        // and dropped without running.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            if (s.getComponent().getClassName().equals(cls.getName()))
                handle.invoke(Robolectric.buildIntentService(cls, s).create().get(), s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Activity myAccount() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(home, "My Account");
        Activity account = next(home, MembershipActivity.class);
        // The account screen's data comes from this service, so it must run before the profile is
        // read.
        runServices((Application) app, com.garrorex.app.CustomerInfoIntentService.class);
        return account;
    }

    @Test
    public void myAccountShowsProfileCheckinsAndTraining() throws Exception {
        Activity account = myAccount();
        List<String> profile = texts(account.findViewById(R.id.viewPager_Search));
        assertTrue(profile.toString(), profile.containsAll(List.of("Member ID: 2000100001", "Billing: Monthly dues by bank draft",
                "Name: Casey Morgan", "Email: member1@example.com")));
        account.findViewById(R.id.tvBillingInfoEdit).performClick();
        // The billing edit link starts a page whose target is passed as the "url" extra.
        assertEquals("https://www.example.com/membership/payment", shadowOf(account).getNextStartedActivity().getStringExtra("url"));

        // Check-ins (the server holds visits 2, 5 and 9 days ago): the 30-day ratio, the day dialog and the e-mail.
        tap(account, "Checkins");
        G2CalendarView calendar = account.findViewById(R.id.calendar);
        // The calendar shows its data only once the loaded layout is visible, so the ratio is read
        // after that.
        waitFor(() -> account.findViewById(R.id.linearLayout_loaded).isShown());
        assertEquals("3/30", ((TextView) account.findViewById(R.id.textViewRatioMonth)).getText().toString());
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("US/Central"));   // the days are the club's
        day.add(Calendar.DATE, -2);
        // If two days ago falls in the previous month, the calendar is stepped back once so that
        // the day can be tapped.
        if (day.get(Calendar.MONTH) != calendar.getMonth()) account.findViewById(R.id.imgPrev).performClick();
        tapDay(calendar, day);
        String visit = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(visit, visit.contains("CHICAGO - 215 W Harmon Ave"));
        shadowOf(account).clickMenuItem(R.id.checkinhistory_email);
        Intent mail = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:member1@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Check-ins:3"));

        // Training: the two past sessions the server holds.
        tap(account, "Training");
        ListView training = account.findViewById(R.id.listView_MembershipList);
        assertEquals(2, training.getAdapter().getCount());

        // A check-in refresh that gets no answer keeps the cached check-ins.
        server.stop();
        // With the server stopped, the refresh gets no answer. The earlier cached check-ins must
        // still load under the same key afterwards.
        app.startService(new Intent(app, CustomerInfoIntentService.class).putExtra(Const.START_INTENT, Const.membershipCheckins));
        runServices((Application) app, CustomerInfoIntentService.class);
        assertNotNull(new Util().LoadObject(app, Const.membershipCheckins));
    }

    @Test
    public void editChecksTheFieldsThenUpdatesTheProfile() throws Exception {
        Activity account = myAccount();
        account.findViewById(R.id.tvPersonalInfoEdit).performClick();
        // peek leaves the intent in the queue for next() to use, and keeps it as the request key
        // for handing back the edit result later.
        Intent request = shadowOf(account).peekNextStartedActivity();
        Activity edit = next(account, MembershipEditActivity.class);
        TextView state = edit.findViewById(R.id.editText_MembershipState), zip = edit.findViewById(R.id.editText_MembershipZip),
                email = edit.findViewById(R.id.editText_MembershipEmail), cell = edit.findViewById(R.id.editText_MembershipCell);
        // The form is filled in the background; waiting for the state field ensures the later
        // edits are not overwritten by the load.
        waitFor(() -> state.getText().toString().equals("IL"));

        // Each bad value shows the error dialog with its rule; nothing is sent.
        String[][] cases = {{"ZZ", "60601", "State or province must be a valid 2-letter code."},
                {"IL", "6060", "Zip code must be 5 digits."}, {"ON", "60601", "Postal code must be in the form A1A 1A1."}};
        for (String[] c : cases) {
            state.setText(c[0]);
            zip.setText(c[1]);
            shadowOf(edit).clickMenuItem(R.id.menu_MembershipSave);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
        }
        state.setText("IL");
        zip.setText("60602");
        email.setText("casey@example");
        cell.setText("555-0100");
        shadowOf(edit).clickMenuItem(R.id.menu_MembershipSave);
        shadowOf(Looper.getMainLooper()).idle();
        // Several bad fields are reported together in one message, e-mail first.
        assertEquals("Email address is not valid. Cell phone is not valid.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        email.setText("casey.morgan@example.com");
        cell.setText("(555) 010-0101");
        shadowOf(edit).clickMenuItem(R.id.menu_MembershipSave);
        // The save finishes the edit screen only after the update has gone through.
        waitFor(edit::isFinishing);
        // The result is handed back to the account screen by hand, because a result set by a
        // finishing activity is not delivered on its own here.
        shadowOf(account).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Account Profile Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(account.findViewById(R.id.viewPager_Search)).containsAll(List.of("Email: casey.morgan@example.com",
                "Phone: (555) 010-0101", "Address: 10 Cedar Park Ln, Chicago, IL 60602")));

        // With no answer from the club, the form says so instead of waiting.
        server.stop();
        account.findViewById(R.id.tvPersonalInfoEdit).performClick();
        Activity unanswered = next(account, MembershipEditActivity.class);
        waitFor(() -> app.getString(R.string.nonetwork).equals(ShadowToast.getTextOfLatestToast()));
        // With no answer, the spinner is hidden as well as the notice shown.
        assertEquals(View.GONE, unanswered.findViewById(R.id.progressBar).getVisibility());
    }
}
