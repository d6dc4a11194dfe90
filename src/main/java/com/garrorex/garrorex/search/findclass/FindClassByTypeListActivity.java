package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Lists class types around the position in the intent extras. Without extras the position is
 * (0,0) and the user searches by ZIP code or city from the action bar.
 */
public class FindClassByTypeListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // The two coordinates default independently, so a caller that sends only one gets the
        // other as 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // The radius defaults to 10 when the extra is missing, as in FindClassByTypeOneListActivity.
        int distance = getIntent().getIntExtra("userDistanceSearch", 10);
        // The values are passed on unchanged, with no range check here.
        return FindClassByTypeListFragment.newInstance(latitude, longitude, distance);
    }
}
