package com.garrorex.garrorex.search.clubs;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * Hosts ClubMapFragment for the club passed as "selectedClub", with the caller's position.
 */
public class ClubMapActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        Club club = (Club) getIntent().getSerializableExtra("selectedClub");
        // A missing "selectedClub" extra gives a null club. Missing coordinates default to 0 each.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        return ClubMapFragment.newInstance(club, latitude, longitude);
    }

}
