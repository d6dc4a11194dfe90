/*
 * Hosts the notifications list screen and cleans up before showing it. A logged-out user is sent
 * to MainActivity and this screen closes. Otherwise expired messages are purged from the local
 * store, their notifications are removed one by one, the widget is refreshed and every
 * notification the app has posted is cancelled. createFragment supplies the NotificationsFragment
 * for the base class.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity {
    long msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Lib l = new Lib();
        // The early return skips all cleanup below, so a logged-out user never touches the
        // notification store.
        if (!l.IsUserLoggedIn(this)) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
            return;
        }

        NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(App.AppContext());
        NotificationsLib nd = new NotificationsLib();

        // deleteExpired hands back the ids of the rows it removed, and each one is then passed to
        // RemoveNotification.
        ArrayList<Integer> msgs = nid.deleteExpired();
        for(int i = 0; i < msgs.size(); i++) {
            // Each id has its own try, so a failure on one id still lets the rest be removed.
            try {
                nd.RemoveNotification(msgs.get(i).intValue());
            }
            catch(Exception ex) {}
        }
        // Refreshed after the purge so the widget reflects the store without the expired rows.
        LAFWidget.update();
        NotificationManager mNotificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification from this app, not only the expired ones, because
        // the user is now looking at the full list.
        mNotificationManager.cancelAll();
    }

    @Override
    protected Fragment createFragment() {
        return new NotificationsFragment();
    }

    private void ClearNotification(long msgId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The system notification id is the message id narrowed to int, the same form the fragment
        // cancels on swipe.
        mNotificationManager.cancel((int)msgId);
    }
}
