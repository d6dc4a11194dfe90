/*
 * Hosts the club photo gallery by supplying a GalleryFragment to BaseActivity.
 */
package com.garrorex.garrorex.gallery;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts the club photo gallery.
 */
public class GalleryActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new GalleryFragment();
    }

}
