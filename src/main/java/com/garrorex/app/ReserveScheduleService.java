/*
 * Fetches the trainer schedule with bios and photos for the club in the "selectedClub" extra,
 * saves it under "Reservation_PTSchedule" for ReserveIntentService to read, and then sends a
 * system-wide RESERVATION_SCHEDULE broadcast.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

public class ReserveScheduleService extends IntentService {
    private Lib lib = new Lib();
    private Util util = new Util();


    public ReserveScheduleService() {
        super("ReserveScheduleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Club selectedClub = (Club) intent.getSerializableExtra("selectedClub");
        // The club id string must be numeric; otherwise Integer.valueOf throws
        // NumberFormatException.
        ClubPTSchedule clubScheduleData = lib.GetScheduledTrainerBiosWithPhoto(this, Integer.valueOf(selectedClub.getClubId()));
        util.SaveObject(this, "Reservation_PTSchedule", clubScheduleData);

        Intent sched = new Intent();
        sched.setAction("com.garrorex.garrorex.intent.RESERVATION_SCHEDULE");
        this.sendBroadcast(sched);
    }
}
