/*
 * Hosts PTVideoInfoFragment as this screen's fragment through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PTVideoInfoActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new PTVideoInfoFragment();
    }
}
