/*
 * Starts DownloadNotificationsService when the received intent's action equals Process and ignores
 * intents with any other action.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadNotificationsReceiver extends BroadcastReceiver {

	public static final String Process = "com.garrorex.app.DownloadNotificationsReceiver.Process";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Process)) {
			
			Intent i = new Intent(context, DownloadNotificationsService.class);
			context.startService(i);
			
		}
		
	}



}
