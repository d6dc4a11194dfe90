package com.garrorex.garrorex.guests;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * Hosts the add VIP guest form; the optional "selectedClub" extra (a Club) is the target club.
 */
public class GuestsAddActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // Without the extra, the cast gives null and the form has no club.
        return GuestsAddFragment.newInstance((Club) getIntent().getSerializableExtra("selectedClub"));
    }

}
