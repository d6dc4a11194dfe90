/*
 * Posts, cancels and clears system notifications and shows toasts. Each PostNotification form
 * picks a tap target from Action, builds a big-text notification on the "Local Notification"
 * channel, and posts it under the given id cast to int. RemoveNotification and
 * ClearNotificationsForOtherMembers cancel by that same int id, so passing the posting id later
 * removes the notification.
 */
package com.garrorex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class NotificationsLib {
    /**
     * Chooses what tapping the notification opens: QR opens CheckinActivity, Message opens
     * NotificationsGeneralActivity, and None attaches no tap action.
     */
    public enum Action {
        None,
        QR,
        Message;
    }

    /**
     * All notification system calls go through the application context.
     */
    private Context _context = App.AppContext();
    private Context _toastContext = App.AppContext();


    public NotificationsLib() {

    }

    public NotificationsLib(Context context) {
        _toastContext = context;
    }

    public void ClearAllNotifications(){
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public boolean AreNotificationsEnabled(){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(App.AppContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public void ClearNotificationsForOtherMembers(){
        try {
            // The saved CustomerBasic is taken as the current member; without one, nothing is
            // cleared.
            CustomerBasic basicCustomer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            if (basicCustomer == null) {
                return;
            }
            NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

            ArrayList<Notification> nots = NotificationsOpenHelper.getInstance(App.AppContext()).getAllNotificationsAllMembers();
            for (Notification not : nots){
                // Cancels each stored notification that belongs to a different member, using the
                // same int id that posting used. Any exception ends the sweep silently.
                if (basicCustomer.ID != not.MemberId){
                    nm.cancel((int)not._id);
                }
            }
        }catch(Exception ex){
        }
    }

    public void PostNotification(Action action, String title, String message, long Id) {
        PostNotification(action, "", message, Id, false);
    }

    public void PostNotification(Action action, String title, String message, long Id, boolean showToast) {
        NotificationCompat.Builder mBuilder;
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pi = null;
        switch (action) {

            case Message:
                Intent msgIntent2 = new Intent(_context, NotificationsGeneralActivity.class);
                msgIntent2.putExtra("msgId", Id);
                // A distinct action per id makes the intents unequal, so each notification keeps
                // its own PendingIntent despite the shared request code 0; id 17 gives the package
                // name followed by "_17". FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                // for the same id with one that carries the new extras.
                msgIntent2.setAction(App.AppContext().getPackageName() + "_" + Long.toString(Id));
                pi = PendingIntent.getActivity(_context, 0, msgIntent2,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case QR:
                Intent msgIntent = new Intent(_context, CheckinActivity.class);
                msgIntent.putExtra("msgId", Id);
                msgIntent.putExtra("geofence", true);
                msgIntent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(Id));
                pi = PendingIntent.getActivity(_context, 0, msgIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                break;
        }

        mBuilder = new NotificationCompat.Builder(_context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        if (pi != null) {
            mBuilder.setContentIntent(pi);
        }

        String appName = App.BrandName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel. Creating a channel that already
            // exists keeps its importance, so repeating this call on every post changes nothing.
            nm.createNotificationChannel(new NotificationChannel("Local Notification", "Local notification", NotificationManager.IMPORTANCE_HIGH));
            mBuilder.setChannelId("Local Notification");
        }

        mBuilder.setContentTitle(title);
        // Posting with an id that is already shown replaces that notification. A long id keeps
        // only its low 32 bits, so 4294967297 becomes 1.
        nm.notify((int) Id, mBuilder.build());

        // An empty title gives "New message from" plus BrandName; otherwise it gives BrandName, a
        // colon and the title, so brand X with title "Class update" yields "X: Class update".
        String toastText = ((title.length() == 0) ? ("New message from " + appName) : (appName + ": " + title));
        if (showToast) {
            ShowToastInIntentService(toastText);
        }
    }

    /**
     * Same as the five-argument form, except that the QR intent also carries clubId under
     * "clubid".
     */
    public void PostNotification(Action action, String title, String message, long Id, boolean showToast, int clubId) {
        NotificationCompat.Builder mBuilder;
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pi = null;
        switch (action) {

            case Message:
                Intent msgIntent2 = new Intent(_context, NotificationsGeneralActivity.class);
                msgIntent2.putExtra("msgId", Id);
                msgIntent2.setAction(App.AppContext().getPackageName() + "_" + Long.toString(Id));
                pi = PendingIntent.getActivity(_context, 0, msgIntent2,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case QR:
                Intent msgIntent = new Intent(_context, CheckinActivity.class);
                msgIntent.putExtra("msgId", Id);
                msgIntent.putExtra("geofence", true);
                msgIntent.putExtra("clubid", clubId);
                msgIntent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(Id));
                pi = PendingIntent.getActivity(_context, 0, msgIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                break;
        }

        mBuilder = new NotificationCompat.Builder(_context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        if (pi != null) {
            mBuilder.setContentIntent(pi);
        }

        String appName = App.BrandName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("Local Notification", "Local notification", NotificationManager.IMPORTANCE_HIGH));
            mBuilder.setChannelId("Local Notification");
        }

        mBuilder.setContentTitle(title);
        nm.notify((int) Id, mBuilder.build());

        String toastText = ((title.length() == 0) ? ("New message from " + appName) : (appName + ": " + title));
        if (showToast) {
            ShowToastInIntentService(toastText);
        }
    }


    /**
     * Toasts need a thread with a Looper, so the toast is posted to the main looper, which lets
     * this be called from background threads. It uses the application context, and any exception
     * is dropped.
     */
    public void ShowToastInIntentService(String sText) {
      try {
          final Context error_context = App.AppContext();
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run()
              {
                  android.widget.Toast.makeText(error_context, sText, Toast.LENGTH_LONG).show();
              }
          });


      } catch (Exception ex) {

      }
    }

    public void RemoveNotification(long Id) {
        NotificationManager nm = (NotificationManager) _context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same int cast as posting, so it removes the notification that was posted for
        // this id.
        nm.cancel((int) Id);
    }

}
