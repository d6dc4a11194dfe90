/*
 * Deprecated host activity that shows ReservationUpcomingFragment for one reservation passed in
 * the intent.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.UpcomingReservation;

@Deprecated
public class ReservationUpcomingActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        UpcomingReservation upcomingReservations = ((UpcomingReservation) getIntent().getSerializableExtra("upcomingReservations"));
        // The type defaults to 1 when the intent has no such extra.
        int ReservationType = getIntent().getIntExtra("ReservationTypeID", 1);
        return ReservationUpcomingFragment.newInstance(upcomingReservations, ReservationType);
    }
}
