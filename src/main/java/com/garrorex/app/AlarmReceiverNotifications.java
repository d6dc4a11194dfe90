/*
 * Starts AlarmServiceNotifications when it receives a broadcast whose action equals the Process
 * constant; every other action is ignored.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverNotifications  extends BroadcastReceiver {

	public static final String Process = "com.garrorex.app.AlarmReceiverNotifications.Process";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Process)) {
			Intent intent2 = new Intent(context, AlarmServiceNotifications.class);
			context.startService(intent2);
		}
	}
}
