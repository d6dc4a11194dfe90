/*
 * Hosts PTVideoListFragment as this screen's fragment through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PTVideoListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new PTVideoListFragment();
    }
}
