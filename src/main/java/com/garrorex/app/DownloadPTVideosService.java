/*
 * Runs a background sync of personal-training video data. Each start command launches a worker
 * thread that, guarded by the static isRunning flag, calls DownLoadData once and then stops the
 * service. DownLoadData checks connectivity, login and a club-set refresh interval, then pulls
 * changes since the stored server timestamp into the local video database. For added rows it
 * fetches category images, icons and video thumbnails, and reports progress through local
 * broadcasts. It then saves the new server timestamp, and CleanVideoFiles deletes stored video
 * files whose names match no listed video id; clients may also bind through LocalBinder to reach
 * the instance.
 */
package com.garrorex.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.lib.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class DownloadPTVideosService extends Service {
	private static final String TAG = "DownloadPTVideoService";

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	};

	public IBinder onUnBind(Intent arg0) {
		return null;
	};
	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Binder returned by onBind; getService hands a same-process client the running service object
	 * so it can call it directly.
	 */
	public class LocalBinder extends Binder {
		public DownloadPTVideosService getService() {
			return DownloadPTVideosService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Shared by every start command: onStartCommand launches no thread while it is true, and the
	 * worker checks it again before syncing, holding it true only for one DownLoadData run.
	 */
	public static boolean isRunning = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (!isRunning) {

			Runnable task = new Runnable() {
				public void run() {
					// Lowers the worker thread's priority so the sync competes less with the UI
					// thread.
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					if (!isRunning) {
						isRunning = true;
						DownLoadData();
						isRunning = false;
					}
					// Stops the service after the run, or right away when another run already held
					// the flag.
					stopSelf();
				}
			};

			Thread thread = new Thread(task);
			thread.start();
		}
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed until the next explicit start.
		return START_NOT_STICKY;
	}

	/**
	 * Video database set by DownLoadData and reused by CleanVideoFiles, which opens it itself only
	 * if it is still null.
	 */
	PTVideoDBOpenHelper db;
	/**
	 * Local broadcast actions: DATAREADY after synced rows are written, the other three after
	 * category images, category icons or video thumbnails were stored.
	 */
	public final static String ACTION_DATAREADY = "com.garrorex.DownloadPTVideosService.intent.DATAREADY";
	public final static String ACTION_ICONREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_ICONREADY";
	public final static String ACTION_IMAGEREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_IMAGEREADY";
	public final static String ACTION_THUMBNAILREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_THUMBNAILREADY";

	private void DownLoadData() {
		Lib api = new Lib();
		db = PTVideoDBOpenHelper.getInstance(App.AppContext());
		ClubDBOpenHelper dbClub = ClubDBOpenHelper.getInstance(App.AppContext());
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		int connType = com.garrorex.lib.Lib.ConnectionState();
		if (connType == -1)
			return;

		// Only proceed when the user is logged in
		if (!api.IsUserLoggedIn(App.AppContext()))
			return;

		// Determine the refresh time
		int RefreshMin = dbClub.GetPTVideoRefreshtime();

		// Minutes to milliseconds, e.g. 30 becomes 30*60*1000 = 1,800,000.
		RefreshMin = RefreshMin * 60 * 1000;

		prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		// Server time of the last completed sync; the default asks for all changes since the start
		// of 2000 on a first run.
		String S = prefs.getString("lastProcessed_ptvideos",
				"2000-01-01T01:01:00.000000Z");
		long refreshDate = com.garrorex.lib.Lib.ConvertStringToUTCDate(S)
				.getTime();
		// Without local data, request everything from the start.
		try {
			if (db == null)
				db = new PTVideoDBOpenHelper(App.AppContext());
			// With an empty or unreadable database the stored time is ignored: S goes back to the
			// default and refreshDate to 0, so the interval check below cannot skip the run.
			if (!db.HaveData()) {
				S = "2000-01-01T01:01:00.000000Z";
				refreshDate = 0;
			}

		} catch (Exception ex) {
			S = "2000-01-01T01:01:00.000000Z";
			refreshDate = 0;
		}

		long diffDate = Calendar.getInstance().getTimeInMillis() - refreshDate;
		// Skips the run when the last sync lies inside the refresh window; Math.abs also skips a
		// stored time up to one window ahead of the clock. E.g. with a 30-minute window, a sync 10
		// minutes ago returns here.
		if (Math.abs(diffDate) < RefreshMin)
			return;
		// Asks the server for changes since S; on failure the stored timestamp is unchanged, so
		// the next run asks for the same range.
		ApiCallResults apiCallResults = api.GetPTVideoUpdates2(this, S);
		if (apiCallResults.Success == false) {
			stopSelf();
			return;
		}
		SyncDataResults results;
		try {

			// Read the newest data returned by the api.
			results = (SyncDataResults) apiCallResults.Data;

			if (results != null) {
				if (results.syncData != null) {
					// Rows are written before the media loop, whose updates target these
					// categories and videos by id.
					db.DataSync(results.syncData);
				}
			}

			// Ratings are requested even when the update call returned no rows.
			api.GetPTVideoRatings(this);

			if (results == null) {
				stopSelf();
				return;
			}

			if (results.syncData == null) {
				stopSelf();
				return;
			}
		} catch (Exception e) {
			stopSelf();
			return;
		}
		// Listeners hear that rows are ready before any media download begins.
		Broadcast(ACTION_DATAREADY);

		boolean ImageUpdate = false;
		boolean IconUpdate = false;
		boolean ThumbUpdate = false;
		JSONObject obj;
		int ifetched = 0;

		// Only added ("a") category and video records trigger downloads; other tables and actions
		// pass through the loop doing nothing.
		for (int i = 0; i < results.syncData.size(); i++) {
			SyncData data = results.syncData.get(i);
			Json json = new Json();

			try {
				if (data.table.equalsIgnoreCase("category")) {
					obj = new JSONObject(data.data);
					if (data.action.equalsIgnoreCase("a")) {
						String Image = obj.getString("Image");
						String Icon = obj.getString("Icon");

						// An empty name means no image; a download that returns an empty string
						// leaves the row as it was and is not counted.
						if (Image.length() > 0) {
							String sResult = api.GetTrainingCategoryImage(App.AppContext(), Image);
							if (sResult.length() > 0) {
								db.UpdateCategoryImage(obj.getInt("CategoryID"), sResult);
								ifetched++;
								ImageUpdate = true;
							}
						}
						if (Icon.length() > 0) {
							String sResult = api.GetTrainingCategoryIcon(App.AppContext(), Icon);
							if (sResult.length() > 0) {
								db.UpdateCategoryIcon(obj.getInt("CategoryID"), sResult);
								ifetched++;
								IconUpdate = true;
							}
						}

					}

				} else if (data.table.equalsIgnoreCase("video")) {
					obj = new JSONObject(data.data);
					if (data.action.equalsIgnoreCase("a")) {
						String Thumbnail = obj.getString("VideoThumbnail");

						if (Thumbnail.length() > 0) {
							String sResult = api
									.GetTrainingVideoThumbnail(
											App.AppContext(), Thumbnail);
							if (sResult.length() > 0) {
								db.UpdateVideoThumbnail(
										obj.getInt("VideoID"), sResult);
								ifetched++;
								ThumbUpdate = true;

							}
						}
					}

				}
			} catch (Exception e) {
				// A missing JSON key or a failed download skips only this record, and the batch
				// check below as well.
				continue;
			}
			try {
				// Once more than 20 files are stored (the 21st), one broadcast per updated media
				// kind lets screens refresh in batches; flags and count then reset.
				if (ifetched > 20) {

					if (IconUpdate)
						Broadcast(ACTION_ICONREADY);
					IconUpdate = false;

					if (ImageUpdate)
						Broadcast(ACTION_IMAGEREADY);
					ImageUpdate = false;

					if (ThumbUpdate)
						Broadcast(ACTION_THUMBNAILREADY);
					ThumbUpdate = false;

					ifetched = 0;

				}
			} catch (Exception ex) {
			}

		}

		// Sends the broadcasts for the last partial batch.
		if (ifetched > 0) {
			if (IconUpdate)
				Broadcast(ACTION_ICONREADY);
			if (ImageUpdate)
				Broadcast(ACTION_IMAGEREADY);
			if (ThumbUpdate)
				Broadcast(ACTION_THUMBNAILREADY);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		editor = prefs.edit();
		// The server time is saved only after a full pass, so any earlier return leaves the next
		// run starting from the old timestamp.
		editor.putString("lastProcessed_ptvideos", results.UTCServerTime);
		editor.commit();

		CleanVideoFiles();

		return;
	}

	/**
	 * Local broadcasts reach only receivers registered with LocalBroadcastManager in this app's
	 * process.
	 */
	private void Broadcast(String action) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

	private void CleanVideoFiles() {
		if (db == null) {
			db = PTVideoDBOpenHelper.getInstance(App.AppContext());
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.AppContext());
		String videoAudienceIds = prefs.getString("PTVideo video audience ids",
				"");

		// IDs of the videos whose files are kept, looked up for the stored audience ids; null ends
		// the cleanup without deleting anything.
		ArrayList<String> videoIds = db.getPTVideoIDs(videoAudienceIds);
		if (videoIds == null)
			return;
		// Studio videos have their own audience ids; their files are kept too.
		String studioAudienceIds = prefs.getString("PTVIDEO_STUDIOZONE_AudienceIDS", "");
		if (studioAudienceIds.length() > 0)
			videoIds.addAll(db.getPTVideoIDs(studioAudienceIds));

		String dir = App.AppContext().getFilesDir().getPath() + "/PTVIDEOS";
		File videoDir = new File(dir);

		File[] list = null;
		if (videoDir.exists()) {

			list = videoDir.listFiles();
			for (int i = 0; i < list.length; i++) {
				File f = list[i];
				String fileName = f.getName();

				// Compares names without extension, e.g. 123.mp4 becomes 123; a name whose only
				// dot is its first character keeps its full name.
				int index = fileName.lastIndexOf(".");
				if (index > 0)
					fileName = fileName.substring(0, index);

				if (!videoIds.contains(fileName)) {
					// Files whose names contain tmp_ are left in place even when unmatched.
					if (!fileName.contains("tmp_"))
						f.delete();
				}
			}
		}

	}

}
