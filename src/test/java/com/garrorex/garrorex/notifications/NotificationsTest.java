/*
 * Exercises the member message flow: downloads through DownloadNotificationsService, push payloads
 * fed to LafFirebaseMessagingService.onMessageReceived, the inbox list, detail screens and
 * reminder alarms. Each test checks both the screens and the counts stored by
 * NotificationsOpenHelper, and reads posted system notifications through the shadow
 * NotificationManager, keyed by message id. Services the app starts do not run by themselves.
 * started() pulls the matching intent off the shadow queue and the test runs that service by hand,
 * so the calls must follow the order in which the app started the services.
 */
package com.garrorex.garrorex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrorex.app.AlarmServiceNotifications;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SwipableListView;
import com.garrorex.services.LafFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsTest extends AppTest {

    private NotificationsOpenHelper db() {
        return NotificationsOpenHelper.getInstance(app);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next service the app started of the given class (earlier ones are passed over). */
    private Intent started(Class<?> cls) {
        Intent i;
        // Reads and discards intents from the started-service queue until one names cls. The
        // discarded starts are gone for later calls, and an empty queue fails the test.
        while ((i = shadowOf((Application) app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        throw new AssertionError(cls + " not started");
    }

    private Activity detail(long msgId) {
        // The id goes in as a long extra. Callers such as detail(700 + k) widen an int to long
        // here, so the screen's long lookup finds it.
        return Robolectric.buildActivity(NotificationsGeneralActivity.class,
                new Intent(app, NotificationsGeneralActivity.class).putExtra("msgId", msgId)).setup().get();
    }

    private void push(String action, long id, String url, String end, String periods) {
        // Map.of has ten pairs here and is immutable, so it is copied into a HashMap before the
        // optional keys are added. The title is always "Title " plus the id.
        Map<String, String> m = new HashMap<>(Map.of("Type", "msg", "Action", action, "MessageId", "" + id, "MessageTypeId", "7",
                "Title", "Title " + id, "Summary", "Summary", "Detail", "Detail", "URL", url, "ActionTitle", "Go", "RemindTitle", "Later"));
        // EndDate and ReminderPeriod are added only when they are not null, so a test can send a
        // push without either key.
        if (end != null) m.put("EndDate", end);
        if (periods != null) m.put("ReminderPeriod", periods);
        // A fresh service instance handles each push through the same entry point the messaging
        // library calls.
        Robolectric.buildService(LafFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app").setData(m).build());
    }

    private static boolean click(View v, String text) {
        // Finds a TextView whose text is exactly this one, then clicks the nearest view up its
        // parent chain that has a click listener.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.hasOnClickListeners()) return p.performClick();
        // If the matching text has no clickable ancestor, the search goes on through the remaining
        // subtrees. The result is true only once a click was performed.
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++)
            if (click(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    @Test
    public void inboxFromTheMessagesTileDownloadsSwipesShowsDeletedAndDeletesAll() {
        logIn("member1", "Passw0rd1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar menu item and the Messages tile both start NotificationsActivity.
        shadowOf(main).clickMenuItem(R.id.menu_notification);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(click(main.findViewById(R.id.homepageBody), "Messages"));
        // The inbox is built from the intent the tile started, so the screen gets the extras the
        // app set.
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the download that the inbox started, on the test thread, with that start's own
        // intent.
        Robolectric.buildIntentService(DownloadNotificationsService.class, started(DownloadNotificationsService.class)).create().handleIntent();
        waitFor(() -> true);
        List<String> shown = texts(inbox.findViewById(R.id.lvNotices));
        assertTrue(shown.toString(), shown.containsAll(List.of("Welcome to the Fitness Club app", "Personal training sessions")));
        // Two unread messages after the download, and the badge on the still-open home page turns
        // visible.
        assertEquals(2, db().getUnreadNotificationCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgMsgCount).getVisibility());

        SwipableListView list = inbox.findViewById(R.id.lvNotices);
        View row = list.getChildAt(0);
        // The swipe runs right to left across the first row's vertical middle. The finger goes
        // down at 90% of the list width and makes eight moves of 10% each, 10 ms apart.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int k = 1; k <= 8; k++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, w * (0.9f - k * 0.1f), y, 0));
        // Lifting at 10% means the finger travelled 80% of the width in 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // The swipe takes the row off the list and marks the message deleted, which also drops the
        // unread count from 2 to 1.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db().getDeletedNotificationCount());
        assertEquals(1, db().getUnreadNotificationCount());

        shadowOf(inbox).clickMenuItem(R.id.menu_deleted);
        // The deleted view lists both messages again, including the one swiped away.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(inbox).clickMenuItem(R.id.menu_deleteall);
        // Delete all empties the table for every member and shows the no-messages text.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.txtNoMessages).getVisibility());
        assertEquals(0, db().getAllNotificationsAllMembers().size());
    }

    @Test
    public void messageDetailsMarkReadDismissAndTheResponsesReachTheServer() {
        logIn("member1", "Passw0rd1");
        Robolectric.buildIntentService(DownloadNotificationsService.class, new Intent()).create().handleIntent();
        Notification n = db().getActiveNotifications().get(0);
        Activity det = detail(n._id);
        assertTrue(texts(det.getWindow().getDecorView()).contains(n.Title));
        // Opening the detail marks it read, leaving one of the two downloaded messages unread.
        assertEquals(1, db().getUnreadNotificationCount());
        det.findViewById(R.id.btnDismiss).performClick();
        // Dismiss sets the Deleted column to 1 and returns to the inbox.
        assertEquals(1, db().getNotification(n._id).Deleted);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(det).getNextStartedActivity().getComponent().getClassName());

        // Opening and dismissing left tracking rows. Running the upload service sends them and
        // empties the table.
        assertFalse(TrackingDBOpenHelper.getInstance(app).GetAll().isEmpty());
        Robolectric.buildIntentService(TrackingUploadService.class, new Intent()).create().handleIntent();
        assertTrue(TrackingDBOpenHelper.getInstance(app).GetAll().isEmpty());
    }

    @Test
    public void actionButtonOpensWhatTheMessageLinkNames() {
        logIn("member1", "Passw0rd1");
        // Each pair is a message URL and the activity the Go button should start, named relative
        // to com.garrorex.garrorex. Null stands for a view intent on the link itself.
        String[][] links = {{"https://example.com/page", "util.WebPageActivity"}, {"https://www.youtube.com/watch?v=abc1&t=5", null},
                {"classpass:42", "search.findclass.ReservationPassActivity"}, {"internal:classpass:43", "search.findclass.ReservationPassActivity"},
                {"internal:pt", "ptvideos.PTVideoListActivity"}, {"internal:videos:category:1", "ptvideos.PTVideoListActivity"}};
        for (int k = 0; k < links.length; k++) {
            // Every push uses a far-off end date, so the message is still valid when its detail
            // opens.
            push("I", 700 + k, links[k][0], "2099-01-01 10:00:00", null);
            Activity det = detail(700 + k);
            det.findViewById(R.id.btnAction).performClick();
            Intent started = shadowOf(det).getNextStartedActivity();
            // The video link is started with its v parameter kept and its t parameter dropped.
            if (links[k][1] == null) assertEquals("https://www.youtube.com/watch?v=abc1", started.getDataString());
            else assertEquals("com.garrorex.garrorex." + links[k][1], started.getComponent().getClassName());
        }
        // Back from the link's page goes to the inbox, and the page closes.
        Activity page = Robolectric.buildActivity(NotificationsGeneralWebLinkActivity.class,
                new Intent(app, NotificationsGeneralWebLinkActivity.class).putExtra("msgId", 700L)).setup().get();
        page.onBackPressed();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Back both starts the inbox and finishes the link page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void pushMessagesInsertUpdateAndDeleteByActionAndANewTokenIsRegistered() {
        logIn("member1", "Passw0rd1");
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        push("I", 500, "", "2099-01-01 10:00:00", "2,30");
        waitFor(() -> true);
        // The push posted a system notification under id 500, titled with the pushed title.
        assertEquals("Title 500", shadowOf(shadowOf(nm()).getNotification(500)).getContentTitle());
        assertTrue(texts(inbox.findViewById(R.id.lvNotices)).contains("Title 500"));
        // The ReminderPeriod text is stored as reminder options and reads back as the ints 2 and
        // 30.
        assertEquals("2,30", csv(db().getReminderTimeOptions(500)));
        db().markAsProcessed(500);
        push("I", 500, "", "2099-01-01 10:00:00", null);
        // After markAsProcessed, a repeated insert push for the same id leaves the message read.
        assertEquals(0, db().getUnreadNotificationCount());
        push("U", 500, "", "2099-01-01 10:00:00", null);
        // An update push for the same id makes it unread again.
        assertEquals(1, db().getUnreadNotificationCount());
        push("D", 500, "", null, null);
        // After a delete push, getNotification returns an object whose _id is 0, and the system
        // notification is gone.
        assertEquals(0, db().getNotification(500)._id);
        assertNull(shadowOf(nm()).getNotification(500));

        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("DeviceRegistered", false).commit();
        // With DeviceRegistered cleared, a new token is stored under gcm_registration_id and
        // registered with the server, and the flag is set back to true.
        Robolectric.buildService(LafFirebaseMessagingService.class).create().get().onNewToken("token-2");
        assertEquals("token-2", app.getSharedPreferences("private_preferences", 0).getString("gcm_registration_id", ""));
        assertTrue(app.getSharedPreferences("private_preferences", 0).getBoolean("DeviceRegistered", false));
        assertTrue(devices(), devices().contains("CustomerID=100001, DeviceToken=token-2"));
    }

    private static String csv(int[] a) {
        StringBuilder b = new StringBuilder();
        // Joins with commas and no spaces, so {2, 30} gives "2,30".
        for (int x : a) b.append(b.length() > 0 ? "," : "").append(x);
        return b.toString();
    }

    @Test
    public void remindMeLaterSetsAnAlarmThatPostsOnlyThatMessageAgain() throws Exception {
        logIn("member1", "Passw0rd1");
        Robolectric.buildIntentService(DownloadNotificationsService.class, new Intent()).create().handleIntent();
        List<Notification> all = db().getActiveNotifications();
        detail(all.get(0)._id);
        // Both details are opened, so both messages are read before the snooze. The second message
        // is the one put off.
        Activity det = detail(all.get(1)._id);
        det.findViewById(R.id.btnLater).performClick();
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The snooze dialog offers three periods, and the radio group's second child is 3 Days.
        assertEquals(List.of("1 Day", "3 Days", "1 Week", "Cancel", "OK"), texts(dialog.getWindow().getDecorView()));
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
        dialog.findViewById(R.id.btnOk).performClick();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        long due = alarm.triggerAtTime - System.currentTimeMillis();
        // 3 Days is 72 hours. The lower bound of 71 hours leaves room for time that passes between
        // setting the alarm and this check.
        assertTrue(due > 71 * 3600000L && due <= 72 * 3600000L);
        // Sets every pending reminder time to 1, far in the past, so the alarm service treats them
        // as due now.
        db().getWritableDatabase().execSQL("update Notifications set ReminderDt = 1 where ReminderDt > 0");
        // Firing the alarm's PendingIntent starts AlarmServiceNotifications, which the next lines
        // run by hand.
        alarm.operation.send();
        waitFor(() -> true);
        Robolectric.buildIntentService(AlarmServiceNotifications.class, started(AlarmServiceNotifications.class)).create().handleIntent();
        // Only the snoozed message is posted again, titled with a Reminder: prefix, and it counts
        // as unread once more.
        assertEquals(1, shadowOf(nm()).getAllNotifications().size());
        assertEquals("Reminder:" + all.get(1).Title, shadowOf(shadowOf(nm()).getNotification((int) all.get(1)._id)).getContentTitle());
        assertEquals(1, db().getUnreadNotificationCount());
    }

    @Test
    public void expiredMessagesAreClearedAndOpeningOneOrOpeningLoggedOutGoesHome() {
        logIn("member1", "Passw0rd1");
        push("I", 600, "", "2099-01-01 10:00:00", null);
        push("I", 601, "", "2020-01-01 10:00:00", null);
        // Message 601 already ended, yet its push still posted a system notification.
        assertNotNull(shadowOf(nm()).getNotification(601));
        detail(600);
        // Opening another message clears expired ones, taking 601's notification with them.
        assertNull(shadowOf(nm()).getNotification(601));
        Activity gone = detail(601);
        // Opening the expired message shows a toast and finishes the screen.
        assertTrue(gone.isFinishing());
        assertEquals("This message is no longer valid.", ShadowToast.getTextOfLatestToast());
        new com.garrorex.api.Lib().Logout(app);
        Activity out = detail(600);
        // After logout, even a valid message's detail finishes and sends the member to
        // MainActivity.
        assertTrue(out.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }
}
