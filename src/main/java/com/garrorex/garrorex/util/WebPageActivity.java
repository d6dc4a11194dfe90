/*
 * Supplies a WebPageFragment when BaseActivity asks for its fragment through createFragment.
 */
package com.garrorex.garrorex.util;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class WebPageActivity extends BaseActivity
{

    @Override
    protected Fragment createFragment() {

        return new WebPageFragment();
    }
}
