/*
 * Returns a new MembershipEditFragment from createFragment, which is the only behavior this class
 * adds to BaseActivity.
 */
package com.garrorex.garrorex.membership;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * MembershipEditActivity
 *
 * @see MembershipEditFragment
 */
public class MembershipEditActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new MembershipEditFragment();
    }
}
