/*
 * Supplies a new MyZoneFragment as the fragment this activity shows through its base class.
 */
package com.garrorex.garrorex.myzone;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MyZoneActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new MyZoneFragment();
    }
}
