package com.garrorex.garrorex.favorites;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts the list of favorite clubs, classes and instructors.
 */
public class FavoritesActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new FavoritesFragment();
    }

}
