/*
 * Posts each pending reminder notification on the IntentService worker thread, then refreshes the
 * widget. Each reminder is marked active by its _id right after it is posted.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.garrorex.widgets.LAFWidget;

import java.util.ArrayList;

public class AlarmServiceNotifications extends IntentService {

    public AlarmServiceNotifications(String name) {
        super(name);
    }

    public AlarmServiceNotifications() {
        // The no-argument constructor lets Android create the service; the string only names the
        // worker thread.
        super("RefreshServiceHourly");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        process();

    }

    private void process() {

        NotificationsOpenHelper notificationsOpenHelper = NotificationsOpenHelper
                .getInstance(App.AppContext());
        ArrayList<Notification> reminders = notificationsOpenHelper.getReminderNotifications();
        if(reminders.size() > 0) {
            NotificationsLib lib =  new NotificationsLib();
            for (Notification notification: reminders) {
                // The title gets a "Reminder:" prefix, and the notification id is passed along
                // with it.
                lib.PostNotification(NotificationsLib.Action.Message,"Reminder:" + notification.Title, notification.Summary, notification._id,false);
                notificationsOpenHelper.markAsActive(notification._id);
            }
            LAFWidget.update();
        }

        // This call runs whether or not any reminders were found, so the widget refreshes on every
        // run.
        LAFWidget.update();
    }
}
