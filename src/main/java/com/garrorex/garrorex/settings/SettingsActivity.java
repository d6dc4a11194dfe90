/*
 * Activity whose content is a new SettingsFragment, supplied through the createFragment hook.
 */
package com.garrorex.garrorex.settings;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

}
