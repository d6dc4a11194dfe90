/*
 * Hosts the club capacity screen by handing the base activity a new ClubCapacityFragment as its
 * content.
 */
package com.garrorex.garrorex.search.clubs;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ClubCapacityActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new ClubCapacityFragment();
    }
}
