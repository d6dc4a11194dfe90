/*
 * Re-arms geofencing after a device reboot for a logged-in user. It records the boot time in the
 * default shared preferences, and starts GeofenceLib only when the QRClubAlertOn preference is 1.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.lib.GeofenceLib;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
 
	/*
	*
	*  Alarm Receiver on Boot will be used to reset geofence service
	*
	*/

	@Override
	public void onReceive(Context context, Intent intent) {
		// The login check runs for every broadcast, before the action is tested.
		boolean loggedin = new Lib().IsUserLoggedIn(App.AppContext());
		if(loggedin && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			SharedPreferences.Editor prefeditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			prefeditor.putLong("lastBootTime", new Date().getTime());
			// apply() writes the preference asynchronously; the value just put is not read back in
			// this method.
			prefeditor.apply();
			int QRClubAlert = PreferenceManager.getDefaultSharedPreferences(context).getInt("QRClubAlertOn", 0);
			if(QRClubAlert ==1)
				new GeofenceLib(context).start(true);
		}
	}
}
