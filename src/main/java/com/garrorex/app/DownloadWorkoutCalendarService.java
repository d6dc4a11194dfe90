/*
 * Handles each start request on the IntentService worker thread. It first uploads local workout
 * calendar changes of the kind named in the intent's action extra. It then downloads server
 * changes since the last stored sync time into the local database and broadcasts ACTION_RESP. Each
 * upload method loads the saved CustomerBasic object, sends that customer's pending rows one at a
 * time and flags a row only when the server reports success; db and apilib are set at the start of
 * every request and shared by all helpers.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.NewWorkoutCalendarEntryResult;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DownloadWorkoutCalendarService extends IntentService {
	public static final String ACTION_RESP = "com.garrorex.garrorex.DownloadWorkoutCalendarService";
	WorkoutCalendarDBOpenHelper db;
	Lib apilib;

	public DownloadWorkoutCalendarService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor lets the system create the service; the name labels its worker
	 * thread.
	 */
	public DownloadWorkoutCalendarService() {
		super("DownloadWorkoutCalendarService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		db = WorkoutCalendarDBOpenHelper.getInstance(App.AppContext());
		apilib = new Lib();

		// Any exception, such as an intent without extras, is swallowed and also skips
		// DownloadData.
		try {
			int connType = com.garrorex.lib.Lib.ConnectionState();
			// No connection ends the request before any upload or download.
			if (connType < 0)
				return;
			
			String StringValue = intent.getExtras().getString("action");

            // Matched by substring in this order, so an action containing both update and add runs
            // only uploadNotes; any other value skips uploads but still downloads.
            if (StringValue.contains("update"))
                uploadNotes();
            else if (StringValue.contains("remove"))
                uploadDeletedItems();
            else if (StringValue.contains("add"))
                UploadData();

			DownloadData();
		} catch (Exception ex) {

		}
	}

	private void DownloadData() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.AppContext());
		String lastUpdate = prefs.getString("lastProcessed_WorkoutCalendar",
				"2000-01-01T01:01:00.000000Z");
		ApiCallResults apiCallResults =  apilib.GetWorkoutCalendarUpdates(this, lastUpdate);

		SyncDataResults results = (SyncDataResults)apiCallResults.Data;
		if (results != null) {
			if (results.syncData != null) {
				// A failed sync returns before the timestamp is saved, so the next request asks
				// again from the same point.
				if (!db.DataSync(results.syncData)) {
					// Sync was not success
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastProcessed_WorkoutCalendar",
				results.UTCServerTime);
		editor.commit();

		// Notify the calling activity that we have updated the local db with
		// data from the server
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(DownloadWorkoutCalendarService.ACTION_RESP);
		// The same intent goes out both as a system broadcast and as a local one, so receivers of
		// either kind learn of the update.
		sendBroadcast(broadcastIntent);
		// This might be a better method to use instead of the sendBroadcast
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

		return;
	}

	private void UploadData() {
		Util util = new Util();
		// The customer ID selects the pending rows; each row gets the server's NewId only when it
		// is positive, so rows the server rejected stay pending for the next request.
		CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");         
		ArrayList<NewWorkoutCalendarEntry> list = db.WorkoutCalendar_AllToUpload(cb.ID);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				NewWorkoutCalendarEntry entry = list.get(i);
				NewWorkoutCalendarEntryResult r = apilib.AddWorkoutCalendarEntry(App.AppContext(), entry); 
				if (r.NewId > 0) {
					db.WorkoutCalendar_Update(entry, 1, r.NewId);
				}
			}

		}
	}

    private void uploadNotes() {

        Util util = new Util();
        CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        ArrayList<WorkoutCalendarNote> list = db.WorkoutCalendar_UploadNotes(cb.ID);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                WorkoutCalendarNote note = list.get(i);
                int r = apilib.UpdateWorkoutCalendarNote(App.AppContext(), note);

                // A positive result clears the pending flag for this note's source row; otherwise
                // it is sent again next time.
                if (r > 0) db.WokroutCalendar_UpdateFlag(note.SourceId, note.SourceTableId);
            }
        }
    }

    private void uploadDeletedItems() {
        Util util = new Util();
        CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        ArrayList<WorkoutCalendarDeletedEvent> list = db.WorkOutCalendar_SelectAllDeleted(cb.ID);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                WorkoutCalendarDeletedEvent event = list.get(i);
                int r = apilib.HideCalendar(App.AppContext(), event);

                if (r > 0) {
                    // Deleted events reuse the same flag update as notes once the server accepts
                    // the hide call.
                    db.WokroutCalendar_UpdateFlag(event.SourceId, event.SourceTableId);

                }
            }
        }
    }

}
