package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * Hosts the free guest pass form for a non-member; the "selectedClub" extra (a Club) is the club
 * the pass is for.
 */
public class FreePassActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra passes null to newInstance; an extra of another type throws
        // ClassCastException.
        return FreePassFragment.newInstance((Club) getIntent().getSerializableExtra("selectedClub"));
    }

}
