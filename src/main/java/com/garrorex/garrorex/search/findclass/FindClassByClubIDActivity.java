/*
 * Hosts the club schedule fragment and hands it the club ID from the launching intent's
 * "selectedClub" extra.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassByClubIDActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {

        return FindClassByClubIDFragment.newInstance(getIntent().getStringExtra("selectedClub"));
    }


}
