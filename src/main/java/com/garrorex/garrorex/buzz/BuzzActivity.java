package com.garrorex.garrorex.buzz;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts the social media links screen.
 */
public class BuzzActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // A new fragment with no arguments each time it is asked for.
        return new BuzzFragment();
    }

}
