/*
 * Opens the re-registration screen by giving BaseActivity a new CheckinReregisterFragment to host.
 */
package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts CheckinReregisterFragment through BaseActivity's createFragment.
 */
public class CheckinReregisterActivity extends BaseActivity {

    @Override
    protected Fragment createFragment(){ return new CheckinReregisterFragment(); }
}
