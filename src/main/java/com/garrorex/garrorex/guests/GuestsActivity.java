/*
 * Hosts the VIP guest list by supplying a GuestsFragment to BaseActivity.
 */
package com.garrorex.garrorex.guests;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts the VIP guest list.
 */
public class GuestsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new GuestsFragment();
    }

}
