/*
 * Downloads club closures, saves the download time in default shared preferences under
 * closures_lastDownloadedString and the list to the object store as fileClubClosures, then
 * broadcasts ACTION_DONE. A null list leaves the stored time and file untouched and sends no
 * broadcast.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

public class DownloadClosuresService extends IntentService {
	
	public static final String ACTION_DONE = "com.garrorex.DownloadClosures.intent.RECEIVER_DONE";
	
	public DownloadClosuresService(String name) {
		super(name);
	}
	public DownloadClosuresService() {
		super("DownloadClosuresService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			long oldString = settings.getLong("closures_lastDownloadedString", 0);
			
			// The time is taken before the network call, so the stored value marks when the
			// download began rather than when it finished.
			Date lastDownloaded = new Date();
			
			Lib lib = new Lib();
			
			ArrayList<ClubClosure> clubClosures = lib.GetClubClosures();
			
			if (clubClosures == null)
			{
				return;
			}
			
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
			edit.putLong("closures_lastDownloadedString", lastDownloaded.getTime());
			edit.apply();

			Util Util = new Util();
			Util.SaveObject(App.AppContext(), "fileClubClosures", clubClosures);
			
			// broadcast that data was downloaded
			Intent intent2 = new Intent();
			intent2.setAction(ACTION_DONE);
			this.sendBroadcast(intent2);
		}
		catch(Exception ex) {}
	}
}
