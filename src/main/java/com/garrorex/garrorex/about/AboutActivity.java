/*
 * Hosts a new AboutFragment in the base activity to show the About screen.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }

}
