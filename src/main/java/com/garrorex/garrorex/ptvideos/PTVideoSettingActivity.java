/*
 * Supplies a new PTVideoSettingFragment as this screen's content through createFragment.
 */
package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PTVideoSettingActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new PTVideoSettingFragment();
    }
}
