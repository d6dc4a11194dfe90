/*
 * Hosts a ScanWorkoutListFragment built from the workout list that ScanEventFragment passes in the
 * MyCalendar_WORKOUTLIST extra.
 */
package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

import java.util.ArrayList;

public class ScanWorkoutListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return ScanWorkoutListFragment.newInstance((ArrayList) getIntent().getSerializableExtra("MyCalendar_WORKOUTLIST"));
    }
}
