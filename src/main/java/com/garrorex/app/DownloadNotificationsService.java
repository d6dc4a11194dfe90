package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

public class DownloadNotificationsService extends IntentService {

	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS";

	public DownloadNotificationsService(String name) {
		super(name);
	}

	public DownloadNotificationsService() {
		super("RefreshServiceHourly");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		process();
	}

	private void process() {

		// Counts every message returned, whatever its action, and stays 0 when offline or when no
		// messages arrive.
		int changeCount = 0;// number of messages received
		NotificationsOpenHelper db = NotificationsOpenHelper
				.getInstance(App.AppContext());

		db.deleteExpired();

		if (Lib.ConnectionState() != -1) {
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			ArrayList<com.garrorex.api.Notification> notis = lib.GetAllMessagesByDeviceID(this);
			
			if(notis.size()>0){ // update here
				// Preferences are read once per batch and decide whether new or changed messages
				// are posted to the system.
				UserPreferences u = new AppUtil().GetUserPreferences(App.AppContext());
				changeCount = notis.size();
				NotificationsLib lib1 = new NotificationsLib();
				long dt = new Date().getTime();
				for(com.garrorex.api.Notification not : notis){
					// Codes are compared upper-cased, so lowercase codes also match, and any other
					// code is skipped.
					String a = not.Action.toUpperCase();
					if(a.equals("I")) {
						dt = not.CreatedDate.getTime();
						Notification nt = db.getNotification(not.MessageId);
						// A row ID of 0 means the message is not yet stored.
						if(nt._id == 0){ // make a new notification
							db.insertNotification(not.MessageId, not.NoticeID, not.Category, not.Title, not.ActionTitle, not.RemindTitle, not.DismissTitle, not.Summary, not.Detail, not.ExtraInfo, not.URL, not.ReminderPeriod, not.EndDate.getTime(), dt, not.Icon);
							// show notification
							if(u.acceptPushNotifications){
								lib1.PostNotification(NotificationsLib.Action.Message, not.Title, not.Summary, not.MessageId, false);
							}
						} else { // notification exists
							// The existing row keeps its Viewed flag and original creation time,
							// and nothing is posted for it.
							db.updateNotification(nt._id, not.Category, not.Title, not.ActionTitle, not.RemindTitle, not.DismissTitle, not.Summary, not.Detail, not.ExtraInfo, not.URL, nt.Viewed, not.ReminderPeriod, not.EndDate.getTime(), nt.CreateDt, not.Icon);
						}
					} else if(a.equals("U")){ // update
						Notification nt = db.getNotification(not.MessageId);
						if(nt._id != 0){ // notification exists
							// Resetting Viewed to 0 marks the message unread, and it is posted
							// again only if the update reports success.
							nt.Viewed = 0;
							if(db.updateNotification(not.MessageId, not.Category, not.Title, not.ActionTitle, not.RemindTitle, not.DismissTitle, not.Summary, not.Detail, not.ExtraInfo, not.URL, nt.Viewed, not.ReminderPeriod, not.EndDate.getTime(), nt.CreateDt, not.Icon)){
								// show notification
								if(u.acceptPushNotifications){
									lib1.PostNotification(NotificationsLib.Action.Message, not.Title, not.Summary, not.MessageId, false);
								}
							}
						} else { // make a new notification
							db.insertNotification(not.MessageId, not.NoticeID, not.Category, not.Title, not.ActionTitle, not.RemindTitle, not.DismissTitle, not.Summary, not.Detail, not.ExtraInfo, not.URL, not.ReminderPeriod, not.EndDate.getTime(), dt, not.Icon);
							if(u.acceptPushNotifications){
								// show notification
								lib1.PostNotification(NotificationsLib.Action.Message, not.Title, not.Summary, not.MessageId, false);
							}
						}
					} else if(a.equals("D")){ // delete
						// The system notification is removed only when a stored row was actually
						// deleted.
						if(db.deleteNotification(not.MessageId)){
							lib1.RemoveNotification(not.MessageId);
						}
					}
				}
				LAFWidget.update();
			}
			
			// The badge shows the unread count after the changes above are applied, and it is
			// updated only when a connection was available.
			int unreadCount = db.getUnreadNotificationCount();
			new Util().setBadge(App.AppContext(), unreadCount);
		}

		Intent BcIntent = new Intent();
		BcIntent.setAction(ACTION_RESP);
		BcIntent.putExtra("changeCt", changeCount);
		this.sendBroadcast(BcIntent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(BcIntent);
		LAFWidget.update();
	}

}
