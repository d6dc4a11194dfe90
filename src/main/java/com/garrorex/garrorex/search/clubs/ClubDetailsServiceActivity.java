package com.garrorex.garrorex.search.clubs;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts ClubDetailsServiceFragment, which reads the amenity from this activity's intent.
 */
public class ClubDetailsServiceActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // A new fragment with no arguments is built on each call.
        return new ClubDetailsServiceFragment();
    }

}
