/*
 * Empties the local tracking table by uploading it: it reads all stored rows once, builds the
 * request object that matches each row's record type, and deletes a row only after its upload
 * reports success. Rows whose upload fails stay in the table for a later run. The loop stops as
 * soon as the connection state reads -1, and an exception ends the whole run; rows deleted before
 * that point stay deleted.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.App;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * An {@link IntentService} that uploads the locally stored tracking records
 * and removes each one once it has been sent.
 */
public class TrackingUploadService extends IntentService
{

    /**
     * An IntentService must always have a constructor that calls the super
     * constructor. The string supplied to the super constructor is used to give
     * a name to the IntentService's worker thread.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public TrackingUploadService(String name)
    {
        super(name);
    }
    /**
     * Android uses this no-argument constructor when it starts the service; it gives the worker
     * thread a fixed name.
     */
    public TrackingUploadService(){super("TrackingUploadService");}

    Handler mHandler = new Handler();

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {

            Json json = new Json();
            TrackingDBOpenHelper pTrackingDBOpenHelper = TrackingDBOpenHelper.getInstance(App.AppContext());
            // Every row is read once before any upload starts, so rows inserted while the run is
            // in progress wait for the next run.
            ArrayList<TrackingActivityRecord> records = pTrackingDBOpenHelper.GetAll();
            for(int i = 0; i < records.size(); i++)
            {
                // Checked before each record, so when the device goes offline the run stops
                // instead of failing every remaining upload.
                if(Lib.ConnectionState() == -1)
                {
                    return;
                }

                TrackingActivityRecord record = records.get(i);

                // Matches on the same ordinal that Insert stored. The three checks are separate
                // ifs, but the ordinals differ, so a record matches at most one of them. A row
                // whose type matches none is left in the table.
                if(record.recordType == TrackingDBOpenHelper.RecordType.AppActivity.ordinal())
                {
                    TrackingAppActiveRecord trackingAppActiveRecord =  (TrackingAppActiveRecord)
                            json.ToObject(record.recordData, TrackingAppActiveRecord.class);

                    TrackUser trackUser = new TrackUser();
                    trackUser.CustomerID = trackingAppActiveRecord.memberId;
                    trackUser.Operation = trackingAppActiveRecord.type;
                    trackUser.ClubID = 0;
                    trackUser.IsNetworkConnected = trackingAppActiveRecord.networkConnecion;
                    // Formats the stored epoch-millisecond time as month-day-year with a 12-hour
                    // clock, so a time of 14:05:09 is sent as 2:05:09 PM after the MM-dd-yyyy
                    // date.
                    trackUser.EventDateTime = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a").
                            format(trackingAppActiveRecord.dt);
                    trackUser.IsLoggedIn = trackingAppActiveRecord.loggedIn;

                    if(new TrackingLib().UploadUserTrackingData(App.AppContext(), trackUser))
                    {
                        pTrackingDBOpenHelper.Delete(record.id);
                    }
                }

                // A message status row holds a serialized MessageResponse, which is deserialized
                // and posted unchanged with the saved credentials.
                if(record.recordType == TrackingDBOpenHelper.RecordType.MessageStatus.ordinal())
                {
                    MessageResponse response =  (MessageResponse)
                            json.ToObject(record.recordData, MessageResponse.class);


                    if(new TrackingLib().UploadMessageResponse(App.AppContext(), response))
                    {
                        pTrackingDBOpenHelper.Delete(record.id);
                    }
                }


                // Error rows use the same record shape as activity rows plus Details, and ClubID
                // is also sent as 0.
                if(record.recordType == TrackingDBOpenHelper.RecordType.AppError.ordinal())
                {

                    TrackingAppActiveRecord trackingAppActiveRecord =  (TrackingAppActiveRecord)
                            json.ToObject(record.recordData, TrackingAppActiveRecord.class);

                    TrackError trackError = new TrackError();
                    trackError.CustomerID = trackingAppActiveRecord.memberId;
                    trackError.Operation = trackingAppActiveRecord.type;
                    trackError.ClubID = 0;
                    trackError.IsNetworkConnected = trackingAppActiveRecord.networkConnecion;
                    trackError.Details= trackingAppActiveRecord.Details;
                    trackError.EventDateTime = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a").
                            format(trackingAppActiveRecord.dt);
                    trackError.IsLoggedIn = trackingAppActiveRecord.loggedIn;

                    if(new TrackingLib().UploadAppErrorTrack(App.AppContext(), trackError))
                    {
                        pTrackingDBOpenHelper.Delete(record.id);
                    }

                }
            }

        }
        catch (Exception ex)
        {
            // Any exception, such as a payload that does not deserialize, ends the run here and
            // leaves the later rows for the next start.
            return;
        }
    }

}
