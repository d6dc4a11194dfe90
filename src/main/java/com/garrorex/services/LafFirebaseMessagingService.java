/*
 * Receives Firebase data messages and turns those of Type "msg" into stored, posted notifications;
 * it also handles push token refresh. onMessageReceived purges expired rows and reads the message
 * fields, parsing the end date and reminder hours. The Action value then picks an insert, update
 * or delete. Afterwards it sets the app badge to the unread count and broadcasts ACTION_RESP both
 * system-wide and locally. onNewToken saves the token in private preferences and registers it with
 * the server, attaching the stored customer id when one exists.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2DateLib;
import com.garrorex.lib.Util;

import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class LafFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "krg";
    /**
     * Assigned at the start of onMessageReceived; readImage depends on it being set first.
     */
    Context context;
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.PUSHMSG";

    @Override
    public void onMessageReceived(RemoteMessage message){

        // Missing keys leave these defaults. Type and Action are lowercased, so their matching
        // ignores case.
        String action = "";
        long messageId = 0;
        int messageTypeId = 0;
        String category = "";
        String icon = "";
        String title = "";
        String summary = "";
        String detail = "";
        String actionTitle = "";
        String remindTitle = "";
        String remindPeriod = "";
        String dismissTitle = "";
        String endDate = "";
        String extraInfo = "";
        String url = "";
        boolean notificationToast = false;


        if (message.getData().size() > 0) {
        }
        context = App.AppContext();

        NotificationsOpenHelper notificationsDB = NotificationsOpenHelper.getInstance(App.AppContext());
        // Runs for every incoming message, before Type is even checked.
        notificationsDB.deleteExpired();

        Map<String, String> data = message.getData();

        if(data.containsKey("Type")) {

            // Messages of any other Type skip straight to the widget update.
            if(data.get("Type").toLowerCase().equals("msg")){

                if(data.containsKey("Action")) {
                    action = data.get("Action").toLowerCase();
                }

                if(data.containsKey("MessageId")) {
                    // A non-numeric MessageId or MessageTypeId throws NumberFormatException, which
                    // this method does not catch.
                    messageId = Long.parseLong(data.get("MessageId"));
                }

                if(data.containsKey("MessageTypeId")) {
                    messageTypeId = Integer.parseInt(data.get("MessageTypeId"));
                }

                if(data.containsKey("Icon")) {
                    icon = data.get("Icon");
                }

                if(data.containsKey("Category")) {
                    category = data.get("Category");
                }

                if(data.containsKey("Title")) {
                    title = data.get("Title");
                }

                if(data.containsKey("Summary")) {
                    summary = data.get("Summary");
                }

                if(data.containsKey("Detail")) {
                    detail = data.get("Detail");
                }

                if(data.containsKey("ActionTitle")) {
                    actionTitle = data.get("ActionTitle");
                }

                if(data.containsKey("RemindTitle")) {
                    remindTitle = data.get("RemindTitle");
                }

                if(data.containsKey("DismissTitle")) {
                    dismissTitle = data.get("DismissTitle");
                }

                if(data.containsKey("ExtraInfo")) {
                    extraInfo = data.get("ExtraInfo");
                }

                if(data.containsKey("URL")) {
                    url = data.get("URL");
                }

                if(data.containsKey("ReminderPeriod")) {
                    remindPeriod = data.get("ReminderPeriod");
                }

                if(data.containsKey("EndDate")) {
                    endDate = data.get("EndDate");
                }

                if(data.containsKey("Toast")) {
                    // Only the value 1 turns the toast on; other integers leave it off.
                    notificationToast = Integer.parseInt(data.get("Toast")) == 1;
                }

                Date dEndDate = new Date();
                // If stringToDate throws, the end date becomes time 0 instead.
                try {
                    dEndDate = G2DateLib.stringToDate(endDate);
                } catch(Exception e) {
                    dEndDate.setTime(0);
                }

                // ReminderPeriod is a comma-separated list of hours, e.g. "24,48"; none is stored as "0".
                int reminder[] = null;
                // Example: "24, 48" splits to "24" and " 48" and trims to {24, 48}. An empty piece
                // between commas makes parseInt throw. An absent or empty ReminderPeriod leaves
                // reminder null.
                if(remindPeriod.length() > 0) {
                    String[] periods = remindPeriod.split(",");
                    reminder = new int[periods.length];
                    for(int i = 0; i < periods.length; i++) {
                        reminder[i] = Integer.parseInt(periods[i].trim());
                    }
                }

                if(action.equals("i")) {
                    NotificationsLib nLib = new NotificationsLib(App.AppContext());
                    Notification notification = notificationsDB.getNotification(messageId);
                    // A missing row comes back with _id 0, so a repeated insert for the same
                    // MessageId is ignored and not posted again.
                    if(notification._id == 0) {
                        Date date = new Date();
                        long queueDt = date.getTime();
                        byte[] image = readImage(icon);
                        long rowID = notificationsDB.insertNotification(messageId,messageTypeId,category,title,actionTitle,remindTitle,dismissTitle,summary,detail,extraInfo,url,reminder,dEndDate.getTime(), queueDt, image);
                        nLib.PostNotification(NotificationsLib.Action.Message,title,summary, rowID, notificationToast);

                    }
                }

                if(action.equals("u")) {
                    NotificationsLib nLib = new NotificationsLib(this);
                    Notification notification = notificationsDB.getNotification(messageId);

                    // An existing row gets the new content, with Viewed reset to 0 so it counts as
                    // unread again. It keeps its stored ReminderPeriod and CreateDt, so a new
                    // reminder list is not applied here. A missing row is inserted and posted just
                    // as for "i".
                    if(notification._id != 0) {
                        notification.Viewed= 0;

                        byte[] image = readImage(icon);
                        boolean updated = notificationsDB.updateNotification(notification._id,category,title,actionTitle,remindTitle,dismissTitle,summary,detail,extraInfo,url,notification.Viewed,notification.ReminderPeriod,dEndDate.getTime(),notification.CreateDt, image);
                        if(updated == true) {
                            // messageId is the row id (insertNotification stores it as _id), so this
                            // replaces the shown notification.
                            nLib.PostNotification(NotificationsLib.Action.Message,title,summary, messageId, notificationToast);
                        }
                    } else {
                        Date date = new Date();
                        long queueDt = date.getTime();
                        byte[] image = readImage(icon);
                        long rowID = notificationsDB.insertNotification(messageId,messageTypeId,category,title,actionTitle,remindTitle,dismissTitle,summary,detail,extraInfo,url,reminder,dEndDate.getTime(), queueDt, image);
                        nLib.PostNotification(NotificationsLib.Action.Message,title,summary, rowID, notificationToast);
                    }
                }

                if(action.equals("d")) {
                    NotificationsLib nLib = new NotificationsLib(this);

                    // The shown notification is removed only when the row delete reports success.
                    if(notificationsDB.deleteNotification(messageId) == true) {
                        nLib.RemoveNotification(messageId);
                    }
                }

                // The badge reflects unread rows after this message's change.
                int badgeCount = notificationsDB.getUnreadNotificationCount();

                Util util = new Util();
                util.setBadge(context, badgeCount);

                Intent localIntent = new Intent();
                localIntent.setAction(ACTION_RESP);
                this.sendBroadcast(localIntent);
                // Sent through both channels so that global and local receivers registered for
                // ACTION_RESP are both reached.
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }

        // Runs for every message, including ones ignored above.
        LAFWidget.update();
    }

    /**
     * Maps the icon name to a drawable, e.g. "3" becomes notification_icon_3. An unknown name
     * gives resource id 0 and falls back to notification_icon_5. The buffer is sized from
     * available() and filled by a single read. Any exception yields an empty array.
     */
    private byte[] readImage(String imageName) {
        try {
            String imgName = "notification_icon_" + imageName.toLowerCase();
            int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());

            if(resId == 0) {
                resId = R.drawable.notification_icon_5;
            }

            InputStream in = context.getResources().openRawResource(resId);
            byte[] image = new byte[in.available()];
            in.read(image);
            return image;
        } catch(Exception ex) {
            return new byte[0];
        }
    }

    @Override
    public void onNewToken(String token){
        sendRegistrationToServer(token);
    }

    /**
     * Stores the new token and registers it with the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        final SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", App.MODE_PRIVATE);
        final SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", App.MODE_PRIVATE).edit();
        editor.putString("gcm_registration_id", token);
        // commit writes synchronously, so the token is saved before the network call.
        // DownloadCustomerProfileService reads this same key to re-register later with a customer
        // id.
        editor.commit();
        CustomerBasic customerBasic = null;

        Lib lib = new Lib();
        Util util = new Util();
        AppUtil appUtil = new AppUtil();

        PushMessagingRegistration pushMessagingRegistration = new PushMessagingRegistration();
        pushMessagingRegistration.AppID = Integer.parseInt(App.AppContext().getResources().getString(R.string.brand_id));
        pushMessagingRegistration.DeviceID = appUtil.GetDeviceId(App.AppContext());
        pushMessagingRegistration.DeviceToken = token;
        // Opt-in comes from the default preferences key acceptPushNotifications, false when unset.
        pushMessagingRegistration.PushOptInFlag = sharedPref.getBoolean("acceptPushNotifications", false);

        customerBasic = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
        // Without a stored customer, the registration goes out with no CustomerID set.
        if(customerBasic == null) {
            customerBasic = new CustomerBasic();
        } else {
            pushMessagingRegistration.CustomerID = customerBasic.ID;
        }

        ApiCallResults results = Lib.SavePushMessagingId(App.AppContext(), pushMessagingRegistration);

        // Success only copies the stored DeviceRegistered flag into App.deviceIsRegistered and
        // writes nothing. Failure records a tracking error, and no retry is made here.
        if(results.Success) {
            App.deviceIsRegistered = preferences.getBoolean("DeviceRegistered", false);
        } else {
            TrackingLib trackingLib = new TrackingLib();
            trackingLib.ErrorTrack(App.AppContext(),"RegisteredDevice_Failed","Device Register failed.");
        }

    }

}
